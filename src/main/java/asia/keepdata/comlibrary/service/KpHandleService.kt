/*
 * Runs in the background to start the upload and call-log worker threads and, on devices below API
 * 28 where OemDifference allows it, to watch call-state changes and show a repeating toast with
 * the caller's name. While the phone rings, the listener stores the state and number and publishes
 * watchCallInHandler through KpUIHandler. A later message with what 99 and a matching number
 * reaches dispIncomingToast, which shows the toast and starts a timer that shows it again. Going
 * off-hook or idle clears the handler and cancels toast and timer. onStartCommand also publishes a
 * handler that deletes the files named in its messages.
 */
package asia.keepdata.comlibrary.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.Gravity
import android.widget.Toast

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.realmlibrary.KpRealm

import java.util.Timer
import java.util.TimerTask

/**
 * バックグランドＡＰI（電話着信監視などの処理を行う拡張ＡＰＩ）
 */
class KpHandleService : Service() {

	private val logger = Logger(javaClass.simpleName)

	private lateinit var mPrefs        : KpPreferences
	private var incomingToast : Toast?           = null
	private lateinit var telManager    : TelephonyManager

	/**
	 * Written by the listener on the main thread and read by the Timer thread to decide whether to
	 * keep showing the toast.
	 */
	private var mCallState = 0
	private var mIncomingNumber = ""
	/**
	 * Elapsed display time in milliseconds, counted in 3300 ms steps by the timer task.
	 */
	private var showTime = 0L
	private var timer  : Timer? = null

	companion object {

		/**
		 * Callable without a running instance: it clears the running flag, stops both threads and
		 * empties the temp, send and cache folders. Only when isSignOut is true does it also
		 * delete the upload folder and the upload records.
		 */
		fun doStopService(context: Context, isSignOut: Boolean) {

			/**
			 * サービスの停止処理
			 */
			KpPreferences(context).isServiceRunning = false
			UploadThread.stopThread(context)
			CallLogThread.stopThread()

			UtilsFile.deleteDirOrFiles(MyApplication.pathTemp,   false)
			UtilsFile.deleteDirOrFiles(MyApplication.pathSend,   false)
			UtilsFile.deleteDirOrFiles(MyApplication.pathCache,  false)
			KpRealm.deleteCache()
			if(isSignOut) {
				UtilsFile.deleteDirOrFiles(MyApplication.pathUpload, false)
				KpRealm.deleteUploadDatas()
			}
		}
	}

	override fun onCreate() {
		logger.d("onCreate")

		super.onCreate()

		mPrefs = KpPreferences(this)

		/**
		 * 着信イベント処理リスナーの登録
		 *
		 */
		if(OemDifference.dispIncomingLog() && Build.VERSION.SDK_INT < 28) {
			/**
			 * Android Pie以降は利用停止
			 *
			 */
			telManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
			// telManager is lateinit and set only in this branch, so onDestroy checks the same
			// condition before it unregisters.
			telManager.listen(mIncomingListener, PhoneStateListener.LISTEN_CALL_STATE)
		}

		/**
		 * アップロード処理スレッド起動実施
		 */
		UploadThread.startThread(this)
		CallLogThread.startThread(this)
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int):Int {
		logger.d("onStartCommand")

		/**
		 * サービス起動ステータスの更新（起動）
		 */
		KpPreferences(this).isServiceRunning = true

		// Each message's obj is taken as a file path, and that file is deleted on the main thread.
		KpUIHandler.watchSendHandler = object : Handler(Looper.getMainLooper()) {
			override fun handleMessage(msg: Message) {

				/**
				 * -> 通知を受けたファイルを削除する処理
				 *
				 */
				val name: String = msg.obj.toString()
				UtilsFile.deleteFile(name)
				logger.d("watchSendHandler: $name")
			}
		}
		return super.onStartCommand(intent, flags, startId)
	}

	override fun onBind(intent: Intent): IBinder? {

		return null
	}

	private fun dispIncomingToast(phoneName: String, httpCode: Int) {

		/**
		 * 着信時 TOAST表示処理
		 *
		 */
		if (!mPrefs.isEnabledPhoneBook) {
			/**
			 * 電話帳IO停止時はTOASTを表示しない
			 */
			return
		}

		// 1 shows the toast only for a 200 result, 2 never shows it, and any other value always
		// shows it.
		when (mPrefs.dispIncomingName) {
			1 -> {
				/**
				 * 登録済みのみＴＯＡＳＴを表示
				 */
				if (httpCode != 200) {
					return
				}
			}
			2 -> {
				/**
				 * ＴＯＡＳＴを表示しない
				 */
				return
			}
		}

		val resString =
			if (httpCode == 200) {
				/**
				 * 正常終了の場合、登録名称を表示
				 */
				getString(R.string.message_toast_registered_number, phoneName)
			} else {
				/**
				 * 未登録・異常の場合、未登録名称を表示
				 */
				if( phoneName.length == 0 || httpCode == 404 ) {
					// An empty name or a 404 gives the not-registered text; any other non-200 code
					// with a name gives the lookup-error text.
					getString(R.string.message_toast_no_registered_number, getString(OemDifference.appName))
				} else {
					getString(R.string.message_get_pb_number_error, getString(OemDifference.appName))
				}
			}

		/**
		 * ＴＯＡＳＴを表示
		 */
		incomingToast = Toast.makeText(this, resString, Toast.LENGTH_LONG)
		// Any unknown setting falls back to centre.
		val position = when (mPrefs.dispIncomingPosition) {
			0 ->  Gravity.TOP
			1 ->  Gravity.CENTER
			2 ->  Gravity.BOTTOM
			else -> Gravity.CENTER
		}
		incomingToast!!.setGravity(
			position, 0, ResComm(this).getDimens(R.dimen.layout_margin_24).toInt()
		)
		incomingToast!!.show()
		/**
		 * TOASTの表示時間を初期化
		 */
		showTime = 0
		// showTime is reset before the timer starts, so each new toast gets its own minimum
		// display time.
		execToast()
	}

	private fun cancelToast() {

		/**
		 * ＴＯＡＳＴのキャンセルと変数のクローズ
		 *
		 */
		if (incomingToast != null) {
			incomingToast!!.cancel()
			incomingToast = null
		}
		if( timer != null) {
			timer?.cancel()
			timer = null
		}
	}

	private fun execToast() {

		/**
		 * ＴＯＡＳＴの連続表示処理
		 *
		 */
		timer?.cancel()
		timer = Timer()
		// With delay 0 and period 3300, the task first runs at once. At 0 ms showTime goes to 3300
		// and at 3300 ms to 6600. At 6600 ms it is at least 5000, so the toast is cancelled unless
		// the phone is still ringing. A ringing call keeps it showing.
		timer!!.schedule(object : TimerTask() {
			override fun run() {

				val toast = incomingToast ?: return
				if (showTime >= 5000L && mCallState != TelephonyManager.CALL_STATE_RINGING) {
					cancelToast()
				} else {
					showTime += 3300
					toast.show()
				}
			}
		}, 0, 3300)
	}

	override fun onDestroy() {
		logger.d("onDestroy")

		/**
		 * 着信イベントリスナーの解除
		 *
		 */
		if(OemDifference.dispIncomingLog() && Build.VERSION.SDK_INT < 28) {
			// Runs under the same condition as the registration, so listen is only called when
			// telManager was set.
			telManager.listen(mIncomingListener, PhoneStateListener.LISTEN_NONE)
		}
		cancelToast()

		super.onDestroy()
	}

	/**
	 * 着信イベントリスナー
	 *
	 */
	private val mIncomingListener = object: PhoneStateListener() {
		override fun onCallStateChanged(state: Int, incomingNumber: String) {

			// State and number are stored before the filters below, so an empty number or a
			// logged-out state still updates them.
			mCallState = state
			mIncomingNumber = incomingNumber
			if(incomingNumber.isEmpty()) {
				logger.d("PhoneStateListener : TelNumber:$incomingNumber")

			} else if(mPrefs.loginStatus != 1) {
				logger.d("loginMode : ${mPrefs.loginStatus}")

			} else {
				when (state) {
					TelephonyManager.CALL_STATE_RINGING -> {        //noti 着信通知
						logger.d("CallState:$state(CALL_STATE_RINGING) TelNumber:$incomingNumber")

						if(OemDifference.dispIncomingToast()) {
							KpUIHandler.watchCallInHandler = watchCallInHandler
						}
						if(mPrefs.isEnabledCallLog) {
							// The incoming number is passed for both text fields with type 99, and
							// then CallLogThread.releasePermit is called.
							KpRealm.addCallLog(incomingNumber, incomingNumber, 99)
							CallLogThread.releasePermit()
						}

					}
					TelephonyManager.CALL_STATE_OFFHOOK -> {        //noti 応答・発信
						logger.d("CallState:$state(CALL_STATE_OFFHOOK) TelNumber:$incomingNumber")

						if(OemDifference.dispIncomingToast()) {
							KpUIHandler.watchCallInHandler = null
							cancelToast()
						}
					}
					TelephonyManager.CALL_STATE_IDLE -> {           //noti 待機
						logger.d("CallState:$state(CALL_STATE_IDLE) TelNumber:$incomingNumber")

						if(OemDifference.dispIncomingToast()) {
							KpUIHandler.watchCallInHandler = null
							cancelToast()
						}
					}
				}
			}
		}
	}

	private val watchCallInHandler = object: Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {

			/**
			 * -> ＦＣＭ着信電話の通知を受ける処理
			 *
			 */
			if( msg.what == 99 ) {
				val bundle: Bundle = msg.data
				val telNumber: String? = bundle.getString("TEL_NUMBER")

				/**
				 * -> 通知電話が着信中の電話と一致することの確認
				 */
				if( telNumber == mIncomingNumber ) {
					val telName: String = bundle.getString("TEL_NAME")!!
					val codeHttp: Int   = bundle.getInt("STATUS_CODE")
					dispIncomingToast(telName, codeHttp)
				}
			}
		}
	}
}

/*
 * Runs sign-in, folder-list and password-change requests off the main thread and hands each
 * KpHttpRet to one shared listener. Every public call first checks the network, reads server
 * addresses from KpPreferences and starts a coroutine on the main dispatcher. That coroutine shows
 * a progress dialog and makes the blocking KpHttpService call on Dispatchers.Default. Back on the
 * main thread, setHeaderInfo writes the server's policy headers into preferences before the
 * listener and dialog are handled. setHeaderInfo lives in the companion so other request paths can
 * apply the same headers.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentManager

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.UtilsShaAes
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import asia.keepdata.comlibrary.dialog.MyProgressDialog2
import asia.keepdata.comlibrary.service.KpHandleReceiver
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.HttpPreferences
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.dataclass.KpHttpRet

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is used for preferences, dialogs, string lookups and broadcasts long after a call
 * returns, so it must stay valid until each launched coroutine finishes.
 */
class HttpAsyncModel(val context: Context) {

    // スレッド終了リスナー
    interface OnThreadEndListener {
        // スレッド終了時に呼ばれるメソッド
        fun onThreadEndResult(httpRet: KpHttpRet)
    }

    /**
     * All three async methods share this one slot, so only the most recently set listener gets
     * results; while it is null, results are dropped and only the dialog closes.
     */
    private var mThreadEndListener: OnThreadEndListener? = null

    // ThreadEnd の通知先設定
    fun setOnThreadEndListener(listener: OnThreadEndListener) {
        mThreadEndListener = listener
    }

    /**
     * ログインする
     */
    fun loginAsync(kigyoCode: String, userId: String, password: String) {
        // With no network the method shows a toast and returns, so the listener is never called
        // for this attempt.
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }

        val httpPref = KpPreferences(context)

        // Credentials are saved before the request is sent, so they are stored even when sign-in
        // then fails; the password is stored encrypted, while the plain password is what goes to
        // the server.
        httpPref.saveAccountInfo(kigyoCode, userId, UtilsShaAes.encryptPassword(context, password))

        // A fresh CoroutineScope has no parent job, so closing the calling screen does not cancel
        // this work.
        CoroutineScope(Dispatchers.Main).launch {
            val msg = context.getString(R.string.progress_net)
            val dlg: MyProgressDialog

            // プログレスダイアログを表示
            dlg = CommonDialog.progress(context, msg)

            // This is a var because, after a successful sign-in, it is replaced by a service for
            // the storage server; the address is built as "name:port".
            var service = KpHttpService(
                context, httpPref.authServerName
                        + ":" + httpPref.authServerPort
            )

            // サーバーからサービス資格情報を取得
            val httpRet = withContext(Dispatchers.Default) {
                // The blocking network call runs on Dispatchers.Default, and the coroutine resumes
                // on Main with its result.
                service.login(kigyoCode, userId, password)
            }

            // サービス資格情報の取得に成功した場合
            if (httpRet.statusCode == 200) {
                // ヘッダー情報を取得
                setHeaderInfo(context, httpRet.respHeaders)

                // ライセンス情報
                httpPref.saveLicenceInfo(httpRet.licenceInfo)

                // Device ID の自動設定
                val deviceIdPri = HttpPreferences(context)
                // A UUID is generated only when automatic device IDs are on and no ID is stored
                // yet, so an existing ID is never replaced. The flag is read anew: httpPref was
                // read before setHeaderInfo stored this sign-in's x-pps-autodevice-regist.
                if (KpPreferences(context).isAutoDeviceId && deviceIdPri.deviceId.equals("")) {
                    deviceIdPri.deviceId = KpUtils.createUUID("dc01")
                }

                // PPS STORAGE へ接続するためのサービス
                service = KpHttpService(
                    context, httpPref.storageServerName
                            + ":" + httpPref.storageServerPort
                )

                // サーバーのバージョン情報を取得
                val statusCode = withContext(Dispatchers.Default) {
                    // getVersion is only reached after a 200 from the auth server; it returns just
                    // a status code and checks that the storage server can be reached.
                    service.getVersion()
                }

                // データ取得が成功以外
                if (statusCode != 200) {
                    // Overwriting the status means the listener sees failure even though headers
                    // and licence were already saved; for example, a login that returns 200
                    // followed by a version check that returns 503 is reported as 998.
                    httpRet.statusCode = 998 // ファイルサーバに接続出来ません
                }
            }

            // Here the listener runs while the dialog is still showing; updatePasswordAsync
            // dismisses first and notifies afterwards.
            if (mThreadEndListener != null) {
                mThreadEndListener!!.onThreadEndResult(httpRet)
            }

            // プログレスダイアログを閉じる
            dlg.dismiss()
        }
    }


    /**
     * ポリシーを取得する
     */
    fun getPolicyAsync(fragmentManager: FragmentManager) {
        // As in loginAsync, a missing network ends the call without any listener callback.
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }

        val httpPref = KpPreferences(context)

        CoroutineScope(Dispatchers.Main).launch {

            // プログレスダイアログを表示
            val dialog = MyProgressDialog2(false)
            // The dialog is shown through the given FragmentManager under the tag "tag_progress",
            // which updatePasswordAsync also uses.
            dialog.show(fragmentManager, "tag_progress")

            // ファイルサーバーへ接続するためのサービス作成
            val service = KpHttpService(
                httpPref.context,
                java.lang.String.format(
                    "%s:%s",
                    httpPref.storageServerName,
                    httpPref.storageServerPort
                )
            )

            // サーバーからフォルダ一覧を取得
            val httpRet = withContext(Dispatchers.Default) {
                // The request asks for the list at "/FOLDER" with the stored authorization; the
                // policy itself comes from the response headers, which setHeaderInfo applies
                // whatever the status code.
                service.getFolderList("/FOLDER", "", httpPref.authorization)
            }

            // ヘッダー情報を取得
            setHeaderInfo(context, httpRet.respHeaders)

            // The listener gets the raw result, including failures; only setHeaderInfo has acted
            // on it by then.
            if (mThreadEndListener != null) {
                mThreadEndListener!!.onThreadEndResult(httpRet)
            }

            // プログレスダイアログを閉じる
            dialog.dismiss()
        }
    }

    /**
     * パスワード変更する
     */
    fun updatePasswordAsync(fragmentManager: FragmentManager, oldPassword: String, newPassword: String) {
        // As in the other calls, a missing network only shows a toast and returns.
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        val httpPref = KpPreferences(context)

        CoroutineScope(Dispatchers.Main).launch {

            // プログレスダイアログを表示
            val dialog = MyProgressDialog2(false)
            dialog.show(fragmentManager, "tag_progress")

            val service = KpHttpService(
                context, httpPref.authServerName
                        + ":" + httpPref.authServerPort
            )

            // サーバーでパスワードを変更
            val httpRet = withContext(Dispatchers.Default) {
                // The stored userKey identifies the account; old and new passwords are sent as
                // given.
                service.updatePassword(oldPassword, newPassword, httpPref.userKey, true)
            }

            // ヘッダー情報を取得
            setHeaderInfo(context, httpRet.respHeaders)

            // パスワード変更成功させ場合
            if (httpRet.statusCode == 200) {
                // The stored password changes only on a 200 and is encrypted the same way as at
                // sign-in, so a later sign-in from stored data uses the new value.
                httpPref.password = UtilsShaAes.encryptPassword(context, newPassword)
            }

            // プログレスダイアログを閉じる
            dialog.dismiss()

            // In this method the dialog is already gone when the listener runs.
            if (mThreadEndListener != null) {
                mThreadEndListener!!.onThreadEndResult(httpRet)
            }
        }
    }

    /**
     * Kept in the companion so any code holding a Context can apply server headers without an
     * HttpAsyncModel.
     */
    companion object {
        // ヘッダー情報を取得
        fun setHeaderInfo(context: Context, respHeaders: Map<String, String>) {
            // A new KpPreferences is created on each call and is also captured by the background
            // information request below.
            val pref = KpPreferences(context)
            var value: String

            // Every response header is visited once; keys matched by no branch are ignored.
            for ((key, value1) in respHeaders) {
                value = value1

                // Lowercasing with Locale.ROOT matches header names case-insensitively, whatever
                // the device locale. "disable…" headers are inverted, so "0" stores enabled =
                // true. Any value other than the compared one stores false. Size headers arrive in
                // MB, so "10" becomes 10 × 1024 × 1024 = 10,485,760 bytes. A non-numeric value for
                // a numeric header makes toInt or toLong throw, which skips the remaining headers
                // and the handler message.
                when (key.lowercase(Locale.ROOT)) {
                    // X-PPS-TRIAL：試用の表示（0：通常 1：試用版）
                    "x-pps-trial" -> pref.isTrialApp = // 試用版の場合
                        value == "1"

                    // X-PPS-ENABLE-PDF-VIEWER：PDFビューア利用制限（0：制限する 1：制限しない ）
                    "x-pps-enable-pdf-viewer" -> pref.isUsePdfViewer = // PDFビューア利用する場合
                        value == "1"

                    // X-PPS-ENABLE-MAIL：メール機能利用制限（0：制限する1：制限しない）
                    "x-pps-enable-mail" -> pref.isEnabledSendMail = // メール機能利用する場合
                        value == "1"

                    // X-PPS-ACCEPT-API-VERSION：許可APIバージョン
                    "x-pps-accept-api-version" -> pref.acceptApiVersions = (
                        HttpUtils.decodeAll(
                            value
                        )
                    )

                    // X-PPS-DISABLEOFFLINE：オフライン利用制限（1：制限する 0：制限しない ）
                    "x-pps-disableoffline" -> pref.isEnabledOffline = // オフライン使うの場合
                        value == "0"

                    "x-pps-disablealbum" -> pref.saveEnabledAlbum(value)

                    // X-PPS-USE-SESSION-EXPIRETIME：セッション有効期限
                    "x-pps-use-session-expiretime" -> pref.setAutoSignOutTimer(
                        value.toLong(),
                        context
                    )

                    // X-PPS-DISABLEOFFLINELOG：ログインログ利用制限（1：制限する 0：制限しない ）
                    "x-pps-disableofflinelog" -> pref.isEnabledOfflineLog = // ログインログ取得するの場合
                        value == "0"

                    // X-PPS-AUTO-LOGOUT：自動ログアウト制限
                    "x-pps-auto-logout" -> pref.saveAutoSignOut(value)

                    // X-PPS-AUTODEVICE-REGIST ：端末自動照合（1：制限する 0：制限しない ）
                    "x-pps-autodevice-regist" -> pref.saveAutoDeviceId(value)

                    // X-PPS-USE-SAVE-PASSWORD：パスワード保存選択
                    "x-pps-use-save-password" -> pref.isSavePassword = (value == "1") // パスワード保存する場合

                    // X-PPS-USE-OFFLINE-SHAREFOLDER：共有フォルダ
                    "x-pps-use-offline-sharefolder" -> pref.isUseOfflineShareFolder = (value == "1")

                    // X-PPS-USE-OFFLINE-MYFOLDER：マイフォルダ
                    "x-pps-use-offline-myfolder" -> pref.isUseOfflineMyFolder = (value == "1")

                    // X-PPS-USECACHE：キャッシュ利用制限（1：制限する 0：制限しない ）
                    "x-pps-usecache" -> pref.saveUseCache(value)

                    // X-PPS-USECACHE-EXPIRE：キャッシュ有効期限（単位：時間）
                    "x-pps-usecache-expire" -> {
                        // オフラインマイフォルダのキャッシュ有効期限
                        pref.offlineMyFolderUseCacheExpire = (value.toInt())
                        // The expiry is an absolute time: now plus the header's hours in
                        // milliseconds.
                        var expireTime = System.currentTimeMillis()
                        // For example, "24" adds 24 × 60 × 60 × 1000 = 86,400,000 ms; the Long
                        // arithmetic avoids Int overflow for large hour counts.
                        expireTime += value.toLong() * 60 * 60 * 1000
                        pref.offlineMyFolderTime = expireTime
                    }

                    // X-PPS-STORAGE：容量情報
                    "x-pps-storage" -> pref.capacityInfo = value

                    // X-PPS-NOTIFICATION：プッシュ通知制限（1：制限しない 0：制限する ）
                    "x-pps-notification" -> pref.isEnabledNotification = (value == "1")

                    // X-PPS-INFORMATIONSEQ：お知らせシーケンス
                    "x-pps-informationseq" -> if (pref.isChangedInfoSeq(value)) {
                        // Information is fetched from the auth server, not the storage server,
                        // using the addresses already stored in preferences.
                        val service = KpHttpService(
                            pref.context, java.lang.String.format(
                                "%s:%s",
                                pref.authServerName,
                                pref.authServerPort
                            )
                        )

                        // This request runs on a background thread, not the caller's. It is made
                        // only when isChangedInfoSeq reports a new sequence.
                        val seq = value
                        // setHeaderInfo does not wait for this coroutine, so the tab handler
                        // message below can be sent before the information arrives.
                        CoroutineScope(Dispatchers.Default).launch {
                            // The sequence value is captured in seq so the request uses the header
                            // value seen in this pass.
                            val newRet = service.getInformation(seq)
                            // Non-200 results are ignored; no retry is made, and nothing tells the
                            // caller.
                            if (newRet.statusCode == 200) {
                                // お知らせ情報の保存
                                pref.saveInformation(newRet.licenceInfo)
                                // The intent names KpHandleReceiver by class, so it goes only to
                                // that receiver inside this app.
                                val intent = Intent(
                                    pref.context,
                                    KpHandleReceiver::class.java
                                )
                                // The receiver can use this action string to tell the information
                                // update apart from other intents it handles.
                                intent.action = "asia.keepdata.CLOUD_NOTIFICATION"
                                pref.context.sendBroadcast(intent)
                            }
                        }
                    }

                    // X-PPS-ACCESS-TIME：アクセス時刻
                    "x-pps-access-time" -> pref.chartAccessTime = value

                    // X-PPS-DISABLECALENDAR：携帯カレンダアクセス権限（0：制限しない 1：制限する）
                    "x-pps-disablecalendar" -> pref.saveEnabledCalendar(value)

                    // X-PPS-DISABLEPHONEBOOKANDGROUP：Pnone-bookとGroup名称アクセス権限（1：制限する 0：制限しない ）
                    "x-pps-disablephonebookandgroup" -> pref.saveEnabledPhoneBook(value)

                    // X-PPS-DISABLECALLOG：Call-logアクセス権限（1：制限する 0：制限しない ）
                    "x-pps-disablecalllog" -> pref.isEnabledCallLog = (value == "0") // 通話履歴読むかの場合

                    // X-PPS-DISABLEMEMO：Memoアクセス権限（1：制限する 0：制限しない ）
                    "x-pps-disablememo" -> pref.saveEnabledMemo(value)

                    // X-PPS-DISABLESHARE：共有フォルダアクセス権限（1：制限する 0：制限しない ）
                    "x-pps-disableshare" -> pref.isEnabledShare = value == "0"

                    // X-PPS-DISABLEBINDER：Binderアクセス権限（1：制限する 0：制限しない ）
                    "x-pps-disablebinder" -> pref.saveEnabledBinder(value)

                    // X-PPS-DISABLERECORD：パッケージ内録音機能権限（1：制限する 0：制限しない ）
                    "x-pps-disablerecord" -> pref.saveEnabledRecord(value)

                    // X-PPS-REQUIRED-CALL-RECORDING：パッケージ内録音機能必須（1：必須 0：必須としない ）
                    "x-pps-required-call-recording" -> pref.saveRequiredCallRecording(value)

                    // X-PPS-DISABLECHAT：チャット機能のアクセス権限（1：制限する 0：制限しない ）
                    "x-pps-disablechat" -> pref.saveEnabledChat(value)

                    // X-PPS-DISABLEPDFNOTE：PDFノート機能を制限（1：制限する 0：制限しない ）
                    "x-pps-disablepdfnote" -> pref.saveEnabledPdfNote(value)

                    // X-PPS-DISABLEWEBDOWNLOAD：WEBダウンロードを制限（1：制限する 0：制限しない ）
                    "x-pps-disablewebdownload" -> pref.isEnabledWebDownload = (value == "0") // Web利用制限

                    // X-PPS-PASSWORD-POLICY：パスワードポリシー
                    "x-pps-password-policy" -> pref.passwordPolicy = (
                        HttpUtils.decodeAll(
                            value
                        )
                    )

                    // X-PPS-USE-CHANGE-PASSWORD：パスワード変更利用制限（0：制限する 1：制限しない ）
                    "x-pps-use-change-password" -> pref.isUseChangePassword = (value == "1") // パスワード変更制限

                    // X-PPS-PASSWORD-POLICY-WEBLINK：パスワードポリシーのリンク
                    "x-pps-password-policy-weblink" -> pref.passwordPolicyWeblink = (
                        HttpUtils.decodeAll(
                            value
                        )
                    )

                    // X-PPS-PDF-PAGE-COUNT：ドキュメントから画像に変換するページ件数
                    "x-pps-pdf-page-count" -> pref.pdfPageCount = value.toInt()

                    // X-PPS-DISABLEACCEPTFILEFROMOTHERAPP：他アプリから共有フォルダのファイルの連携利用制限（1：制限する 0：制限しない ）
                    "x-pps-disableacceptfilefromotherapp" -> pref.isEnabledAcceptFileFromOtherApp = (value == "0") // 他アプリから共有フォルダのファイルの連携利用制限

                    // X-PPS-DISABLESENDFILETOOTHERAPP：他アプリとの連携利用制限（1：制限する 0：制限しない ）
                    "x-pps-disablesendfiletootherapp" -> pref.isEnabledSendFileToOtherApp = (value == "0") // 他アプリとの連携利用制限

                    // X-PPS-FILE-WEB-PUBLISH-MAX-DAY：Web公開の最大日数
                    "x-pps-file-web-publish-max-day" -> pref.fileWebPublicMaxDay = (value.toInt())

                    // X-PPS-FILE-WEB-PUBLISH-INIT-DAY：Web公開の初期日数
                    "x-pps-file-web-publish-init-day" -> pref.fileWebPublicInitDay = (value.toInt())

                    // X-PPS-FILE-WEB-PUBLISH-MAX-FILE-SIZE：Web公開の最大ファイルサイズ
                    "x-pps-file-web-publish-max-file-size" -> pref.fileWebPublicMaxSize = (value.toLong() * 1024 * 1024)

                    // X-PPS-FILE-WEB-PUBLISH-INIT-COUNT：Web公開の初期ダウンロード数
                    "x-pps-file-web-publish-init-count" -> pref.fileWebPublicDLInitCount = (value.toInt())

                    // X-PPS-FILE-WEB-PUBLISH-MAX-COUNT：Web公開の最大ダウンロード数
                    "x-pps-file-web-publish-max-count" -> pref.fileWebPublicDLMaxCount = (value.toInt())

                    // X-PPS-DISABLEDOFFICESMARTBIZ：SmartBizの利用制限（1：制限する 0：制限しない ）
                    "x-pps-disablekingsoftofficesmartbiz" -> pref.isEnabledKingSoftOfficeSmartBiz = (value == "0") // SmartBiz利用制御
                }
            }

            // ヘッダー情報更新の通知をする
            val handler = KpUIHandler.changeFuncHandlerForTab
            // The tab handler may be null when no screen has registered one; message 0 is sent
            // only after every header has been applied.
            handler?.sendEmptyMessage(0)
        }
    }
}

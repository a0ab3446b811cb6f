/*
 * Builds one row per FolderInfo for an offline-download settings list, showing an icon, the name,
 * the remaining cache time and the download status, plus a checkbox and a sync button. Clicks on
 * those controls write isOffline back into listItems and pass work to the optional OfflineService
 * through its cancel and refresh handlers or its download queue. Which controls are enabled
 * depends on KpPreferences flags and, for shared items, on the item's offlineflg. Time text is
 * worked out from preference values and the current clock on each bind, so it only changes when
 * rows are rebuilt.
 */
package asia.keepdata.comlibrary.adapter

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.ItemOfflineSettingBinding
import asia.keepdata.comlibrary.dataclass.OfflineService
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * listItems may be replaced or null: getView checks for null before building a row, but getItem
 * and getCount read it with !!. offlineService may be null, and then clicks still update the item
 * but send nothing.
 */
class OfflineListAdapter(private val mContext: Context, var listItems : List<FolderInfo>?, val offlineService: OfflineService?)
    : BaseAdapter() {
    private val _inflater = LayoutInflater.from(mContext)
    private val prefs = KpPreferences(mContext)

    /**
     * Holds the row binding; init stores the holder as the root view's tag so it can be read back
     * from the view.
     */
    class ViewHolder {
        lateinit var viewBinding : ItemOfflineSettingBinding

        public fun init(binding: ItemOfflineSettingBinding, vHolder: ViewHolder) {
            viewBinding = binding
            viewBinding.root.setTag(vHolder)
        }
    }

    override fun getView(position : Int, convertView : View?, parent : ViewGroup): View {
        // A null list, or a position past the end of the list, hands back the passed convertView
        // instead of building a row.
        if (listItems == null || position >= listItems!!.size) {
            return convertView!!
        }

        val v : View

        // インフレーター
        val binding = ItemOfflineSettingBinding.inflate(_inflater, null, false)
        // A fresh binding is inflated on every call and convertView is not reused, so each row's
        // listeners and state come only from this bind.
        val holder = ViewHolder()
        holder.init(binding, holder)
        v = binding.root

        val data = getItem(position)

        if (data.isShareFolder || data.isShareFile) {
            binding.ivFolderIcon.setImageResource(R.mipmap.icon_folder_share)
        } else {
            binding.ivFolderIcon.setImageResource(R.mipmap.icon_folder)
        }

        binding.tvTop.text = data.fName

        // 残り時間
        val isShare = data.isShareFile || data.isShareFolder
        // Shared items use their own expiretime; for other items getOffLineRemainingTime takes the
        // expiry from preferences.
        binding.tvMiddle.text = getOffLineRemainingTime(mContext, data.expiretime, isShare)
        binding.tvBottom.typeface =  Typeface.DEFAULT_BOLD
        val dlStatusStr = getOfflineDlStatus(mContext, data.dlStatus, data)
        // During SYNC the status is followed by progress, so 3 of 10 files gives the status text
        // plus "(3/10)".
        if (data.dlStatus == FolderInfo.DLStatusType.SYNC) {
            binding.tvBottom.text = dlStatusStr + "(" + data.currDownloadCount + "/" +
                    data.downloadCount + ")"
        } else {
            binding.tvBottom.text = dlStatusStr
        }
        binding.cbIsDownload.isChecked = data.isOffline
        // The listener reads listItems[position] at click time rather than the captured data, so
        // it acts on whatever item holds that position when clicked.
        binding.cbIsDownload.setOnClickListener { view ->
            val isChecked = (view as CheckBox).isChecked
            listItems!![position].isOffline = isChecked

            // Unchecking sends the item itself as the Message obj to cancelHandler; checking sends
            // no cancel.
            if (!isChecked) {
                if (offlineService?.cancelHandler != null) {
                    val message = Message()
                    message.obj = listItems!![position]
                    offlineService.cancelHandler?.sendMessage(message)
                }
            }

            // A refresh with what 0 is requested after every click, whether checked or not.
            if (offlineService?.refreshHandler != null) {
                offlineService.refreshHandler?.sendEmptyMessage(0)
            }
        }
        // Starting state only; the preference checks below may override it.
        binding.btnItemSync.isEnabled = data.isOffline
        binding.btnItemSync.setOnClickListener {
            // The cancel flag is cleared before the network check, so it is reset even when the
            // dialog is shown and nothing is queued.
            offlineService?.setCancelFlag(false)
            if (!KpUtils.isNetworkAvailable(mContext)) {
                // ダイアログ(エラーメッセージ)を表示させる
                AlertDialog.Builder(mContext)
                        .setTitle(R.string.offline_dialog_title_error)
                        .setMessage(R.string.offline_dialog_message_networkerror)
                        .setPositiveButton(R.string.btn_com_ok, null)
                        .show()
                return@setOnClickListener
            }
            offlineService?.pushDownloadItemToQueue(listItems!![position])
        }

        // オフラインの設定によって表示設定を変更
        if (prefs.isEnabledOffline) {
            // -------------------------------------------
            // ファイル毎が対象
            // -------------------------------------------
            if (data.isShareFolder || data.isShareFile) {
                // offlineflg 0 forces the row off, 1 only enables the checkbox and keeps the
                // isOffline state set above, and 2 locks it on; any other value leaves the
                // starting state untouched.
                if (prefs.isUseOfflineShareFolder) {
                    when (data.offlineflg) {
                        0 -> {
                            binding.cbIsDownload.isEnabled = false
                            binding.cbIsDownload.isChecked = false
                            binding.btnItemSync.isEnabled = false
                        }
                        1 -> {
                            binding.cbIsDownload.isEnabled = true
                        }
                        2 -> {
                            binding.cbIsDownload.isEnabled = false
                            // Value 2 also writes isOffline into the item, so the model matches
                            // the forced-on checkbox.
                            data.isOffline = true
                            binding.cbIsDownload.isChecked = true
                            binding.btnItemSync.isEnabled = true
                        }
                    }
                } else {
                    binding.cbIsDownload.isEnabled = false
                    binding.cbIsDownload.isChecked = false
                    binding.btnItemSync.isEnabled = false
                }
            } else {
                // ---------------------------------------
                // フォルダ一括対象フラグから取得
                // ---------------------------------------
                val isUseCache = prefs.isUseOfflineMyFolder
                // For non-shared items the checkbox follows the my-folder cache setting; when it
                // is on, the checked state and sync button keep the isOffline values set above.
                binding.cbIsDownload.isEnabled = isUseCache
                if (!isUseCache) {
                    // Setting isChecked in code does not fire the click listener, so the item's
                    // isOffline is left unchanged here.
                    binding.cbIsDownload.isChecked = isUseCache
                    binding.btnItemSync.isEnabled = isUseCache
                }
            }
        } else {
            binding.cbIsDownload.isEnabled = false
            binding.cbIsDownload.isChecked = false
            binding.btnItemSync.isEnabled = false
        }

        // Tagを登録
        v.tag = holder
        return v
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): FolderInfo {
        return listItems!![position]
    }

    //リストの件数を返す getCountメソッドの実装
    override fun getCount() : Int {
        return listItems!!.size
    }

    /**
     * Formats a count of seconds with its two largest units: days and hours, hours and minutes,
     * minutes and seconds, or seconds alone; negative input gives the none text. For example,
     * 90061 seconds gives minute 1501, hour 25 and day 1, so the day format gets "1" and "1".
     */
    private fun getRemainingTime(context: Context, timeSec: Long): String {
        if (timeSec < 0) {
            return context.getString(R.string.offline_info_time_none)
        }
        val minute: Long
        val hour: Long
        val day: Long
        var minuteStr: String
        var secondStr: String
        var dayStr: String
        var hourStr: String
        minute = timeSec / 60
        hour = minute / 60
        day = hour / 24
        var result = ""
        if (day > 0) {
            dayStr = day.toString()
            hourStr = (hour % 24).toString()
            result = context.getString(R.string.offline_info_time_day, dayStr, hourStr)
        } else {
            if (hour > 0) {
                hourStr = hour.toString()
                minuteStr = (minute % 60).toString()
                result = context.getString(R.string.offline_info_time_hour, hourStr, minuteStr)
            } else if (minute > 0) {
                minuteStr = minute.toString()
                secondStr = (timeSec % 60).toString()
                result = context.getString(R.string.offline_info_time_min, minuteStr, secondStr)
            } else if (timeSec >= 0) {
                secondStr = (timeSec % 60).toString()
                // Seconds alone are joined to the unit text as a suffix rather than passed as a
                // format argument.
                result = secondStr + context.getString(R.string.offline_info_time_sec)
            } else {
                result = context.getString(R.string.offline_info_time_none)
            }
        }
        return result
    }

    /**
     * Maps a download status to its label; a null status gives an empty string.
     */
    private fun getOfflineDlStatus(context: Context, status: FolderInfo.DLStatusType?, folder: FolderInfo): String {
        var dlstr = ""
        when(status) {
            FolderInfo.DLStatusType.INIT -> {
                dlstr = context.getString(R.string.offline_info_download_init)
            }
            FolderInfo.DLStatusType.WAIT -> {
                dlstr = context.getString(R.string.offline_info_download_wait)
            }
            FolderInfo.DLStatusType.CHECKING -> {
                dlstr = context.getString(R.string.offline_info_download_checking)
            }
            FolderInfo.DLStatusType.SYNC -> {
                val downloadQueue = offlineService?.getDownloadQueue()
                // SYNC reads as downloading only when this exact object, compared by identity and
                // not by equality, is at the head of the service queue; otherwise the download_out
                // text is used.
                if (downloadQueue != null && downloadQueue.isNotEmpty() && folder === downloadQueue[0]) {
                    dlstr = context.getString(R.string.offline_info_download_downloading)
                } else {
                    dlstr = context.getString(R.string.offline_info_download_download_out)
                }
            }
            FolderInfo.DLStatusType.NEEDCHECK -> {
                dlstr = context.getString(R.string.offline_info_download_needcheck)
            }
            FolderInfo.DLStatusType.SYNCFAILD -> {
                dlstr = context.getString(R.string.offline_info_download_failed)
            }
            FolderInfo.DLStatusType.DOWNLOADFINISH -> {
                dlstr = context.getString(R.string.offline_info_download_finish)
            }
            null -> {}
        }
        return dlstr
    }

    /**
     * Builds the limit-time label followed by either the no-limit text or the formatted remaining
     * time.
     */
    private fun getOffLineRemainingTime(context: Context, expireTime: Int, isShareFile: Boolean): String {
        var expireTime = expireTime

        if (!isShareFile) {
            // マイフォルダの場合は設定項目から読み込む
            expireTime = prefs.offlineMyFolderUseCacheExpire
        }
        val result = context.getString(R.string.offline_info_limit_time)

        // 0の場合は無期限
        if (expireTime == 0) {
            return result + context.getString(R.string.offline_info_time_nolimit)
        } else {
            // pastmin is this item's expiry minus the my-folder expiry and is multiplied by 3600,
            // so expiry values count as hours; for non-shared items it is always 0. Example:
            // offlineMyFolderTime 2 hours ahead of now with pastmin 1 gives 7200 + 3600 = 10800
            // seconds, which shows as 3 hours 0 minutes.
            val pastmin = expireTime - prefs.offlineMyFolderUseCacheExpire
            val time = ((prefs.offlineMyFolderTime - System.currentTimeMillis())/1000) + (pastmin*60*60)
            return result + getRemainingTime(context, time)
        }
    }
}

/*
 * Shows user activity log entries as rows of an Android list. setDataList stores a newest-first
 * copy of the entries and asks the list to redraw. For each row, getView reuses or inflates a
 * layout and fills four views. The icon comes from getLogIcon, the title is the file name, the
 * middle line is the time and the actor, and the bottom line comes from getActionName. Both
 * helpers choose their result from the entry's type, and getActionName also uses the action code.
 */
package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.LogInfo
import asia.keepdata.httplibrary.extensions.toDate

class LogListAdapter(private val context: Context):BaseAdapter() {
    /**
     * Holds the sorted copy from setDataList and stays empty until that is first called, so
     * getCount is zero before then.
     */
    private var dataList: List<LogInfo> = emptyList()

    fun setDataList(_dataList:List<LogInfo>){
        // Newest entries come first, by the time dispActionTime parses. The sort builds a new list,
        // so the caller's list keeps its order. Entries with equal times stay in their input order.
        dataList = _dataList.sortedByDescending { it.actionTime.toDate("EEE, dd MMM yyyy HH:mm:ss zzz") }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): LogInfo {
        return dataList[position]
    }

    /**
     * The id is just the row index, so after a re-sort the same id can point to a different entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        val holder : CommViewHolder
        val view : View
        // A new row stores its CommViewHolder in the view tag, and a recycled row reads it back on
        // the else branch. The cast therefore expects every recycled view to have been built here.
        if(convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_com_list, container, false)

            holder = CommViewHolder(view)
            view.tag = holder
        }else{
            view = convertView
            holder = convertView.tag as CommViewHolder
        }

        val item = getItem(position)

        holder.ivFileType.run {
            visibility = View.VISIBLE
            setImageResource(
                getLogIcon(item)
            )
        }

        holder.tvTop.run {
            // Shortcut entries show their file name with the ".fvrt" extension stripped, and all
            // other entries use dispFileName.
            text = if(FileTypeAnalyzer.isShortCut(item.fileName)) UtilsFile.getFileNameNoExt(item.fileName, ".fvrt") else item.dispFileName()
            typeface = Typeface.DEFAULT_BOLD
        }

        holder.tvMiddle.run {
            visibility = View.VISIBLE
            var nameToDisp = item.authorName
            // An upload into a "/SHAREFILE" path whose owner matches the stored user id shows the
            // "by me" string in place of the author name. Every other case keeps authorName.
            if (item.resourceName.startsWith("/SHAREFILE") && item.action == "upload") {
                if(item.ownerID == KpPreferences(context).userId){
                    nameToDisp = context.getString(R.string.log_upload_by_me)
                }
            }

            // The middle line is the display time, one space, then the name. For example, a time
            // string followed by the author's name gives "<time> <name>".
            text = java.lang.String.format(
                "%s %s"
                ,item.dispActionTime()
                ,nameToDisp
            )
        }

        holder.tvBottom.run {
            visibility = View.VISIBLE
            text = getActionName(item)
        }

        return view
    }


    /**
     * Each known type value maps to its icon from OemDifference, and any other value falls back to
     * iconUnknown.
     */
    private fun getLogIcon(logItem : LogInfo) : Int{
        logItem.type.let {type->
            return when(type){
                LogInfo.Type.FOLDER.value->OemDifference.iconFolderLog
                LogInfo.Type.FILE.value->OemDifference.iconFileLog
                LogInfo.Type.SCHEDULE.value->OemDifference.iconSchedule
                LogInfo.Type.PHONE_BOOK.value->OemDifference.iconPhonebook
                LogInfo.Type.PB_GROUP.value->OemDifference.iconPbGroup
                LogInfo.Type.CALL_OUT.value->OemDifference.iconCall
                LogInfo.Type.CALL_IN.value->OemDifference.iconIncoming
                else->OemDifference.iconUnknown
            }
        }
    }

    private fun getActionName(logItem: LogInfo):String{
        when{
            logItem.type == LogInfo.Type.FILE.value->{
                // File actions map one-to-one to label strings. The exceptions are "restore",
                // which reuses the move label, and any unlisted action, which gives the unknown
                // label.
                return when(logItem.action){
                    "download"->context.getString(R.string.log_action_download)
                    "upload"->{
                        // Shared uploads also show the folder name from the second path segment
                        if(logItem.resourceName.startsWith("/SHAREFILE"))
                            "${context.getString(R.string.log_action_upload)} - ${logItem.fullPath.split("/")[1]}"
                        else
                            context.getString(R.string.log_action_upload)
                    }
                    "del"->context.getString(R.string.log_action_delete)
                    "rename"->context.getString(R.string.log_action_rename)
                    "mod"->context.getString(R.string.log_action_modify)
                    "copy"->context.getString(R.string.log_action_copy)
                    "move"->context.getString(R.string.log_action_move)
                    "mode"->context.getString(R.string.log_action_permission)
                    "lock"->context.getString(R.string.log_action_lock)
                    "unlock"->context.getString(R.string.log_action_unlock)
                    "webdownload"->context.getString(R.string.log_action_web_download)
                    "webupload"->context.getString(R.string.log_action_web_upload)
                    "weblink"->context.getString(OemDifference.logActionWebLink)
                    "trash"->context.getString(R.string.log_action_move_to_trash)
                    "restore"->context.getString(R.string.log_action_move)
                    else->context.getString(R.string.log_action_unknown)
                }
            }
            // Folder entries use their own set of action codes, such as "add" for folder creation
            // and "webuplink", which takes its string id from OemDifference.
            logItem.type == LogInfo.Type.FOLDER.value->{
                return when(logItem.action){
                    "add"->context.getString(R.string.log_action_make_folder)
                    "rename"->context.getString(R.string.log_action_rename)
                    "del"->context.getString(R.string.log_action_delete)
                    "move"->context.getString(R.string.log_action_move)
                    "trash"->context.getString(R.string.log_action_move_to_trash)
                    "webuplink"->context.getString(OemDifference.logActionWebUpLink)
                    "restore"->context.getString(R.string.log_action_move)
                    else->context.getString(R.string.log_action_unknown)
                }
            }
            logItem.type == LogInfo.Type.SCHEDULE.value ||
                    logItem.type == LogInfo.Type.PHONE_BOOK.value ||
                    logItem.type == LogInfo.Type.PB_GROUP.value
            ->{
                // The suffix starts with a space. A phone book entry appends phoneNumber1, a
                // schedule entry appends position, and a phone group entry appends nothing.
                val appendString = when(logItem.type){
                    LogInfo.Type.PHONE_BOOK.value->String.format(" %s", logItem.phoneNumber1)
                    LogInfo.Type.PB_GROUP.value->""
                    else->String.format(" %s", logItem.position)
                }
                // This noun is passed as the format argument of the add, del and mod strings. For
                // example, adding a phone book entry gives the add string filled with the phone
                // book title, followed by " " and the number.
                val prevText = when(logItem.type){
                    LogInfo.Type.PHONE_BOOK.value->context.getString(R.string.title_phone_book)
                    LogInfo.Type.PB_GROUP.value->context.getString(R.string.label_phone_group)
                    else->context.getString(R.string.label_schedule_event)
                }
                // Only "add", "del" and "mod" are recognised for these three types. Any other
                // action gives the unknown label with no suffix.
                return when(logItem.action){
                    "add"->context.getString(R.string.log_action_add, prevText)+appendString
                    "del"->context.getString(R.string.log_action_del, prevText)+appendString
                    "mod"->context.getString(R.string.log_action_mod, prevText)+appendString
                    else->context.getString(R.string.log_action_unknown)
                }
            }
            // Call entries ignore the action code and always show a fixed outgoing or incoming
            // label.
            logItem.type == LogInfo.Type.CALL_OUT.value->{
                return context.getString(R.string.log_action_call_out)
            }
            logItem.type == LogInfo.Type.CALL_IN.value->{
                return context.getString(R.string.log_action_call_in)
            }
            else-> return context.getString(R.string.log_action_unknown)
        }
    }
}

/*
 * Binds FolderInfo entries to item_chat_list rows. Chat messages, whose resourceName starts with
 * /CHATPLAIN, show linked text with author and time; other entries show a bold name and their
 * parent path. setDataList replaces, sorts or merges the data and stores the result as the base
 * list, which filterList narrows without changing. getView reuses rows through ViewHolder, resets
 * every property and listener on each bind, and forwards taps to clickListener.
 */
package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo

class ChatListAdapter(private val context: Context, private var dataList: List<FolderInfo>) : BaseAdapter() {

    /**
     * Optional; while null, taps on rows, menus and attachments do nothing.
     */
    var clickListener: OnClickListener? = null
    var readingType = KpConstants.ReadingType.NORMAL

    /** The list as last set; filterList narrows from it, so each search starts from the whole list. */
    private var orgDataList: List<FolderInfo> = dataList

    /**
     * Append mode merges into orgDataList, not the filtered list, and ignores sortId. Otherwise
     * _dataList replaces the data, sorted only when sortId is not -1. The result becomes the new
     * base list, so an active search filter is dropped.
     */
    fun setDataList(_dataList: List<FolderInfo>, sortId: Int = -1, isAppend: Boolean = false) {
        dataList = if (isAppend) {
            val newDataList = mutableListOf<FolderInfo>()
            newDataList.addAll(orgDataList)

            // Marker entries carry the folder id of a chat that has to be dropped from the list
            val removePath =
                _dataList.filter { it.fName.startsWith("DELETEED_RESNAME_CHATPLAIN_") }

            // Example: a marker named with the prefix followed by 42 removes every kept entry
            // whose folderId is 42.
            val removeDataList = newDataList.filter { item1 ->
                removePath.any { item1.folderId == it.fName.removePrefix("DELETEED_RESNAME_CHATPLAIN_") }
            }
            newDataList.removeAll(removeDataList)
            // Markers are never shown; the new entries follow the kept ones in their given order,
            // with no duplicate check.
            newDataList.addAll(_dataList.filter { !it.fName.startsWith("DELETEED_RESNAME_CHATPLAIN_") })
            newDataList
        } else if (sortId != -1) _dataList.sortedWith(CompareObjects.FileList("", sortId))
        else _dataList
        orgDataList = dataList

        notifyDataSetChanged()
    }

    fun filterList(searchKey: String) {
        // The match is case-sensitive, and an empty key keeps every row.
        dataList = orgDataList.filter { it.fName.contains(searchKey) }

        notifyDataSetChanged()
    }

    override fun getItem(position: Int): FolderInfo {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getView(position: Int, view: View?, vg: ViewGroup): View {
        var convertView = view
        val viewHolder: ViewHolder

        if (convertView == null) {
            val li = LayoutInflater.from(context)
            convertView = li.inflate(R.layout.item_chat_list, vg, false)
            viewHolder = ViewHolder(convertView)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        val item = getItem(position)
        // getChatContent gives the message text as first and an attachment path as second, empty
        // when there is none.
        if (item.resourceName.startsWith("/CHATPLAIN")) {
            val chatContent = KpUtils.getChatContent(item.fName)
            with(viewHolder.tvChat) {
                autoLinkMask = Linkify.ALL
                text = chatContent.first
                setLineSpacing(0.0f, 1.2f)
                typeface = Typeface.DEFAULT

                // lineCount is known only after layout, so the check is posted. The text
                // comparison skips it when this reused view now shows another message. Example: a
                // 300-character message on two lines still shows tvReadContinue, since it passes
                // 256.
                post {
                    if (text.toString() != chatContent.first) return@post
                    viewHolder.tvReadContinue.isVisible =
                        lineCount > 3 || chatContent.first.length >= 256
                }
            }
            with(viewHolder.iBtnAttachOpen) {
                isVisible = chatContent.second.isNotEmpty()
                setOnClickListener { clickListener?.onAttachOpen(it, chatContent.second) }
            }

            // Messages owned by the stored user show the own-message label instead of the owner
            // name.
            val ownerNm =
                if (item.isOwner(KpPreferences(context).userId)) context.getString(R.string.label_chat_my_message) else item.ownerName
            viewHolder.tvOther.apply {
                isVisible = true
                text = String.format("%s %s", item.dispCreateDate("yyyy-MM-dd HH:mm"), ownerNm)
                typeface = Typeface.DEFAULT_BOLD
            }
        } else {
            // A reused view may still carry chat settings, so the layout's original link mask and
            // spacing are restored here.
            viewHolder.tvChat.apply {
                autoLinkMask = viewHolder.chatLinkMask
                setLineSpacing(viewHolder.chatSpacingExtra, viewHolder.chatSpacingMult)
                text = when (readingType) {
                    KpConstants.ReadingType.OLD_YEARS -> context.getString(
                        R.string.binder_year_name,
                        item.fName
                    )

                    KpConstants.ReadingType.OLD_MONTHS -> context.getString(
                        R.string.binder_month_name,
                        item.fName
                    )

                    else -> item.fName
                }
                typeface = Typeface.DEFAULT_BOLD
            }
            viewHolder.tvOther.apply {
                isInvisible = readingType != KpConstants.ReadingType.NORMAL
                text = UtilsFile.getParentPath(item.fullPath)
            }
            // Reset because a reused chat row may have shown them.
            viewHolder.tvReadContinue.isVisible = false
            viewHolder.iBtnAttachOpen.isVisible = false
        }

        with(viewHolder.iBtnMenu) {
            isVisible =
                readingType == KpConstants.ReadingType.NORMAL || readingType == KpConstants.ReadingType.OLD_MEMO
            setOnClickListener {
                // Passes tvReadContinue's visibility at tap time, which the posted check may have
                // changed after binding.
                clickListener?.onMenuClick(it, item, viewHolder.tvReadContinue.isVisible)
            }
        }

        // Set again on each bind so a reused row reports the item it now shows.
        convertView.setOnClickListener {
            clickListener?.onClick(it, item)
        }

        return convertView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Captures the layout's default link mask and spacing at inflation, before any bind changes
     * them.
     */
    private inner class ViewHolder(v: View) {
        val tvChat = v.findViewById<TextView>(R.id.tvChat)!!
        val chatLinkMask = tvChat.autoLinkMask
        val chatSpacingExtra = tvChat.lineSpacingExtra
        val chatSpacingMult = tvChat.lineSpacingMultiplier
        val tvReadContinue = v.findViewById<TextView>(R.id.tvReadContinue)!!
        val tvOther = v.findViewById<TextView>(R.id.tvOther)!!
        val iBtnMenu = v.findViewById<ImageButton>(R.id.iBtnMenu)!!
        val iBtnAttachOpen = v.findViewById<ImageButton>(R.id.iBtnAttachOpen)!!
    }

    interface OnClickListener {
        fun onClick(v: View, data: FolderInfo)
        fun onMenuClick(v: View, data: FolderInfo, hasReadContinue: Boolean)
        fun onAttachOpen(v: View, attachFilePath: String)
    }
}

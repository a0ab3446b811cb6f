/*
 * Groups phone-book entries under share-range and department headers for an ExpandableListView,
 * and renders each entry with a bold top line, a bottom line, a menu button and a permission icon.
 * setDataList rebuilds the parallel parentList and childList, then notifies the list, which reads
 * them back through the count and getter overrides. Menu taps go out through menuClickListener.
 * The group order depends on OemDifference.useBusyoInsteadOfGroup(), and so does whether the group
 * indicator icon is shown.
 */
package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.ItemExpandableListParentBinding
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo

class PhoneGroupListAdapter(private val context: Context) : BaseExpandableListAdapter() {

    /**
     * Header titles; index i here always matches childList[i], so both lists must be filled
     * together.
     */
    private var parentList: ArrayList<String> = arrayListOf()
    private var childList: ArrayList<ArrayList<PhoneBookInfo>> = arrayListOf()
    var menuClickListener : OnMenuClickListener? = null
    interface OnMenuClickListener { fun onMenuClick(view: View, data: PhoneBookInfo) }
    /**
     * Before setDataList runs, childList holds one empty list while parentList is empty, so
     * getGroupCount reports 0.
     */
    init {
        // 子階層の空リストを1つ用意
        childList.add(arrayListOf())
    }

    // 親階層・子階層の作成
    fun setDataList(_dataList: List<PhoneBookInfo>, busyoList: ArrayList<FolderInfo>){
        // Both lists are cleared together so that group indices start again at 0 and stay aligned.
        parentList.clear()
        childList.clear()

        // In this branch the order is company, personal, then departments; in the else branch it
        // is personal, departments, then company.
        if(OemDifference.useBusyoInsteadOfGroup()) {
            // 共用範囲（企業）を先頭に表示
            parentList.add(context.getString(OemDifference.shareRangeKigyo))
            childList.add(arrayListOf())
            // 共用範囲（個人）を次に表示
            parentList.add(context.getString(OemDifference.shareRangePersonal))
            childList.add(arrayListOf())
            // 部署を表示
            for(busyo in busyoList) {
                parentList.add(context.getString(OemDifference.phoneGroupBusyoName, busyo.fName))
                childList.add(arrayListOf())
            }
        }else {
            // 共用範囲（個人）を先頭に表示
            parentList.add(context.getString(OemDifference.shareRangePersonal))
            childList.add(arrayListOf())

            // 部署を表示
            for(busyo in busyoList) {
                // Department k in busyoList becomes group k + 1, because the personal group takes
                // index 0.
                parentList.add(context.getString(OemDifference.phoneGroupBusyoName, busyo.fName))
                childList.add(arrayListOf())
            }

            // 共用範囲（企業）を最後に表示
            parentList.add(context.getString(OemDifference.shareRangeKigyo))
            // The company group goes last, at index busyoList.size + 1, which is what
            // childList.size - 1 points to below.
            childList.add(arrayListOf())

            // データの配置
            for (phone in _dataList) {
                // 親View（共用範囲）に連携
                when (phone.shareRange) {
                    // 個人
                    "0" -> {
                        childList[0].add(phone)
                    }
                    // 自部署
                    "1" -> {
                        for((i,busyo) in busyoList.withIndex()) {
                            if (phone.shareTarget1 == busyo.folderId) {
                                // Example: with departments A and B, the groups are 0 personal, 1
                                // A, 2 B, 3 company, so an entry whose shareTarget1 equals B's
                                // folderId goes to group 2. If several departments share that
                                // folderId, the entry is added to each of them.
                                childList[i + 1].add(phone)
                            }
                        }
                    }
                    // 共用
                    "2" -> {
                        childList[childList.size - 1].add(phone)
                    }
                }
            }
        }
        // Without this call the list keeps drawing the old groups.
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return parentList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childList[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): String {
        return parentList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): PhoneBookInfo {
        return childList[groupPosition][childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids repeat across groups, so an id is unique only together with its group
        // position.
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A new header view is inflated on every call, and convertView is not reused.
        val groupInflater = ItemExpandableListParentBinding.inflate(LayoutInflater.from(context), parent, false)
        if(OemDifference.useBusyoInsteadOfGroup()) {
            // ▼/▲アイコンを非表示
            groupInflater.ivIndicator.visibility = View.GONE
        }
        else {
            // ▼/▲アイコンを表示
            if (isExpanded) {
                groupInflater.ivIndicator.setImageResource(R.mipmap.ic_parent_expanded)
            } else {
                groupInflater.ivIndicator.setImageResource(R.mipmap.ic_parent_collapsed)
            }
        }
        groupInflater.txtGroup.text = getGroup(groupPosition) as String
        return groupInflater.root
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // ViewHolder パターンでViewを再利用
        val holder: CommViewHolder
        val view: View

        // A recycled row already carries its CommViewHolder in tag, so only new rows are inflated.
        if (convertView == null) {
            // 第2引数に parent を渡し、第3引数に false を指定する
            view = LayoutInflater.from(context).inflate(R.layout.item_com_list, parent, false)
            holder = CommViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as CommViewHolder
        }

        // This row's entry is captured by the click listener below, so a menu tap reports the
        // entry shown at bind time.
        val data = getChild(groupPosition, childPosition) as PhoneBookInfo

        // 1. 上段テキスト設定
        holder.tvTop.apply {
            // 太字にする
            typeface = Typeface.DEFAULT_BOLD
            text = data.topName
        }

        // 2. 下段テキスト設定
        holder.tvBottom.apply {
            // 明示的にVISIBLEにする
            visibility = View.VISIBLE
            text = data.bottomName
        }

        // 3. ドットメニュー設定
        holder.llDropMenu.apply {
            // 明示的にVISIBLEにする
            visibility = View.VISIBLE
            // The listener is replaced on each bind, and menuClickListener is read when the tap
            // happens, so setting it later still takes effect.
            setOnClickListener { v ->
                // クリックされたらListener経由で通知する
                menuClickListener?.onMenuClick(v, data)
            }
        }

        // 4. 権限アイコン設定
        holder.ivPermission.apply {
            // 明示的にVISIBLEにする
            visibility = View.VISIBLE
            setImageResource(getPermissionIcon(data))
        }

        return view
    }

    /**
     * 権限レベルに応じたアイコンリソースIDを返す
     */
    private fun getPermissionIcon(data: PhoneBookInfo): Int {
        // Example: a non-personal entry with isOwner true and isEditPermission false gets
        // icPermissionGreenRed; a personal entry ("0") always gets green, whatever its owner and
        // edit flags are.
        return when (data.shareRange) {
            "0" -> OemDifference.icPermissionGreen // 個人範囲
            else -> {
                // 自分の所有物
                if (data.isOwner) {
                    if (data.isEditPermission) {
                        // 編集権限あり
                        OemDifference.icPermissionGreenYellow(false)
                    } else {
                        // 編集権限なし
                        OemDifference.icPermissionGreenRed(false)
                    }
                } else {
                    // 他人の所有物
                    if (data.isEditPermission) {
                        // 編集権限あり
                        OemDifference.icPermissionYellow(false)
                    } else {
                        // 編集不可権限
                        OemDifference.icPermissionRed
                    }
                }
            }
        }
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}

/*
 * Lists PhoneBookInfo entries in rows of the item_com_list layout, reusing recycled views through
 * a CommViewHolder kept in each view's tag. Every bind sets the name texts, shows the bottom line,
 * drop menu and permission icon, and routes menu clicks to menuClickListener with that row's item.
 * setDataList replaces the whole list and notifies the view.
 */
package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo

class PhoneBookListAdapter(private val context: Context) : BaseAdapter() {

    private var dataList: List<PhoneBookInfo> = listOf()
    var menuClickListener: OnMenuClickListener? = null

    interface OnMenuClickListener {
        fun onMenuClick(view: View, data: PhoneBookInfo)
    }

    /**
     * Swaps the reference rather than copying it; notifyDataSetChanged makes the list view ask for
     * its rows again.
     */
    fun setDataList(_dataList: List<PhoneBookInfo>) {
        dataList = _dataList
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): PhoneBookInfo {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        val view: View
        val holder: CommViewHolder

        // A new row is inflated only when no view is offered for reuse; otherwise the holder
        // stored in its tag is reused.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_com_list, container, false)

            holder = CommViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as CommViewHolder
        }

        val item = getItem(position)

        holder.tvTop.apply {
            typeface = Typeface.DEFAULT_BOLD
            text = item.topName
        }

        holder.tvBottom.apply {
            visibility = View.VISIBLE
            text = item.bottomName
        }

        holder.llDropMenu.apply {
            visibility = View.VISIBLE
            // The listener is replaced on each bind, so a reused view reports the item it now
            // shows; a null menuClickListener makes the click do nothing.
            setOnClickListener {
                menuClickListener?.onMenuClick(it, item)
            }
        }

        holder.ivPermission.apply {
            visibility = View.VISIBLE
            setImageResource(getPermissionIcon(item))
        }


        return view
    }


    /**
     * Checks run in order, so shareRange "0" wins over ownership; after that, owners get
     * green-yellow or green-red and others get yellow or red, depending on edit permission. For
     * example, an owner with edit permission and shareRange "1" gets
     * icPermissionGreenYellow(false).
     */
    private fun getPermissionIcon(data: PhoneBookInfo): Int {
        return when {
            data.shareRange == "0" -> OemDifference.icPermissionGreen
            data.isOwner -> {
                if (data.isEditPermission) OemDifference.icPermissionGreenYellow(false) else OemDifference.icPermissionGreenRed(false)
            }
            else -> {
                if (data.isEditPermission) OemDifference.icPermissionYellow(false) else OemDifference.icPermissionRed
            }
        }
    }
}

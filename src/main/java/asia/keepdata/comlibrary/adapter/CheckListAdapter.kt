/*
 * Shows ItemInfo entries as checkable rows with an optional detail line, reusing rows through
 * ViewHolder and passing each tap on the check text to the registered OnCheckClickListener. The
 * check mark only mirrors item.isChecked; toggling it and refreshing the list are left to the
 * listener.
 */
package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.view.isVisible
import asia.keepdata.comlibrary.R

/**
 * Replacing dataList does not refresh the view; callers call notifyDataSetChanged afterwards.
 */
class CheckListAdapter(private val context: Context, var dataList: List<ItemInfo>) : BaseAdapter() {
    /**
     * setOnCheckClickListener must be called before the first tap; otherwise a click throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mClickListener: OnCheckClickListener

    fun setOnCheckClickListener(listener: OnCheckClickListener) {
        mClickListener = listener
    }

    override fun getItem(position: Int): ItemInfo {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getView(position: Int, view: View?, vg: ViewGroup): View {
        var convertView = view
        val cViewHolder: ViewHolder

        if (convertView == null) {
            val li = LayoutInflater.from(context)
            convertView = li.inflate(R.layout.item_check_list, vg, false)
            cViewHolder = ViewHolder(convertView)
            convertView.tag = cViewHolder
        } else {
            cViewHolder = convertView.tag as ViewHolder
        }

        val item = getItem(position)
        with(cViewHolder.checkTextView) {
            isChecked = item.isChecked
            text = item.itemName
            setOnClickListener {
                mClickListener.onClick(it, item)
            }
        }

        cViewHolder.detailView.apply {
            // Hidden when the detail is empty, the default, so the row shows only the name.
            isVisible = item.itemDetail.isNotEmpty()
            text = item.itemDetail
        }

        return convertView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    inner class ViewHolder(v: View) {
        val checkTextView = v.findViewById<AppCompatCheckedTextView>(R.id.ckItemView)!!
        val detailView = v.findViewById<TextView>(R.id.tvDetail)!!
    }

    interface OnCheckClickListener {
        fun onClick(v: View, data: ItemInfo)
    }

    data class ItemInfo(val id: Int, val itemName: String, val itemDetail: String = "") {
        /**
         * Declared in the body, isChecked takes no part in equals, hashCode or copy, so items
         * differing only in checked state compare equal.
         */
        var isChecked: Boolean = false
    }
}

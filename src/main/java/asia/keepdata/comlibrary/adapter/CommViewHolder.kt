/*
 * Holds the views of one inflated row, looked up once so later binds reuse them; each !! lookup
 * throws a NullPointerException at construction if the layout lacks that id.
 */
package asia.keepdata.comlibrary.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import asia.keepdata.comlibrary.R

class CommViewHolder(v: View) {
    val btnSelect = v.findViewById<RadioButton>(R.id.selectButton)!!
    val ivFileType = v.findViewById<ImageView>(R.id.ivFileType)!!
    val tvTop = v.findViewById<TextView>(R.id.tvTop)!!
    val tvMiddle = v.findViewById<TextView>(R.id.tvMiddle)!!
    val tvBottom = v.findViewById<TextView>(R.id.tvBottom)!!
    val llDropMenu = v.findViewById<LinearLayout>(R.id.llDropMenu)!!
    val ivPermission = v.findViewById<ImageView>(R.id.ivPermission)!!
    val iBtnMenu = v.findViewById<ImageView>(R.id.iBtnMenu)!!
}

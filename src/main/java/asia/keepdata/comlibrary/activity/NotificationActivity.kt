package asia.keepdata.comlibrary.activity

import android.os.Bundle
import android.text.util.Linkify
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences

/**
 * The notices screen, opened from the menus and from a notice notification. It shows the server
 * notice saved in the preferences (KpPreferences.saveInformation) with its date.
 */
class NotificationActivity : HostActivity() {

    // The notices screen hands no file to another app.
    override val enablesFromOtherAppOnStop = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.menu_item_notify)

        val margin = resources.getDimensionPixelSize(R.dimen.layout_margin_8)
        val tvDate = TextView(this)
        val tvInformation = TextView(this)
        tvInformation.autoLinkMask = Linkify.ALL
        for (tv in arrayOf(tvDate, tvInformation)) {
            tv.setPadding(margin, margin, margin, 0)
            mBinding.fragmentContainer.addView(tv, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val prefs = KpPreferences(this)
        // A sequence of "", "0" or "-1" means the server has no notice.
        if (prefs.isEmptyInfoSeq || prefs.information.isEmpty()) {
            tvInformation.text = getString(R.string.screens_no_information)
        } else {
            tvDate.text = prefs.informationDate
            tvInformation.text = prefs.information
        }
    }
}

package asia.keepdata.comlibrary.activity

import android.os.Bundle
import android.text.util.Linkify
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.databinding.ActivityBaseBinding

/**
 * The notices screen, opened from the menus and from a notice notification. It shows the server
 * notice saved in the preferences (KpPreferences.saveInformation) with its date.
 */
class NotificationActivity : AppCompatActivity() {

    private val logger = Logger(javaClass.simpleName)
    private lateinit var mBinding: ActivityBaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        mBinding = ActivityBaseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ActivityStack.addStackHistory(javaClass.simpleName, this)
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

    override fun onResume() {
        super.onResume()
        ActivityStack.setCurrentActivity(this)
    }

    override fun onDestroy() {
        logger.d("onDestroy")
        ActivityStack.finish(javaClass.simpleName)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

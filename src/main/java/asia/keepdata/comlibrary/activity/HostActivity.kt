package asia.keepdata.comlibrary.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.databinding.ActivityBaseBinding

/**
 * What the hosts of this package share: the toolbar as action bar with an up arrow that acts as
 * Back, the screen's entry in ActivityStack while it lives, and the one container (activity_base)
 * that holds its fragment.
 */
abstract class HostActivity : AppCompatActivity() {

    private val logger = Logger(javaClass.simpleName)
    protected lateinit var mBinding: ActivityBaseBinding

    /**
     * Whether the screen switches the entry for other apps' files back on when it stops, as the
     * screens that may hand a file to another app do.
     */
    protected open val enablesFromOtherAppOnStop = true

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        mBinding = ActivityBaseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ActivityStack.addStackHistory(javaClass.simpleName, this)
    }

    /**
     * Places the fragment made by create in the container. After a re-creation
     * (savedInstanceState set) the fragment manager has already restored the screen.
     */
    protected fun showFragment(savedInstanceState: Bundle?, create: () -> Fragment) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(mBinding.fragmentContainer.id, create())
                .commit()
        }
    }

    protected fun currentFragment(): Fragment? =
        supportFragmentManager.findFragmentById(mBinding.fragmentContainer.id)

    override fun onResume() {
        super.onResume()
        ActivityStack.setCurrentActivity(this)
    }

    override fun onStop() {
        super.onStop()
        if (enablesFromOtherAppOnStop) {
            ActivityStack.setComponentEnabled(this, true)
        }
    }

    override fun onDestroy() {
        logger.d("onDestroy")
        ActivityStack.finish(javaClass.simpleName)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The activity sees an item before its fragments, so the up arrow is taken here and acts
        // as Back; every other item goes on to the fragments.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

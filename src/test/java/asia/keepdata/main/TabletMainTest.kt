package asia.keepdata.main

import android.view.View
import android.view.ViewGroup
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.activity.NotificationActivity
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.fragment.CalendarFragment
import asia.keepdata.comlibrary.fragment.FolderListFragment
import asia.keepdata.comlibrary.fragment.MenuInfoFragment
import asia.keepdata.comlibrary.fragment.MenuSettingsFragment
import asia.keepdata.comlibrary.httpclass.HttpAsyncModel
import asia.keepdata.databinding.ActivityMainForTabBinding
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** Tablet main screen; the tab refresh on feature headers. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp")
class TabletMainTest : AppTest() {

    private fun binding(main: MainActivity) =
        ActivityMainForTabBinding.bind(main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

    private fun right(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.rightTabContent)
    private fun left(main: MainActivity) = main.supportFragmentManager.findFragmentById(android.R.id.tabcontent)

    @Test
    fun tabsAndTopBarOpenTheirScreens() {
        val main = signInOnTablet()
        val b = binding(main)
        idle()
        assertEquals(app.getString(R.string.label_user_name, "Taro Yamada"), b.inclRightTop.txtUserNameTab.text.toString())

        // Left: calendar first, settings on its tab.
        assertEquals(0, b.leftTabHost.currentTab)
        assertTrue(left(main) is CalendarFragment)
        // As a user would, wait for the calendar to fill its day pane before leaving it.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flListContainerForTab) != null }
        b.leftTabHost.tabWidget.getChildAt(2).performClick()
        idle()
        assertTrue(left(main) is MenuSettingsFragment)

        // Right: every feature of the account has its tab; the first shows the shared folders.
        val tabs = b.inclRightTab.llRightTabItems
        assertEquals(9, (0 until tabs.childCount).count { tabs.getChildAt(it).visibility == View.VISIBLE })
        assertTrue(tabs.getChildAt(0).isSelected)
        assertTrue(right(main) is FolderListFragment)
        b.inclRightTab.rTabItem8.performClick()
        idle()
        assertTrue(right(main) is MenuInfoFragment)
        assertTrue(tabs.getChildAt(7).isSelected)
        assertFalse(tabs.getChildAt(0).isSelected)

        // Top bar: icon-list mode, hiding the left panel, the common "more" menu.
        b.inclRightTop.iBtnIconList.performClick()
        assertEquals(1, KpUIHandler.displayMode)
        assertTrue(b.inclRightTop.iBtnIconList.isSelected)
        assertFalse(b.inclRightTop.iBtnList.isSelected)
        b.inclRightTab.ibIconRight.performClick()
        assertEquals(View.GONE, b.leftTabHost.visibility)
        b.inclRightTab.ibIconLeft.performClick()
        assertEquals(View.VISIBLE, b.leftTabHost.visibility)

        b.inclRightTop.iBtnMoreMenu.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val notify = popup.menu.findItem(R.id.menu_notify)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(notify)
        assertEquals(NotificationActivity::class.java.name, shadowOf(main).nextStartedActivity!!.component!!.className)

        // Back first closes an open search, then leaves.
        ActivityStack.searchViewForTab.visibility = View.VISIBLE
        main.onBackPressed()
        assertEquals(View.GONE, ActivityStack.searchViewForTab.visibility)
        assertFalse(main.isFinishing)
    }

    @Test
    fun featureHeadersRebuildTheTabsKeepingTheShownOneWhileVisible() {
        // No calendar or phone book on the left, so only the shared folder list calls the server.
        editAccounts { "user|demo|ken|ken12345|Ken Ito||1|0|team|512|disablecalendar=1 " +
            "disablephonebookandgroup=1 disablechat=0 disablememo=0 disablealbum=0 disablerecord=0\n" }
        val main = signInOnTablet("ken@demo", "ken12345")
        val b = binding(main)
        val tabs = b.inclRightTab.llRightTabItems
        assertEquals(View.GONE, b.leftTabHost.tabWidget.getChildAt(0).visibility)
        assertEquals(2, b.leftTabHost.currentTab)
        waitFor { (main.findViewById<RecyclerView>(R.id.rvFolderList)?.adapter?.itemCount ?: 0) > 0 }
        b.inclRightTab.rTabItem5.performClick() // memo
        idle()

        // The administrator switches chat off; the server's next answer brings the headers.
        editAccounts { it.replace("disablechat=0", "disablechat=1") }
        HttpAsyncModel.setHeaderInfo(app, mapOf("x-pps-disablechat" to "1"))
        idle()
        assertEquals(View.GONE, b.inclRightTab.rTabItem2.visibility)
        assertTrue(tabs.getChildAt(4).isSelected)

        editAccounts { it.replace("disablememo=0", "disablememo=1") }
        HttpAsyncModel.setHeaderInfo(app, mapOf("x-pps-disablememo" to "1"))
        idle()
        assertEquals(View.GONE, b.inclRightTab.rTabItem5.visibility)
        assertTrue(tabs.getChildAt(0).isSelected)
        assertTrue(right(main) is FolderListFragment)
    }
}

package asia.keepdata.main

import android.content.Intent
import android.os.Process
import android.widget.GridView
import android.widget.TextView
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.httpclass.HttpAsyncModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/** Phone main menu, close app; the grid and options-menu rules. */
class PhoneMainTest : AppTest() {

    private fun grid(main: MainActivity) = main.findViewById<GridView>(R.id.mainGrid)!!

    private fun labels(main: MainActivity): List<String> {
        val grid = grid(main)
        return (0 until grid.adapter.count).map { (grid.adapter.getView(it, null, grid) as TextView).text.toString() }
    }

    /** Taps the grid cell at [position] and returns the start of BaseSub1Activity it asks for. */
    private fun tapCell(main: MainActivity, position: Int): Intent {
        val grid = grid(main)
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(BaseSub1Activity::class.java.name, next.component!!.className)
        return next
    }

    private fun indexOfCell(main: MainActivity, position: Int) = tapCell(main, position).getIntExtra("index", -1)

    private fun storageLine(main: MainActivity) = main.findViewById<TextView>(R.id.txtStorage)!!.text.toString()

    @Test
    fun mainMenuShowsUserStorageAndEnabledFeatures() {
        val main = signIn()
        startRequestedService()
        idle()

        assertEquals(app.getString(R.string.label_user_name, "Taro Yamada"),
            main.findViewById<TextView>(R.id.txtUserName)!!.text.toString())
        val capacity = prefs.capacityInfo
        assertTrue(capacity, capacity.endsWith("/" + 1024L * 1024 * 1024))
        assertEquals(KpUtils.getDispCapacity(capacity), storageLine(main))
        val all = listOf(R.string.folder_share, R.string.menu_chart, R.string.menu_album, R.string.menu_binder,
            R.string.menu_memo, R.string.menu_audio, R.string.menu_calendar, R.string.menu_phone_book)
        assertEquals(all.map { app.getString(it) }, labels(main))
        // Tiles (the default style), two columns upright, icon above the text.
        assertEquals(2, grid(main).numColumns)
        assertNotNull((grid(main).adapter.getView(0, null, grid(main)) as TextView).compoundDrawables[1])

        assertEquals(1, indexOfCell(main, 1))
        main.chooseMenu(R.id.menu_settings)
        assertEquals(R.id.menu_settings, shadowOf(app).nextStartedActivity!!.getIntExtra("index", -1))
    }

    @Test
    fun gridAndMenuFollowTheServerFeatures() {
        editAccounts { "user|demo|ken|ken12345|Ken Ito||1|0|team|512|disableshare=1 disablechat=1 " +
            "disablealbum=0 disablebinder=0 disablememo=1 disablerecord=1 disablecalendar=0 " +
            "disablephonebookandgroup=1 disableoffline=1\n" }
        prefs.topMenuType = 0
        val main = signIn("ken@demo", "ken12345")

        assertEquals(listOf(R.string.menu_album, R.string.menu_binder, R.string.menu_calendar).map { app.getString(it) },
            labels(main))
        // A cell keeps its feature's own index whatever comes before it.
        assertEquals(3, indexOfCell(main, 1))
        assertEquals(6, indexOfCell(main, 2))
        // List style: one column, icon beside the text.
        assertEquals(1, grid(main).numColumns)
        assertNotNull((grid(main).adapter.getView(0, null, grid(main)) as TextView).compoundDrawables[0])

        assertFalse(main.menuItem(R.id.menu_offline_settings).isVisible)
        for (id in listOf(R.id.menu_settings, R.id.menu_info, R.id.menu_import, R.id.menu_help)) {
            assertTrue(main.menuItem(id).isVisible)
        }
        assertTrue(main.menuItem(R.id.menu_help).isEnabled)
    }

    @Test
    fun uploadMenuItemStopsAndRestartsUploads() {
        val main = signIn()
        assertTrue(main.menuItem(R.id.menu_offline_settings).isVisible)
        startRequestedService()
        main.invalidateOptionsMenu()
        idle()
        assertEquals(app.getString(R.string.menu_upload_stop), main.menuItem(R.id.menu_upload).title.toString())

        main.chooseMenu(R.id.menu_upload)
        main.invalidateOptionsMenu()
        idle()
        assertTrue(prefs.isUploadStopped)
        assertEquals(app.getString(R.string.label_upload_stopping), storageLine(main))
        assertEquals(app.getString(R.string.menu_upload_start), main.menuItem(R.id.menu_upload).title.toString())

        main.chooseMenu(R.id.menu_upload)
        idle()
        assertFalse(prefs.isUploadStopped)
        assertEquals(KpUtils.getDispCapacity(prefs.capacityInfo), storageLine(main))
    }

    @Test
    fun closeAppFinishesTheScreensAndEndsTheProcess() {
        val main = signIn()
        main.chooseMenu(R.id.menu_close_app)
        assertTrue(main.isFinishing)
        assertNull(ActivityStack.currentContext())
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun aFeatureSwitchedOffClosesOnlyItsOwnOpenScreen() {
        val main = signIn()
        val album = launch(BaseSub1Activity::class.java, tapCell(main, 2))
        // Every server answer passes its feature headers here.
        HttpAsyncModel.setHeaderInfo(app, mapOf("x-pps-disablealbum" to "0", "x-pps-disablememo" to "1"))
        idle()
        assertFalse(album.isFinishing)
        HttpAsyncModel.setHeaderInfo(app, mapOf("x-pps-disablealbum" to "1"))
        idle()
        assertTrue(album.isFinishing)
    }
}

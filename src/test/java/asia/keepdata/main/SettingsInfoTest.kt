package asia.keepdata.main

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.LoginActivity
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentSettingBinding
import asia.keepdata.comlibrary.databinding.FragmentSettingInfoBinding
import asia.keepdata.comlibrary.dialog.CreateDeviceDialog
import asia.keepdata.comlibrary.dialog.UpdatePasswordDialog
import asia.keepdata.httplibrary.common.HttpPreferences
import asia.keepdata.comlibrary.fragment.MenuInfoFragment
import asia.keepdata.comlibrary.fragment.MenuSettingsFragment
import asia.keepdata.realmlibrary.KpRealm
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Settings screen, info screen (with sign-out, token unregistering and clean-up at sign-out). */
class SettingsInfoTest : AppTest() {

    /** Chooses [itemId] in the main screen's options menu and opens the screen it asks for. */
    private fun open(main: MainActivity, itemId: Int): Fragment {
        main.chooseMenu(itemId)
        val sub = startNext()
        return sub.supportFragmentManager.fragments.last()
    }

    @Test
    fun settingsStoreOptionsAndOpenTheirDialogs() {
        val frg = open(signIn(), R.id.menu_settings) as MenuSettingsFragment
        val b = FragmentSettingBinding.bind(frg.requireView())
        b.cbDownloadLog.performClick()
        b.rbMenuTypeList.performClick()
        b.rbFromSunday.performClick()
        assertTrue(prefs.isDownLoadLog)
        assertEquals(0, prefs.topMenuType)
        assertEquals(0, prefs.calStartWeekDay)
        // The account's device id is made automatically, so there is nothing to register.
        assertEquals(View.GONE, b.btnCreateDeviceId.visibility)

        b.btnUpPassword.performClick()
        idle()
        assertTrue(frg.requireActivity().supportFragmentManager.findFragmentByTag("tag_update_password") is UpdatePasswordDialog)

        KpRealm.addUpFolder(0, "res-trip", "/FOLDER/Photos/Trip")
        b.btnClearUpFolder.performClick()
        pressAlert()
        assertEquals("", KpRealm.getUploadFolder(0))
        assertEquals(app.getString(R.string.setting_message_cleared_up_folder), ShadowToast.getTextOfLatestToast())

        // The caller name setting: show every caller.
        b.btnCallNameDisp.performClick()
        idle()
        latestAlert().findViewById<RadioButton>(R.id.rbCallDisp1)!!.performClick()
        pressAlert()
        assertEquals(0, prefs.dispIncomingName)
    }

    @Test
    fun logoutAsksThenSignsOutCleansUpAndUnregistersPush() {
        val main = signIn()
        startRequestedService()
        val token = "demo|taro|" + FirebaseMessaging.getInstance().token.result
        waitFor { tableText("tokens").contains(token) }
        val waiting = File(MyApplication.pathUpload, "waiting.jpg").apply { writeText("x") }
        val shown = File(MyApplication.pathTemp, "shown.txt").apply { writeText("x") }
        val frg = open(main, R.id.menu_settings)
        val b = FragmentSettingBinding.bind(frg.requireView())

        b.btnLogout.performClick()
        pressAlert(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, prefs.loginStatus)

        b.btnLogout.performClick()
        pressAlert()
        val next = shadowOf(frg.requireActivity()).nextStartedActivity!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(2, prefs.loginStatus)
        assertEquals("", prefs.userId)                          // account not kept
        assertFalse(prefs.isServiceRunning)
        assertTrue(prefs.isUploadStopped)
        assertFalse(waiting.exists())
        assertFalse(shown.exists())
        assertTrue(frg.requireActivity().isFinishing)
        assertTrue(main.isFinishing)
        waitFor { !tableText("tokens").contains(token) }
    }

    @Test
    fun infoShowsAccountStorageServersAndServerOptions() {
        val frg = open(signIn(), R.id.menu_info) as MenuInfoFragment
        val b = FragmentSettingInfoBinding.bind(frg.requireView())
        assertEquals("taro@demo", b.etUserID.text.toString())
        assertEquals(View.GONE, b.trDeviceId.visibility)
        assertEquals(KpUtils.getDispCapacity(prefs.capacityInfo), b.etStorageCapacity.text.toString())
        assertEquals("127.0.0.1", b.inclServerInfo.etServerName.text.toString())
        assertEquals(server.port().toString(), b.inclServerInfo.etAuthServerPort.text.toString())
        assertTrue(b.cbUseCache.isChecked)
        assertFalse(b.cbAutoSignOut.isChecked)
        assertTrue(b.appVersion.text.toString().contains("2.07"))
    }

    @Test
    fun serverOptionChangesRedrawTheOpenInfoScreen() {
        val frg = open(signIn(), R.id.menu_info)
        val b = FragmentSettingInfoBinding.bind(frg.requireView())
        prefs.saveUseCache("0")
        prefs.saveAutoSignOut("1")
        prefs.saveAutoDeviceId("0")
        idle()
        assertFalse(b.cbUseCache.isChecked)
        assertTrue(b.cbAutoSignOut.isChecked)
        assertEquals(View.VISIBLE, b.trDeviceId.visibility)
    }

    @Test
    fun withoutAutomaticDeviceIdTheIdIsShownAndCanBeRegistered() {
        HttpPreferences(app).deviceId = "dev-hanako-01"
        val main = signIn("hanako@demo", "hanako1234")
        val info = FragmentSettingInfoBinding.bind(open(main, R.id.menu_info).requireView())
        assertEquals(View.VISIBLE, info.trDeviceId.visibility)
        assertEquals("dev-hanako-01", info.etDeviceId.text.toString())

        val frg = open(main, R.id.menu_settings)
        val b = FragmentSettingBinding.bind(frg.requireView())
        assertEquals(View.VISIBLE, b.btnCreateDeviceId.visibility)
        b.btnCreateDeviceId.performClick()
        idle()
        assertTrue(frg.requireActivity().supportFragmentManager.findFragmentByTag("tag_create_device") is CreateDeviceDialog)
    }
}

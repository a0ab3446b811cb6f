package asia.keepdata.phone

import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import asia.keepdata.AppTest
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPrefsCallType
import asia.keepdata.comlibrary.databinding.FragmentPhoneBookListBinding
import asia.keepdata.comlibrary.fragment.PhoneBookListFragment
import asia.keepdata.comlibrary.service.KpHandleService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

class CallTest : AppTest() {

    private var service: ServiceController<KpHandleService>? = null

    /**
     * The service's call-state listener. Android 9 and later no longer deliver the call state to
     * it (the service registers it only below API 28), so tests hand the state to it as the
     * telephony service did.
     */
    private fun callStateListener() = KpHandleService::class.java.getDeclaredField("mIncomingListener")
        .apply { isAccessible = true }.get(service!!.get()) as PhoneStateListener

    private fun callLogs(type: String) = table("log").filter { it["Type"] == type && it["user"] == "taro" }

    @Test
    fun callMethodDialogShowsOfferedMethodsAndSavesChoice() {
        val main = signIn()
        shadowOf(main).clickMenuItem(R.id.menu_settings)
        startNext().findViewById<View>(R.id.btnCallMethod)!!.performClick()
        idle()
        val d = latestAlert()
        fun box(id: Int) = d.findViewById<CheckBox>(id)!!
        val shown = listOf(R.id.ckCallStandard, R.id.ckCall050plus, R.id.ckCallMobileChoice,
            R.id.ckCallMobileChoice050, R.id.ckCallSmartalk, R.id.ckLalaCall)
        for (id in shown) assertEquals(View.VISIBLE, box(id).visibility)
        for (id in listOf(R.id.ckCallIpPhone, R.id.ckCallRecorder, R.id.ckCallSip)) assertEquals(View.GONE, box(id).visibility)
        box(R.id.ckCall050plus).performClick()
        assertEquals(View.GONE, d.findViewById<View>(R.id.rg050plus)!!.visibility)
        pressAlert()
        val prefs = KpPrefsCallType(app)
        assertEquals(false, prefs.getCallItem(KpPrefsCallType.CALL_050PLUS))
        assertEquals(true, prefs.getCallItem(KpPrefsCallType.CALL_STANDARD))
    }

    @Test
    fun dialFromPhoneBookCallsNumberAndUploadsCallLog() {
        val main = signIn()
        service = startRequestedService()
        val list = openMenuCell(main, R.string.menu_phone_book).findFragment<PhoneBookListFragment>()!!
        val lv = FragmentPhoneBookListBinding.bind(list.requireView()).lvPbList
        waitFor { lv.adapter.count > 0 }
        popup(lv.adapter.getView(0, null, lv).findViewById(R.id.llDropMenu)!!)
        choosePopup { it.title == list.getString(R.string.pb_list_menu_call, "0312345678") }
        // Several methods are on by default: the user picks the standard phone.
        val choice = latestAlert().listView
        assertEquals(list.getString(R.string.call_with_standard), choice.adapter.getItem(0))
        choice.performItemClick(null, 0, 0)
        idle()
        val call: Intent = shadowOf(list.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, call.action)
        assertEquals("tel:0312345678", call.dataString)
        waitFor { callLogs("callout").isNotEmpty() }
        val log = callLogs("callout").single()
        assertEquals("0312345678", log["element3"])
        assertEquals("Tanaka Ichiro", log["element2"])
    }

    @Test
    fun incomingCallShowsCallerNameAndLogsCall() {
        signIn()
        service = startRequestedService()
        val listener = callStateListener()
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "0312345678")
        val expect = app.getString(R.string.message_toast_registered_number, "Tanaka Ichiro")
        waitFor { ShadowToast.getTextOfLatestToast() == expect }
        waitFor { callLogs("callin").isNotEmpty() }
        assertEquals("0312345678", callLogs("callin").single()["element3"])
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "0312345678")
    }

    @Test
    fun callTypesOfferedAndDialUris() {
        val prefs = KpPrefsCallType(app)
        // Nothing can be switched on before the build's methods are written.
        prefs.setCallItem(KpPrefsCallType.CALL_STANDARD, true)
        assertEquals(false, prefs.contains(KpPrefsCallType.CALL_STANDARD))
        prefs.initCallItems()
        // This build offers no recording or SIP app, and they cannot be switched on.
        prefs.setCallItem(KpPrefsCallType.CALL_RECORDING, true)
        assertEquals(false, prefs.contains(KpPrefsCallType.CALL_RECORDING) || prefs.contains(KpPrefsCallType.CALL_SIP))
        prefs.setCallItem(KpPrefsCallType.CALL_050PLUS, false)
        // A choice made survives the next init.
        prefs.initCallItems()
        val list = prefs.loadCallList()
        assertEquals(listOf(1, 3, 4, 5, 9), list.map { it.id })
        assertEquals(listOf("tel:0312345678", "tel:0037660312345678", "tel:0037670312345678", "smartalk://0312345678",
            "businesslalacall://keypad?tel=0312345678"), list.map { String.format(it.appUri, "0312345678") })
        assertEquals(listOf(false, false, false, true, true), list.map { it.displayError })
    }

    @Test
    fun oneCallMethodDialsAtOnceAndNoneIsReported() {
        val main = signIn()
        val list = openMenuCell(main, R.string.menu_phone_book).findFragment<PhoneBookListFragment>()!!
        val lv = FragmentPhoneBookListBinding.bind(list.requireView()).lvPbList
        waitFor { lv.adapter.count > 0 }
        val prefs = KpPrefsCallType(app)
        prefs.initCallItems()
        for (key in listOf("01", "02", "04", "05", "09")) prefs.setCallItem(key, false)
        val call = { popup(lv.adapter.getView(0, null, lv).findViewById(R.id.llDropMenu)!!); choosePopup { it.itemId == 100 } }
        call()
        assertEquals("tel:0037660312345678", shadowOf(list.requireActivity()).nextStartedActivity.dataString)
        prefs.setCallItem("03", false)
        call()
        assertEquals(list.getString(R.string.pb_list_message_no_call_method), ShadowToast.getTextOfLatestToast())
    }
}

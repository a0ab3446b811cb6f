package asia.keepdata.phone

import android.widget.ListView
import asia.keepdata.AppTest
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.databinding.FragmentPhoneBookBinding
import asia.keepdata.comlibrary.databinding.FragmentPhoneBookListBinding
import asia.keepdata.comlibrary.fragment.PhoneBookFragment
import asia.keepdata.comlibrary.fragment.PhoneBookListFragment
import asia.keepdata.httplibrary.common.XmlParser
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PhoneBookTest : AppTest() {

    private lateinit var list: PhoneBookListFragment
    private val lb get() = FragmentPhoneBookListBinding.bind(list.requireView())
    private val contacts get() = (0 until lb.lvPbList.adapter.count).map { lb.lvPbList.adapter.getItem(it) as PhoneBookInfo }
    private fun groups(): List<PhoneBookInfo> {
        val a = lb.lvPbgList.expandableListAdapter
        return (0 until a.groupCount).flatMap { g -> (0 until a.getChildrenCount(g)).map { a.getChild(g, it) as PhoneBookInfo } }
    }

    /** Main menu -> phone book; waits for the seeded contact and group. */
    private fun openPhoneBook() {
        val sub = openMenuCell(signIn(), R.string.menu_phone_book)
        list = sub.findFragment<PhoneBookListFragment>()!!
        waitFor { contacts.isNotEmpty() && groups().isNotEmpty() }
    }

    /** Opens the entry screen the list asked for. */
    private fun entryScreen(): Pair<BaseInput1Activity, FragmentPhoneBookBinding> {
        val act = launch(BaseInput1Activity::class.java, shadowOf(list.requireActivity()).nextStartedActivity)
        val frg = act.findFragment<PhoneBookFragment>()!!
        return act to FragmentPhoneBookBinding.bind(frg.requireView())
    }

    private fun mine(t: String) = table(t).filter { it["owner"] == "taro" }

    private fun rowMenu(lv: ListView, pos: Int, itemId: Int) {
        popup(lv.adapter.getView(pos, null, lv).findViewById(R.id.llDropMenu)!!)
        choosePopup(itemId)
    }

    @Test
    fun listShowsContactsAndGroupsAndSearchFilters() {
        openPhoneBook()
        assertEquals(listOf("Tanaka Ichiro"), contacts.map { it.topName })
        assertEquals(listOf("Customers"), groups().map { it.topName })
        lb.btnSearch.performClick()
        lb.etSearch.setText("example.com")
        lb.btnSearchGo.performClick()
        assertEquals(1, contacts.size)
        lb.etSearch.setText("nobody")
        lb.btnSearchGo.performClick()
        assertEquals(0, contacts.size)
        lb.btnSearchCancel.performClick()
        assertEquals(1, contacts.size)
    }

    @Test
    fun contactEditIsSavedOnServer() {
        openPhoneBook()
        lb.lvPbList.performItemClick(null, 0, 0)
        val (act, b) = entryScreen()
        assertEquals("0312345678", b.evPbNumber1.value)
        // Harmless mistake: no name at all is refused before anything is sent.
        b.evLastName.value = ""
        b.evFirstName.value = ""
        shadowOf(act).clickMenuItem(R.id.menu_save)
        assertEquals(act.getString(R.string.screens_pb_error_no_name), ShadowToast.getTextOfLatestToast())
        assertEquals("Ichiro", mine("phonebook").single()["name_mei"])

        b.evLastName.value = "Tanaka"
        b.evFirstName.value = "Jiro"
        shadowOf(act).clickMenuItem(R.id.menu_save)
        waitFor { act.isFinishing }
        assertEquals("Jiro", mine("phonebook").single()["name_mei"])
    }

    @Test
    fun newGroupIsAddedOnServer() {
        openPhoneBook()
        lb.pbTabHost.currentTab = 1
        lb.btnCreate.performClick()
        val (act, b) = entryScreen()
        b.evGroupName.value = "Suppliers"
        b.evComment.value = "Parts"
        shadowOf(act).clickMenuItem(R.id.menu_save)
        waitFor { act.isFinishing }
        assertEquals(setOf("Customers", "Suppliers"), mine("phonegroup").map { it["groupName"] }.toSet())
    }

    @Test
    fun contactDeletedFromRowMenu() {
        openPhoneBook()
        rowMenu(lb.lvPbList, 0, R.id.pop_menu_delete)
        pressAlert()
        waitFor { contacts.isEmpty() }
        assertTrue(mine("phonebook").isEmpty())
    }

    @Test
    fun groupWithContactsIsNotDeleted() {
        openPhoneBook()
        // A new contact put in the group.
        lb.btnCreate.performClick()
        val (act, b) = entryScreen()
        waitFor { b.spinnerGroup.adapter != null && b.spinnerGroup.adapter.count == 2 }
        b.evLastName.value = "Sato"
        b.spinnerGroup.setSelection(1)
        idle()
        shadowOf(act).clickMenuItem(R.id.menu_save)
        waitFor { act.isFinishing }
        val group = mine("phonegroup").single()
        assertEquals(group["keyid"], mine("phonebook").single { it["name_sei"] == "Sato" }["groupIndex"])
        lb.pbTabHost.currentTab = 1
        val row = lb.lvPbgList.expandableListAdapter.getChildView(0, 0, true, null, lb.lvPbgList)
        popup(row.findViewById(R.id.llDropMenu)!!)
        choosePopup(R.id.pop_menu_delete)
        pressAlert()
        waitFor { alertText() == act.getString(R.string.message_group_delete) }
        assertEquals(listOf("Customers"), mine("phonegroup").map { it["groupName"] })
    }

    @Test
    fun phoneBookXmlIsReadBackAsWritten() {
        val contact = PhoneBookInfo(nameSei = "山田 & <Co>", nameMei = "Taro \"T\"", nameKana = "ヤマダ",
            phoneNumber1 = "03-1234-5678", phoneNumber2 = "090-1111-2222", phoneNumber3 = "050-3333-4444",
            mailAddress1 = "a@example.com", mailAddress2 = "b@example.com", mailAddress3 = "c@example.com",
            zipNumber = "100-0001", address = "Tokyo\nChiyoda", company = "Example's", organize = "Sales",
            position = "Lead", url = "https://example.com/?a=1&b=2", memo = "line1\nline2", groupIndex = "pg1",
            image = "iVBORw0KGgo=", keyID = "pb9", shareRange = "1", shareTarget1 = "/SHAREFOLDER/team", editPermission = "0")
        assertEquals(contact, XmlParser.parserPhoneBook(contact.getPhoneBookXml()).single())
        val group = PhoneBookInfo(groupName = "Team <A>", groupDetail = "x & y", noDelete = "1", keyID = "pg2",
            shareRange = "2", shareTarget1 = "", editPermission = "0")
        assertEquals(group, XmlParser.parserPhoneGroup(group.getPhoneGroupXml()).single())
    }
}

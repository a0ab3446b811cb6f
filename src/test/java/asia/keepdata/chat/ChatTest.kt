package asia.keepdata.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import asia.keepdata.AppTest
import android.widget.ListView
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseInput2Activity
import asia.keepdata.comlibrary.common.CameraIntent
import asia.keepdata.comlibrary.databinding.FragmentMemoBinding
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.ChatInfo
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.httplibrary.dataclass.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText

/** Chat: the phone main menu's chat screen, against the server stand-in. */
class ChatTest : AppTest() {

    private val month = SimpleDateFormat("yyyy/MM").format(Date())
    private val roomDir: Path get() = dataDir.resolve("demo/shares/team/General/.CHAT./$month")

    private fun roomList(): Pair<AppCompatActivity, ListView> {
        val sub = openMenuCell(signIn(), R.string.menu_chart)
        val list = sub.findViewById<ListView>(R.id.lvComList)!!
        waitFor { list.rows.count == 2 }
        return sub to list
    }

    /** Opens the team share's room from the room list; its messages are listed. */
    private fun openRoom(count: Int = 1, rooms: ListView = roomList().second): Pair<AppCompatActivity, ListView> {
        rooms.row(rooms.items<FolderInfo>().indexOfFirst { it.fullPath == "/team/General" }).performClick()
        val room = startNext()
        val list = room.findViewById<ListView>(R.id.lvComList)!!
        waitFor { list.rows.count == count }
        return room to list
    }

    /** A message another member wrote, as the server holds it: <36-char delimiter><text>[<delimiter><attachment>]. */
    private fun postByOther(text: String, attach: String = ""): Path {
        val delim = UUID.randomUUID().toString()
        val name = delim + HttpUtils.encodeAll(text) + if (attach.isEmpty()) "" else delim + HttpUtils.encodeAll(attach)
        val body = KpUtils.createChatXml(ChatInfo.Detail(text, UtilsFile.getFileName(attach), attach))
        val f = Files.writeString(Files.createDirectories(roomDir).resolve(name), body)
        Files.setLastModifiedTime(f, FileTime.fromMillis(System.currentTimeMillis() + 2000))
        return f
    }

    private fun texts(list: ListView) = (0 until list.rows.count).map {
        list.row(it).findViewById<android.widget.TextView>(R.id.tvChat)!!.text.toString()
    }

    @Test
    fun roomListOpensRoomWhichPollsForNewMessages() {
        val (sub, rooms) = roomList()
        assertEquals(listOf("/sales/General", "/team/General"), rooms.items<FolderInfo>().map { it.fullPath }.sorted())
        rooms.row(rooms.items<FolderInfo>().indexOfFirst { it.fullPath == "/team/General" }).performClick()
        val room = startNext()
        val list = room.findViewById<ListView>(R.id.lvComList)!!
        waitFor { list.rows.count == 1 }
        assertEquals(listOf("Welcome_to_team"), texts(list))
        // Another member writes; the next poll (every 5 s, only what is new since the last access) adds it.
        postByOther("Lunch at noon?")
        passTime(5000)
        waitFor { list.rows.count > 1 }
        assertEquals(listOf("Welcome_to_team", "Lunch at noon?"), texts(list))
    }

    @Test
    fun pollingDropsAMessageDeletedElsewhere() {
        postByOther("Old news")
        val (_, list) = openRoom(2)
        // Deleted on another device: the next poll brings a marker for it.
        val res = list.items<FolderInfo>().first { it.fName.endsWith("Old%20news") }.resourceName
        assertEquals(200, storage().deleteData(res, prefs.authorization).statusCode)
        passTime(5000)
        waitFor { list.rows.count == 1 }
        assertEquals(listOf("Welcome_to_team"), texts(list))
    }

    @Test
    fun messageOpensToRead() {
        postByOther("Line one\nLine two")
        val (_, list) = openRoom(2)
        list.row(list.items<FolderInfo>().indexOfFirst { it.fName.contains("Line%20one") }).performClick()
        val reader = startNext()
        assertEquals("Line one\nLine two", reader.findViewById<android.widget.TextView>(R.id.tvTextMemo)!!.text.toString())
        assertEquals(android.view.View.GONE, reader.findViewById<android.view.View>(R.id.etTextMemo)!!.visibility)
    }

    @Test
    fun newMessageIsUploadedToTheRoom() {
        val (room, list) = openRoom()
        clickMenu(room, R.id.menu_add_message)
        val input = startNext() as BaseInput2Activity
        val et = input.findViewById<android.widget.EditText>(R.id.etTextMemo)!!
        // Nothing written yet: save is not offered.
        assertFalse(shadowOf(input).optionsMenu.findItem(R.id.menu_save).isEnabled)
        et.setText("Meeting moved to 3 pm")
        clickMenu(input, R.id.menu_save)
        waitFor { input.isFinishing }
        val saved = roomDir.listDirectoryEntries().single { it.name.endsWith(HttpUtils.encodeAll("Meeting moved to 3 pm")) }
        assertTrue(saved.readText().contains("Meeting moved to 3 pm"))
        giveResult(room, input)
        waitFor { list.rows.count == 2 }
        assertTrue(texts(list).contains("Meeting moved to 3 pm"))
    }

    @Test
    fun onlyOwnMessageCanBeDeleted() {
        val other = postByOther("Not yours")
        val (_, list) = openRoom(2)
        val mine = list.items<FolderInfo>().indexOfFirst { it.fName.endsWith("Welcome_to_team") }
        assertFalse(R.id.menu_delete in popup(list.row(1 - mine).findViewById(R.id.iBtnMenu)!!))
        assertTrue(R.id.menu_delete in popup(list.row(mine).findViewById(R.id.iBtnMenu)!!))
        choosePopup(R.id.menu_delete)
        pressAlert()
        waitFor { list.rows.count == 1 }
        assertEquals(listOf(other), roomDir.listDirectoryEntries())
    }

    @Test
    fun roomMembersAreListed() {
        val (_, rooms) = roomList()
        val team = rooms.items<FolderInfo>().indexOfFirst { it.fullPath == "/team/General" }
        popup(rooms.row(team).findViewById(R.id.iBtnMenu)!!)
        choosePopup(R.id.pop_menu_open)
        val dlg = awaitAlert()
        val names = (0 until dlg.listView.adapter.count).map { dlg.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("Hanako Suzuki", "Jiro Sato", "Taro Yamada"), names.sorted())
    }

    @Test
    fun oldMessagesByYearThenMonth() {
        val (room, list) = openRoom()
        room.findViewById<android.view.View>(R.id.btnReadOld)!!.performClick()
        waitFor { list.items<FolderInfo>().map { it.fName } == listOf(month.substring(0, 4)) }
        assertEquals(room.getString(R.string.title_by_year), room.title)
        list.row(0).performClick()
        waitFor { list.items<FolderInfo>().map { it.fName } == listOf(month.substring(5)) }
        list.row(0).performClick()
        waitFor { list.rows.count == 1 && list.items<FolderInfo>()[0].resourceName.startsWith("/CHATPLAIN") }
        assertEquals(room.getString(R.string.title_yyyy_mm, month.substring(0, 4), month.substring(5)), room.title)
    }

    @Test
    fun searchInRoomListThenInRoomAsksTheServer() {
        postByOther("Budget for March")
        val (sub, rooms) = roomList()
        // The room list is narrowed where it is; each word searches all rooms.
        val roomSearch = sub.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menu_search).actionView as SearchView
        roomSearch.setQuery("Lunch", true)
        assertEquals(0, rooms.rows.count)
        roomSearch.setQuery("General", true)
        assertEquals(2, rooms.rows.count)
        val (room, list) = openRoom(2, rooms)
        val item = room.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menu_search)
        (item.actionView as SearchView).setQuery("Budget", true)
        waitFor { list.rows.count == 1 }
        assertEquals(listOf("Budget for March"), texts(list))
    }

    @Test
    fun attachmentOpensTheAttachedFile() {
        postByOther("See the report", "/SHAREFILE/team/report.pdf")
        val (_, list) = openRoom(2)
        val row = list.row(list.items<FolderInfo>().indexOfFirst { it.fName.contains("See%20the%20report") })
        row.findViewById<android.view.View>(R.id.iBtnAttachOpen)!!.performClick()
        pressAlert()
        val viewer = nextStarted()
        assertEquals(BaseInput1Activity::class.java.name, viewer.component!!.className)
        assertEquals("report.pdf", viewer.getStringExtra("title"))
    }

    private fun memo(input: AppCompatActivity) =
        FragmentMemoBinding.bind(input.supportFragmentManager.fragments[0].requireView())

    /** The new-message screen of [room]. */
    private fun newMessage(room: AppCompatActivity): AppCompatActivity {
        clickMenu(room, R.id.menu_add_message)
        return startNext()
    }

    /** Sends [text] from [input]; the room lists it; its attachment is opened (and confirmed): what that starts. */
    private fun sendAndOpenAttachment(room: AppCompatActivity, list: ListView, input: AppCompatActivity, text: String): Intent {
        memo(input).etTextMemo.setText(text)
        clickMenu(input, R.id.menu_save)
        waitFor { input.isFinishing }
        giveResult(room, input)
        waitFor { list.rows.count == 2 }
        while (shadowOf(app).nextStartedActivity != null) Unit
        list.row(list.items<FolderInfo>().indexOfFirst { it.fName.contains(HttpUtils.encodeAll(text)) })
            .findViewById<android.view.View>(R.id.iBtnAttachOpen)!!.performClick()
        pressAlert()
        return nextStarted()
    }

    @Test
    fun newMessageCarriesAFileOfTheStorage() {
        val (room, list) = openRoom()
        val input = newMessage(room)
        memo(input).iBtnAttachFile.performClick()
        val dialog = selectDialog(input)
        // OK with nothing picked does nothing.
        dialog.btnOK.performClick()
        idle()
        assertTrue(input.supportFragmentManager.findFragmentByTag("tag_file_select") != null)
        assertFalse(memo(input).tvAttachFile.isShown)
        tap(dialog.lvSelect, app.getString(R.string.folder_share))
        tap(dialog.lvSelect, "team")
        longTap(dialog.lvSelect, "report.pdf")
        dialog.btnOK.performClick()
        assertEquals("report.pdf", memo(input).tvAttachFile.text.toString())
        val viewer = sendAndOpenAttachment(room, list, input, "Report attached")
        assertEquals(BaseInput1Activity::class.java.name, viewer.component!!.className)
        assertEquals("report.pdf", viewer.getStringExtra("title"))
    }

    @Test
    fun newMessageCarriesACameraPhotoUploadedToTheRoom() {
        val (room, list) = openRoom()
        val input = newMessage(room)
        memo(input).iBtnAddImage.performClick()
        // The camera is asked for first, and starts once allowed.
        val asked = shadowOf(input).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        input.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val capture = shadowOf(input).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val shot = File(CameraIntent.outputPath!!).apply { writeText("photo") }
        shadowOf(input).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // The permission request is not a screen the room waits on.
        while (shadowOf(room).nextStartedActivityForResult != null) Unit
        waitFor { memo(input).tvAttachFile.text.toString() == shot.name }
        assertEquals("photo", dataDir.resolve("demo/shares/team/General/${shot.name}").readText())
        val viewer = sendAndOpenAttachment(room, list, input, "Site photo")
        assertEquals(BaseInput1Activity::class.java.name, viewer.component!!.className)
        assertEquals(listOf(shot.name), viewer.getParcelableArrayListExtra<FolderInfo>("image_list")!!.map { it.fName })
    }
}

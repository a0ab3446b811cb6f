package asia.keepdata.chat

import asia.keepdata.AppTest
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.dataclass.CalenderInfo
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.dataclass.ChatInfo
import asia.keepdata.httplibrary.dataclass.EventInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the chat, binder and calendar jobs rest on. */
class RulesTest : AppTest() {

    @Test
    fun monthGridHas42DaysFromTheWeekOfTheFirst() {
        // 2024/09/01 is a Sunday, 2025/01/01 a Wednesday; any day of the month gives its month's grid.
        val sun = CalenderInfo.getMonthDaysList("2024/09/18", true)
        assertEquals(42, sun.size)
        assertEquals("2024/09/01", sun[0].dayCode)
        assertEquals("2024/10/12", sun[41].dayCode)
        val mon = CalenderInfo.getMonthDaysList("2024/09/18", false)
        assertEquals(listOf("2024/08/26", "2024/09/01"), listOf(mon[0].dayCode, mon[6].dayCode))
        assertEquals(listOf(false, true), listOf(mon[5].isThisMonth, mon[6].isThisMonth))
        val jan = CalenderInfo.getMonthDaysList("2025/01/31", true)
        assertEquals(listOf("2024/12/29", "2025/01/01", "2025/01/31", "2025/02/01", "2025/02/08"),
            listOf(0, 3, 33, 34, 41).map { jan[it].dayCode })
        assertEquals(31, jan.count { it.isThisMonth })
        val marked = CalenderInfo.getMonthDaysList("2025/01/05", false, mapOf("2025/01/05" to EventInfo(hasPm = true)))
        assertTrue(marked.single { it.dayCode == "2025/01/05" }.eventInfo.hasPm)
    }

    @Test
    fun eventWrittenAsXmlIsReadBack() {
        signIn()
        val auth = prefs.authorization
        val http = storage()
        val ev = EventInfo(startYear = 2024, startMonth = 5, startDay = 10, beginHour = 15, beginMin = 30,
            endYear = 2024, endMonth = 5, endDay = 11, endHour = 9, endMin = 5, eventDetail = "Trip <Osaka> & back",
            position = "駅", shareRange = "2", editPermission = "0")
        assertEquals(200, http.uploadEvent("2024/05/10/PM", ev, auth).statusCode)
        val back = http.getEventList("2024/05/11", auth, false).eventList.single()
        assertEquals(ev.copy(keyID = back.keyID, half = back.half, ownerId = "taro", ownerName = "Taro Yamada",
            authorId = "taro", authorName = "Taro Yamada"), back)
        // The month outline marks the afternoon of the 10th and the morning of the 11th.
        val days = http.getEventList("2024/05", auth, true).eventList
        assertEquals(listOf("2024/05/10 false true", "2024/05/11 true false"), days.map { "${it.dayCode} ${it.hasAm} ${it.hasPm}" })
    }

    @Test
    fun eventsOfADaySortAllDayFirstThenByStartAndEnd() {
        fun ev(name: String, allDay: Boolean, h1: Int, h2: Int) =
            EventInfo(allDay, 2024, 5, 10, h1, 0, 2024, 5, 10, h2, 0, eventDetail = name)
        val sorted = listOf(ev("late", false, 15, 16), ev("long", false, 9, 12), ev("day", true, 0, 23), ev("short", false, 9, 10))
            .sortedWith(CompareObjects.EventList())
        assertEquals(listOf("day", "short", "long", "late"), sorted.map { it.eventDetail })
    }

    @Test
    fun chatAndMemoTextInFileNames() {
        val delim = "0123456789abcdef0123456789abcdef0123"
        val text = "Price: 100% + tax\r\n明日 & more"
        val name = delim + HttpUtils.encodeAll(text) + delim + HttpUtils.encodeAll("/SHAREFILE/team/a b.pdf")
        assertEquals(Pair("Price: 100% + tax\n明日 & more", "/SHAREFILE/team/a b.pdf"), KpUtils.getChatContent(name))
        assertEquals(Pair("only text", ""), KpUtils.getChatContent(delim + HttpUtils.encodeAll("only text")))
        val body = KpUtils.parserChatDetail(KpUtils.createChatXml(ChatInfo.Detail("Hi <all>\n& bye", "a b.pdf", "/SHAREFILE/team/a b.pdf")))
        assertEquals(listOf("Hi <all>\n& bye", "a b.pdf", "/SHAREFILE/team/a b.pdf"), listOf(body.chatDetail, body.attFileName, body.attFilePath))
        assertEquals("Call 5% back", KpUtils.getBinderMemoContent("mem20240101000000" + "0".repeat(18) + HttpUtils.encodeAll("Call 5% back")))
    }
}

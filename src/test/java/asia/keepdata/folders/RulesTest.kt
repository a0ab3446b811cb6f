package asia.keepdata.folders

import asia.keepdata.AppTest
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.XmlParser
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.InternalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Status mapping of the storage server's answers, the folder list parsers, the list sort orders. */
class RulesTest : AppTest() {
    @Test
    fun storageStatusMapping() {
        signIn()
        val auth = prefs.authorization
        // as the server answers: 409 FolderExists, 400 InvalidArgument and 401 without code stay
        assertEquals(409, storage().makeFolder("/FOLDER/Documents", auth).statusCode)
        assertEquals(400, storage().makeFolder("/SHAREFOLDER", auth).statusCode)
        assertEquals(401, storage().getFolderList("/FOLDER", "", "1:2:3:nobody").statusCode)
        assertEquals(404, storage().getFolderList("/FOLDER/none", "", auth).statusCode)
        // codes the server may give: a known code keeps its status, another becomes 999, copying states 409001/2
        val map = KpHttpService::class.java.getDeclaredMethod("getErrorCodeForStorage",
            Int::class.javaPrimitiveType, InternalData.ErrorInfo::class.java).apply { isAccessible = true }
        fun m(status: Int, code: String) = map.invoke(storage(), status, InternalData.ErrorInfo(code)) as Int
        assertEquals(listOf(400, 999, 401, 999, 403, 403, 999, 409001, 409002, 409, 416),
            listOf(m(400, "InvalidArgument"), m(400, "Other"), m(401, "Device not authorized"), m(401, "Other"),
                m(403, "SuspendAccount"), m(403, ""), m(403, "Other"), m(409, "FileStatusError_isCopySource"),
                m(409, "FileStatusError_isCopyDest"), m(409, "FileExists"), m(416, "InvalidOffset")))
    }

    @Test
    fun folderXmlAndCsvOfTheServerParseAlike() {
        signIn()
        val auth = prefs.authorization
        val xml = storage().getFolderList("/FOLDER/Documents", "", auth).folderList
        val csv = storage().getFolderList("/FOLDER/Documents", "?output=csv", auth).folderList
        fun key(f: FolderInfo) = listOf(f.fName, f.resourceName, f.fullPath, f.fileType, f.fileSize, f.ownerID,
            f.ownerName, f.updateID, f.updateName, f.updateDate, f.timeStamp, f.editPermission, f.fileMD5)
        assertEquals(listOf("readme.txt", "sample.pdf"), xml.map { it.fName })
        assertEquals("/FILE/Documents/readme.txt", xml[0].resourceName)
        assertTrue(xml[1].fileSize > 0)
        assertEquals(xml.map(::key), csv.map(::key))
        // a marker line and rows of fewer than 15 columns are skipped
        val rows = "DUMMY_RESPONSE\n" +
            "1,\"Mon, 01 Apr 2024 10:00:00 GMT\",a.txt,12,file,taro,Taro,c,/a.txt,taro,Taro,1,/FILE/a.txt,x,md5,hanako,Hanako\n" +
            "1,short,row\n"
        val parsed = XmlParser.parserFolderInfo(rows, "?filename=a")
        assertEquals(1, parsed.size)
        assertEquals(listOf("a.txt", 12L, "/FILE/a.txt", "md5", "hanako", "Hanako"),
            parsed[0].let { listOf(it.fName, it.fileSize, it.resourceName, it.fileMD5, it.lockUserId, it.lockUserName) })
        // indented XML: the line breaks between elements change no field
        val indented = XmlParser.parserFolderInfo("<List>\n  <Contents>\n    <Name>a.txt</Name>\n    <Size>12</Size>\n  </Contents>\n</List>\n", "")
        assertEquals(listOf("a.txt", 12L), indented.map { it.fName } + indented.map { it.fileSize })
    }

    @Test
    fun sortOrdersKeepParentThenFoldersFirst() {
        fun file(n: String, size: Long, day: Int) = FolderInfo(n, fileType = "file", fileSize = size,
            updateDate = "Mon, %02d Apr 2024 10:00:00 GMT".format(day))
        val list = listOf(file("b.txt", 5, 2), FolderInfo("z"), FolderInfo(".."), file("a.txt", 9, 1),
            file("c.txt", 7, 3), FolderInfo("y"))
        fun sorted(id: Int) = list.sortedWith(CompareObjects.FileList("..", id)).map { it.fName }
        assertEquals(listOf("..", "y", "z", "a.txt", "b.txt", "c.txt"), sorted(0))
        assertEquals(listOf("..", "z", "y", "c.txt", "b.txt", "a.txt"), sorted(1))
        assertEquals(listOf("a.txt", "b.txt", "c.txt"), sorted(2).drop(3))
        assertEquals(listOf("c.txt", "b.txt", "a.txt"), sorted(3).drop(3))
        assertEquals(listOf("b.txt", "c.txt", "a.txt"), sorted(4).drop(3))
        assertEquals(listOf("..", "z", "y", "a.txt", "c.txt", "b.txt"), sorted(5))
    }
}

/*
 * Turns server response bodies into the library's data objects: XML for every reader here, plus
 * CSV for one folder-listing case. Each XML reader builds its own pull parser over a StringReader
 * of the whole string and walks events until END_DOCUMENT, copying element text into fields by
 * exact, case-sensitive tag name. There are two reading styles. List readers remember the latest
 * start tag in tagName, open a new record when their item tag starts and fill it from TEXT events;
 * single-value readers call nextText() on each matching start tag instead. Unknown tags are
 * skipped, a repeated tag overwrites the earlier value, and malformed XML surfaces as an
 * XmlPullParserException from the parser.
 */
package asia.keepdata.httplibrary.common

import android.util.Xml
import asia.keepdata.httplibrary.dataclass.ChatInfo
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.InternalData
import asia.keepdata.httplibrary.dataclass.LicenceInfo
import asia.keepdata.httplibrary.dataclass.LogInfo
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo
import com.opencsv.CSVIterator
import com.opencsv.CSVReader
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Holds no fields, so every call starts from its own parser and result object, and calls share
 * nothing between them.
 */
object XmlParser {

    /**
     * Reads one licence record from anywhere in the document. Every value, including the size
     * fields, is stored as the raw string, so no numeric conversion can fail here.
     */
    fun getLicenseInfo(response: String): LicenceInfo {
        val licenceInfo = LicenceInfo()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        // tagName keeps the latest start tag and is cleared at END_TAG, so only text directly
        // inside an element is matched against it. There is no item element here, so a
        // repeated tag overwrites the earlier value. An empty element raises no TEXT event and
        // leaves its field at the default.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                }
                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "Information" -> {
                        licenceInfo.information = parser.text
                    }
                    "UserName" -> {
                        licenceInfo.userName = parser.text
                    }
                    "PalID" -> {
                        licenceInfo.palID = parser.text
                    }
                    "VarID" -> {
                        licenceInfo.varID = parser.text
                    }
                    "UsedSpaceSize" -> {
                        licenceInfo.usedSpaceSize = parser.text
                    }
                    "InformationDate" -> {
                        licenceInfo.informationDate = parser.text
                    }
                    "KigyoID" -> {
                        licenceInfo.kigyoID = parser.text
                    }
                    "SpaceSize" -> {
                        licenceInfo.spaceSize = parser.text
                    }
                    "UserKey" -> {
                        licenceInfo.userKey = parser.text
                    }
                    "InformationSeq" -> {
                        licenceInfo.informationSeq = parser.text
                    }
                }
            }
            // next() merges adjacent character data and resolved entity references into one TEXT
            // event, so parser.text carries the element's whole value; for example, a&amp;b
            // arrives as a&b.
            eventType = parser.next()
        }
        // If no known tag appears, the object comes back with whatever defaults LicenceInfo()
        // sets, with no error.
        return licenceInfo
    }

    /**
     * Chooses the format from the request parameter that produced the response. An empty param or
     * exactly "?summary=folder" selects XML; any other value, for example "?x=1", selects CSV.
     * Callers must pass the same param they sent, or the body is read in the wrong format.
     */
    fun parserFolderInfo(response: String, param: String): ArrayList<FolderInfo> {
        return if (param.isNotEmpty() && param != "?summary=folder") {
            parserFolderInfoByCsv(response)
        } else {
            parserFolderInfoByXml(response)
        }
    }

    /**
     * Builds one FolderInfo per CSV row that has at least fifteen columns; shorter rows are
     * dropped silently. Columns are positional, so the server's column order is the contract here.
     */
    private fun parserFolderInfoByCsv(response: String): ArrayList<FolderInfo> {
        val list = ArrayList<FolderInfo>()
        // Removes every occurrence of this literal line before parsing, so it can never become a
        // CSV row.
        val csv = response.replace("DUMMY_RESPONSE\n", "")
        // CSVReader handles quoting, so a quoted field that contains commas or line breaks still
        // counts as one column.
        val iterator = CSVIterator(CSVReader(StringReader(csv)))
        while (iterator.hasNext()) {
            val column = iterator.next()
            // Example: a 14-column row fails this test and is skipped, while a 15-column row
            // passes and fills fields 0 to 12 and 14.
            if (column.size > 14) {
                val folderInfo = FolderInfo()
                folderInfo.run {
                    editPermission = column[0]
                    updateDate = column[1]
                    fName = column[2]
                    // A non-numeric value here throws NumberFormatException, which abandons the
                    // whole list rather than just this row.
                    fileSize = column[3].toLong()
                    fileType = column[4]
                    updateID = column[5]
                    updateName = column[6]
                    creationDate = column[7]
                    fullPath = column[8]
                    ownerID = column[9]
                    ownerName = column[10]
                    timeStamp = column[11]
                    resourceName = column[12]
                    // Column 13 is read past and never stored; the MD5 comes from index 14.
                    fileMD5 = column[14]
                    // Columns 15 to 22 are optional and are read only while the row is long
                    // enough. For example, a 17-column row sets lockUserId and lockUserName and
                    // leaves lockStartTime and all action fields at their FolderInfo() defaults.
                    if (column.size > 15) {
                        lockUserId = column[15]
                    }

                    if (column.size > 16) {
                        lockUserName = column[16]
                    }

                    if (column.size > 17) {
                        lockStartTime = column[17]
                    }

                    if (column.size > 18) {
                        actionType = column[18]
                    }

                    if (column.size > 19) {
                        actionProgress = column[19]
                    }
                    if (column.size > 20) {
                        actionFileType = column[20]
                    }
                    if (column.size > 21) {
                        actionSrc = column[21]
                    }

                    if (column.size > 22) {
                        actionDest = column[22]
                    }

                }
                // Each row is added only after all its fields are set, so a row that throws
                // partway is never in the returned list.
                list.add(folderInfo)
            }
        }
        return list
    }

    /**
     * Builds one FolderInfo per Contents element. Fields are filled from TEXT events matched
     * against the most recent start tag, as in getLicenseInfo.
     */
    private fun parserFolderInfoByXml(response: String): ArrayList<FolderInfo> {
        val list = ArrayList<FolderInfo>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        // This placeholder is never added to the list. Any matching text that appears before the
        // first Contents element is written into it and then dropped, so nothing throws in that
        // case.
        var folderInfo = FolderInfo()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    // The record is added to the list as soon as its element opens, and its fields
                    // are set afterwards through the shared folderInfo reference.
                    if (tagName == "Contents") {
                        folderInfo = FolderInfo()
                        list.add(folderInfo)
                    }
                }
                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "OriginalPath" -> {
                        folderInfo.originalPath = parser.text
                    }
                    "lockStartTime" -> {
                        folderInfo.lockStartTime = parser.text
                    }
                    "isReadOnly" -> {
                        // Only the exact text "1" means true; "0", "true" or any other value gives
                        // false. isConfidential follows the same rule.
                        folderInfo.isReadOnlyUser = parser.text == "1"
                    }

                    "authorname" -> {
                        folderInfo.updateName = parser.text
                    }
                    "author" -> {
                        folderInfo.updateID = parser.text
                    }
                    "PreModified" -> {
                        folderInfo.preUpdateDate = parser.text
                    }

                    "editpermission" -> {
                        folderInfo.editPermission = parser.text
                    }

                    "actionProgress" -> {
                        folderInfo.actionProgress = parser.text
                    }

                    "expiretime" -> {
                        // toInt() throws NumberFormatException on non-numeric text and ends the
                        // parse; offlineflg behaves the same way.
                        folderInfo.expiretime = parser.text.toInt()
                    }
                    "PreAuthorname" -> {
                        folderInfo.preUpdateName = parser.text
                    }

                    "actionFileType" -> {
                        folderInfo.actionFileType = parser.text
                    }

                    "resourcename" -> {
                        folderInfo.resourceName = parser.text
                    }
                    "PreAuthor" -> {
                        folderInfo.preUpdateID = parser.text
                    }

                    "MD5" -> {
                        folderInfo.fileMD5 = parser.text
                    }
                    "Code" -> {
                        // A Code element fills lockType. The value is the element's own text, and
                        // only when it belongs to the current Contents item.
                        folderInfo.lockType = parser.text
                    }
                    "Name" -> {
                        folderInfo.fName = parser.text
                    }
                    "Size" -> {
                        // A Size value beyond Long range, or one that is not numeric, throws and
                        // abandons the whole list.
                        folderInfo.fileSize = parser.text.toLong()
                    }
                    "Type" -> {
                        folderInfo.fileType = parser.text
                    }

                    "ownername" -> {
                        folderInfo.ownerName = parser.text
                    }

                    "timestamp" -> {
                        folderInfo.timeStamp = parser.text
                    }
                    "owner" -> {
                        folderInfo.ownerID = parser.text
                    }

                    "actionSrc" -> {
                        folderInfo.actionSrc = parser.text
                    }

                    "folderid" -> {
                        folderInfo.folderId = parser.text
                    }

                    "lockUserName" -> {
                        folderInfo.lockUserName = parser.text
                    }

                    "lockUserId" -> {
                        folderInfo.lockUserId = parser.text
                    }

                    "fullpath" -> {
                        folderInfo.fullPath = parser.text
                    }

                    "isConfidential" -> {
                        folderInfo.isConfidential = parser.text == "1"
                    }

                    "creationdate" -> {
                        folderInfo.creationDate = parser.text
                    }

                    "offlineflg" -> {
                        folderInfo.offlineflg = parser.text.toInt()
                    }
                    "actionDest" -> {
                        folderInfo.actionDest = parser.text
                    }

                    "actionType" -> {
                        folderInfo.actionType = parser.text
                    }
                    "LastModified" -> {
                        folderInfo.updateDate = parser.text
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /**
     * Reads one property record. Each matching start tag is consumed with nextText(), so a tag
     * matches wherever it sits in the tree, and the last occurrence wins.
     */
    fun parserPropertyInfo(response: String): FolderInfo {
        val folderInfo = FolderInfo()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName() is null for non-tag events such as TEXT, so it is read before the
            // event-type check and then tested for null.
            val tagName = parser.name
            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                when (tagName) {
                    "ownername" -> {
                        // nextText() returns the element's text and leaves the parser on its
                        // END_TAG, and the next() at the bottom then steps past it. An element
                        // holding child elements makes nextText() throw XmlPullParserException.
                        folderInfo.ownerName = parser.nextText()
                    }
                    "ownerid" -> {
                        folderInfo.ownerID = parser.nextText()
                    }

                    "editpermission" -> {
                        folderInfo.editPermission = parser.nextText()
                    }

                    "Code" -> {
                        folderInfo.lockType = parser.nextText()
                    }

                    "UserName" -> {
                        // UserName and UserId fill the lock-holder fields here, not an owner or
                        // author.
                        folderInfo.lockUserName = parser.nextText()
                    }
                    "UserId" -> {
                        folderInfo.lockUserId = parser.nextText()
                    }

                    "lockStartTime" -> {
                        folderInfo.lockStartTime = parser.nextText()
                    }
                }
            }
            eventType = parser.next()
        }
        return folderInfo
    }

    /**
     * Reads one shortcut record the same nextText() way. Missing tags leave the ShortCutInfo()
     * defaults in place.
     */
    fun parserShortCutInfo(response: String): InternalData.ShortCutInfo {
        val shortCutInfo = InternalData.ShortCutInfo()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = parser.name
            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                when (tagName) {
                    "owner" -> {
                        shortCutInfo.ownerID = parser.nextText()
                    }
                    "linkType" -> {
                        shortCutInfo.linkType = parser.nextText()
                    }
                    "linkFullPath" -> {
                        shortCutInfo.linkFullPath = parser.nextText()
                    }
                    "resourceUrl" -> {
                        shortCutInfo.resourceUrl = parser.nextText()
                    }
                }
            }
            eventType = parser.next()
        }
        return shortCutInfo
    }

    /**
     * Returns the numeric value of the last offset element in the document, or 0 when none exists.
     * For example, <offset>1024</offset> gives 1024.
     */
    fun parserOffset(response: String): Long {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))
        var eventType = parser.eventType
        var offsetValue: Long = 0
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = parser.name
            // Non-numeric offset text throws NumberFormatException, which propagates to the
            // caller.
            if (eventType == XmlPullParser.START_TAG && "offset" == tagName) {
                offsetValue = parser.nextText().toLong()
            }
            eventType = parser.next()
        }
        return offsetValue
    }

    /**
     * Collects the three web-link values by nextText(), with the last occurrence of each tag
     * winning.
     */
    fun getWebLinkResult(response: String): Triple<String, String, String> {
        var downloadKey = ""
        var downLoadPwd = ""
        // With no valid-day element the result reports "1", while a missing key or password comes
        // back as an empty string.
        var validDay = "1"

        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = parser.name
            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                when (tagName) {
                    "download-key" -> {
                        downloadKey = parser.nextText()
                    }
                    "download-password" -> {
                        downLoadPwd = parser.nextText()
                    }
                    "valid-day" -> {
                        validDay = parser.nextText()
                    }
                }
            }
            eventType = parser.next()
        }
        // The order here differs from the declaration order. The first component is validDay, then
        // the key, then the password, so callers must destructure in that order.
        return Triple(validDay, downloadKey, downLoadPwd)
    }

    /**
     * Builds one Member per user element, filling it from the text of the tags that follow.
     */
    fun parserChatMember(response: String):ArrayList<ChatInfo.Member>{
        val list = ArrayList<ChatInfo.Member>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        // The first user element assigns this. Matching text that appears before any user element
        // reaches an uninitialized lateinit and throws UninitializedPropertyAccessException, and
        // the other list readers that use lateinit share this precondition.
        lateinit var dataInfo: ChatInfo.Member
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    if (tagName == "user") {
                        dataInfo = ChatInfo.Member()
                        list.add(dataInfo)
                    }
                }

                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "id" -> {
                        dataInfo.userID = parser.text
                    }
                    "name" -> {
                        dataInfo.userName = parser.text
                    }
                    "key" -> {
                        dataInfo.userKey = parser.text
                    }
                    "flg" -> {
                        // Only "1" sets the flag; any other text, such as "0" or "yes", leaves it
                        // false.
                        dataInfo.isUserFlg = parser.text == "1"
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /**
     * Builds one LogInfo per Log element. Almost every value is kept as a string, and Size is the
     * only conversion that can fail.
     */
    fun parserLogInfo(response: String): ArrayList<LogInfo> {
        val list = ArrayList<LogInfo>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        lateinit var dataInfo: LogInfo
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    // Text that follows a child's END_TAG has an empty tagName, so mixed content
                    // after nested elements inside Log is ignored.
                    if (tagName == "Log") {
                        dataInfo = LogInfo()
                        list.add(dataInfo)
                    }
                }

                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "authorname" -> {
                        dataInfo.authorName = parser.text
                    }
                    "resourcename" -> {
                        dataInfo.resourceName = parser.text
                    }
                    "LastModified" -> {
                        dataInfo.modifyDate = parser.text
                    }
                    "act" -> {
                        dataInfo.action = parser.text
                    }
                    "timestamp" -> {
                        dataInfo.timeStamp = parser.text
                    }
                    "Name" -> {
                        dataInfo.fileName = parser.text
                    }
                    "Type" -> {
                        dataInfo.type = parser.text
                    }
                    "Size" -> {
                        // A non-numeric Size throws NumberFormatException and stops the whole log
                        // list.
                        dataInfo.fileSize = parser.text.toLong()
                    }
                    "address" -> {
                        dataInfo.address = parser.text
                    }
                    "element3" -> {
                        // The generic element tags map by position: element1 fills telDate,
                        // element2 fills telName, element3 fills telNumber.
                        dataInfo.telNumber = parser.text
                    }
                    "element2" -> {
                        dataInfo.telName = parser.text
                    }
                    "element1" -> {
                        dataInfo.telDate = parser.text
                    }
                    "owner" -> {
                        dataInfo.ownerID = parser.text
                    }
                    "folderid" -> {
                        dataInfo.folderID = parser.text
                    }
                    "groupDetail" -> {
                        dataInfo.groupDetail = parser.text
                    }
                    "position" -> {
                        dataInfo.position = parser.text
                    }
                    "name_kana" -> {
                        dataInfo.nameKana = parser.text
                    }
                    "mailaddres3" -> {
                        dataInfo.mailAddress3 = parser.text
                    }
                    "mailaddres2" -> {
                        dataInfo.mailAddress2 = parser.text
                    }
                    "mailaddres1" -> {
                        dataInfo.mailAddress1 = parser.text
                    }
                    "fullpath" -> {
                        dataInfo.fullPath = parser.text
                    }
                    "startyear" -> {
                        dataInfo.startYear = parser.text
                    }
                    "startmonth" -> {
                        dataInfo.startMonth = parser.text
                    }
                    "startday" -> {
                        dataInfo.startDay = parser.text
                    }
                    "endyear" -> {
                        dataInfo.endYear = parser.text
                    }
                    "endmonth" -> {
                        dataInfo.endMonth = parser.text
                    }
                    "beginHour" -> {
                        dataInfo.beginHour = parser.text
                    }
                    "beginMin" -> {
                        dataInfo.beginMin = parser.text
                    }
                    "endHour" -> {
                        dataInfo.endHour = parser.text
                    }
                    "half" -> {
                        dataInfo.half = parser.text
                    }
                    "endday" -> {
                        dataInfo.endDay = parser.text
                    }
                    "endMin" -> {
                        dataInfo.endMin = parser.text
                    }
                    "isAllday" -> {
                        // Here isAllday stays the raw string. parserEventDetail turns the same tag
                        // into a Boolean, so the two result types differ.
                        dataInfo.isAllDay = parser.text
                    }

                    "name_mei" -> {
                        dataInfo.nameMei = parser.text
                    }

                    "name_sei" -> {
                        dataInfo.nameSei = parser.text
                    }

                    "groupName" -> {
                        dataInfo.groupName = parser.text
                    }

                    "mailnumber" -> {
                        dataInfo.zipNumber = parser.text
                    }

                    "eventDetail" -> {
                        dataInfo.eventDetail = parser.text
                    }

                    "memo" -> {
                        dataInfo.memo = parser.text
                    }

                    "acttime" -> {
                        dataInfo.actionTime = parser.text
                    }

                    "phonenumber1" -> {
                        dataInfo.phoneNumber1 = parser.text
                    }

                    "phonenumber2" -> {
                        dataInfo.phoneNumber2 = parser.text
                    }

                    "phonenumber3" -> {
                        dataInfo.phoneNumber3 = parser.text
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /**
     * Builds one EventInfo per Event element. The date and time parts become Ints, and the text
     * fields stay strings.
     */
    fun parserEventDetail(response: String): ArrayList<EventInfo> {
        val list = ArrayList<EventInfo>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        lateinit var dataInfo: EventInfo
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    if (tagName == "Event") {
                        dataInfo = EventInfo()
                        list.add(dataInfo)
                    }
                }
                XmlPullParser.END_TAG -> {
                    tagName = ""
                }

                XmlPullParser.TEXT -> when (tagName) {
                    "authorname" -> {
                        dataInfo.authorName = parser.text
                    }
                    "ownername" -> {
                        dataInfo.ownerName = parser.text
                    }
                    "author" -> {
                        dataInfo.authorId = parser.text
                    }
                    "keyid" -> {
                        dataInfo.keyID = parser.text
                    }
                    "owner" -> {
                        dataInfo.ownerId = parser.text
                    }
                    "editpermission" -> {
                        dataInfo.editPermission = parser.text
                    }
                    "position" -> {
                        dataInfo.position = parser.text
                    }
                    "isAllday" -> {
                        // Only "1" makes an event all-day; any other text makes it not all-day.
                        dataInfo.isAllDay = parser.text == "1"
                    }
                    "eventDetail" -> {
                        dataInfo.eventDetail = parser.text
                    }
                    "startyear" -> {
                        // All start and end parts go through toInt(). One non-numeric or
                        // blank-but-present value throws and discards every event already parsed.
                        dataInfo.startYear = parser.text.toInt()
                    }
                    "startmonth" -> {
                        dataInfo.startMonth = parser.text.toInt()
                    }

                    "endmonth" -> {
                        dataInfo.endMonth = parser.text.toInt()
                    }
                    "startday" -> {
                        dataInfo.startDay = parser.text.toInt()
                    }
                    "endyear" -> {
                        dataInfo.endYear = parser.text.toInt()
                    }
                    "beginHour" -> {
                        dataInfo.beginHour = parser.text.toInt()
                    }
                    "beginMin" -> {
                        dataInfo.beginMin = parser.text.toInt()
                    }
                    "endHour" -> {
                        dataInfo.endHour = parser.text.toInt()
                    }
                    "half" -> {
                        // The half value is the one timing field kept as text.
                        dataInfo.half = parser.text
                    }
                    "endday" -> {
                        dataInfo.endDay = parser.text.toInt()
                    }
                    "endMin" -> {
                        dataInfo.endMin = parser.text.toInt()
                    }
                    "shareTarget1" -> {
                        dataInfo.shareTarget1 = parser.text
                    }
                    "shareTarget2" -> {
                        dataInfo.shareTarget2 = parser.text
                    }
                    "shareTarget3" -> {
                        dataInfo.shareTarget3 = parser.text
                    }
                    "shareRange" -> {
                        dataInfo.shareRange = parser.text
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /**
     * Builds one EventInfo per Day element, marks which halves of the day have entries and
     * prefixes the day text with dateStr.
     */
    fun parserEventOutline(response: String, dateStr: String): ArrayList<EventInfo> {
        val list = ArrayList<EventInfo>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        lateinit var dataInfo: EventInfo
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    when (tagName) {
                        "Day" -> {
                            dataInfo = EventInfo()
                            list.add(dataInfo)
                        }
                        "AM" -> {
                            // AM and PM only set flags on the most recent Day; their content is
                            // never read. An AM or PM before any Day reaches the uninitialized
                            // lateinit and throws.
                            dataInfo.hasAm = true
                        }
                        "PM" -> {
                            dataInfo.hasPm = true
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "Day" -> {
                        // The day text must come right after <Day>, because text that follows a
                        // child's end tag is ignored. Example: dateStr "ab" and day text "12" give
                        // dayCode "ab/12".
                        dataInfo.dayCode = String.format("%s/%s", dateStr, parser.text)
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /**
     * Reads only the family and given name parts from the whole document into one throwaway
     * PhoneBookInfo. If either tag repeats, the last value is kept.
     */
    fun parserPhoneBookName(response: String): String {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        val dataInfo = PhoneBookInfo()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                }

                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "name_sei" -> {
                        dataInfo.nameSei = parser.text
                    }

                    "name_mei" -> {
                        dataInfo.nameMei = parser.text
                    }
                }
            }
            eventType = parser.next()
        }
        // The result is whatever fullName() builds from the two parts. A missing part stays at its
        // PhoneBookInfo() default.
        return dataInfo.fullName()
    }

    /**
     * Builds one PhoneBookInfo per PhoneBookItem. Every field is a string apart from the ownership
     * flag, so no numeric conversion can fail.
     */
    fun parserPhoneBook(response: String): ArrayList<PhoneBookInfo> {
        val list = ArrayList<PhoneBookInfo>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        lateinit var dataInfo: PhoneBookInfo
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    // Tags that appear before the first PhoneBookItem reach the uninitialized
                    // lateinit and throw, just as in the other lateinit list readers.
                    if (tagName == "PhoneBookItem") {
                        dataInfo = PhoneBookInfo()
                        list.add(dataInfo)
                    }
                }

                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "authorname" -> {
                        dataInfo.authorName = parser.text
                    }
                    "author" -> {
                        dataInfo.authorId = parser.text
                    }
                    "keyid" -> {
                        dataInfo.keyID = parser.text
                    }
                    "editpermission" -> {
                        dataInfo.editPermission = parser.text
                    }
                    "isowner" -> {
                        // Only the text "1" marks the entry as owned by the caller.
                        dataInfo.isOwner = parser.text == "1"
                    }

                    "phonenumber1" -> {
                        dataInfo.phoneNumber1 = parser.text
                    }
                    "phonenumber2" -> {
                        dataInfo.phoneNumber2 = parser.text
                    }
                    "phonenumber3" -> {
                        dataInfo.phoneNumber3 = parser.text
                    }
                    "memo" -> {
                        dataInfo.memo = parser.text
                    }

                    "name_sei" -> {
                        dataInfo.nameSei = parser.text
                    }
                    "name_mei" -> {
                        dataInfo.nameMei = parser.text
                    }
                    "name_kana" -> {
                        dataInfo.nameKana = parser.text
                    }

                    "mailaddres1" -> {
                        dataInfo.mailAddress1 = parser.text
                    }
                    "mailaddres2" -> {
                        dataInfo.mailAddress2 = parser.text
                    }
                    "mailaddres3" -> {
                        dataInfo.mailAddress3 = parser.text
                    }
                    "address" -> {
                        dataInfo.address = parser.text
                    }
                    "mailnumber" -> {
                        dataInfo.zipNumber = parser.text
                    }
                    "organize" -> {
                        dataInfo.organize = parser.text
                    }
                    "company" -> {
                        dataInfo.company = parser.text
                    }
                    "title" -> {
                        // The title tag fills the position field; no field named title is set.
                        dataInfo.position = parser.text
                    }
                    "url" -> {
                        dataInfo.url = parser.text
                    }
                    "image" -> {
                        dataInfo.image = parser.text
                    }
                    "groupIndex" -> {
                        dataInfo.groupIndex = parser.text
                    }
                    "shareTarget1" -> {
                        dataInfo.shareTarget1 = parser.text
                    }
                    "shareRange" -> {
                        dataInfo.shareRange = parser.text
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /**
     * Builds one PhoneBookInfo per PhoneGroupItem and reuses the phone-book type for groups,
     * filling only the group-related fields.
     */
    fun parserPhoneGroup(response: String): ArrayList<PhoneBookInfo> {
        val list = ArrayList<PhoneBookInfo>()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        var tagName = ""
        lateinit var dataInfo: PhoneBookInfo
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    tagName = parser.name
                    // The item tag differs from parserPhoneBook's, so passing a group response to
                    // that method, or the reverse, returns an empty list.
                    if (tagName == "PhoneGroupItem") {
                        dataInfo = PhoneBookInfo()
                        list.add(dataInfo)
                    }
                }

                XmlPullParser.END_TAG -> {
                    tagName = ""
                }
                XmlPullParser.TEXT -> when (tagName) {
                    "keyid" -> {
                        dataInfo.keyID = parser.text
                    }
                    "authorname" -> {
                        dataInfo.authorName = parser.text
                    }
                    "author" -> {
                        dataInfo.authorId = parser.text
                    }
                    "noDelete" -> {
                        // noDelete is stored as raw text, not reduced to a Boolean like isowner.
                        dataInfo.noDelete = parser.text
                    }
                    "groupName" -> {
                        dataInfo.groupName = parser.text
                    }
                    "groupDetail" -> {
                        dataInfo.groupDetail = parser.text
                    }
                    "shareTarget1" -> {
                        dataInfo.shareTarget1 = parser.text
                    }
                    "groupIndex" -> {
                        dataInfo.groupIndex = parser.text
                    }
                    "isowner" -> {
                        dataInfo.isOwner = parser.text == "1"
                    }

                    "shareRange" -> {
                        dataInfo.shareRange = parser.text
                    }

                    "editpermission" -> {
                        dataInfo.editPermission = parser.text
                    }
                }
            }
            eventType = parser.next()
        }
        return list
    }

    /*

        <?xml version="1.0" encoding="utf-8"?>
        <Error>
        <Message>これ以上編集できません。</Message>
        <Code>editinglimit</Code>
        </Error>

    */
    fun getErrorInfo(response: String): InternalData.ErrorInfo {
        // Fills message and code from the Message and Code elements, as shown in the sample above.
        // If either is absent, that field keeps its ErrorInfo() default.
        val errorInfo =  InternalData.ErrorInfo()
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(response))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Both tags match anywhere in the document through nextText(), so a nested Message or
            // Code further down overwrites the earlier value.
            val tagName = parser.name
            if (eventType == XmlPullParser.START_TAG) {
                if ("Message" == tagName) {
                    errorInfo.message = parser.nextText()
                } else if ("Code" == tagName) {
                    errorInfo.code = parser.nextText()
                }
            }
            // After nextText() the parser sits on the element's END_TAG, and this call moves on to
            // the next event.
            eventType = parser.next()
        }
        return errorInfo
    }

}

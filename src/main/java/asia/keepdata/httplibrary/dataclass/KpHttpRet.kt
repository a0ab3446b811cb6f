/*
 * Holds the outcome of one HTTP call: status, raw bytes, headers, and whichever parsed lists or
 * records that call fills.
 */
package asia.keepdata.httplibrary.dataclass

import okhttp3.ResponseBody

class KpHttpRet
constructor(
    var statusCode: Int = -1) {
    // Internal, so only code in this module can read it.
    internal var responseBody: ResponseBody? = null
    var respByte = ByteArray(0)
    var respHeaders = mapOf<String,String>()
    var licenceInfo = LicenceInfo()
    var folderList = arrayListOf<FolderInfo>()
    var fileProperty = FolderInfo()
    var webLinkResult: Triple<String,String,String>? = null
    var memberList = arrayListOf<ChatInfo.Member>()
    var logList = arrayListOf<LogInfo>()
    var eventList = arrayListOf<EventInfo>()
    var pbList = arrayListOf<PhoneBookInfo>()
    var pbName = ""
    var exception: Exception? = null
}

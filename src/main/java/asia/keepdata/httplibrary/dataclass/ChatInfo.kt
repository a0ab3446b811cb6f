/*
 * Mutable value holders for chat data: member identity records, and message entries with
 * attachment name and path.
 */
package asia.keepdata.httplibrary.dataclass

class ChatInfo{
    data class Member(
        var userKey: String = "",
        var userName: String = "",
        var userID: String = "",
        var isUserFlg: Boolean = false
    )

    data class Detail(
        var chatDetail: String = "",
        var attFileName: String = "",
        var attFilePath: String = ""
    )
}

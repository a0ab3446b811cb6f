/*
 * Describes one log entry for the list screens as a flat record whose type string, compared with
 * the Type values, decides which field group is meaningful. dispFileName picks a label from that
 * group, and dispActionTime reduces actionTime to a clock time. Only type, action and actionTime
 * are constructor properties, so only they take part in the generated equals, hashCode and copy.
 */
package asia.keepdata.httplibrary.dataclass

import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString

/**
 * ログの情報．
 * (各種一覧用のデータクラス．)
 */
data class LogInfo(
    var type: String = "",
    var action: String = "",
    var actionTime: String = "",
) {
    // ファイル用.
    var fileSize: Long = 0

    // 発着信用.
    var telDate = ""
    var telName = ""
    var telNumber = ""

    // スケジュール用.
    var startYear = ""
    var startMonth = ""
    var startDay = ""
    var beginHour = ""
    var beginMin = ""
    var endYear = ""
    var endMonth = ""
    var endDay = ""
    var endHour = ""
    var endMin = ""
    var isAllDay = "0"
    var half = ""
    var eventDetail = ""
    var position = ""

    // アドレス帳用.
    var nameSei = ""
    var nameMei = ""
    var nameKana = ""
    var phoneNumber1 = ""
    var phoneNumber2 = ""
    var phoneNumber3 = ""
    var mailAddress1 = ""
    var mailAddress2 = ""
    var mailAddress3 = ""
    var zipNumber = ""
    var address = ""
    var memo = ""

    // グループ用.
    var groupName = ""
    var groupDetail = ""

    // ファイル用.
    var fileName = ""
    var modifyDate = ""
    var folderID = ""
    var resourceName = ""
    var timeStamp = ""
    var fullPath = ""
    var authorName = ""
    var ownerID = ""

    /**
     * 各種一覧に表示する文字列を取得する．
     */
    fun dispFileName(): String {
        // Chooses the label by exact, case-sensitive match on type; for example a phonebook entry
        // shows nameSei and nameMei joined by one space, and any unmatched type yields an empty
        // string.
        return when {
            type == Type.FOLDER.value || type == Type.FILE.value ->
                fileName
            type == Type.SCHEDULE.value -> eventDetail
            type == Type.PHONE_BOOK.value ->
                "$nameSei $nameMei"
            type == Type.PB_GROUP.value -> groupName
            type == Type.CALL_OUT.value || type == Type.CALL_IN.value ->
                "$telNumber $telName"
            else -> ""
        }
    }

    /**
     * 一覧画面で使用する時間を取得する．
     */
    fun dispActionTime(): String {
        // Parses actionTime with an RFC 1123 style pattern and keeps only hours, minutes and
        // seconds; if parsing gives null, an empty string is shown.
        return actionTime.toDate("EEE, dd MMM yyyy HH:mm:ss zzz")
            ?.toString("HH:mm:ss") ?: ""
    }

    /**
     * タイプ.
     */
    enum class Type(val value: String) {
        FOLDER("folder"),
        FILE("file"),
        SCHEDULE("schedule"),
        PHONE_BOOK("phonebook"),
        PB_GROUP("phonebookgroup"),
        CALL_OUT("callout"),
        CALL_IN("callin"),
    }
}

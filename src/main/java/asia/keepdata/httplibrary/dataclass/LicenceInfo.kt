/*
 * Holds one user's licence details as plain mutable string properties, each empty until assigned.
 */
package asia.keepdata.httplibrary.dataclass

/**
 * 特定のユーザーが所有しているライセンスの情報
 */
class LicenceInfo {
    var userName = ""
    var palID = ""
    var userKey = ""
    var varID = ""
    var kigyoID = ""
    var spaceSize = ""
    var usedSpaceSize = ""
    var informationSeq = ""
    var informationDate = ""
    var information = ""
}

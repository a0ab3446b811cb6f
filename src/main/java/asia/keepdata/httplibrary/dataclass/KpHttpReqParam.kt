/*
 * Request metadata for one named resource, with upload type defaulting to "1" and edit permission
 * to "0".
 */
package asia.keepdata.httplibrary.dataclass

import asia.keepdata.httplibrary.common.UtilsDate
import java.util.Date

class KpHttpReqParam(
    val resourceName:String,
    val uploadType:String = "1",
    var editPermission: String = "0"
){
    var ownerId = ""
    var ownerName = ""
    /**
     * Both date fields are stamped from the current clock when the object is built, and keep that
     * value unless reassigned.
     */
    var creationDate = UtilsDate.getRFC1123Date(Date().time)
    var authorId = ""
    var authorName = ""
    var modifiedDate = UtilsDate.getRFC1123Date(Date().time)
    var aclUserId = ""
    var aclUserName = ""
}

/*
 * Realm-stored record keyed uniquely by rowId, holding an integer data type, local and cloud
 * paths, and string settings.
 */
package asia.keepdata.realmlibrary

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class UploadData(@PrimaryKey var rowId: Int = 0) : RealmObject() {
    var dataType: Int = 0
    @Required
    var localPath: String = ""
    @Required
    var cloudPath: String = ""
    var resourceName: String = ""
    var editPermission: String = ""
    var uploadType: String = ""

    /**
     * Runs after the property initializers, so every new object starts with editPermission "0" and
     * uploadType "1" instead of empty strings.
     */
    init {
        localPath = ""
        cloudPath = ""
        resourceName = ""
        editPermission = "0"
        uploadType = "1"
    }
}

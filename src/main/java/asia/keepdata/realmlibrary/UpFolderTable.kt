package asia.keepdata.realmlibrary

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

/**
 * The cloud folder that uploads of one type go to. The type is the key: 0 album, 1 memo,
 * 2 recorder, 3 favourite. The default gives Realm its no-argument constructor.
 */
open class UpFolderTable(@PrimaryKey var uploadType: Int = 0) : RealmObject() {
    @Required
    var resourceName: String = ""
    @Required
    var fullPath: String = ""
}

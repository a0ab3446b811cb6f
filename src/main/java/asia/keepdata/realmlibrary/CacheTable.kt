/*
 * Realm record of a cached resource, keyed by rowId; fileGetTime defaults to the time the object
 * is constructed, as yyyy-MM-dd HH:mm:ss text.
 */
package asia.keepdata.realmlibrary

import asia.keepdata.httplibrary.extensions.toString
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Date

open class CacheTable(@PrimaryKey var rowId: Int = 0) : RealmObject() {
    /**
     * Realm rejects null for fields marked Required.
     */
    @Required
    var resourceName: String = ""
    @Required
    var localPath: String = ""
    var fileName: String = ""
    var timeStamp: String = ""
    var fileGetTime: String = Date().toString("yyyy-MM-dd HH:mm:ss")
    var fileSize: Long = 0
    var totalPdfPage: Int = 0
}

package asia.keepdata.realmlibrary

import asia.keepdata.httplibrary.common.UtilsDate
import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

/**
 * The app's local store: the upload queue (UploadData), the download cache (CacheTable), the
 * call logs waiting to be sent (CallLogTable) and the upload folder of each type (UpFolderTable).
 * Members without a Realm argument open and close their own instance.
 */
object KpRealm {

    /**
     * Every instance obtained here must be handed back through close.
     */
    fun getInstance(): Realm {
        return Realm.getDefaultInstance()
    }

    fun close(realm: Realm) {
        realm.close()
    }

    /**
     * The queued uploads, in the order they were queued.
     */
    fun getUploadList(realm: Realm): List<UploadData> {
        return realm.where(UploadData::class.java).sort("rowId").findAll()
    }

    /**
     * Queues a local file for upload to cloudPath. A file that is already queued keeps its place
     * and gets the new values.
     */
    fun addUploadData(dataType: Int, localPath: String, cloudPath: String,
                      editPermission: String = "0", resourceName: String = "") {
        execute { realm ->
            val queued = realm.where(UploadData::class.java).equalTo("localPath", localPath).findFirst()
            val data = UploadData(queued?.rowId ?: nextRowId(realm, UploadData::class.java))
            data.dataType = dataType
            data.localPath = localPath
            data.cloudPath = cloudPath
            data.editPermission = editPermission
            data.resourceName = resourceName
            realm.copyToRealmOrUpdate(data)
        }
    }

    fun deleteUploadData(realm: Realm, localPath: String) {
        realm.executeTransaction {
            it.where(UploadData::class.java).equalTo("localPath", localPath).findAll().deleteAllFromRealm()
        }
    }

    fun deleteUploadDatas() {
        execute { it.where(UploadData::class.java).findAll().deleteAllFromRealm() }
    }

    /**
     * Records a downloaded file kept at localPath, replacing any earlier record for that path.
     */
    fun addCache(resourceName: String, localPath: String, fileName: String, timeStamp: String, fileSize: Long) {
        execute { realm ->
            val cached = realm.where(CacheTable::class.java).equalTo("localPath", localPath).findFirst()
            val data = CacheTable(cached?.rowId ?: nextRowId(realm, CacheTable::class.java))
            data.resourceName = resourceName
            data.localPath = localPath
            data.fileName = fileName
            data.timeStamp = timeStamp
            data.fileSize = fileSize
            realm.copyToRealmOrUpdate(data)
        }
    }

    /**
     * The time the cached file at localPath was fetched, as an If-Modified-Since value; "" when
     * nothing is cached there.
     */
    fun getModifiedSince(localPath: String): String {
        val realm = getInstance()
        val cached = realm.where(CacheTable::class.java).equalTo("localPath", localPath).findFirst()
        val getTime = cached?.fileGetTime?.toDate("yyyy-MM-dd HH:mm:ss")
        close(realm)
        return if (getTime != null) UtilsDate.getRFC1123Date(getTime.time) else ""
    }

    fun deleteCache() {
        execute { it.where(CacheTable::class.java).findAll().deleteAllFromRealm() }
    }

    /**
     * Queues a call log for CallLogThread, dated now.
     */
    fun addCallLog(originalNumber: String, telNumber: String, callType: Int) {
        execute { realm ->
            val data = CallLogTable(nextRowId(realm, CallLogTable::class.java))
            data.callDate = Date().toString("yyyy-MM-dd HH:mm:ss")
            data.originalNumber = originalNumber
            data.telNumber = telNumber
            data.callType = callType
            realm.copyToRealmOrUpdate(data)
        }
    }

    /**
     * The queued call logs, oldest first.
     */
    fun getCallLogList(realm: Realm): List<CallLogTable> {
        return realm.where(CallLogTable::class.java).sort("rowId").findAll()
    }

    fun deleteCallLog(realm: Realm, rowId: Int) {
        realm.executeTransaction {
            it.where(CallLogTable::class.java).equalTo("rowId", rowId).findAll().deleteAllFromRealm()
        }
    }

    /**
     * Sets the folder that uploads of the type go to, replacing the earlier one.
     */
    fun addUpFolder(type: Int, resourceName: String, fullPath: String) {
        execute { realm ->
            val data = UpFolderTable(type)
            data.resourceName = resourceName
            data.fullPath = fullPath
            realm.copyToRealmOrUpdate(data)
        }
    }

    /**
     * The resource name of the folder set for the type; "" when none is set.
     */
    fun getUploadFolder(type: Int): String {
        val realm = getInstance()
        val folder = realm.where(UpFolderTable::class.java).equalTo("uploadType", type).findFirst()?.resourceName ?: ""
        close(realm)
        return folder
    }

    fun deleteUpFolder(type: Int) {
        execute { it.where(UpFolderTable::class.java).equalTo("uploadType", type).findAll().deleteAllFromRealm() }
    }

    private fun execute(transaction: (Realm) -> Unit) {
        val realm = getInstance()
        realm.executeTransaction { transaction(it) }
        close(realm)
    }

    private fun <E : RealmObject> nextRowId(realm: Realm, clazz: Class<E>): Int {
        return (realm.where(clazz).max("rowId")?.toInt() ?: 0) + 1
    }
}

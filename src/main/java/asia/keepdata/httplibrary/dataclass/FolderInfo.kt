package asia.keepdata.httplibrary.dataclass

import android.os.Parcel
import android.os.Parcelable

import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString

/**
 * Defaults describe an empty folder: fileType "folder", editPermission "0", actionProgress "0%",
 * and both lists start empty rather than null. As a data class, equality and copy() cover every
 * constructor property, including the nested lists.
 */
data class FolderInfo(
    var fName: String = "",
    var resourceName: String = "",
    var folderId: String = "",
    var parentFolderId: String = "",
    var fullPath: String = "",
    var isChecked: Boolean = false,
    var isLogFile: Boolean = false,
    var fileType: String = "folder",
    var editPermission: String = "0",
    var fileSize: Long = 0,
    var fileMD5: String = "",
    var ownerName: String = "",
    var ownerID: String = "",
    var creationDate: String = "",
    var updateName: String = "",
    var updateID: String = "",
    var updateDate: String = "",
    var timeStamp: String = "",
    var isReadOnlyUser: Boolean = false,
    var isConfidential: Boolean = false,
    var originalPath: String = "",
    var preUpdateID: String = "",
    var preUpdateName: String = "",
    var preUpdateDate: String = "",
    var actionType: String = "",
    var actionFileType: String = "",
    var actionProgress: String = "0%",
    var actionSrc: String = "",
    var actionDest: String = "",
    var lockUserId: String = "",
    var lockUserName: String = "",
    var lockStartTime: String = "",
    var lockType: String = "",
    var isOffline: Boolean = false,
    var isOfflineMode: Boolean = false,
    var offlineStatus: OfflineStatusType = OfflineStatusType.NORMAL,
    var todoList: ArrayList<FolderInfo>? = ArrayList(),
    var doneList: ArrayList<FolderInfo>? = ArrayList(),
    var dlStatus: DLStatusType = DLStatusType.INIT,
    var offlineflg: Int = 1,
    var expiretime: Int = 0,
    var downloadCount: Long = 0,
    var currDownloadCount: Long = 0
) : Parcelable {

    // The Parcel stores this enum by name and reads it back with valueOf, which throws on an
    // unknown name. Renaming a constant therefore breaks reading for any writer still using the
    // old name.
    enum class OfflineStatusType {
        NORMAL,
        DELETED,
        MODIFY
    }

    // Also sent through the Parcel by name via valueOf, so the constant names form part of the
    // parcel format.
    enum class DLStatusType {
        INIT,
        WAIT,
        CHECKING,
        SYNC,
        NEEDCHECK,
        SYNCFAILD,
        DOWNLOADFINISH
    }

    // Reads fields in the same order writeToParcel writes them. Every string read is asserted
    // non-null. A boolean is true for any nonzero int, and both lists go through
    // readFolderInfoList.
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        OfflineStatusType.valueOf(parcel.readString()!!),
        readFolderInfoList(parcel),
        readFolderInfoList(parcel),
        DLStatusType.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong()
    )

    // This is a prefix match, so it covers both the plain and the "/LOCAL" forms of the resource
    // name.
    val isShareFolder: Boolean get() {
        return resourceName.startsWith("/SHAREFOLDER") || resourceName.startsWith("/LOCAL/SHAREFOLDER")
    }

    val isShareFile: Boolean get() {
        return resourceName.startsWith("/SHAREFILE") || resourceName.startsWith("/LOCAL/SHAREFILE")
    }

    // fileType holds free text. A value other than "folder" or "file" leaves both isFolder and
    // isFile false.
    val isFolder: Boolean get() {
        return fileType == "folder"
    }

    val isFile: Boolean get() {
        return fileType == "file"
    }

    // Only the exact string "1" grants edit permission. The default "0" and any other text deny
    // it.
    val isEditPermission: Boolean get() {
        return editPermission == "1"
    }

    val isConfidentialDistro: Boolean get() {
        return folderId.endsWith("_confidential_distribution")
    }
    
    // True for every entry whose resourceName is empty, including a freshly constructed default
    // instance.
    val isConfidentialUser: Boolean get() {
        return resourceName.isEmpty()
    }

    // An entry with an empty ownerID counts as owned by a caller whose id is also empty.
    fun isOwner(currUserId: String): Boolean {
        return ownerID == currUserId
    }

    // The emptiness check keeps an unlocked entry from matching a caller whose id is empty.
    fun isOwnerLocking(currUserId: String): Boolean {
        return lockUserId.isNotEmpty() && lockUserId == currUserId
    }

    // True whenever any non-empty lock holder differs from the caller. It never holds at the same
    // time as isOwnerLocking.
    fun isOtherLocking(currUserId: String): Boolean {
        return lockUserId.isNotEmpty() && lockUserId != currUserId
    }

    // lockType carries these error markers as exact strings. isErrorUpdating is the method
    // counterpart for the updating marker.
    val isErrorLocking: Boolean get() {
        return lockType == "FileStatusError_locked"
    }

    fun isErrorUpdating(): Boolean {
        return lockType == "FileStatusError_updating"
    }

    // actionFileType "0" marks the source side of a COPY and "1" the destination side. Any other
    // action type makes both checks false.
    val isCopySrcFile: Boolean get() {
        return actionType == "COPY" && actionFileType == "0"
    }

    val isCopyDstFile: Boolean get() {
        return actionType == "COPY" && actionFileType == "1"
    }

    // An explicit parentFolderId wins. Otherwise a parent id is derived from the paths, and "" is
    // returned when no rule applies. A "/LOCAL/SHAREFILE" resource does not start with
    // "/SHAREFILE", so it gets "".
    fun parentFolderId(): String {
        return if (parentFolderId.isNotEmpty()) {
            parentFolderId
        } else {
            // A folder derives its parent from its own resourceName. A file derives it from
            // fullPath, with the matching folder prefix put in front.
            if (isFolder) {
                UtilsFile.getParentPath(resourceName)
            } else if (resourceName.startsWith("/FILE")) {
                "/FOLDER" + UtilsFile.getParentPath(fullPath)
            } else if (resourceName.startsWith("/SHAREFILE")) {
                "/SHAREFOLDER" + UtilsFile.getParentPath(fullPath)
            } else {
                ""
            }
        }
    }

    // Returns the first path segment of a share folder, or "" otherwise. For example, fullPath
    // "/Sales/2020/x" becomes "Sales/2020/x" after dropping the first character, so the result is
    // "Sales". The first character is dropped whether or not it is a slash.
    fun busyoFolder(): String {
        var result = ""
        if (isShareFolder && fullPath.isNotEmpty()) {
            val busyoList = fullPath.substring(1).split("/")
            if (busyoList.isNotEmpty()) {
                result = busyoList[0]
            }
        }
        return result
    }

    // updateDate must be in the "EEE, dd MMM yyyy HH:mm:ss zzz" form. The result is "" when
    // updateDate is empty, when parsing yields null, or when formatting yields null. Otherwise it
    // is the date reformatted with the given pattern.
    fun dispUpdateDate(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        var result = ""
        if (updateDate.isNotEmpty()) {
            val updateDateObj = updateDate.toDate("EEE, dd MMM yyyy HH:mm:ss zzz")
            if (updateDateObj != null) {
                result = updateDateObj.toString(pattern) ?: ""
            }
        }
        return result
    }

    // Unlike dispUpdateDate, this passes creationDate to toDate even when it is empty, and returns
    // "" only on a null parse or format result.
    fun dispCreateDate(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        var result = ""
        val creationDateObj = creationDate.toDate("EEE, dd MMM yyyy HH:mm:ss zzz")
        if (creationDateObj != null) {
            result = creationDateObj.toString(pattern) ?: ""
        }
        return result
    }

    // The write order here is the read order of the private constructor. Adding or moving a field
    // means changing both places identically. Booleans are written as 1 or 0, and enums as their
    // names.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fName)
        parcel.writeString(resourceName)
        parcel.writeString(folderId)
        parcel.writeString(parentFolderId)
        parcel.writeString(fullPath)
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeInt(if (isLogFile) 1 else 0)
        parcel.writeString(fileType)
        parcel.writeString(editPermission)
        parcel.writeLong(fileSize)
        parcel.writeString(fileMD5)
        parcel.writeString(ownerName)
        parcel.writeString(ownerID)
        parcel.writeString(creationDate)
        parcel.writeString(updateName)
        parcel.writeString(updateID)
        parcel.writeString(updateDate)
        parcel.writeString(timeStamp)
        parcel.writeInt(if (isReadOnlyUser) 1 else 0)
        parcel.writeInt(if (isConfidential) 1 else 0)
        parcel.writeString(originalPath)
        parcel.writeString(preUpdateID)
        parcel.writeString(preUpdateName)
        parcel.writeString(preUpdateDate)
        parcel.writeString(actionType)
        parcel.writeString(actionFileType)
        parcel.writeString(actionProgress)
        parcel.writeString(actionSrc)
        parcel.writeString(actionDest)
        parcel.writeString(lockUserId)
        parcel.writeString(lockUserName)
        parcel.writeString(lockStartTime)
        parcel.writeString(lockType)
        parcel.writeInt(if (isOffline) 1 else 0)
        parcel.writeInt(if (isOfflineMode) 1 else 0)
        parcel.writeString(offlineStatus.name)
        // A list is written as 0 for null, or as 1, then its size, then each child's fields inline
        // through the child's own writeToParcel. readFolderInfoList therefore calls CREATOR
        // directly, not readParcelable.
        if (todoList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(todoList!!.size)
            todoList!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (doneList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(doneList!!.size)
            doneList!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // The remaining fields follow the two lists. Their position depends on the lists having
        // been fully consumed first.
        parcel.writeString(dlStatus.name)
        parcel.writeInt(offlineflg)
        parcel.writeInt(expiretime)
        parcel.writeLong(downloadCount)
        parcel.writeLong(currDownloadCount)
    }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FolderInfo> = object : Parcelable.Creator<FolderInfo> {
            override fun createFromParcel(parcel: Parcel): FolderInfo {
                return FolderInfo(parcel)
            }

            override fun newArray(size: Int): Array<FolderInfo?> {
                return arrayOfNulls(size)
            }
        }

        // A list is stored as a presence flag (0 means null), then its size and its items
        private fun readFolderInfoList(parcel: Parcel): ArrayList<FolderInfo>? {
            if (parcel.readInt() == 0) {
                return null
            }
            val infoCount = parcel.readInt()
            // Preallocates capacity for the stored count. A count of 0 gives an empty, non-null
            // list.
            return ArrayList<FolderInfo>(infoCount).apply {
                var index = 0
                // The post-increment runs the body exactly infoCount times. With a count of 2, the
                // checks are 0<2, 1<2 and 2<2, so two children are read.
                while (index++ < infoCount) {
                    add(CREATOR.createFromParcel(parcel))
                }
            }
        }

        fun convertToFolderInfo(item: java.util.HashMap<String, Any>?): FolderInfo {
            var result = FolderInfo()
            if (item != null) {
                result.fName = item["fName"].toString()
                result.resourceName = item["resourceName"].toString()
                result.folderId = item["folderId"].toString()
                result.parentFolderId = item["parentFolderId"].toString()
                result.fullPath = item["fullPath"].toString()
                // Each field read with a cast must be present with exactly that type, as
                // convertToHashMap stores it. A missing key or a different type makes the cast
                // throw.
                result.isChecked = item["isChecked"] as Boolean
                result.fileType = item["fileType"].toString()
                result.editPermission = item["editPermission"].toString()
                result.fileSize = item["fileSize"] as Long
                result.fileMD5 = item["fileMD5"].toString()
                result.ownerName = item["ownerName"].toString()
                result.ownerID = item["ownerID"].toString()
                result.creationDate = item["creationDate"].toString()
                result.updateName = item["updateName"].toString()
                result.updateID = item["updateID"].toString()
                result.updateDate = item["updateDate"].toString()
                result.timeStamp = item["timeStamp"].toString()
                result.isReadOnlyUser = item["isReadOnlyUser"] as Boolean
                result.isConfidential = item["isConfidential"] as Boolean
                result.originalPath = item["originalPath"].toString()
                result.preUpdateID = item["preUpdateID"].toString()
                result.preUpdateName = item["preUpdateName"].toString()
                result.preUpdateDate = item["preUpdateDate"].toString()
                result.actionType = item["actionType"].toString()
                result.actionFileType = item["actionFileType"].toString()
                result.actionProgress = item["actionProgress"].toString()
                result.actionSrc = item["actionSrc"].toString()
                result.actionDest = item["actionDest"].toString()
                result.lockUserId = item["lockUserId"].toString()
                result.lockUserName = item["lockUserName"].toString()
                result.lockStartTime = item["lockStartTime"].toString()
                result.lockType = item["lockType"].toString()
                result.isOffline = item["isOffline"] as Boolean
                result.isOfflineMode = item["isOfflineMode"] as Boolean
                // Both status enums are expected as enum objects here, not as the names the Parcel
                // uses.
                result.dlStatus = item["dlStatus"] as DLStatusType
                result.offlineStatus = item["offlineStatus"] as OfflineStatusType
                result.offlineflg = item["offlineflg"] as Int
                result.expiretime = item["expiretime"] as Int
                result.downloadCount = item["downloadCount"] as Long
                result.currDownloadCount = item["currDownloadCount"] as Long
                // doneList is always replaced by a new list. It stays empty when the key is
                // absent, so it is never null after this call.
                result.doneList = arrayListOf()
                if (item["doneList"] != null) {
                    // Each child map is converted by a recursive call, so nested doneLists at any
                    // depth are rebuilt.
                    for (childItem in (item["doneList"] as ArrayList<java.util.HashMap<String, Any>>)) {
                        result.doneList!!.add(convertToFolderInfo(childItem))
                    }
                }
            }
            return result
        }

        fun convertToHashMap(item: FolderInfo?): java.util.HashMap<String, Any> {
            val result: java.util.HashMap<String, Any> = java.util.HashMap()
            if (item != null) {
                result["fName"] = item.fName
                result["resourceName"] = item.resourceName
                result["folderId"] = item.folderId
                result["parentFolderId"] = item.parentFolderId
                result["fullPath"] = item.fullPath
                result["isChecked"] = item.isChecked
                result["fileType"] = item.fileType
                result["editPermission"] = item.editPermission
                result["fileSize"] = item.fileSize
                result["fileMD5"] = item.fileMD5
                result["ownerName"] = item.ownerName
                result["ownerID"] = item.ownerID
                result["creationDate"] = item.creationDate
                result["updateName"] = item.updateName
                result["updateID"] = item.updateID
                result["updateDate"] = item.updateDate
                result["timeStamp"] = item.timeStamp
                result["isReadOnlyUser"] = item.isReadOnlyUser
                result["isConfidential"] = item.isConfidential
                result["originalPath"] = item.originalPath
                result["preUpdateID"] = item.preUpdateID
                result["preUpdateName"] = item.preUpdateName
                result["preUpdateDate"] = item.preUpdateDate
                result["actionType"] = item.actionType
                result["actionFileType"] = item.actionFileType
                result["actionProgress"] = item.actionProgress
                result["actionSrc"] = item.actionSrc
                result["actionDest"] = item.actionDest
                result["lockUserId"] = item.lockUserId
                result["lockUserName"] = item.lockUserName
                result["lockStartTime"] = item.lockStartTime
                result["lockType"] = item.lockType
                result["isOffline"] = item.isOffline
                result["isOfflineMode"] = item.isOfflineMode
                // Enums are stored as the enum objects themselves, matching the casts in
                // convertToFolderInfo.
                result["dlStatus"] = item.dlStatus
                result["offlineStatus"] = item.offlineStatus
                result["offlineflg"] = item.offlineflg
                result["expiretime"] = item.expiretime
                result["downloadCount"] = item.downloadCount
                result["currDownloadCount"] = item.currDownloadCount

                // doneList is asserted non-null here. For an empty list, the range 0..-1 has no
                // elements, so the loop is skipped.
                val childList = arrayListOf<java.util.HashMap<String, Any>>()
                for (index in 0..item.doneList!!.size - 1) {
                    childList.add(convertToHashMap(item.doneList!![index]))
                }
                // The doneList key is always stored, even when empty, so convertToFolderInfo
                // always finds a list to read.
                result["doneList"] = childList
            }
            return result
        }
    }
}

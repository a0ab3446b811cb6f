package asia.keepdata.comlibrary.dataclass

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.common.XmlParser
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.InternalData
import asia.keepdata.httplibrary.extensions.toMD5
import asia.keepdata.httplibrary.extensions.toString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.HttpURLConnection
import java.util.Date

/**
 * The offline feature. The offline items are the top folders of My folder (/FOLDER/<name>) and of
 * the share folder (/SHAREFOLDER/<name>). For each item marked offline, every file below it is
 * downloaded, encrypted, into MyApplication.pathOffline and listed in the item's doneList together
 * with the sub folders, so the folder can be browsed and opened without a network.
 *
 * Results and errors go to refreshHandler: 0 refresh the offline list, 404 (arg1 1 = a file,
 * otherwise a folder is gone), 409 / 409002 (a file changed on the server), 999 (network error),
 * 13 (not enough space) and 14 (no storage).
 */
class OfflineService(context: Context) {

    private val mContext: Context = context.applicationContext

    var refreshHandler: Handler? = null

    /**
     * A message whose obj is an item that was unchecked: it leaves the download queue and its
     * local data is removed.
     */
    var cancelHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val item = msg.obj as? FolderInfo ?: return
            cancelItem(item)
        }
    }

    @Volatile
    private var mMyItems: List<FolderInfo> = ArrayList()
    @Volatile
    private var mShareItems: List<FolderInfo> = ArrayList()

    // The head of the queue is the item being downloaded.
    private val mQueue = ArrayList<FolderInfo>()
    private var mIsRunning = false
    @Volatile
    private var mCancelFlag = false
    @Volatile
    private var mCurrHttp: KpHttpService? = null

    private val offlineDir: String
        get() = MyApplication.pathOffline

    /**
     * Reads the saved offline list and, when the network is there, brings it up to date with the
     * server's top folders. After an auto-login the saved list is enough when the server cannot
     * be reached, so the network error is reported only after a manual login.
     */
    fun readOfflineItemList(isAutoLogin: Boolean) {
        val prefs = KpPreferences(mContext)
        if (!prefs.isEnabledOffline) {
            clearOfflineData()
            return
        }
        val dir = File(offlineDir)
        if (!dir.exists() && !dir.mkdirs()) {
            sendMessage(14)
            return
        }
        val saved = loadItemList()
        mMyItems = saved.filter { !isShareItem(it) }
        mShareItems = saved.filter { isShareItem(it) }

        if (KpUtils.isNetworkAvailable(mContext)) {
            val service = createHttpService(prefs)
            val myRet = service.getFolderList("/FOLDER", "", prefs.authorization)
            val shareRet = service.getFolderList("/SHAREFOLDER", "?summary=folder", prefs.authorization)
            if (myRet.statusCode == HttpURLConnection.HTTP_OK && shareRet.statusCode == HttpURLConnection.HTTP_OK) {
                mMyItems = mergeItems(mMyItems, myRet.folderList)
                mShareItems = mergeItems(mShareItems, shareRet.folderList)
                // The offline time limit counts from the last time the server was reached.
                prefs.offlineMyFolderTime = System.currentTimeMillis() +
                        prefs.offlineMyFolderUseCacheExpire * 60L * 60L * 1000L
                saveItemList()
            } else if (!isAutoLogin) {
                sendMessage(999)
            }
        }
        sendMessage(0)
    }

    fun setCancelFlag(flag: Boolean) {
        mCancelFlag = flag
        if (flag) {
            mCurrHttp?.isHttpCanceled = true
        }
    }

    /**
     * Queues an item for download. An item already waiting is not queued twice.
     */
    fun pushDownloadItemToQueue(item: FolderInfo) {
        synchronized(mQueue) {
            if (mQueue.none { it === item }) {
                item.dlStatus = FolderInfo.DLStatusType.WAIT
                mQueue.add(item)
            }
            if (!mIsRunning) {
                mIsRunning = true
                CoroutineScope(Dispatchers.Default).launch {
                    runQueue()
                }
            }
        }
        saveItemList()
        sendMessage(0)
    }

    fun getDownloadQueue(): List<FolderInfo>? {
        synchronized(mQueue) {
            return ArrayList(mQueue)
        }
    }

    fun getOfflineItems(): List<FolderInfo> {
        return mMyItems
    }

    fun getOfflineShareItems(): List<FolderInfo> {
        return mShareItems
    }

    /**
     * Writes a favourite made while offline; the file is listed by getLocalFavFolder.
     */
    fun writeSFavoriteToFile(filePath: String, xml: String) {
        UtilsFile.writeToFile(filePath, xml)
    }

    /**
     * The favourites made while offline. Their resourceName is the local path of the favourite
     * file, which is how they are opened, renamed and deleted.
     */
    fun getLocalFavFolder(): List<FolderInfo> {
        val files = File("$offlineDir//FOLDER/.Favorite.").listFiles() ?: return ArrayList()
        return files.filter { it.isFile }.map {
            FolderInfo(fName = it.name, resourceName = it.path, fileType = "file",
                fileSize = it.length(), isOffline = true, isOfflineMode = true,
                updateDate = Date(it.lastModified()).toString(DATE_PATTERN))
        }
    }

    /**
     * The offline folder or file that a local favourite points to, or null when it is not
     * downloaded.
     */
    fun getOfflineItemFromShortCut(resourceName: String): FolderInfo? {
        val info = readShortCut(resourceName) ?: return null
        return if (info.isFolder) findFolder(info.linkFullPath) else findFile(info.resourceUrl)
    }

    /**
     * The offline folder that holds the favourite's target: the folder itself for a folder
     * favourite, the parent folder for a file favourite.
     */
    fun getOfflineFolderFromShortCut(resourceName: String): FolderInfo? {
        val info = readShortCut(resourceName) ?: return null
        return findFolder(info.linkFullPath)
    }

    /**
     * The offline item whose download holds the given file or folder.
     */
    fun getOfflineParentInfo(item: FolderInfo): FolderInfo? {
        return allItems().firstOrNull { parent ->
            parent.resourceName == item.resourceName ||
                    parent.doneList?.any { it.resourceName == item.resourceName } == true
        }
    }

    /**
     * The local, encrypted copy of a file of an offline item.
     */
    fun itemToRealPath(parentInfo: FolderInfo, folderId: String): String {
        return offlineDir + "/" + parentInfo.resourceName + "/" + folderId.toMD5()
    }

    /**
     * The downloaded sub folders and files directly inside an offline folder.
     */
    fun getOfflineItemsFromFolderInfo(folder: FolderInfo): List<FolderInfo>? {
        val parent = getOfflineParentInfo(folder) ?: return null
        return ArrayList(parent.doneList ?: ArrayList()).filter { it.parentFolderId == folder.resourceName }
    }

    /**
     * Turns off the offline items whose time limit has passed and removes their data. The limit
     * of My folder items is the offline setting; share items carry their own in hours, and 0
     * means no limit.
     */
    fun isTurnOffFromTime(): Boolean {
        val prefs = KpPreferences(mContext)
        val now = System.currentTimeMillis()
        var isTurnedOff = false
        for (item in allItems()) {
            if (!item.isOffline) continue
            val expire = if (isShareItem(item)) item.expiretime else prefs.offlineMyFolderUseCacheExpire
            if (expire == 0) continue
            val remainSec = (prefs.offlineMyFolderTime - now) / 1000 +
                    (expire - prefs.offlineMyFolderUseCacheExpire) * 60L * 60L
            if (remainSec < 0) {
                item.isOffline = false
                removeItemData(item)
                isTurnedOff = true
            }
        }
        if (isTurnedOff) {
            saveItemList()
            sendMessage(0)
        }
        return isTurnedOff
    }

    /**
     * On sign-out the downloads stop and every offline copy is removed. Results of a read still
     * running are dropped: the main screen they would go to is closed (its handler needs a
     * screen in front).
     */
    fun dologoutOffline() {
        refreshHandler?.removeCallbacksAndMessages(null)
        refreshHandler = null
        setCancelFlag(true)
        synchronized(mQueue) {
            mQueue.clear()
        }
        clearOfflineData()
    }

    private fun clearOfflineData() {
        mMyItems = ArrayList()
        mShareItems = ArrayList()
        UtilsFile.deleteDirOrFiles(offlineDir, false)
    }

    private fun cancelItem(item: FolderInfo) {
        val isCurrent: Boolean
        synchronized(mQueue) {
            isCurrent = mQueue.isNotEmpty() && mQueue[0] === item && mIsRunning
            if (!isCurrent) {
                mQueue.removeAll { it === item }
            }
        }
        if (isCurrent) {
            // The download loop sees the item is no longer offline and removes its data.
            mCurrHttp?.isHttpCanceled = true
        } else if (!item.isOffline) {
            removeItemData(item)
            saveItemList()
        }
        sendMessage(0)
    }

    private fun runQueue() {
        while (true) {
            val item = synchronized(mQueue) {
                if (mQueue.isEmpty() || mCancelFlag) {
                    // A cancel leaves every waiting item as it was before it was queued.
                    for (waiting in mQueue) {
                        waiting.dlStatus = idleStatus(waiting)
                    }
                    mQueue.clear()
                    mIsRunning = false
                    null
                } else {
                    mQueue[0]
                }
            } ?: break

            if (item.isOffline) {
                syncItem(item)
            }
            if (!item.isOffline) {
                removeItemData(item)
            }
            synchronized(mQueue) {
                mQueue.removeAll { it === item }
            }
            saveItemList()
            sendMessage(0)
        }
        sendMessage(0)
    }

    private fun syncItem(item: FolderInfo) {
        val prefs = KpPreferences(mContext)
        val dir = File(offlineDir)
        if (!dir.exists() && !dir.mkdirs()) {
            item.dlStatus = FolderInfo.DLStatusType.SYNCFAILD
            sendMessage(14)
            return
        }
        val service = createHttpService(prefs)
        mCurrHttp = service

        item.dlStatus = FolderInfo.DLStatusType.CHECKING
        sendMessage(0)
        val folders = ArrayList<FolderInfo>()
        val files = ArrayList<FolderInfo>()
        val listStatus = collectItems(service, prefs.authorization, item.resourceName, folders, files)
        if (listStatus != HttpURLConnection.HTTP_OK) {
            item.dlStatus = FolderInfo.DLStatusType.SYNCFAILD
            if (listStatus == HttpURLConnection.HTTP_NOT_FOUND) {
                item.offlineStatus = FolderInfo.OfflineStatusType.DELETED
            }
            reportError(listStatus, false)
            mCurrHttp = null
            return
        }

        val oldDone = ArrayList(item.doneList ?: ArrayList())
        val needBytes = files.filter { !isDownloaded(item, oldDone, it) }.sumOf { it.fileSize }
        if (dir.usableSpace < needBytes) {
            item.dlStatus = FolderInfo.DLStatusType.SYNCFAILD
            sendMessage(13)
            mCurrHttp = null
            return
        }

        item.todoList = ArrayList(files)
        item.downloadCount = files.size.toLong()
        item.currDownloadCount = 0
        item.dlStatus = FolderInfo.DLStatusType.SYNC
        sendMessage(0)

        val newDone = ArrayList<FolderInfo>(folders)
        var isFailed = false
        for (file in files) {
            if (mCancelFlag || !item.isOffline) {
                break
            }
            if (isDownloaded(item, oldDone, file)) {
                newDone.add(file)
            } else {
                val ret = service.downloadFile(file.resourceName, itemToRealPath(item, file.folderId),
                    file.fileSize, prefs.authorization, "1", file.timeStamp, "")
                when (ret.statusCode) {
                    HttpURLConnection.HTTP_OK -> newDone.add(file)
                    // Cancelled: the loop ends at the check above.
                    100 -> {}
                    HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_CONFLICT, 409002 -> {
                        reportError(ret.statusCode, true)
                    }
                    else -> {
                        isFailed = true
                        reportError(ret.statusCode, true)
                    }
                }
                if (isFailed) break
            }
            item.todoList?.remove(file)
            item.currDownloadCount++
            sendMessage(0)
        }
        mCurrHttp = null
        if (isFailed) {
            newDone.addAll(files.filter { f -> newDone.none { it === f } && isDownloaded(item, oldDone, f) })
        }

        if (mCancelFlag || !item.isOffline) {
            item.dlStatus = idleStatus(item)
            return
        }
        // The local copies of files that are no longer on the server are removed.
        for (old in oldDone) {
            if (old.fileType != "folder" && newDone.none { it.folderId == old.folderId }) {
                UtilsFile.deleteFile(itemToRealPath(item, old.folderId))
            }
        }
        item.doneList = newDone
        item.todoList = ArrayList()
        if (isFailed) {
            item.dlStatus = FolderInfo.DLStatusType.SYNCFAILD
        } else {
            item.offlineStatus = FolderInfo.OfflineStatusType.NORMAL
            item.dlStatus = FolderInfo.DLStatusType.DOWNLOADFINISH
        }
    }

    /**
     * Lists a server folder and everything below it. Each entry keeps the folder it was listed in
     * as parentFolderId, which is how the offline folders are browsed.
     */
    private fun collectItems(service: KpHttpService, authorization: String, folderPath: String,
                             folders: ArrayList<FolderInfo>, files: ArrayList<FolderInfo>): Int {
        val ret = service.getFolderList(folderPath, "", authorization)
        if (ret.statusCode != HttpURLConnection.HTTP_OK) {
            return ret.statusCode
        }
        for (child in ret.folderList) {
            if (mCancelFlag) break
            // Chat entries are left out, as the online folder list leaves them out.
            if (child.fullPath.contains(".CHAT.")) continue
            child.parentFolderId = folderPath
            child.isOfflineMode = true
            if (child.fileType == "folder") {
                folders.add(child)
                val status = collectItems(service, authorization, child.resourceName, folders, files)
                if (status != HttpURLConnection.HTTP_OK) {
                    return status
                }
            } else {
                files.add(child)
            }
        }
        return HttpURLConnection.HTTP_OK
    }

    private fun isDownloaded(item: FolderInfo, oldDone: List<FolderInfo>, file: FolderInfo): Boolean {
        return oldDone.any { it.folderId == file.folderId && it.timeStamp == file.timeStamp } &&
                File(itemToRealPath(item, file.folderId)).exists()
    }

    private fun reportError(statusCode: Int, isFile: Boolean) {
        when (statusCode) {
            HttpURLConnection.HTTP_NOT_FOUND -> sendMessage(statusCode, if (isFile) 1 else 0)
            HttpURLConnection.HTTP_CONFLICT, 409002, 999 -> sendMessage(statusCode)
            -1 -> sendMessage(999)
        }
    }

    /**
     * Joins the server's top folders with the saved ones: the offline choice and the downloaded
     * data stay, a folder changed on the server needs a new check, and a downloaded folder gone
     * from the server stays listed as deleted.
     */
    private fun mergeItems(savedItems: List<FolderInfo>, serverItems: List<FolderInfo>): List<FolderInfo> {
        val result = ArrayList<FolderInfo>()
        for (serverItem in serverItems) {
            if (serverItem.fileType != "folder" || serverItem.fName.startsWith(".")) continue
            val saved = savedItems.firstOrNull { it.resourceName == serverItem.resourceName }
            serverItem.isOfflineMode = true
            if (saved != null) {
                serverItem.isOffline = saved.isOffline
                serverItem.doneList = saved.doneList ?: ArrayList()
                serverItem.downloadCount = saved.downloadCount
                serverItem.currDownloadCount = saved.currDownloadCount
                serverItem.dlStatus = saved.dlStatus
                serverItem.offlineStatus = saved.offlineStatus
                if (saved.dlStatus == FolderInfo.DLStatusType.DOWNLOADFINISH &&
                    saved.timeStamp != serverItem.timeStamp) {
                    serverItem.offlineStatus = FolderInfo.OfflineStatusType.MODIFY
                    serverItem.dlStatus = FolderInfo.DLStatusType.NEEDCHECK
                }
            }
            // The server decides for share folders: 0 never offline, 2 always offline.
            when (serverItem.offlineflg) {
                0 -> {
                    serverItem.isOffline = false
                    removeItemData(serverItem)
                }
                2 -> serverItem.isOffline = true
            }
            result.add(serverItem)
        }
        for (saved in savedItems) {
            if (result.none { it.resourceName == saved.resourceName } && saved.doneList?.isNotEmpty() == true) {
                saved.offlineStatus = FolderInfo.OfflineStatusType.DELETED
                result.add(saved)
            }
        }
        return result
    }

    private fun removeItemData(item: FolderInfo) {
        UtilsFile.deleteDirOrFiles("$offlineDir/${item.resourceName}", true)
        item.doneList = ArrayList()
        item.todoList = ArrayList()
        item.downloadCount = 0
        item.currDownloadCount = 0
        item.dlStatus = FolderInfo.DLStatusType.INIT
        item.offlineStatus = FolderInfo.OfflineStatusType.NORMAL
    }

    private fun idleStatus(item: FolderInfo): FolderInfo.DLStatusType {
        return if (item.doneList?.isNotEmpty() == true) FolderInfo.DLStatusType.NEEDCHECK
        else FolderInfo.DLStatusType.INIT
    }

    private fun findFolder(path: String): FolderInfo? {
        for (item in allItems()) {
            if (!item.isOffline) continue
            if (item.resourceName == path) return item
            item.doneList?.firstOrNull { it.fileType == "folder" && it.resourceName == path }?.let { return it }
        }
        return null
    }

    private fun findFile(resourceUrl: String): FolderInfo? {
        for (item in allItems()) {
            if (!item.isOffline) continue
            item.doneList?.firstOrNull { it.fileType != "folder" && it.resourceName == resourceUrl }?.let { return it }
        }
        return null
    }

    private fun readShortCut(path: String): InternalData.ShortCutInfo? {
        if (!File(path).exists()) return null
        return XmlParser.parserShortCutInfo(UtilsFile.readFileAsText(path))
    }

    private fun allItems(): List<FolderInfo> {
        return mMyItems + mShareItems
    }

    private fun isShareItem(item: FolderInfo): Boolean {
        return item.resourceName.startsWith("/SHAREFOLDER")
    }

    private fun createHttpService(prefs: KpPreferences): KpHttpService {
        return KpHttpService(mContext, String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort))
    }

    private fun sendMessage(what: Int, arg1: Int = 0) {
        refreshHandler?.obtainMessage(what, arg1, 0)?.sendToTarget()
    }

    @Synchronized
    private fun saveItemList() {
        val listFile = File(offlineDir, LIST_FILE_NAME)
        try {
            listFile.parentFile?.mkdirs()
            ObjectOutputStream(FileOutputStream(listFile)).use { out ->
                out.writeObject(ArrayList(allItems().map { FolderInfo.convertToHashMap(it) }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadItemList(): List<FolderInfo> {
        val listFile = File(offlineDir, LIST_FILE_NAME)
        if (!listFile.exists()) return ArrayList()
        return try {
            FileInputStream(listFile).use { fileIn -> ObjectInputStream(fileIn).use { input ->
                (input.readObject() as ArrayList<java.util.HashMap<String, Any>>).map {
                    FolderInfo.convertToFolderInfo(it).also { item -> item.isOfflineMode = true }
                }
            } }
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }

    companion object {
        // The saved offline list inside the offline folder
        private const val LIST_FILE_NAME = "offline_items"
        // LastModified の形式
        private const val DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz"
    }
}

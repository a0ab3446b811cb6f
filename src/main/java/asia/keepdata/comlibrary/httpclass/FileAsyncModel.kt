/*
 * Runs file and folder operations against the storage server for a fragment and reports results to
 * a single OnThreadEndListener. Most public operations follow the same path: they check the
 * network, launch a main-thread coroutine, and show a progress dialog. They then build a
 * KpHttpService from the "name:port" stored in KpPreferences and run a blocking request helper on
 * Dispatchers.Default. Back on the main thread, they branch on the status code to show toasts,
 * alerts or HttpErrorHandle messages, then dismiss the progress dialog. Batch operations (paste,
 * delete, favorites) gather per-item problems into an error map and offer items answered with 409
 * for overwrite through redoExistsFile. Downloaded files go to openFile, which picks an in-app
 * viewer or hands the file to another app through the companion helpers.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Message
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseInput2Activity
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants.ActionId
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpPrefsFileType
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dataclass.OtherAppInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpReqParam
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.UploadFileInfo
import asia.keepdata.realmlibrary.KpRealm
import java.io.File
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads context and preferences from the fragment once, at construction, so the fragment must
 * already be attached; fragment.context!! throws a NullPointerException otherwise.
 */
class FileAsyncModel(val fragment: Fragment) {

    /**
     * Callback for a finished operation, invoked from the main-thread coroutine. localPath stays
     * empty unless the thumbnail, download or upload paths pass the local file they used.
     */
    interface OnThreadEndListener {
        fun onThreadEndResult(httpRet: KpHttpRet, localPath: String = "")
    }
    /**
     * Holds one listener at a time; each setOnThreadEndListener call replaces it. While it is
     * null, results are handled with toasts only and nobody is notified.
     */
    internal var mThreadEndListener: OnThreadEndListener? = null

    /**
     * Captured once, so every later call uses the context the fragment had when this model was
     * built.
     */
    internal val context = fragment.context!!
    /**
     * Read afresh at each call for the server name and port, the user id and name, and the cache
     * and viewer settings.
     */
    internal val prefs = KpPreferences(context)

    fun setOnThreadEndListener(listener: OnThreadEndListener) {
        mThreadEndListener = listener
    }

    /**
     * Only checks connectivity and launches; the request, its error handling and any listener
     * notification all happen in the package-level function of the same name.
     */
    fun getFolderListAsync(folderPath :String, searchKey: String,
                           param: String = "?filename=%s",
                           xPpsAccessTime: String = "",
                           xPpsIsConfidential: Boolean = false,
                           isReadOnlyUser: Boolean = false) {

        // When offline, a toast is shown and nothing is launched, so the listener is never called
        // for this request.
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        // Each call creates a new scope, and the coroutine's UI steps run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // Fully qualified because an unqualified call would resolve to this member function
            // itself and recurse; this model is passed so the helper can reach context, prefs and
            // the listener.
            asia.keepdata.comlibrary.httpclass.getFolderListAsync(xPpsAccessTime, this@FileAsyncModel,
                isReadOnlyUser, searchKey, folderPath, param, xPpsIsConfidential)
        }
    }

    /**
     * Fetches metadata for one cloud object. Only a 200 result reaches the listener; 404 and other
     * statuses end with a message only.
     */
    fun getObjectInfoAsync(cloudPath: String) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // start progressbar
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            // Joins the preference values with a colon, e.g. name "srv" and port "8443" give
            // "srv:8443", the address form KpHttpService receives throughout this class.
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            // The blocking request runs on a background dispatcher while the coroutine suspends;
            // the result comes back to the main thread for the UI work below.
            val ret = withContext(Dispatchers.Default) {
                getObjectInfoRet(service, cloudPath, this@FileAsyncModel)
            }
            // http error handling
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    // Response headers are stored before the listener runs, so anything the
                    // listener reads from them is already current.
                    HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                    mThreadEndListener?.onThreadEndResult(ret)
                }
                // A missing object gets its own toast, and the listener is not called.
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    val errStr = context.getString(R.string.message_file_not_found)
                    CommonDialog.toast(context, errStr)
                }
                else -> {
                    val errStr = context.getString(R.string.server_error)
                    // Every other status, including network-level failures the helper reports as
                    // codes, goes to the shared file error handler with the generic server error
                    // text.
                    HttpErrorHandle.commonForFile(context, ret.statusCode, errStr)
                }
            }
            progress.dismiss()
        }
    }

    /**
     * Same flow as getObjectInfoAsync, but with no special 404 case: any status other than 200
     * goes to the generic error handler and the listener is skipped.
     */
    fun getChatMemberListAsync(folderPath: String) {

        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // start progressbar
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            val ret = withContext(Dispatchers.Default) {
                getChatMemberListRet(service, folderPath, this@FileAsyncModel)
            }
            // http error handling
            if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                mThreadEndListener?.onThreadEndResult(ret)
            } else {
                val errStr = context.getString(R.string.server_error)
                HttpErrorHandle.commonForFile(context, ret.statusCode, errStr)
            }
            progress.dismiss()
        }
    }

    /**
     * Creates newFolderName under currFolderPath. Headers are not stored on success here, and a
     * 409 is reported as an existing folder without notifying the listener.
     */
    fun makeFolderAsync(currFolderPath: String, newFolderName: String) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            val ret = withContext(Dispatchers.Default) {
                makeFolderRet(service, currFolderPath, newFolderName, this@FileAsyncModel)
            }
            // http error handling
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    mThreadEndListener?.onThreadEndResult(ret)
                }
                HttpURLConnection.HTTP_CONFLICT -> {
                    CommonDialog.toast(context, context.getString(R.string.message_folder_exist))
                }
                else -> {
                    val errStr = context.getString(R.string.server_error)
                    HttpErrorHandle.commonForFile(context, ret.statusCode, errStr)
                }
            }
            progress.dismiss()
        }
    }

    /**
     * For each item, writes a favorite XML file locally, uploads it as a shortcut, then deletes
     * the local copy. Items that already exist are offered for overwrite at the end. The listener
     * is not called by this method.
     */
    fun createFavoritesAsync(favItems: ArrayList<FolderInfo>, uploadType: String = "1") {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        // Collects item names by error kind; only the 404 branch below adds to it.
        val errorMap = mutableMapOf<String, StringBuilder>()
        // Items the server answered with 409, later passed to redoExistsFile for the overwrite
        // dialog.
        val retExistsList = arrayListOf<FolderInfo>()
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            for (favItem in favItems) {
                // The display name comes from a format resource applied to the item name, and the
                // shortcut extension chosen by getShortCutExt depends on whether the item is a
                // folder.
                val filename = context.getString(R.string.file_favorite_suffix, favItem.fName)
                val favName = String.format("%s%s", filename, KpUtils.getShortCutExt(favItem.fName, favItem.isFolder))
                val localPath = MyApplication.pathUpload + "/" + favName
                UtilsFile.writeToFile(localPath, KpUtils.createFavoriteXml(favItem, prefs.userId))
                // Uses the same category argument 3 that the 410 branch clears with
                // KpRealm.deleteUpFolder before recomputing this path.
                val cloudPath = KpUtils.getCloudPath(3, favName)
                var uploadData = UploadFileInfo(cloudPath, localPath, prefs.userId, prefs.userName, uploadType)
                var ret = withContext(Dispatchers.Default) {
                    createFavoritesUpload(service, uploadData, this@FileAsyncModel)
                }
                when (ret.statusCode) {
                    // On 410 the stored upload folder for category 3 is cleared, the cloud path is
                    // recomputed and one retry is made through createFavoritesHttpRet. The retry's
                    // result replaces ret and goes through the second status switch; there is no
                    // further retry.
                    410 -> {
                        KpRealm.deleteUpFolder(3)
                        uploadData.cloudPath = KpUtils.getCloudPath(3, favName)
                        ret = withContext(Dispatchers.Default) {
                            createFavoritesHttpRet(service, uploadData, this@FileAsyncModel)
                        }
                    }
                }
                // Runs after both attempts and before the status switch, so the temporary XML is
                // removed even when the loop is about to abort.
                UtilsFile.deleteFile(uploadData.localPath)
                when (ret.statusCode) {
                    HttpURLConnection.HTTP_OK -> {
                        HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        HttpErrorHandle.addErrorMap(errorMap, "deleted", favItem.fName)
                    }
                    HttpURLConnection.HTTP_CONFLICT -> {
                        retExistsList.add(favItem)
                    }
                    else -> {
                        HttpErrorHandle.commonForFile(context, ret.statusCode, context.getString(R.string.server_error))
                        progress.dismiss()
                        return@launch
                    }
                }
            }
            progress.dismiss()
            // Does nothing when no item hit 409; otherwise shows the overwrite dialog, whose
            // listener is given ADD_FAVORITE.
            redoExistsFile(retExistsList, ActionId.ADD_FAVORITE)
        }
    }

    /**
     * Builds the new full path and sends a rename for item.resourceName. Besides 200, a 404 also
     * notifies the listener; a 409 and other statuses end with a message only.
     */
    fun renameFolderOrFileAsync(currFolderPath: String, newFileName: String, item: FolderInfo) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            // Folders get a plain "/" join, e.g. "/Docs" and "New" give "/Docs/New"; files go
            // through KpUtils.getCloudPath instead.
            val newFullPath = if (item.isFolder) {
                "$currFolderPath/$newFileName"
            } else {
                KpUtils.getCloudPath(currFolderPath, newFileName)
            }
            val param = when {
                // Memo resources carry the current user as author and ACL user name; all other
                // resources send only the resource name.
                item.resourceName.startsWith("/FOLDER/.MEMO.") -> {
                    KpHttpReqParam(item.resourceName).also {
                        it.authorId = prefs.userId
                        it.aclUserName = prefs.userName
                    }
                }
                else -> KpHttpReqParam(item.resourceName)
            }
            val ret = withContext(Dispatchers.Default) {
                renameHttpRet(service, newFullPath, param, this@FileAsyncModel)
            }
            // http error handling
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    mThreadEndListener?.onThreadEndResult(ret)
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    CommonDialog.toast(context, context.getString(R.string.message_file_not_found))
                    // The listener receives the 404 result too, so callers must check statusCode
                    // rather than treat every callback as success.
                    mThreadEndListener?.onThreadEndResult(ret)
                }
                HttpURLConnection.HTTP_CONFLICT -> {
                    // The same 409 status yields a folder-specific or file-specific message
                    // depending on the item type.
                    val errorStr = if (item.isFolder) context.getString(R.string.message_folder_exist)
                                   else                context.getString(R.string.message_rename_file_exist)
                    CommonDialog.toast(context, errorStr)
                }
                else -> {
                    val errorStr = context.getString(R.string.server_error)
                    HttpErrorHandle.commonForFile(context, ret.statusCode, errorStr)
                }
            }
            progress.dismiss()
        }
    }

    /**
     * Copies pasteItems into targetFolder one request at a time. It counts successes and routes
     * per-item problems into errorMap and 409 conflicts into retExistsList. isExistsPaste marks a
     * second pass over items the user chose to overwrite.
     */
    fun pasteFileAsync(
        targetFolder: FolderInfo,
        pasteItems: ArrayList<FolderInfo>,
        editPermission: String,
        uploadType: String = "1",
        actionId: ActionId = ActionId.PASTE_FILE,
        isExistsPaste: Boolean = false
    ) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        // Paste type 2 takes a separate import path for files from other apps; that path never
        // reaches the per-item loop below.
        if (CheckedFiles.pasteType == 2) {
            importFileFromOtherApp(targetFolder, pasteItems)
            return
        }
        val errorMap = mutableMapOf<String, StringBuilder>()
        val retExistsList = arrayListOf<FolderInfo>()

        CoroutineScope(Dispatchers.Main).launch {
            var pasteOkCnt = 0
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            for (pasteEl in pasteItems) {
                // Favorite folders accept only shortcut files; other items are recorded as
                // "not_shortcut" and skipped without a request.
                if (targetFolder.resourceName.startsWith("/FOLDER/.Favorite.")) {
                    if (!FileTypeAnalyzer.isShortCut(pasteEl.fName)) {
                        HttpErrorHandle.addErrorMap(errorMap, "not_shortcut", pasteEl.fName)
                        continue
                    }
                }
                val param = KpHttpReqParam(pasteEl.resourceName, uploadType, editPermission)
                // In a confidential folder, the ACL user on the request is the folder's owner, not
                // the current user.
                if (targetFolder.isConfidentialUser) {
                    param.aclUserId = targetFolder.ownerID
                    param.aclUserName = targetFolder.ownerName
                }
                // update edit file
                if (CheckedFiles.pasteType == 1 && targetFolder.isShareFolder && isExistsPaste) {
                    val tmpRet = withContext(Dispatchers.Default) {
                        pasteTmpRet(service, targetFolder, pasteEl, this@FileAsyncModel)
                    }
                    if (tmpRet.statusCode == HttpURLConnection.HTTP_OK) {
                        // Uses the first returned entry as the existing file's state.
                        val resok = tmpRet.folderList.elementAt(0)
                        pasteEl.ownerID = resok.ownerID
                        pasteEl.ownerName = resok.ownerName
                        pasteEl.creationDate = resok.creationDate
                        pasteEl.editPermission = resok.editPermission
                        if (resok.isCopySrcFile || resok.isCopyDstFile) {
                            HttpErrorHandle.addErrorMap(errorMap, "copying", pasteEl.fName)
                            continue
                        }
                        if (!CheckedFiles.isEditableFile(resok, prefs.userId)) {
                            HttpErrorHandle.addErrorMap(errorMap, "no_permission", resok.fName)
                            continue
                        }
                    }
                }
                val ret = withContext(Dispatchers.Default) {
                    pasteHttpRet(isExistsPaste, param, pasteEl, this@FileAsyncModel, service, targetFolder, actionId)
                }
                // http error handling
                when (ret.statusCode) {
                    HttpURLConnection.HTTP_OK -> {
                        // Counts successes so the listener can be told about partial success even
                        // when other items failed.
                        pasteOkCnt++
                        HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        HttpErrorHandle.addErrorMap(errorMap, "deleted", pasteEl.fName)
                    }
                    HttpURLConnection.HTTP_CONFLICT -> {
                        // Conflicts are not errors here; these items feed the overwrite dialog
                        // after the loop.
                        retExistsList.add(pasteEl)
                    }
                    HttpURLConnection.HTTP_GONE -> {
                        // 部署情報が変更された
                        HttpErrorHandle.addErrorMap(errorMap, "busyo_changed", pasteEl.fName)
                    }
                    // Storage over quota shows an alert for this item and the loop moves on, so
                    // several such items produce several alerts.
                    507 -> {
                        val errStr = context.getString(R.string.message_storage_oversize, context.getString(R.string.menu_copy))
                        CommonDialog.alert(context, R.string.menu_copy, errStr)
                    }
                    // Status values 409001 and 409002 are both treated as "copying" errors, the
                    // same as the pre-check above.
                    409001, 409002 -> {
                        HttpErrorHandle.addErrorMap(errorMap, "copying", pasteEl.fName)
                    }
                    else -> {
                        HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                        progress.dismiss()
                        return@launch
                    }
                }
            }
            progress.dismiss()
            // The message is always built for PASTE_FILE, whatever actionId was passed in.
            val errorMessage = HttpErrorHandle.getErrorMessage(context, errorMap, ActionId.PASTE_FILE)
            // Conflicts are offered for overwrite only when no other per-item error occurred;
            // otherwise the error alert is shown and the 409 items are not offered.
            if(errorMessage.isEmpty()) {
                redoExistsFile(retExistsList, ActionId.PASTE_FILE, targetFolder)
            } else {
                CommonDialog.alert(context, R.string.menu_copy, errorMessage)
            }
            // 1件でもコピー成功したら終了を通知
            if (pasteOkCnt > 0) {
                // The listener receives a new KpHttpRet with status 200, not any server response,
                // so it carries no headers or lists.
                mThreadEndListener?.onThreadEndResult(KpHttpRet(HttpURLConnection.HTTP_OK))
            }
        }
    }

    /**
     * Deletes items one by one and reports all collected per-item errors in one alert. It always
     * ends with a synthetic 200 callback unless an unexpected status aborted the loop.
     */
    fun deleteFileAsync(delItems: ArrayList<FolderInfo>, actionId: ActionId) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        val errorMap = mutableMapOf<String, StringBuilder>()
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            for (delItem in delItems) {
                // For share files these checks add error entries, and the item is then skipped
                // without a delete request.
                if (delItem.resourceName.startsWith("/SHAREFILE")) {
                    if (!delItem.isOwner(prefs.userId)) {
                        HttpErrorHandle.addErrorMap(errorMap, "no_permission", delItem.fName)
                    }
                    if (delItem.isOtherLocking(prefs.userId)) {
                        HttpErrorHandle.addErrorMap(errorMap, "locked", delItem.fName)
                    }
                    // Both checks are evaluated again; an item failing both has already been
                    // recorded twice, once as "no_permission" and once as "locked".
                    if (!delItem.isOwner(prefs.userId) || delItem.isOtherLocking(prefs.userId)) continue
                }
                val ret = withContext(Dispatchers.Default) {
                    deleteFileHttpRet(actionId, delItem, this@FileAsyncModel, service)
                }
                // http error handling
                when (ret.statusCode) {
                    HttpURLConnection.HTTP_OK -> {
                        HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        HttpErrorHandle.addErrorMap(errorMap, "deleted", delItem.fName)
                    }
                    HttpURLConnection.HTTP_CONFLICT -> {
                        // In this method a plain 409 means the file is still uploading, unlike in
                        // paste where it means the target already exists.
                        HttpErrorHandle.addErrorMap(errorMap, "uploading", delItem.fName)
                    }
                    409001, 409002 -> {
                        HttpErrorHandle.addErrorMap(errorMap, "copying", delItem.fName)
                    }
                    else -> {
                        // Unexpected status ends the coroutine before the alert and the listener
                        // call, leaving earlier deletions unreported.
                        HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                        progress.dismiss()
                        return@launch
                    }
                }
            }
            progress.dismiss()
            if (errorMap.isNotEmpty()) {
                val errorMessage = HttpErrorHandle.getErrorMessage(context, errorMap, actionId)
                CommonDialog.alert(context, R.string.menu_delete, errorMessage)
            }
            mThreadEndListener?.onThreadEndResult(KpHttpRet(HttpURLConnection.HTTP_OK))
        }
    }

    /**
     * Deletes one folder; whatever the status, the listener afterwards receives a synthetic 200
     * result.
     */
    fun deleteFolderAsync(delItem: FolderInfo) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            val ret = withContext(Dispatchers.Default) {
                deleteFolderHttpRet(service, delItem, this@FileAsyncModel)
            }
            // http error handling
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                }
                else -> {
                    HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                }
            }
            progress.dismiss()
            // Runs after both branches, so callers are notified even when the server reported an
            // error.
            mThreadEndListener?.onThreadEndResult(KpHttpRet(HttpURLConnection.HTTP_OK))
        }
    }

    /**
     * Sends a property change chosen by actionId for one file. 200 and 404 reach the listener; 409
     * and other statuses end with a toast or error message only.
     */
    fun changePropertyAsync(fileInfo: FolderInfo, actionId: ActionId, menuTitle: String = "") {

        // An unsupported file with LOCK_OPEN_FILE is rejected before the network check, so even
        // offline the user sees the unsupported-file toast.
        if (actionId == ActionId.LOCK_OPEN_FILE && !FileTypeAnalyzer.isSupportFile(fileInfo.fName)) {
            CommonDialog.toast(context, context.getString(R.string.message_un_support_file))
            return
        }
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            val ret = withContext(Dispatchers.Default) {
                changePropertyHttpRet(fileInfo, actionId, this@FileAsyncModel, service)
            }
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    // Only LOCK_FILE shows a success toast, formatted with menuTitle; other
                    // actions pass straight to the listener.
                    if (actionId == ActionId.LOCK_FILE) {
                        val message = context.getString(R.string.message_file_lock_success, menuTitle)
                        CommonDialog.toast(context, message)
                    }
                    mThreadEndListener?.onThreadEndResult(ret)
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    CommonDialog.toast(context, context.getString(R.string.message_file_not_found))
                    mThreadEndListener?.onThreadEndResult(ret)
                }
                HttpURLConnection.HTTP_CONFLICT -> {
                    // The 409 body decides the message: a lock held by another user names that
                    // user, otherwise the file is reported as being updated by someone else.
                    if (ret.fileProperty.isErrorLocking) {
                        val message = context.getString(R.string.message_locked_by_other_user, ret.fileProperty.lockUserName)
                        CommonDialog.toast(context, message)
                    } else {
                        val message = context.getString(R.string.message_updating_by_other_user, fileInfo.fName)
                        CommonDialog.toast(context, message)
                    }
                }
                else -> {
                    // Lock actions report failure with the menu title; every other action uses the
                    // generic server error text.
                    val errStr = if (actionId == ActionId.LOCK_FILE || actionId == ActionId.LOCK_OPEN_FILE) {
                        context.getString(R.string.message_file_lock_failed, menuTitle)
                    } else {
                        context.getString(R.string.server_error)
                    }
                    HttpErrorHandle.commonForFile(context, ret.statusCode, errStr)
                }
            }
            progress.dismiss()
        }
    }

    /**
     * Resolves a shortcut file. With OPEN_POSITION, isOpenFilePosition asks the helper for the
     * file's position instead of opening it. The listener receives the result for every status.
     */
    fun getShortCutAsync(fileInfo: FolderInfo, actionId: ActionId) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        // Shortcuts whose name starts with ".unknown.fvrt" are refused unless only their position
        // is requested.
        if (actionId != ActionId.OPEN_POSITION && fileInfo.fName.startsWith(".unknown.fvrt")) {
            CommonDialog.toast(context, context.getString(R.string.message_un_support_file))
            return
        }
        val isOpenFilePosition = actionId == ActionId.OPEN_POSITION
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            val ret = withContext(Dispatchers.Default) {
                getShortCutInfoRet(service, fileInfo, this@FileAsyncModel, isOpenFilePosition)
            }
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    CommonDialog.toast(context, context.getString(R.string.message_file_not_found))
                }
                HttpURLConnection.HTTP_CONFLICT -> {
                    CommonDialog.toast(context, context.getString(R.string.message_file_changed))
                }
                // The helper returns 99 and 98 as its own result codes, each mapped to a specific
                // shortcut message.
                99 -> {
                    CommonDialog.toast(context, context.getString(R.string.message_other_user_shortcut))
                }
                98 -> {
                    CommonDialog.toast(context, context.getString(R.string.message_invalid_shortcut))
                }
                else -> {
                    HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                }
            }
            // The listener runs before the progress dialog closes and also receives error results.
            mThreadEndListener?.onThreadEndResult(ret)
            progress.dismiss()
        }
    }

    /**
     * Downloads a thumbnail of thumbWidth into the temp directory under the file's own name. It
     * then always passes that path to the listener, whether or not the download succeeded.
     */
    fun downloadThumbnailAsync(fileInfo: FolderInfo, thumbWidth: Int) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            // This progress variant needs the fragment manager and throws if the fragment has
            // none.
            val progress = CommonDialog.progress(fragment.fragmentManager!!)
            val localPath = MyApplication.pathTemp + "/" + fileInfo.fName
            val ret = withContext(Dispatchers.Default) {
                downloadThumbnailHttpRet(service, fileInfo, thumbWidth, this@FileAsyncModel, localPath)
            }
            // http error handling
            when (ret.statusCode) {
                // Status 100 from the helper is passed on silently, with no toast or error dialog.
                100 -> {
                }
                HttpURLConnection.HTTP_OK -> {
                    HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    CommonDialog.toast(context, context.getString(R.string.message_file_not_found))
                }
                HttpURLConnection.HTTP_CONFLICT -> {
                    CommonDialog.toast(context, context.getString(R.string.message_image_file_changed))
                }
                else -> {
                    HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                }
            }
            mThreadEndListener?.onThreadEndResult(ret, localPath)
            progress.dismiss()
        }
    }

    /**
     * Downloads a file and then opens it, shares it by mail, or only reports it, depending on
     * actionId. When caching is enabled, it uses the local cache with If-Modified-Since and
     * records fresh downloads in KpRealm.
     */
    fun downloadFileAsync(fileInfo: FolderInfo, actionId: ActionId) {
        // Memo and chat-plain resources skip the file-type support check; any other unsupported
        // name is refused before any network work.
        if (!FileTypeAnalyzer.isSupportFile(fileInfo.fName) &&
            !fileInfo.resourceName.startsWith("/MEMOFILE") &&
            !fileInfo.resourceName.startsWith("/CHATPLAIN")) {
            CommonDialog.toast(context, context.getString(R.string.message_un_support_file))
            return
        }
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(fragment.fragmentManager!!, true)
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            // Progress and cancel handlers are registered on HttpHandler before the request and
            // reset to null at the end. No early return exists inside the coroutine, so the reset
            // runs on every status.
            HttpHandler.setProgressDownload(DownloadProgressHandler(progress, Looper.getMainLooper()))
            HttpHandler.setCancelDownload(CancelDownloadHandler(service, progress, Looper.getMainLooper()))
            var isSendMail = actionId == ActionId.SEND_MAIL
            // The save path depends on the cache setting and on whether the file is for mail.
            var localPath = KpUtils.getLocalSavePath(fileInfo.fName, fileInfo.resourceName, prefs.isUseCache, isSendMail)
            // Without the cache, an empty value is passed so the server sends the full file.
            val ifModifiedSince = if (prefs.isUseCache) {
                KpRealm.getModifiedSince(localPath)
            } else {
                ""
            }
            val ret = withContext(Dispatchers.Default) {
                downloadFileHttpRet(service, fileInfo, localPath, this@FileAsyncModel, ifModifiedSince)
            }
            // http error handling
            when (ret.statusCode) {
                100 -> {
                }
                // 304 is handled like 200: the existing local copy is used as is.
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_NOT_MODIFIED -> {
                    HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                    if (isSendMail) {
                        startSendActivity(fragment.context!!, localPath, fileInfo.fName)
                    } else {
                        // Only a 200 adds a cache entry; a 304 means the cached copy is already
                        // recorded.
                        if (prefs.isUseCache && ret.statusCode == 200) {
                            KpRealm.addCache(fileInfo.resourceName, localPath, fileInfo.fName,
                                             fileInfo.timeStamp, fileInfo.fileSize)
                        }
                        // Cache paths are turned into their Temp counterparts before opening, e.g.
                        // "/x/Cache/a.pdf.cache" becomes "/x/Temp/a.pdf". The listener also
                        // receives this rewritten path.
                        if (localPath.contains("/Cache/")) {
                            localPath = localPath.replace("/Cache/", "/Temp/").replace(".cache", "")
                        }
                        openFile(localPath, fileInfo, actionId)
                    }
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    CommonDialog.toast(context, context.getString(R.string.message_file_not_found))
                }
                HttpURLConnection.HTTP_CONFLICT -> {
                    val errorStr = if (FileTypeAnalyzer.isPicture(fileInfo.fName)) {
                        context.getString(R.string.message_image_file_changed)
                    } else {
                        context.getString(R.string.message_file_changed)
                    }
                    CommonDialog.toast(context, errorStr)
                }
                else -> {
                    HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                }
            }
            // The listener receives the result and path for every status, after any viewer or send
            // screen has been started.
            mThreadEndListener?.onThreadEndResult(ret, localPath)
            progress.dismiss()
            HttpHandler.setProgressDownload(null)
            HttpHandler.setCancelDownload(null)
        }
    }

    /**
     * Queues the local file for background upload as a category-4 record in KpRealm. An empty
     * resourceName means a new file stored at fullPath; otherwise the cloud path and edit
     * permission come from the existing resource.
     */
    internal fun addUploadFile(dataInfo: FolderInfo, localPath: String) {
        if (dataInfo.resourceName.isEmpty()) {
            KpRealm.addUploadData(4, localPath, dataInfo.fullPath)
        } else {
            val cloudPath = KpUtils.getCloudPathByResName(dataInfo.fullPath, dataInfo.resourceName)
            KpRealm.addUploadData(4, localPath, cloudPath, dataInfo.editPermission, dataInfo.resourceName)
        }
        // The permit is released only after the record is stored, so the upload thread finds the
        // new entry.
        UploadThread.releasePermit()
    }

    /**
     * Handles items from other apps: for each one it checks whether a file of that name already
     * exists in the target folder. Missing files are queued for upload, and existing ones go to
     * the overwrite dialog. The listener is not called.
     */
    private fun importFileFromOtherApp(targetFolder: FolderInfo, pasteItems: ArrayList<FolderInfo>) {
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            val retList = arrayListOf<FolderInfo>()
            var importName = ""
            for (imp in pasteItems) {
                // The target cloud path comes from the folder's resource name and the imported
                // file name.
                importName = KpUtils.getCloudPath(targetFolder.resourceName, imp.fName)
                val impPath = imp.fullPath
                val ret = withContext(Dispatchers.Default) {
                    importObjectInfoRet(service, importName, this@FileAsyncModel)
                }
                when (ret.statusCode) {
                    HttpURLConnection.HTTP_OK -> {
                        // The existing server entry is kept, and the local source path is attached
                        // to it for a later overwrite.
                        val resok = ret.folderList.elementAt(0)
                        resok.originalPath = impPath
                        retList.add(resok)
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        // fullPath is overwritten with the cloud target before addUploadFile reads
                        // it, while impPath still holds the local source path.
                        imp.fullPath = importName
                        addUploadFile(imp, impPath)
                    }
                    else -> {
                        HttpErrorHandle.commonForFile(context, ret.statusCode, context.getString(R.string.server_error))
                    }
                }
            }
            // Calls the single-argument overload, which also filters out files the user cannot
            // edit.
            redoExistsFile(retList)
            // The shared paste selection is cleared before the progress dialog closes, whatever
            // the per-item outcome.
            CheckedFiles.pasteItems.clear()
            progress.dismiss()
        }
    }

    /**
     * Splits conflicting files by edit permission. Editable ones are offered for overwrite, and
     * the rest are listed in a no-permission alert. E.g. 3 conflicts with 1 read-only give a
     * dialog for 2 files and an alert for 1.
     */
    private fun redoExistsFile(existsFiles: ArrayList<FolderInfo>) {
        if(existsFiles.isEmpty()) {
            return
        }
        val errorFiles = arrayListOf<FolderInfo>()
        for (el in existsFiles) {
            if (!CheckedFiles.isEditableFile(el, prefs.userId)) {
                errorFiles.add(el)
            }
        }
        // When every file is read-only, the sizes are equal and only the alert appears;
        // existsFiles is modified in place by removeAll.
        if(existsFiles.size > errorFiles.size) {
            existsFiles.removeAll(errorFiles)
            val message = HttpErrorHandle.getFileNames(context, existsFiles, ActionId.PASTE_FILE)
            CommonDialog.showOverWriteDialog(context, message)
            val listener = RedoExistsFileClickListener1(existsFiles, this)
            CommonDialog.setOnDialogClickListener(listener)
        }
        if(errorFiles.isNotEmpty()) {
            val message = HttpErrorHandle.getFileNames(context, errorFiles, ActionId.PASTE_FILE)
            val errorStr = context.getString(R.string.message_paste_no_permission, message)
            CommonDialog.alert(context, R.string.title_confirm, errorStr)
        }
    }

    /**
     * Offers every conflicting file for overwrite without a permission filter; targetFolder
     * defaults to an empty FolderInfo for callers such as favorites that have none.
     */
    private fun redoExistsFile(existsFiles: ArrayList<FolderInfo>,
                               actionId: ActionId,
                               targetFolder: FolderInfo = FolderInfo()) {
        if(existsFiles.isEmpty()) {
            return
        }
        val message = HttpErrorHandle.getFileNames(context, existsFiles, actionId)
        CommonDialog.showOverWriteDialog(context, message)
        // The listener is registered after the dialog is shown, through CommonDialog's single
        // shared listener slot.
        val listener = RedoExistsFileClickListener2(actionId, this, existsFiles, targetFolder)
        CommonDialog.setOnDialogClickListener(listener)
    }

    /**
     * Chooses how to show a local file. The checks run in a fixed order, and the first match wins:
     * explicit open-in, audio, text, memo and chat, picture, video, HTML, the PDF viewer, then any
     * external app. A file matching none is not opened.
     */
    fun openFile(localPath: String, fileInfo: FolderInfo, actionId: ActionId) {
        val filename = fileInfo.fName
        // OPEN_IN_FILE always hands the file to an external app, before any type check.
        if (actionId == ActionId.OPEN_IN_FILE) {
            startTargetActivity(fragment, localPath, filename)
            return
        }
        if (FileTypeAnalyzer.isAudio(filename)) {
            val title = context.getString(R.string.title_play_audio)
            val path = IntentInfo(filename, fileInfo.resourceName, localPath, fileInfo.fullPath)
            BaseInput1Activity.start(fragment, title, OpenType.AUDIO_PLAY, 4, path)
            return
        }
        if (FileTypeAnalyzer.isText(filename) ||
            fileInfo.resourceName.startsWith("/MEMOFILE") ||
            fileInfo.resourceName.startsWith("/CHATPLAIN")) {
            // The mode value is 2 for editable text that is not a log file and 4 otherwise; 4 is
            // also what the read-only viewers below receive.
            val editable = if (CheckedFiles.isEditableFile(fileInfo, prefs.userId) && !fileInfo.isLogFile) {
                2
            } else {
                4
            }
            val path = IntentInfo(filename, fileInfo.resourceName, localPath, fileInfo.fullPath)
            when {
                fileInfo.resourceName.startsWith("/MEMOFILE") -> {
                    val memoDialog = KpUtils.getBinderMemoContent(filename)
                    BaseInput1Activity.start(fragment, memoDialog, OpenType.BINDER_MEMO, editable, path)
                }
                fileInfo.resourceName.startsWith("/CHATPLAIN") -> {
                    BaseInput2Activity.start(fragment, fileInfo.ownerName, OpenType.CHAT_MEMO, 4, path)
                }
                else -> {
                    BaseInput1Activity.start(fragment, filename, OpenType.MEMO, editable, path)
                }
            }
            return
        }
        // Pictures are not opened here; downloadFileAsync still hands their path to the listener
        // afterwards.
        if (FileTypeAnalyzer.isPicture(filename)) {
            return
        }
        if (FileTypeAnalyzer.isVideo(filename)) {
            val path = IntentInfo(filename, fileInfo.resourceName, localPath, fileInfo.fullPath)
            BaseInput1Activity.start(fragment, filename, OpenType.VIDEO_PLAY, 4, path)
            return
        }
        if (FileTypeAnalyzer.isHtml(filename) || FileTypeAnalyzer.isEHtml(filename)) {
            val path = IntentInfo(filename, fileInfo.resourceName, localPath, fileInfo.fullPath)
            BaseInput1Activity.start(fragment, filename, OpenType.HTML, 4, path)
            return
        }
        // The in-app PDF viewer is used only when enabled in preferences and the file is not in
        // offline mode; otherwise PDFs fall through to the external-app check.
        if (FileTypeAnalyzer.isPdf(filename) && prefs.isUsePdfViewer && !fileInfo.isOfflineMode) {
            BaseInput1Activity.start(fragment, filename, OpenType.PDF_VIEW, fileInfo)
            return
        }
        if (FileTypeAnalyzer.isSupportByOther(filename)) {
            startTargetActivity(fragment, localPath, filename)
        }
    }

    /**
     * Uploads one local file. A non-empty targetFilePath first moves the existing cloud file and
     * marks the upload as not new. The listener receives the result and localPath for every
     * status.
     */
    fun uploadFileAsync(localPath: String, cloudPath: String, uploadType: String = "2", targetFilePath: String = "") {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(context, context.getString(R.string.progress_net))
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val service = KpHttpService(context, storageServer)
            // Only the first "/CHATROOM" is replaced, and only in the upload data; uploadMoveHttpRet
            // below still receives the original cloudPath.
            val realCloudPath = cloudPath.replaceFirst("/CHATROOM", "/CHATPLAIN")
            val uploadData = UploadFileInfo(realCloudPath, localPath, prefs.userId, prefs.userName, uploadType)
            if(targetFilePath.length > 0) {
                // The move result is discarded; the upload runs whatever it returned.
                withContext(Dispatchers.Default) { uploadMoveHttpRet(service, targetFilePath, cloudPath, this@FileAsyncModel) }
                uploadData.isNewFile = false
            }
            val ret = withContext(Dispatchers.Default) {
                uploadHttpRet(service, uploadData, this@FileAsyncModel)
            }
            // http error handling
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                }
                // A 409 result is passed on silently, with no message, except through the
                // listener.
                HttpURLConnection.HTTP_CONFLICT -> {

                }
                else -> {
                    HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
                }
            }
            // The local file is deleted only after a successful upload, before the listener
            // receives its path; on any other status it is kept.
            if (ret.statusCode == HttpURLConnection.HTTP_OK) UtilsFile.deleteFile(uploadData.localPath)
            progress.dismiss()
            mThreadEndListener?.onThreadEndResult(ret, localPath)
        }
    }

    companion object {
        /**
         * Synchronous variant that runs on the caller's thread with the stored authorization.
         * After a 200, it deletes the local file only if it lies under the upload directory.
         */
        fun uploadFile(context: Context, prefs: KpPreferences, fileInfo: UploadFileInfo): KpHttpRet {
            val storageServer = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val ret = KpHttpService(context, storageServer).uploadFile(fileInfo, prefs.authorization)
            if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                if (fileInfo.localPath.startsWith(MyApplication.pathUpload)) {
                    UtilsFile.deleteFile(fileInfo.localPath)
                }
            }
            return ret
        }

        /**
         * Offers a local file to other apps through a FileProvider content URI with read and write
         * grants. It may restrict the target by preferences, and chooses between a chooser, a
         * custom app list, or an error toast.
         */
        fun startTargetActivity(fragment: Fragment, localPath: String, fileName: String) {
            val context = fragment.context!!

            ActivityStack.setComponentEnabled(context, false)
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", File(localPath))
            val target = Intent(Intent.ACTION_VIEW)
            target.setDataAndType(uri, FileTypeAnalyzer.getMimeType(fileName))
            target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val prefer = KpPreferences(context)
            // When sending to other apps is disabled, the intent is locked to one fixed package if
            // that preference is on, or left open for the OEM-specific file type. Otherwise the
            // local file is deleted and the user is told the file is unsupported.
            if (!prefer.isEnabledSendFileToOtherApp) {
                when {
                    prefer.isEnabledKingSoftOfficeSmartBiz -> { target.`package` = "jp.kingsoft.officesmartbiz" }
                    OemDifference.canToDocuWorks && FileTypeAnalyzer.isDocuWorks(fileName) -> { }
                    else -> {
                        UtilsFile.deleteFile(localPath)
                        CommonDialog.toast(context, context.getString(R.string.message_un_support_file))
                        return
                    }
                }
            }
            // Counts matching activities for the intent as configured, including any package
            // restriction: none deletes the file, one opens the system chooser, and several lead
            // to the custom app list.
            val targetList = context.packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)
            when {
                targetList.isEmpty() -> {
                    UtilsFile.deleteFile(localPath)
                    CommonDialog.toast(context, context.getString(R.string.message_no_app_for_file))
                }
                targetList.size == 1 -> {
                    fragment.startActivityForResult(
                        Intent.createChooser(target, context.getString(R.string.select_app_view)), 1009)
                }
                else -> {
                    val fileExt = UtilsFile.getFileExtension(fileName)
                    createAppListAndShowDialog(fragment, targetList, fileExt, target)
                }
            }
        }

        /**
         * Shares the file through ACTION_SEND with a subject and text, falling back to a generic
         * binary MIME type.
         */
        fun startSendActivity(context: Context, localPath: String, fileName: String) {

            ActivityStack.setComponentEnabled(context, false)
            val textPlain = context.getString(R.string.pop_menu_sendmail)
            val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", File(localPath))
            val target = Intent(Intent.ACTION_SEND)
            target.type = FileTypeAnalyzer.getMimeType(fileName) ?: "application/octet-stream"
            target.putExtra(Intent.EXTRA_SUBJECT, textPlain)
            target.putExtra(Intent.EXTRA_TEXT, textPlain + " \n " + fileName)
            target.putExtra(Intent.EXTRA_STREAM, uri)
            try {
                ContextCompat.startActivity(
                    context, Intent.createChooser(target, context.getString(R.string.select_app_send)),null)
                // If a watcher handler is registered, it receives the local path after 1800000 ms,
                // i.e. thirty minutes.
                val handler = KpUIHandler.watchSendHandler
                handler?.let {
                    val msg = Message()
                    msg.obj = localPath
                    handler.sendMessageDelayed(msg, 1800000L)
                }
            } catch (exception: ActivityNotFoundException) {
                exception.printStackTrace()
                UtilsFile.deleteFile(localPath)
            }
        }

        /**
         * Builds list entries indexed by position for the matching apps. If the extension's saved
         * default package is among them, it launches straight away and returns with the list only
         * partly built.
         */
        private fun createAppListAndShowDialog(fragment: Fragment, targetList: List<ResolveInfo>,
                                               fileExt: String, target: Intent) {
            val context = fragment.context!!
            val prefer = KpPrefsFileType(context)
            val appList = arrayListOf<OtherAppInfo>()
            for ((index, it) in targetList.withIndex()) {
                val appItem = OtherAppInfo(index)
                appItem.itemIcon = it.loadIcon(context.packageManager)
                appItem.itemName = it.loadLabel(context.packageManager).toString()
                appItem.itemDetail = it.activityInfo.packageName
                appList.add(appItem)
                // 基本アプリリストに登録済みなら、アプリ選択ダイアログ出さない
                val packageName = prefer.getPackageName(fileExt)
                if (it.activityInfo.packageName == packageName) {
                    target.`package` = packageName
                    fragment.startActivityForResult(Intent.createChooser(target,
                        context.getString(R.string.select_app_view)), 1009)
                    return
                }
            }
            // 基本アプリリストに登録されている場合削除の必要性を確認
            if (prefer.contains(fileExt)) {
                val title = R.string.title_confirm
                val message = context.getString(R.string.message_uninstall_clear)
                val listener = DialogInterface.OnClickListener { _, _ ->
                    prefer.remove(fileExt)
                    selectAppDialog(fragment, appList, fileExt, target)
                }
                CommonDialog.alert(context, title, message, listener)
            } else {
                selectAppDialog(fragment, appList, fileExt, target)
            }
        }

        /**
         * Shows the app selection dialog and registers a listener that holds the intent, the list,
         * the fragment and the dialog itself for handling the user's choice.
         */
        private fun selectAppDialog(fragment: Fragment, appList: ArrayList<OtherAppInfo>,
                                    fileExt: String, target: Intent) {
            val ctx = fragment.context!!
            val title = R.string.select_app_view
            val dialog = CommonDialog.showAppSelectDialog(ctx, title, appList, fileExt)
            val listener = SelectAppDialogListener(target, appList, ctx, fragment, dialog)
            CommonDialog.setOnDialogClickListener(listener)
        }
    }
}

/*
 * Turns server-side failures from file operations into user-facing text and actions. Callers
 * collect per-item failures into a map keyed by the ERR_KEY_ constants through addErrorMap, and
 * getErrorMessage then builds one message from that map in a fixed key order, with wording chosen
 * by ActionId. commonForFile and common route a status code to a toast, an alert or doSignOut;
 * commonForFile handles the file-specific codes and passes the rest to common. doSignOut tears
 * down background work and stored login state, then returns to the login screen.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.Context
import android.content.Intent

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.comlibrary.service.MyFirebaseMessagingService
import asia.keepdata.httplibrary.dataclass.FolderInfo

import java.net.HttpURLConnection

object HttpErrorHandle {
    /**
     * getErrorMessage checks these keys in the order declared here, so this order is the order of
     * sections in the final message.
     */
    const val ERR_KEY_NOT_SHORTCUT = "not_shortcut"
    const val ERR_KEY_NO_PERMISSION = "no_permission"
    const val ERR_KEY_OTHER_LOCKED = "locked"
    const val ERR_KEY_DELETED = "deleted"
    const val ERR_KEY_COPYING = "copying"
    const val ERR_KEY_UPLOADING = "uploading"
    const val ERR_KEY_BUSYO_CHANGED = "busyo_changed"

    /**
     * Each key's StringBuilder holds one line per affected item. For example, adding a and then b
     * under ERR_KEY_DELETED gives "\n - a\n - b". A missing key gets a new builder, and an
     * existing one is appended in place, so the caller's map is mutated.
     */
    fun addErrorMap(map: MutableMap<String, StringBuilder>, key: String, value: String) {
        if (map[key] == null)
            map[key] = StringBuilder("\n - $value")     // new
        else
            map[key]!!.append("\n - $value")    // add
    }

    /**
     * Puts each name on its own line, prefixed by the bullet_point string. For ADD_FAVORITE, each
     * name is first passed through the file_favorite_suffix format. An empty list returns an empty
     * string.
     */
    fun getFileNames(context: Context, existsFiles: ArrayList<FolderInfo>, actionId: KpConstants.ActionId): String {
        var fileNames = ""
        val bullet = "\n" + context.getString(R.string.bullet_point)

        for (fNameInfo in existsFiles) {
            val fileName: String = if (actionId == KpConstants.ActionId.ADD_FAVORITE)
                context.getString(R.string.file_favorite_suffix, fNameInfo.fName)
            else
                fNameInfo.fName
            fileNames += "$bullet$fileName"
        }

        return fileNames
    }

    /**
     * Writes one section for each known key present in errMap: a header chosen by key and
     * actionId, then that key's accumulated item lines. A blank line separates sections and is
     * added only after some earlier section has been written. Keys outside the ERR_KEY_ set are
     * ignored, and an empty map returns an empty string.
     */
    fun getErrorMessage(context: Context, errMap: Map<String, java.lang.StringBuilder>,
                        actionId: KpConstants.ActionId): String {
        val errMessage = StringBuilder()
        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_NOT_SHORTCUT)) {
            errMessage.append(context.getString(R.string.message_copy_no_shortcut))
            // The stored entry already begins with a newline, so two line breaks separate the
            // header from the first item.
            errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_NOT_SHORTCUT]}")
        }

        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_NO_PERMISSION)) {
            if (errMessage.toString().isNotEmpty())
                errMessage.append("\n\n")

            // For PASTE_FILE, the item lines become a format argument inside the message instead
            // of being appended after it.
            if (actionId == KpConstants.ActionId.PASTE_FILE) {
                errMessage.append(context.getString(R.string.message_paste_no_permission,
                        errMap[HttpErrorHandle.ERR_KEY_NO_PERMISSION].toString()))
            } else if (actionId == KpConstants.ActionId.MOVE_TO_TRASH) {
                errMessage.append(context.getString(R.string.message_no_permission_to_trash))
                errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_NO_PERMISSION]}")
            } else {
                errMessage.append(context.getString(R.string.message_no_permission_delete))
                errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_NO_PERMISSION]}")
            }
        }

        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_OTHER_LOCKED)) {
            if (errMessage.toString().isNotEmpty())
                errMessage.append("\n\n")

            errMessage.append(context.getString(R.string.message_other_locked_delete))
            errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_OTHER_LOCKED]}")
        }

        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_DELETED)) {
            if (errMessage.toString().isNotEmpty())
                errMessage.append("\n\n")

            if (actionId == KpConstants.ActionId.PASTE_FILE) {
                errMessage.append(context.getString(R.string.message_paste_no_longer_located, "元パス/xx/xxx/xx"))
            } else {
                errMessage.append(context.getString(R.string.message_files_not_found))
            }
            errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_DELETED]}")
        }

        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_COPYING)) {
            if (errMessage.toString().isNotEmpty())
                errMessage.append("\n\n")

            // actionStr is used only by the non-paste wording below. It names trashing for
            // MOVE_TO_TRASH and deletion for every other action.
            val actionStr = if (actionId == KpConstants.ActionId.MOVE_TO_TRASH)
                context.getString(R.string.param_to_trash)
            else
                context.getString(R.string.menu_delete)

            if (actionId == KpConstants.ActionId.PASTE_FILE)
                errMessage.append(context.getString(R.string.message_copying_conflict_wait))
            else
                errMessage.append(context.getString(R.string.message_copying_conflict, actionStr))
            errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_COPYING]}")
        }

        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_UPLOADING)) {
            if (errMessage.toString().isNotEmpty())
                errMessage.append("\n\n")
            errMessage.append(context.getString(R.string.message_uploading_delete))
            errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_UPLOADING]}")
        }

        if (errMap.containsKey(HttpErrorHandle.ERR_KEY_BUSYO_CHANGED)) {
            if (errMessage.toString().isNotEmpty())
                errMessage.append("\n\n")
            errMessage.append(context.getString(R.string.message_paste_busyo_changed))
            errMessage.append("\n${errMap[HttpErrorHandle.ERR_KEY_BUSYO_CHANGED]}")
        }

        return errMessage.toString()
    }

    /**
     * A titleResId of -1 means no title, which common turns into a toast rather than an alert.
     */
    fun commonForFile(context: Context, httpRetCode: Int, message: String, titleResId: Int = -1) {
        when (httpRetCode) {
            HttpURLConnection.HTTP_GONE -> {
                // 410
                CommonDialog.toast(context, context.getString(R.string.message_busyo_gone))
            }
            HttpURLConnection.HTTP_ENTITY_TOO_LARGE, 507 -> {
                // Check for disk size: 413, 507
                CommonDialog.toast(context,
                        context.getString(R.string.message_storage_oversize, context.getString(R.string.menu_upload)))
            }
            409002 -> {
                // Check for Copying: 409002
                CommonDialog.toast(context, context.getString(R.string.message_copying_conflict_wait))
            }
            else -> {
                common(context, httpRetCode, message, titleResId)
            }
        }
    }
    fun common(context: Context, httpRetCode: Int, message: String, titleResId: Int = -1) {
        when (httpRetCode) {
            // Both codes sign the user out with login status 2, which is passed on to
            // KpPreferences.clearWithLogout.
            HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                // 401:Unauthorized, 403:Forbidden
                doSignOut(context,2)
            }
            999 -> {
                // Network error
                CommonDialog.toast(context, context.getString(R.string.network_error_ex_css))
            }
            else -> {
                // The caller's message is shown unchanged in this branch.
                if (titleResId == -1)
                    CommonDialog.toast(context, message)
                else
                    CommonDialog.alert(context, titleResId, message)
            }
        }
    }
    /**
     * The service, push token and any offline session held by KpUIHandler are stopped before
     * preferences are cleared. The activity history is removed only after the login activity has
     * been started.
     */
    fun doSignOut(context: Context, loginStatus: Int) {
        context.stopService(Intent(context, KpHandleService::class.java))
        KpHandleService.doStopService(context, true)
        MyFirebaseMessagingService.unRegisterCurrToken(context)

        val offlineService = KpUIHandler.offlineService
        if (offlineService != null) {
            offlineService.dologoutOffline()
        }

        KpPreferences(context).clearWithLogout(loginStatus)

        context.startActivity(Intent(context, ActivityStack.loginActivity))
        ActivityStack.removeHistory()
    }
}

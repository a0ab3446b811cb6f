/*
 * Builds and sends one property-change request for a file and returns the service's result. Lock
 * actions rewrite the first /SHAREFILE segment of the resource path to /LOCKSHAREFILE and send
 * lock headers. Every other action rewrites it to /SHAREPERMISSION instead and sends an
 * edit-permission header.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun changePropertyHttpRet(fileInfo: FolderInfo, actionId: KpConstants.ActionId, model: FileAsyncModel, kpHttp: KpHttpService): KpHttpRet {
    val url: String
    val changeMap: Map<String, String>

    when (actionId) {
        KpConstants.ActionId.LOCK_FILE, KpConstants.ActionId.LOCK_OPEN_FILE -> {
            // ファイルロック
            url = fileInfo.resourceName.replaceFirst("/SHAREFILE", "/LOCKSHAREFILE")
            changeMap = mapOf(
                "x-pps-lock-userid" to model.prefs.userId,
                "x-pps-lock-username" to HttpUtils.urlEncode(model.prefs.userName),
                "x-pps-lock-flg" to if (!fileInfo.isOwnerLocking(model.prefs.userId)) "1" else "0"
            )
        }
        else -> {
            // 編集権限変更
            url = fileInfo.resourceName.replaceFirst("/SHAREFILE", "/SHAREPERMISSION")
            changeMap = mapOf(
                "x-pps-editpermission" to if (!fileInfo.isEditPermission) "1" else "0"
            )
        }
    }

    // 変更実行
    return kpHttp.changeFileProperty(url, changeMap, model.prefs.authorization)
}

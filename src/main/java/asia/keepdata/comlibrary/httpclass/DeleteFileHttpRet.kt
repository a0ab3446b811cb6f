/*
 * Removes a file in one of two ways. For MOVE_TO_TRASH it moves the file to a trash path; for any
 * other action it deletes the file outright.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpReqParam
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun deleteFileHttpRet(actionId: KpConstants.ActionId, item: FolderInfo, model: FileAsyncModel, kpHttp: KpHttpService): KpHttpRet {
    return if (actionId == KpConstants.ActionId.MOVE_TO_TRASH) {
        // ゴミ箱移動
        val paramData = KpHttpReqParam(item.resourceName, "2", "-1")
        paramData.authorId = model.prefs.userId
        paramData.authorName = model.prefs.userName
        kpHttp.moveFile(KpUtils.getCloudPathForTrash(item.fName, item.resourceName), paramData, model.prefs.authorization)
    } else {
        kpHttp.deleteFile(item.resourceName, model.prefs.authorization)
    }
}

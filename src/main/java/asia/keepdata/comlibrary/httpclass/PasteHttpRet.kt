/*
 * Sends one paste request for a single item, either a copy when CheckedFiles.pasteType is 1 or
 * otherwise a move. It fills owner and author fields into the caller's request parameters, calls
 * the HTTP service with the model's stored authorization, and returns the service result
 * unchanged.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpReqParam
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun pasteHttpRet(
    isExistsPaste: Boolean,
    reqParam: KpHttpReqParam,
    item: FolderInfo,
    model : FileAsyncModel,
    kpHttp: KpHttpService,
    targetFolder: FolderInfo,
    actionId : KpConstants.ActionId):KpHttpRet{
    val ret :KpHttpRet
    // Only pasteType 1 copies; every other value takes the move branch below.
    if(CheckedFiles.pasteType == 1) {
        // When the paste replaces an existing object, that item's owner, creation date and edit
        // permission are carried over; otherwise the current user becomes owner.
        if (isExistsPaste) {
            reqParam.ownerId = item.ownerID
            reqParam.ownerName = item.ownerName
            reqParam.creationDate = item.creationDate
            reqParam.editPermission = item.editPermission
        } else {
            reqParam.ownerId = model.prefs.userId
            reqParam.ownerName = model.prefs.userName
        }

        // For a copy, the author is always the current user.
        reqParam.authorId = model.prefs.userId
        reqParam.authorName = model.prefs.userName
        ret = kpHttp.copyFile(targetFolder.resourceName, reqParam, model.prefs.authorization)
    } else {
        // A move out of trash restores the item's previous updater, name and date, and passes the
        // item's originalPath to moveFile.
        val originalPath :String  = if (actionId == KpConstants.ActionId.MOVE_FROM_TRASH) {
            reqParam.authorId = item.preUpdateID
            reqParam.authorName = item.preUpdateName
            reqParam.modifiedDate = item.preUpdateDate
            item.originalPath
        } else {
            // Folders use a plain slash join, while files build their path with
            // KpUtils.getCloudPath.
            if (item.isFolder) {
                targetFolder.resourceName + "/" + item.fName
            } else {
                KpUtils.getCloudPath(targetFolder.resourceName, item.fName)
            }
        }

        ret = kpHttp.moveFile(originalPath,reqParam,model.prefs.authorization)
    }

    return ret
}

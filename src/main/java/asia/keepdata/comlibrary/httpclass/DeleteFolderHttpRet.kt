/*
 * Sends a delete request for the folder's resource path with the stored authorization and returns
 * the service's result unchanged.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun deleteFolderHttpRet(kpHttp: KpHttpService, delItem: FolderInfo, model: FileAsyncModel): KpHttpRet {
    // 削除リクエスト
    return kpHttp.deleteFolder(delItem.resourceName, model.prefs.authorization)
}

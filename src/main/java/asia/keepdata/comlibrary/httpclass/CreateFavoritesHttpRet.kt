/*
 * Uploads the given file info with the authorization stored in the model's prefs and returns the
 * service result unchanged, exactly as createFavoritesUpload does.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.UploadFileInfo

suspend fun createFavoritesHttpRet(kpHttp: KpHttpService, uploadInfo: UploadFileInfo, model: FileAsyncModel): KpHttpRet {

    // アップロード
    return kpHttp.uploadFile(uploadInfo, model.prefs.authorization)
}

/*
 * Sends one upload request with the authorization taken from the model's prefs and passes the
 * service's result back as it is.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.UploadFileInfo

suspend fun createFavoritesUpload(kpHttp: KpHttpService, uploadInfo: UploadFileInfo, model: FileAsyncModel): KpHttpRet {

    // アップロード
    return kpHttp.uploadFile(uploadInfo, model.prefs.authorization)
}

/*
 * Uploads the described file with the model's stored authorization and returns the service result
 * unchanged.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.UploadFileInfo

suspend fun uploadHttpRet(kpHttp: KpHttpService,uploadInfo:UploadFileInfo,model :FileAsyncModel):KpHttpRet{
    return kpHttp.uploadFile(uploadInfo,model.prefs.authorization)
}

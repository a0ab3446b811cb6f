/*
 * Performs a rename as a move of dstFilePath, sending the caller's request parameters and the
 * model's stored authorization.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpReqParam
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun renameHttpRet(kpHttp: KpHttpService,dstFilePath:String,reqParam : KpHttpReqParam,model :FileAsyncModel):KpHttpRet{
    return kpHttp.moveFile(dstFilePath,reqParam,model.prefs.authorization)
}

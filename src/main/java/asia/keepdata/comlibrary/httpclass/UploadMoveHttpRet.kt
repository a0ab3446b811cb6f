/*
 * Moves targetFilePath, building new request parameters from cloudPath alone and sending the
 * model's stored authorization.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpReqParam
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun uploadMoveHttpRet(kpHttp: KpHttpService,targetFilePath:String,cloudPath:String,model :FileAsyncModel):KpHttpRet{
    return  kpHttp.moveFile(targetFilePath, KpHttpReqParam(cloudPath), model.prefs.authorization)
}

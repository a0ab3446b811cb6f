/*
 * Fetches a cloud object's information through the given service, using the authorization stored
 * in preferences.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet

fun getObjectInfoRet(kpHttp: KpHttpService, cloudPath:String, model: FileAsyncModel) : KpHttpRet {
    return kpHttp.getObjectInfo(cloudPath, model.prefs.authorization)
}

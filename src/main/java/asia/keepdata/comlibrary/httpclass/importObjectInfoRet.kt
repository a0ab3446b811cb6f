/*
 * Requests information about a file path to import, using the same getObjectInfo call and stored
 * authorization as the object-info lookup.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet

fun importObjectInfoRet(kpHttp: KpHttpService, filePath: String, model: FileAsyncModel): KpHttpRet {
    return kpHttp.getObjectInfo(
        filePath,
        model.prefs.authorization)
}

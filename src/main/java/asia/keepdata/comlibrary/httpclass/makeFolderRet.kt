/*
 * Creates a new folder inside the current folder on the server, using the stored authorization.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet

////////////////////////////////////////////////////////////////////////////////
// 새폴더 생성

// 폴더생성
fun makeFolderRet(kpHttp: KpHttpService, currFolderPath:String, newFolderName:String, model: FileAsyncModel) : KpHttpRet {
    // Joins the two parts with a slash; for example, /docs and report give /docs/report.
    var path = java.lang.String.format(
        "%s/%s",
        currFolderPath,
        newFolderName
    )
    return kpHttp.makeFolder(path, model.prefs.authorization)
}

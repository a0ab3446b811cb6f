/*
 * Downloads one file to savePath using its resource path, size and timestamp plus the caller's
 * modifiedSince value, and returns the service's result.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun downloadFileHttpRet(kpHttp: KpHttpService, fileInfo: FolderInfo, savePath: String, model: FileAsyncModel, modifiedSince:String): KpHttpRet {

    // ダウンロード実行
    return kpHttp.downloadFile(
        fileInfo.resourceName,
        savePath,
        fileInfo.fileSize,
        model.prefs.authorization,
        "1",
        fileInfo.timeStamp,
        modifiedSince
    )
}

/*
 * Requests a square thumbnail, passing thumbWidth as both width and height, with savePath as the
 * destination, and returns the service's result.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun downloadThumbnailHttpRet(kpHttp: KpHttpService, fileInfo: FolderInfo, thumbWidth:Int, model: FileAsyncModel, savePath:String): KpHttpRet {

    // ダウンロード実行
    return kpHttp.downloadThumbnail(
        fileInfo.resourceName, thumbWidth, thumbWidth, model.prefs.authorization, savePath
    )
}

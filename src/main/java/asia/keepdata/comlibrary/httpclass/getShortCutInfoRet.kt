/*
 * Looks up the target of a shortcut, sending the file's resource name, size and the stored
 * authorization.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

////////////////////////////////////////////////////////////////////////////////
// 바로가기를 실행하기 위한 대상의 조회
fun getShortCutInfoRet(kpHttp: KpHttpService, fileInfo: FolderInfo, model: FileAsyncModel, isOpenFilePosition:Boolean) : KpHttpRet{
    val resourceName = fileInfo.resourceName
    val xPpsSize = fileInfo.fileSize
    val authorization = model.prefs.authorization
    return kpHttp.getShortCutInfo(
        resourceName, xPpsSize, authorization,
        !fileInfo.isOwner(model.prefs.userId), isOpenFilePosition
    )
}

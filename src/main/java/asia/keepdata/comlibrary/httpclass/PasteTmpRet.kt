/*
 * Fetches object info for the item's name under the target folder, joined by a slash, so "/a" and
 * "b.txt" give "/a/b.txt".
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

suspend fun pasteTmpRet(kpHttp: KpHttpService,targetFolder: FolderInfo,item: FolderInfo,model :FileAsyncModel):KpHttpRet{
    return kpHttp.getObjectInfo(targetFolder.resourceName + "/" + item.fName, model.prefs.authorization)
}

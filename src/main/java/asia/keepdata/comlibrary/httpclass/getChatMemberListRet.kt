/*
 * Asks the given service for a folder's chat member list, using the authorization saved in the
 * model's preferences.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet

fun getChatMemberListRet(kpHttp: KpHttpService, folderPath:String, model: FileAsyncModel) : KpHttpRet {
    return kpHttp.getChatMemberList(folderPath, model.prefs.authorization)
}

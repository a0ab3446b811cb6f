/*
 * Handles the end of a download request. A 404 or 409 response, or any lock-open action, reloads
 * the list. A successful shortcut then follows its target, showing it as a folder or downloading
 * it as a file with the same action.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants.ActionId
import asia.keepdata.comlibrary.httpclass.FileAsyncModel.OnThreadEndListener
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class FolderListFragmentDownloadListener(private val actionId: ActionId, private val fragment: FolderListFragment, private val data: FolderInfo) : OnThreadEndListener {
    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
        if (httpRet.statusCode == 404 || httpRet.statusCode == 409 || actionId == ActionId.LOCK_OPEN_FILE) {
            fragment.displayFolderList(fragment.mCurrItem)
        }

        // This check is independent of the one above, so a lock-open shortcut can both reload the
        // list and follow its target.
        if (FileTypeAnalyzer.isShortCut(data.fName) && httpRet.statusCode == 200) {
            if (httpRet.fileProperty.isFolder) {
                fragment.displayFolderList(httpRet.fileProperty)
            } else {
                fragment.downloadFile(httpRet.fileProperty, actionId)
            }
        }
    }
}

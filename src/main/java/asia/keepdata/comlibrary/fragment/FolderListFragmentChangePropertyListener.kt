/*
 * Reacts to the end of a property-change request. A lock-open action goes on to download the same
 * item; any other action just reloads the listing of the fragment's current folder.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.common.KpConstants.ActionId
import asia.keepdata.comlibrary.httpclass.FileAsyncModel.OnThreadEndListener
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class FolderListFragmentChangePropertyListener(private val actionId: ActionId, private val fragment: FolderListFragment, private val data: FolderInfo) : OnThreadEndListener {
    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
        if (actionId == ActionId.LOCK_OPEN_FILE) {
            fragment.downloadFile(data, ActionId.LOCK_OPEN_FILE)
        } else {
            fragment.displayFolderList(fragment.mCurrItem)
        }
    }

}

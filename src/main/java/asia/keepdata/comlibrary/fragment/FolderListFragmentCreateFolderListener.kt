/*
 * Reloads the fragment's current folder listing once the folder-creation request finishes,
 * ignoring the returned result and local path.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.httpclass.FileAsyncModel.OnThreadEndListener
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class FolderListFragmentCreateFolderListener(private val fragment: FolderListFragment) : OnThreadEndListener {
    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
        fragment.displayFolderList(fragment.mCurrItem)
    }
}

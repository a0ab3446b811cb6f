/*
 * Reloads the fragment's current folder listing once an asynchronous rename completes, regardless
 * of its result or local path.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.httpclass.FileAsyncModel.OnThreadEndListener
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class FolderListFragmentRenameListener(private val fragment: FolderListFragment) : OnThreadEndListener {
    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
        fragment.displayFolderList(fragment.mCurrItem)
    }
}

/*
 * Reloads the fragment's current folder listing after an asynchronous delete finishes, whatever
 * status the request returned.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.httpclass.FileAsyncModel.OnThreadEndListener
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class FolderListFragmentDeleteListener(private val fragment: FolderListFragment) : OnThreadEndListener {
    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
        fragment.displayFolderList(fragment.mCurrItem)
    }
}

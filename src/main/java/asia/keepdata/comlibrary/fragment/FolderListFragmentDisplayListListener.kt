/*
 * Turns a finished folder-listing request into the fragment's displayed page. Server entries are
 * filtered and merged with the entries the fragment builds itself for the same folder and search
 * key. The result is sorted by the fragment's chosen order and wrapped in a new PageManager, whose
 * current page feeds the adapter.
 */
package asia.keepdata.comlibrary.fragment

import android.view.View

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.PageManager
import asia.keepdata.comlibrary.httpclass.FileAsyncModel.OnThreadEndListener
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class FolderListFragmentDisplayListListener(private val searchKey: String, private val fragment: FolderListFragment, private val data: FolderInfo) : OnThreadEndListener {
    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {

        val list = ArrayList<FolderInfo>()
        // Root memo entries and any path containing ".CHAT." are always dropped, on top of the
        // trash rule below.
        for (info in httpRet.folderList) {
            // Without trash support every trash entry is hidden; with it, only nested trash entries are hidden while searching
            val isTrashFolder = if (!fragment.mPrefs.canUseTrashFolder) {
                info.fullPath.contains(".Trash.")
            } else {
                0 < searchKey.length && info.fullPath.contains(".Trash.") && !UtilsFile.getParentPath(info.fullPath).endsWith(".Trash.")
            }
            if (info.fullPath.startsWith("/.MEMO.") || info.fullPath.contains(".CHAT.") || isTrashFolder) {
                continue
            }
            list.add(info)
        }
        // With a search key, three kept entries show the count text with 3, and none shows the
        // separate zero message. The count covers only server entries, not the locally built ones
        // merged next.
        if (0 < searchKey.length) {
            fragment.activity!!.invalidateOptionsMenu()
            fragment.mBinding.txtSearchResult.visibility = View.VISIBLE
            fragment.mBinding.txtSearchResult.text = if (list.isNotEmpty()) fragment.getString(R.string.search_result_count, list.size) else fragment.getString(R.string.search_result_zero)
        }
        val sortedList = fragment.sortDataList(fragment.createFolderList(data, searchKey) + list, fragment.sortedID)
        // A new PageManager is built for every result, replacing the earlier paging state.
        fragment.mPageManager = PageManager(fragment.context!!, sortedList)
        fragment.mFlAdapter.setDataList(fragment.mPageManager.getCurrDataList(), searchKey)
        fragment.changeUIStatus()
    }

}

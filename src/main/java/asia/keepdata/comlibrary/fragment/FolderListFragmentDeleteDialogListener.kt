/*
 * Handles confirmation of a delete dialog by removing the chosen items, either locally or through
 * the fragment's async file model.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.common.KpConstants.ActionId
import asia.keepdata.comlibrary.dialog.CommonDialog.OnDialogClickListener
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo

class FolderListFragmentDeleteDialogListener(private val isOfflineShortCut: Boolean, private val delItems: ArrayList<FolderInfo>, private val fragment: FolderListFragment, private val actionId: ActionId) : OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        // Offline shortcuts are deleted from local storage by resource name right away, so the
        // list can be redrawn immediately.
        if (isOfflineShortCut) {
            for (info in delItems) {
                UtilsFile.deleteFile(info.resourceName)
            }
            fragment.displayFolderList(fragment.mCurrItem)
        } else {
            // Server deletion is asynchronous, and the list refreshes later through
            // FolderListFragmentDeleteListener when the thread ends.
            fragment.mFileAsync.deleteFileAsync(delItems, actionId)
            fragment.mFileAsync.setOnThreadEndListener(FolderListFragmentDeleteListener(fragment))
        }
    }

}

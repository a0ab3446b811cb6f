/*
 * After a confirmed delete, removes the upload record stored under the item's full path from the
 * Realm store and closes that store instance. It then reloads the current folder listing.
 */
package asia.keepdata.comlibrary.fragment

import asia.keepdata.comlibrary.dialog.CommonDialog.OnDialogClickListener
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.realmlibrary.KpRealm

import java.util.ArrayList

class FolderListFragmentOnCreateViewDeleteListener(private val data: FolderInfo, private val fragment: FolderListFragment) : OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        val kpRealm = KpRealm.getInstance()
        KpRealm.deleteUploadData(kpRealm, data.fullPath)
        KpRealm.close(kpRealm)
        fragment.displayFolderList(fragment.mCurrItem)
    }
}

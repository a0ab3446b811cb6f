/*
 * Records the item's resource name and full path as an upload folder for each selected ID, then
 * shows a confirmation naming the target path.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context

import androidx.appcompat.app.AlertDialog

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.CommonDialog.OnDialogClickListener
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.realmlibrary.KpRealm

import java.util.ArrayList

class FolderListFragmentSetUpFolderListener(private val context: Context, private val targetFolderPath: String, private val data: FolderInfo, private val dialog: AlertDialog) : OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        // With an empty ID list nothing is recorded, but the confirmation still appears.
        for (itemId in itemIds) {
            KpRealm.addUpFolder(itemId, data.resourceName, data.fullPath)
        }
        // The setup dialog is dismissed only from the callback passed to the alert, not directly
        // here.
        CommonDialog.alert(context, R.string.title_confirm, context.getString(R.string.confirm_set_upload_folder, targetFolderPath), { _, _ -> dialog.dismiss() })
    }

}

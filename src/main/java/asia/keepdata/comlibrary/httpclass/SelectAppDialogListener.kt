/*
 * When a dialog item is chosen, restricts the given intent to that app's package and launches it
 * through a system chooser from the fragment. It then closes the dialog.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.dataclass.OtherAppInfo
import asia.keepdata.comlibrary.dialog.CommonDialog

class SelectAppDialogListener(
    private val intent: Intent, private val appList: ArrayList<OtherAppInfo>,
    private val context: Context, private val fragment: Fragment, private val dialog: AlertDialog
) : CommonDialog.OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        // The value of which indexes appList directly, so it must be within bounds. The chosen
        // entry's itemDetail becomes the package name on the caller's intent.
        intent.setPackage(appList[which].itemDetail)
        val chooser = Intent.createChooser(intent, context.getString(R.string.select_app_view))
        // The fragment's onActivityResult receives the result under request code 1009.
        fragment.startActivityForResult(chooser, 1009)
        dialog.dismiss()
    }
}

/*
 * Applies the new name typed in the rename dialog. Offline shortcuts are renamed directly in the
 * local favorite folder and the list is redrawn at once. Any other item goes through the async
 * file model, and FolderListFragmentRenameListener refreshes the list when the request finishes.
 */
package asia.keepdata.comlibrary.fragment

import androidx.appcompat.app.AlertDialog

import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.dialog.CommonDialog.OnDialogClickListener
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo

import java.util.ArrayList

class FolderListFragmentRenameDialogListener(private val data: FolderInfo, private val fragment: FolderListFragment, private val dialog: AlertDialog) : OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        val isShortCut = FileTypeAnalyzer.isOfflineShortCut(data)
        if (isShortCut) {
            val sourcePath = MyApplication.pathOffline + "//FOLDER/.Favorite."
            UtilsFile.rename(sourcePath, data.fName, fileName)
            fragment.displayFolderList(fragment.mCurrItem)
            dialog.dismiss()
            // Returning here keeps a local shortcut from also being sent to the server rename.
            return
        }

        fragment.mFileAsync.renameFolderOrFileAsync(fragment.getCurrFolderPath(fragment.mCurrItem, true), fileName, data)
        fragment.mFileAsync.setOnThreadEndListener(FolderListFragmentRenameListener(fragment))
        dialog.dismiss()
    }

}

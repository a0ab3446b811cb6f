/*
 * Dialog click listener that queues every file in existsFiles for upload again through
 * addUploadFile, passing each item's originalPath; all click arguments are ignored.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.httplibrary.dataclass.FolderInfo

class RedoExistsFileClickListener1(
    private val existsFiles : ArrayList<FolderInfo>,
    private val fileAsyncModel : FileAsyncModel
) : CommonDialog.OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        for (info in existsFiles) {
            fileAsyncModel.addUploadFile(info, info.originalPath)
        }
    }
}

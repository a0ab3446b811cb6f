/*
 * Dialog click listener that reruns an action for existsFiles. ADD_FAVORITE recreates the
 * favorites. PASTE_FILE pastes the files into targetFolder again with the final flag set to true.
 * Any other action id does nothing, and the click arguments are never read.
 */
package asia.keepdata.comlibrary.httpclass

import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.httplibrary.dataclass.FolderInfo

class RedoExistsFileClickListener2(
    private val actionId : KpConstants.ActionId,
    private val fileAsyncModel : FileAsyncModel,
    private val existsFiles : ArrayList<FolderInfo>,
    private val targetFolder : FolderInfo
) : CommonDialog.OnDialogClickListener {
    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
        when (actionId) {
            KpConstants.ActionId.ADD_FAVORITE -> {
                fileAsyncModel.createFavoritesAsync(existsFiles, "0")
            }
            KpConstants.ActionId.PASTE_FILE -> {
                fileAsyncModel.pasteFileAsync(
                    targetFolder, existsFiles, "0", "0", KpConstants.ActionId.PASTE_FILE, true
                )
            }
            else -> {}
        }
    }
}

/*
 * Decides which popup-menu entries and bulk actions apply to selected FolderInfo items, mostly by
 * matching resource-name paths and per-item flags. The companion holds state shared by every
 * instance: addPasteItems fills pasteItems and pasteType, and the instance isDispMenu later reads
 * pasteItems to judge a PASTE_FILE target. deleteItems and linkItems are emptied by each
 * constructor and filled by hasTargetFile, so a fresh instance should be built before those lists
 * are read. setPopMenuStatus only switches entries on or retitles them, apart from hiding the
 * clipboard entry offline, so entries it does not touch keep the visibility the menu already had.
 */
package asia.keepdata.comlibrary.dataclass

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * checkedItems is the current selection that hasTargetFile filters into deleteItems or linkItems.
 */
class CheckedFiles(private val checkedItems: ArrayList<FolderInfo>) {
    companion object {
        // ペーストアイテム（0:切り取り 1:コピー 2:他からのコピー）
        var pasteType: Int = 0
        /**
         * Replaced as a whole by addPasteItems and read from index 0 by the instance isDispMenu.
         */
        val pasteItems: ArrayList<FolderInfo> = ArrayList()
        /**
         * Filled by DELETE_FILE and CUT_OUT checks in hasTargetFile and emptied only in init, so
         * repeated checks on one instance add the same items again.
         */
        val deleteItems: ArrayList<FolderInfo> = ArrayList()
        /**
         * Filled by LINK checks in hasTargetFile, with the same lifetime as deleteItems.
         */
        val linkItems: ArrayList<FolderInfo> = ArrayList()

        fun addPasteItems(actionId: KpConstants.ActionId, targetItems: ArrayList<FolderInfo>) {
            // The list is cleared before the action is matched, so an unrelated action id leaves
            // pasteItems empty while pasteType keeps its previous value.
            pasteItems.clear()
            when(actionId) {
                KpConstants.ActionId.CUT_OUT -> {
                    pasteItems.addAll(targetItems)
                    pasteType = 0
                }
                KpConstants.ActionId.COPY -> {
                    pasteItems.addAll(targetItems)
                    pasteType = 1
                }
                else -> {
                    if(actionId == KpConstants.ActionId.COPY_FROM_OTHER) {
                        pasteItems.addAll(targetItems)
                        pasteType = 2
                    }
                }
            }
        }

        /**
         * Filters candidate destination folders: a folder is rejected if its name equals
         * parentFolderName or its path is one of the fixed special paths, and otherwise it is
         * shown unless it is confidential to a distribution or a user.
         */
        fun isDispMenu(parentFolderName: String, itemData: FolderInfo): Boolean {
            val resourceName = itemData.resourceName
            // 同じフォルダは出さない
            if(itemData.fName == parentFolderName) return false
            // スペシャルフォルダは出さない
            if(resourceName == "/FOLDER/-2") return false
            if(resourceName == "/FOLDER/-1") return false
            // コピー先ファイルは出さない
            if(itemData.isCopyDstFile) return false
            if(resourceName == "/SHAREFOLDER") return false
            if(resourceName == "/LOCAL/FOLDER") return false
            if(resourceName == "LOCAL/FOLDER/.Favorite.") return false
            if(resourceName == "/LOCAL") return false
            if(resourceName == "/LOCAL/SHAREFOLDER") return false
            // バックアップフォルダも出さない
            if(resourceName == "/FOLDER/BackupFolder") return false
            // The favorites root is kept only when it has a folderId; with an empty id it is
            // hidden like the other special folders.
            if(resourceName == "/FOLDER/.Favorite.") {
                if(itemData.folderId.isEmpty()) return false
            }
            if(resourceName == "/FOLDER/.MySlide.") return false

            // アクセスできないフォルダは出さない
            return if(itemData.isConfidentialDistro) {
                false
            } else !itemData.isConfidentialUser
        }

        /**
         * Sets entries on a popup menu for one item in this order: the trash case, then folders,
         * then files. Each early return skips every later rule.
         */
        fun setPopMenuStatus(context: Context, menu: Menu,
                             itemData: FolderInfo, topMenuId: Int, isTrashFolder: Boolean) {
            val resourceName = itemData.resourceName
            val preferences = KpPreferences(context)
            val currUserId = preferences.userId
            val isOffLine = itemData.isOfflineMode
            // This is the only step that hides an entry, and it applies to folders and files alike
            // because it runs before the type checks.
            if(isOffLine) {
                val item = menu.findItem(R.id.pop_menu_copy_to_clipboard) // クリップボードにコピー
                item.isVisible = false
            }

            // 戻す　等のボタン表示
            if(isTrashFolder) {
                menu.findItem(R.id.pop_menu_restore).isVisible = true // 戻す
                menu.findItem(R.id.pop_menu_original_location).isVisible = true // 元の場所を開く
                menu.findItem(R.id.pop_menu_cut_out).isVisible = true // 切り取り
                if(itemData.isFile) {
                    menu.findItem(R.id.menu_delete).isVisible = true // 削除
                }
                return
            }

            // フォルダ
            if(itemData.isFolder) {
                // Backup folders, and anything whose path starts with that prefix, only get the
                // add-to-favorites entry.
                if(resourceName.startsWith("/FOLDER/BackupFolder")) {
                    // お気に入り追加
                    val item = menu.findItem(R.id.pop_menu_favorite) // お気に入り追加
                    item.isVisible = true
                    return
                }
                // /FOLDER のみ
                if(resourceName == "/FOLDER") {
                    // アップロード先に設定
                    val item = menu.findItem(R.id.pop_menu_set_upload_folder)
                    item.isVisible = true
                    return
                }
                if(resourceName.contains(".Trash.")) {
                    return
                }
                if (resourceName.contains(".Favorite.")) {
                    return
                }

                // Rename and cut follow canDeletedFolder, while delete additionally requires the
                // trash-folder preference; when that preference is off the delete entry is
                // explicitly set hidden.
                if(canDeletedFolder(itemData, topMenuId)) {
                    val item = menu.findItem(R.id.pop_menu_rename)
                    item.isVisible = true // 名前を変更
                    menu.findItem(R.id.pop_menu_cut_out).isVisible = true // 切り取り
                    val item2 = menu.findItem(R.id.menu_delete)
                    item2.isVisible = preferences.canUseTrashFolder // 削除
                }
                // お気に入りはお気に入りから削除
                if(!resourceName.startsWith("/FOLDER/.Favorite.")) {
                    // お気に入り追加
                    val item = menu.findItem(R.id.pop_menu_favorite) // お気に入り追加
                    item.isVisible = true
                }
                // An offline folder never gets the set-upload-folder entry, even when it passes
                // the earlier checks.
                if(!itemData.isOfflineMode) {
                    // アップロード先に設定
                    val item = menu.findItem(R.id.pop_menu_set_upload_folder)
                    item.isVisible = true
                }

                return
            }

            // ファイル

            // 編集許可チェック
            val isCanEdit = isEditableFile(itemData, preferences.userId)
            // id is a format string resource filled with one argument: "" for the plain open
            // entry, or the lock parameter for lock-and-open.
            val id = getDisplayMenuTitle(itemData.fName, isCanEdit)
            if(FileTypeAnalyzer.isSupportFile(itemData.fName)) {
                // 開く
                val item = menu.findItem(R.id.pop_menu_open)
                item.title = context.getString(id, "")
                item.isVisible = true
            }

            if(isCanEdit) {
                // Permission and lock entries only apply to editable files under /SHAREFILE.
                if(itemData.resourceName.startsWith("/SHAREFILE")) {
                    if(itemData.isOwner(currUserId)) {
                        // 編集許可・禁止
                        val item = menu.findItem(R.id.pop_menu_permission)
                        // The title offers the opposite of the current state: a file that already
                        // allows editing shows the prohibit entry.
                        item.title = if(itemData.isEditPermission) {
                            context.getString(R.string.pop_menu_edit_prohibition)
                        } else {
                            context.getString(R.string.pop_menu_edit_permission)
                        }
                        item.isVisible = true
                    }

                    // Lock and lock-and-open appear only when nobody holds the lock.
                    if(itemData.lockUserId.isEmpty()) {
                        // ロック
                        val item = menu.findItem(R.id.pop_menu_lock)
                        item.isVisible = true
                        if(FileTypeAnalyzer.isSupportFile(itemData.fName)) {
                            // ロックして開く
                            val item2 = menu.findItem(R.id.pop_menu_lock_open)
                            val param = context.getString(R.string.pop_menu_param_lock)
                            item2.title = context.getString(id, param)
                            item2.isVisible = true
                        }
                    }
                    // The same lock entry is retitled as unlock when the current user holds the
                    // lock.
                    if(itemData.isOwnerLocking(currUserId)) {
                        // アンロック
                        val item = menu.findItem(R.id.pop_menu_lock)
                        item.title = context.getString(R.string.pop_menu_unlock)
                        item.isVisible = true
                    }
                }
            }
            val isShortCut = FileTypeAnalyzer.isShortCut(itemData.fName) // ショートカットファイル
            // Owner actions, share, web link and send-mail need the online state; web link and
            // send-mail are also off for shortcut files and follow their preferences.
            if(!isOffLine) {
                if(itemData.isOwner(currUserId)) {
                    // 名前を変更
                    val renameItem = menu.findItem(R.id.pop_menu_rename)
                    renameItem.isVisible = true
                    // 削除
                    menu.findItem(R.id.menu_delete).isVisible = true
                    // 切り取り
                    menu.findItem(R.id.pop_menu_cut_out).isVisible = true
                }

                // 共有
                menu.findItem(R.id.pop_menu_copy).isVisible = true
                // Webからダウンロード

                val item2 = menu.findItem(R.id.pop_menu_web_link)
                item2.title = context.getString(OemDifference.menuWebLink)
                item2.isVisible = (!isShortCut && preferences.isEnabledWebDownload)
                // URLをメールで送る。」
                val item3 = menu.findItem(R.id.pop_menu_sendmail)
                item3.isVisible = (!isShortCut && preferences.isEnabledSendMail)
            }
            // Offline shortcuts get rename and delete even though the online block above was
            // skipped.
            if(FileTypeAnalyzer.isOfflineShortCut(itemData)) {
                // 名前を変更
                val item = menu.findItem(R.id.pop_menu_rename)
                item.isVisible = true
                // 削除
                menu.findItem(R.id.menu_delete).isVisible = true
            }
            // お気に入り追加
            menu.findItem(R.id.pop_menu_favorite).isVisible = !isShortCut
            // ファイルの場所を開く
            menu.findItem(R.id.pop_menu_open_position).isVisible =
                FileTypeAnalyzer.isFileShortCut(itemData.fName)
            // Without this preference the open-in entry is never touched; with it, the entry is
            // shown for everything except folder shortcuts.
            if(preferences.isEnabledSendFileToOtherApp) {
                // 別のアプリで開く
                val item = menu.findItem(R.id.pop_menu_open_in)
                item.isVisible = !FileTypeAnalyzer.isFolderShortCut(itemData.fName)
            }
        }

        /**
         * Folders directly under /SHAREFOLDER and confidential, read-only or offline folders are
         * rejected. The fixed Photos, Recorder and Memo folders are rejected only when topMenuId
         * is not 0.
         */
        private fun canDeletedFolder(itemData: FolderInfo, topMenuId: Int): Boolean {
            if(UtilsFile.getParentPath(itemData.resourceName) == "/SHAREFOLDER") return false
            if(itemData.isConfidential) return false
            if(itemData.isReadOnlyUser) return false
            if(topMenuId != 0) {
                val banFolders = arrayOf(
                    "/FOLDER/Photos",
                    "/FOLDER/Recorder",
                    "/FOLDER/Memo")
                // 固定フォルダなので削除、名前変更はできない
                if(banFolders.contains(itemData.resourceName)) return false
            }
            return !itemData.isOfflineMode // クラウド上に存在しないフォルダは削除できない
        }

        /**
         * Editing requires, in order: a path outside the backup folder, a user who is not
         * read-only, ownership or granted edit permission, no lock held by another user, no copy
         * source or destination flag, and online state.
         */
        fun isEditableFile(itemData: FolderInfo, currUserId: String): Boolean {
            if(itemData.resourceName.startsWith("/FOLDER/BackupFolder")) {
                return false
            }
            if(itemData.isReadOnlyUser) return false
            // 自分が所有者でなく、編集許可も出ていない場合編集しない
            if(!(itemData.isOwner(currUserId) || itemData.isEditPermission)) return false
            // 他の人がロック中の場合編集しない
            if(itemData.isOtherLocking(currUserId)) return false
            // 按分の場合は処理しない
            if(itemData.isCopySrcFile || itemData.isCopyDstFile) return false
            return !itemData.isOfflineMode // オフラインのファイルは編集不可
        }

        /**
         * Returns LOCK_OPEN_FILE only when the auto-lock preference is on, the path starts with
         * /SHAREFILE, the file is editable and no lock holder is set. Every other case returns
         * OPEN_FILE.
         */
        fun getOpenFileAction(context: Context, itemData: FolderInfo): KpConstants.ActionId {
            val preferences = KpPreferences(context)
            if(!preferences.isFileAutoLock) {
                return KpConstants.ActionId.OPEN_FILE
            }
            val resourceName = itemData.resourceName
            // 共有フォルダの場合はロックして開く
            if(!resourceName.startsWith("/SHAREFILE")) {
                return KpConstants.ActionId.OPEN_FILE
            }
            val isCanEdit = isEditableFile(itemData, preferences.userId)
            if(!isCanEdit) {
                return KpConstants.ActionId.OPEN_FILE
            }
            // isEditableFile has already rejected files locked by someone else, so a non-empty
            // lock here belongs to the current user.
            return if(itemData.lockUserId.isEmpty()) {
                // １．ロックされていない場合は、ロックして開く
                KpConstants.ActionId.LOCK_OPEN_FILE
            } else {
                // ２．自分がロックした場合は開く
                KpConstants.ActionId.OPEN_FILE
            }
        }


        /**
         * Chooses the open-entry label: an editable text file gets edit, a read-only text file
         * gets display, audio or video gets play, and anything else gets display.
         */
        private fun getDisplayMenuTitle(fileName: String, editableFile: Boolean): Int {
            return if (FileTypeAnalyzer.isText(fileName)) {
                // テキストファイル
                if (editableFile) {
                    R.string.pop_menu_edit
                } else R.string.pop_menu_display

            } else if (FileTypeAnalyzer.isAudio(fileName) || FileTypeAnalyzer.isVideo(fileName)) {
                R.string.pop_menu_play

            } else R.string.pop_menu_display
        }
    }

    init {
        // Clears the shared result lists, so building an instance discards what earlier instances
        // collected.
        deleteItems.clear()
        linkItems.clear()
    }

    /**
     * Reports whether actionId has something to act on. COPY needs a non-empty selection outside
     * the trash and online; DELETE_FILE and CUT_OUT need items owned by currUserId and not locked
     * by others; LINK needs non-shortcut items; MAKE_FOLDER and PASTE_FILE defer to isDispMenu.
     */
    fun hasTargetFile(actionId: KpConstants.ActionId, currItem: FolderInfo, currUserId: String = ""): Boolean {
        return when(actionId) {
            KpConstants.ActionId.COPY -> {
                if(currItem.resourceName.contains(".Trash.")) return false
                // オフラインのフォルダはコピー不可
                if(currItem.isOfflineMode) return false
                checkedItems.isNotEmpty()
            }
            KpConstants.ActionId.DELETE_FILE,
            KpConstants.ActionId.CUT_OUT -> {
                if(currItem.resourceName.startsWith("/FOLDER/BackupFolder")) {
                    // Nothing is deleted or cut here, nor by a read-only user below.
                    return false
                }
                if(currItem.isReadOnlyUser) {
                    return false
                }

                // Each item the user owns that no other user has locked is added to the shared
                // deleteItems list.
                for (info in checkedItems) {
                    // 抽出　存在確認のみのものをはずす　所有者しか削除できない
                    if (!info.isOwner(currUserId)) continue
                    // 自分以外がロック中のファイルは削除できない
                    if (info.isOtherLocking(currUserId)) continue
                    deleteItems.add(info)
                }
                deleteItems.isNotEmpty()
            }
            KpConstants.ActionId.LINK -> {
                if(currItem.resourceName.contains(".Trash.")) {
                    // In the trash nothing is added, so the result only reflects items an earlier
                    // LINK check on this instance collected.
                    linkItems.isNotEmpty()
                }
                else {
                    for (info in checkedItems) {
                        // ショートカットは除外
                        if (FileTypeAnalyzer.isShortCut(info.fName)) continue
                        linkItems.add(info)
                    }
                    linkItems.isNotEmpty()
                }
            }
            else -> {
                // 表示できるメニューは表示
                if(actionId == KpConstants.ActionId.MAKE_FOLDER || actionId == KpConstants.ActionId.PASTE_FILE) {
                    isDispMenu(actionId, currItem)
                }
                else checkedItems.isNotEmpty()
            }
        }
    }

    /**
     * Decides whether currData can receive a new folder or a paste. Root, share root, local,
     * backup, trash, confidential and read-only locations are refused for both actions.
     */
    private fun isDispMenu(actionId: KpConstants.ActionId, currData: FolderInfo): Boolean {
        val resourceName = currData.resourceName
        if(resourceName == "/" || resourceName == "/SHAREFOLDER") return false
        if(resourceName.startsWith("/LOCAL")) return false
        if(resourceName.startsWith("/FOLDER/BackupFolder")) return false
        if(resourceName.contains(".Trash.")) return false
        if(currData.isConfidentialDistro) return false
        if(currData.isConfidentialUser) return false
        if(currData.isReadOnlyUser) return false

        if(actionId == KpConstants.ActionId.PASTE_FILE) {
            val items = pasteItems
            if(items.isEmpty()) return false
            // Only the first paste item is compared: a paste into the folder that already holds it
            // is refused.
            val info = items[0]
            if (UtilsFile.getParentPath(info.fullPath) == currData.fullPath) return false
            // A single folder cannot be pasted into itself or one of its descendants. A share
            // folder cannot be pasted where the busyoFolder value differs.
            if (items.size == 1) {
                if(info.isFolder) {
                    if(currData.fullPath.startsWith(info.fullPath)) return false
                    if(info.isShareFolder && info.busyoFolder() != currData.busyoFolder()) {
                        return false
                    }
                }
            }
            // A favorites destination accepts the paste only if at least one pasted item is a
            // shortcut.
            if(resourceName.startsWith("/FOLDER/.Favorite.")) {
                val shortCutItems = ArrayList<FolderInfo>()
                for (data in items) {
                    if(FileTypeAnalyzer.isShortCut(data.fName)) {
                        shortCutItems.add(data)
                    }
                }
                if(shortCutItems.isEmpty()) return false
            }
            else {
                if(items.isEmpty()) return false
            }
        }
        return true
    }
}

package asia.keepdata.folders

import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** CheckedFiles' menu rules as the folder screen applies them to the server's rows. */
class MenuRulesTest : FolderTestBase() {
    @Test
    fun rowMenusFollowItemKindOwnerShareAndTrash() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        assertEquals(setOf("pop_menu_rename", "pop_menu_cut_out", "menu_delete", "pop_menu_favorite",
            "pop_menu_set_upload_folder", "pop_menu_copy_to_clipboard"), rowMenuItems("Documents/"))
        // the trash and favourites folders themselves are protected
        assertFalse(rowMenuItems("ごみ箱/").contains("menu_delete"))
        open("Documents/", "readme.txt")
        val own = rowMenuItems("readme.txt")
        assertTrue(own.containsAll(listOf("pop_menu_open", "pop_menu_rename", "menu_delete", "pop_menu_cut_out",
            "pop_menu_copy", "pop_menu_favorite", "pop_menu_web_link", "pop_menu_sendmail")))
        assertFalse(own.any { it in setOf("pop_menu_lock", "pop_menu_permission", "pop_menu_restore", "pop_menu_open_position") })

        // own shared file: lock, lock-and-open and edit permission besides
        open("../", "Documents/"); open("../", "共有フォルダ/"); open("共有フォルダ/", "team/"); open("team/", "report.pdf")
        assertTrue(rowMenuItems("report.pdf").containsAll(listOf("pop_menu_lock", "pop_menu_lock_open", "pop_menu_permission")))
        // read-only share (sales:ro): nothing that edits
        open("../", "sales/"); open("sales/", "report.pdf")
        val ro = rowMenuItems("report.pdf")
        assertFalse(ro.any { it in setOf("pop_menu_lock", "pop_menu_lock_open", "pop_menu_permission") })
        assertFalse(optionItems().any { it in setOf("menu_make_folder", "menu_delete", "menu_cut_out") })

        // trash rows: restore, original location, cut and delete only
        myFile(".Trash./gone.txt").writeText("x")
        open("../", "sales/"); open("../", "共有フォルダ/"); open("マイフォルダ/", "ごみ箱/")
        open("ごみ箱/", "gone.txt")
        assertEquals(setOf("pop_menu_restore", "pop_menu_original_location", "pop_menu_cut_out", "menu_delete",
            "pop_menu_copy_to_clipboard"), rowMenuItems("gone.txt"))
    }

    @Test
    fun optionsMenuFollowsFolderSelectionAndClipboard() {
        myFile("BackupFolder/photo.jpg").apply { parentFile.mkdirs() }.writeText("x")
        openFolders()
        assertFalse(optionItems().any { it in setOf("menu_sort", "menu_make_folder", "menu_paste") })
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        assertTrue(optionItems().containsAll(listOf("menu_sort", "menu_make_folder", "menu_search")))
        assertFalse(optionItems().any { it in setOf("menu_copy", "menu_cut_out", "menu_delete", "menu_paste") })
        row("readme.txt").performLongClick()
        assertTrue(optionItems().containsAll(listOf("menu_copy", "menu_cut_out", "menu_delete", "menu_favorite", "menu_web_link")))
        clickOption(R.id.menu_copy)
        // not back into the folder the items come from, nor into the trash; elsewhere yes
        assertFalse(optionItems().contains("menu_paste"))
        open("../", "ごみ箱/")
        open("ごみ箱/", "../")
        assertFalse(optionItems().any { it in setOf("menu_paste", "menu_make_folder") })
        open("../", "Memo/")
        open("Memo/", "../")
        assertTrue(optionItems().contains("menu_paste"))
        // nothing to delete or cut in the backup folder
        open("../", "BackupFolder/")
        open("BackupFolder/", "photo.jpg")
        assertFalse(optionItems().any { it in setOf("menu_cut_out", "menu_delete") })
    }
}

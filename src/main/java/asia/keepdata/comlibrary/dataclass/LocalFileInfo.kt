package asia.keepdata.comlibrary.dataclass

import java.io.File

/**
 * One row of the device file list used for import. The display name is the file name unless
 * another one is given, as for the parent-folder entry.
 */
class LocalFileInfo(private val file: File, displayName: String = file.name) {
    var isChecked: Boolean = false
    val fName: String = displayName
    val localPath: String
        get() = file.absolutePath
    val isFile: Boolean
        get() = file.isFile
}

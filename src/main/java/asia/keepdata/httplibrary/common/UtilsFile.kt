/*
 * Stateless helpers built on java.io.File that parse paths and extensions, check existence and
 * size, read files as text, copy streams into files, delete directory trees, extract ZIP archives
 * and check names against characters and device names that Windows forbids. writeToFile can put
 * header bytes before a new file's content, and decryptFile drops the first eight bytes of its
 * input and copies the rest. unZip extracts next to the archive, using getParentPath and
 * isInsideDir to keep entries inside that folder, and returns the index HTML path it finds.
 */
package asia.keepdata.httplibrary.common

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.zip.ZipInputStream

/**
 * ファイルユーティリティ
 *
 */
object UtilsFile {

    /**
     * 拡張子取得
     *
     * @param fileName String
     * @param isToLower Boolean
     * @return String
     */
    fun getFileExtension(fileName: String, isToLower: Boolean = false): String {
        // File.extension is the text after the last dot of the name part only, so "a/b.tar.GZ"
        // gives "GZ", and a name with no dot gives "".
        var ext: String = File(fileName).extension
        if (isToLower) ext = ext.lowercase()
        // A dot is added only when an extension exists: "photo.JPG" gives ".JPG", or ".jpg" when
        // isToLower is true.
        return if (ext != "") ".$ext" else ""
    }

    /**
     * 拡張子なし文字列取得
     *
     * @param fileName String
     * @return String
     */
    fun getFileNameNoExt(fileName: String): String {
        // Searches the whole string, not just the name, so "dir.v2/file" gives "dir"; "report.pdf"
        // gives "report".
        val lastIndex = fileName.lastIndexOf(".")
        // With no dot at all the result is "", not the input unchanged.
        return if (lastIndex == -1) "" else fileName.substring(0, lastIndex)
    }

    /**
     * 拡張子なし文字列取得(カスタム拡張子対応)
     *
     * @param fileName String
     * @param customExt String
     * @return String
     */
    fun getFileNameNoExt(fileName: String, customExt: String): String {
        // replace removes every occurrence anywhere in the string, then the last remaining dot is
        // cut: "data.json.enc" with ".enc" becomes "data.json", then "data".
        val _fileName = fileName.replace(customExt, "")
        return getFileNameNoExt(_fileName)
    }

    /**
     * ファイル名取得
     *
     * @param path String
     * @return String
     */
    fun getFileName(path: String): String {
        return File(path).name
    }

    /**
     * 親階層のパス取得
     *
     * @param path String
     * @return String
     */
    fun getParentPath(path: String): String {
        // Empty and one-character paths give "" up front; any other path must have a parent
        // segment, since File.parent is forced non-null. Example: "/a/b/c.txt" gives "/a/b".
        return if (path.isEmpty() || path.length == 1) ""
        else File(path).parent!!
    }

    /**
     * 親の親階層のパス取得
     *
     * @param path String
     * @param cnt Int
     * @return String
     */
    fun getParentParentPath(path: String, cnt: Int = 2): String {
        var res: String = path
        // Climbs cnt levels: "/a/b/c.txt" with cnt 2 gives "/a". When cnt is 0 or negative the
        // range is empty and the path comes back unchanged.
        for (idx in 1..cnt) {
            res = getParentPath(res)
        }
        return res
    }

    /**
     * ファイルの存在確認
     *
     * @param path String
     * @return Boolean
     */
    fun isExistsFile(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * サイズ超過ファイル存在確認
     *
     * @param path String
     * @param maxSize Int
     * @return Boolean
     */
    fun isOverSizeFile(path: String, maxSize: Int): Boolean {
        // length() is 0 for a missing file, so a missing file is never oversized, and a size equal
        // to maxSize passes.
        return File(path).length() > maxSize
    }

    /**
     * ファイル読み込みして、String変換しれ返す
     *
     * @param path String
     * @return String ConvertText
     */
    fun readFileAsText(path: String): String {
        val file = File(path)
        // Only regular files are read; a missing path or a directory gives "". readText decodes as
        // UTF-8.
        return if (file.isFile) file.readText() else ""
    }

    /**
     * 入力ストリームの文字内容読み込み
     *
     * @param path String
     * @return String
     */
    fun readInputStream(path: String): String {
        val file = File(path)
        return if (file.isFile) {
            val inputStream = FileInputStream(file)
            // use closes the stream after readBytes; the bytes are decoded with the platform
            // default charset.
            String(inputStream.use { it.readBytes() })
        } else ""
    }

    /**
     * 指定ファイル復号化
     *
     * @param inPath String 暗号化ファイル
     * @param outPath String 復号化ファイル出力
     * @return Int HTTPステータス
     */
    fun decryptFile(inPath: String, outPath: String): Int {
        val encryptedFile = File(inPath)
        // Results mix HTTP codes with a sentinel: 404 when the input is missing, 200 on success,
        // -1 on any exception.
        if (!encryptedFile.exists()) return 404

        return try {
            // 暗号化ファイルをデコード
            val encryptedReadStream = FileInputStream(encryptedFile)
            // 先頭の８バイトは不要なので捨てる
            encryptedReadStream.read(ByteArray(8))
            // 書き込みストリームは上書き
            val writeFileStream = FileOutputStream(outPath, false)
            var bSize: Int
            // Copies the rest of the input in 256 KB chunks until read returns -1 at end of
            // stream.
            val byteData = ByteArray(256 * 1024) //256KB
            while (true) {
                bSize = encryptedReadStream.read(byteData)
                if (bSize == -1) break
                writeFileStream.write(byteData, 0, bSize)
            }
            writeFileStream.flush()
            writeFileStream.close()

            encryptedReadStream.close()
            HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 文字データ書き込み
     *
     * @param outFilePath String
     * @param data String
     */
    fun writeToFile(outFilePath: String, data: String) {
        // The text is encoded as UTF-8 and written with append false and no header bytes, so any
        // existing file is overwritten.
        val byteStream = ByteArrayInputStream(data.toByteArray())
        writeToFile(outFilePath, byteStream)
    }

    /**
     * バイトストリーム書き込み
     *
     * @param outFilePath String 出力ファイルパス
     * @param byteStream InputStream バイトストリーム
     * @param append Boolean 追記
     * @param encryptByte ByteArray 　暗号色バイト変換値
     */
    fun writeToFile(
        outFilePath: String,
        byteStream: InputStream,
        append: Boolean = false,
        encryptByte: ByteArray = ByteArray(0)
    ) {
        // 親ディレクトリあるか確認
        val parentPath = outFilePath.substring(0, outFilePath.lastIndexOf("/"))
        // The parent is taken from the text before the last "/", so outFilePath must contain "/".
        val parentPathFile = File(parentPath)
        // mkdirs also creates any missing intermediate folders.
        if (!parentPathFile.exists()) parentPathFile.mkdirs()
        // 　出力設定
        val writeStream: OutputStream = FileOutputStream(outFilePath, append)
        // Header bytes go in only when a file is started fresh, so appending to an existing file
        // never repeats them.
        if (!append && encryptByte.isNotEmpty()) writeStream.write(encryptByte)
        // 書き込み
        var bSize: Int
        val byteData = ByteArray(256 * 1024) //256KB
        while (true) {
            bSize = byteStream.read(byteData)
            // Stops on 0 as well as on -1 at end of stream.
            if (bSize <= 0) break
            writeStream.write(byteData, 0, bSize)
        }
        //クローズ処理
        writeStream.flush()
        writeStream.close()
        // The caller's input stream is closed here too, so the caller must not reuse it.
        byteStream.close()
    }

    /**
     * ビットマップ保存
     *
     * @param outFilePath String
     * @param bitmap Bitmap
     */
    fun saveBitmap(outFilePath: String, bitmap: Bitmap) {
        // Any old file is removed first. PNG is lossless, so compress ignores the quality value
        // 100.
        deleteFile(outFilePath)
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(outFilePath)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closing in finally releases the file handle even when compress throws; errors
                // are only printed, and the caller gets no result.
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * ファイルの削除
     *
     * @param fPath String 削除するファイルのフルパス
     */
    fun deleteFile(fPath: String) {
        val file = File(fPath)
        // The boolean from delete is ignored; a directory is removed only when it is empty.
        if (file.exists()) file.delete()
    }

    /**
     * 指定フォルダーの中身削除(又はファイル削除)
     *
     * @param strDir String
     * @param isDelRoot Boolean
     */
    fun deleteDirOrFiles(strDir: String, isDelRoot: Boolean) {
        val fileOrDir = File(strDir)
        if (!fileOrDir.exists()) return
        // listFiles gives null for a plain file or an I/O error; orEmpty skips the loop then, so a
        // plain file is removed only when isDelRoot is true.
        for (childFile in fileOrDir.listFiles().orEmpty()) {
            if (childFile.isDirectory)
                // Subfolders are always emptied and then removed, because File.delete cannot
                // remove a folder that still has content.
                deleteDirOrFiles(childFile.absolutePath, true)
            else
                childFile.delete()
        }
        if (isDelRoot)
            fileOrDir.delete()
    }

    /**
     * ZIPファイルを解凍し、zip内のIndexファイルのパスを返す
     *
     * @param localPath String zipファイルパス
     * @param zipDirectory String zipファイル名
     * @return String zip内のIndexパス
     */
    fun unZip(localPath: String, zipDirectory: String): String {
        val outputFile = File(localPath)
        // The preferred index is named after the folder: zipDirectory "manual" looks for
        // "manual/manual.html" or "manual/manual.htm".
        val indexFiles1 = arrayOf("${zipDirectory}/${zipDirectory}.html", "${zipDirectory}/${zipDirectory}.htm")
        // index.html or index.htm is the fallback when no folder-named page exists.
        val indexFiles2 = arrayOf("${zipDirectory}/index.html", "${zipDirectory}/index.htm")
        // The charset decodes entry names. MS932 is tried first, and UTF-8 is tried second.
        val encodes = listOf("MS932", "UTF-8").map { Charset.forName(it) }
        var indexFile: String = ""
        for (encode in encodes) {
            // The UTF-8 pass runs only if no index was found, for example after names failed under
            // MS932 with an IllegalArgumentException. It extracts again over the files already
            // written.
            if (indexFile.isNotEmpty()) continue
            ZipInputStream(FileInputStream(outputFile), encode).use { inputStream ->
                try {
                    while (true) {
                        // 次のエントリを取得
                        val zipEntry = inputStream.nextEntry ?: break
                        val zFileName = zipEntry.name
                        // Entries are resolved against the archive's folder: "/data/x/manual.zip"
                        // with entry "manual/index.html" gives "/data/x/manual/index.html".
                        val file = File(getParentPath(localPath), zFileName)
                        // 展開先フォルダー外を指すエントリは展開しない
                        if (!isInsideDir(File(getParentPath(localPath)), file)) continue
                        if (zipEntry.isDirectory) {
                            // ディレクトリの場合は作成
                            file.mkdirs()
                            continue
                        }
                        // 親ディレクトリがない場合は作成
                        if (!file.parentFile!!.exists()) file.parentFile!!.mkdirs()
                        // html判定
                        if (indexFiles1.contains(zFileName)) indexFile = file.path
                        // An index.html match is kept only if nothing was found before it.
                        if (indexFiles2.contains(zFileName) && indexFile.isEmpty())
                            indexFile = file.path
                        // ファイルの場合は ZipInputStream のデータを書き出す
                        val buf = ByteArray(4096)
                        var len = 0
                        FileOutputStream(file).use { fileStream ->
                            BufferedOutputStream(fileStream).use {
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive, so each file gets only its own bytes.
                                while ((inputStream.read(buf, 0, buf.size).also { len = it }) != -1)
                                    it.write(buf, 0, len)
                                it.flush()
                            }
                        }
                        inputStream.closeEntry()
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    inputStream.close()
                }
            }
        }

        // "" means no index page was found in either pass.
        return indexFile
    }

    /**
     * 指定ファイルが基準フォルダー配下に収まっているか確認
     *
     * @param baseDir File
     * @param file File
     * @return Boolean
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        // canonicalPath resolves ".." and symbolic links, so "manual/../../etc" is compared by
        // where it really points.
        val basePath = baseDir.canonicalPath
        val targetPath = file.canonicalPath
        // The trailing separator stops sibling names from matching: base "/data/x" must not accept
        // "/data/xy/file".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }

    //region WINDOWS 禁止

    /**
     * WINDOWSの条件に禁止コードが含まれている
     *
     * @param fileName String
     * @return Boolean
     */
    fun containsForbidCode(fileName: String): Boolean {
        // Only these nine printable characters are checked.
        val forbidCode = arrayOf(
            "\\", "/", "\"", ":", "*", "?", "<", ">", "|"
        )
        // True if the name contains any of them.
        return forbidCode.any { fileName.contains(it) }
    }

    /**
     * WINDOWSの条件に禁止文字列　又は 予約語は存在
     *
     * @param fileName String
     * @return Boolean
     */
    fun isKeyword(fileName: String) = fileName.uppercase().let { str ->
        str == "AUX" || str.startsWith("AUX.")
        || str == "CLOCK$" || str.startsWith("CLOCK$.")
        || str == "COM1" || str.startsWith("COM1.")
        || str == "COM2" || str.startsWith("COM2.")
        || str == "COM3" || str.startsWith("COM3.")
        || str == "COM4" || str.startsWith("COM4.")
        || str == "COM5" || str.startsWith("COM5.")
        || str == "COM6" || str.startsWith("COM6.")
        || str == "COM7" || str.startsWith("COM7.")
        || str == "COM8" || str.startsWith("COM8.")
        || str == "COM9" || str.startsWith("COM9.")
        || str == "COM10" || str.startsWith("COM10.")
        || str == "CON" || str.startsWith("CON.")
        || str == "CONFIG$" || str.startsWith("CONFIG$.")
        || str == "LPT1" || str.startsWith("LPT1.")
        || str == "LPT2" || str.startsWith("LPT2.")
        || str == "LPT3" || str.startsWith("LPT3.")
        || str == "LPT4" || str.startsWith("LPT4.")
        || str == "LPT5" || str.startsWith("LPT5.")
        || str == "LPT6" || str.startsWith("LPT6.")
        || str == "LPT7" || str.startsWith("LPT7.")
        || str == "LPT8" || str.startsWith("LPT8.")
        || str == "LPT9" || str.startsWith("LPT9.")
        || str == "LPT10" || str.startsWith("LPT10.")
        || str == "NUL" || str.startsWith("NUL.")
        || str == "PRN" || str.startsWith("PRN.")
    }

    //endregion

    /**
     * ファイル名変更
     *
     * @param dir String
     * @param srcName String 変更ファイル名
     * @param destName String 変更後の名前
     */
    fun rename(dir: String, srcName: String, destName: String) {
        try {
            val oldFile = File(dir, srcName)
            val newFile = File(dir, destName)
            if (oldFile.exists()) {
                // A missing source is a no-op. The boolean from renameTo is ignored, so a failed
                // rename goes unreported.
                oldFile.renameTo(newFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

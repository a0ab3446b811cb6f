/*
 * Walks a local file in blocks of up to 1 MiB for a chunked upload and computes its MD5 in 512 KiB
 * reads. Size and modification time are captured once at construction. Callers must loop hasNext,
 * then getFileWriteRange, then getData: hasNext sets the block length, the range uses it, and
 * getData reads that block and advances startPos, so another order sends a wrong range or skips
 * data.
 */
package asia.keepdata.httplibrary.dataclass

import asia.keepdata.httplibrary.common.UtilsDate

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.MessageDigest

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * アップロードで使用するファイルの情報を保持するクラス．
 * アップロードするデータを用意したり，アップロードするデータを返却する．
 * @param cloudPath アップロード後のファイルパス
 * @param localPath アップロードするファイルのパス
 * @param currUserId 操作対象のユーザID
 * @param currUserName 操作対象のユーザ名
 * @param isNewFile 既存ファイルの編集ならfalse，新規ファイル作成ならtrue．
 */
class UploadFileInfo(
    var cloudPath: String = "",
    val localPath: String = "",
    val currUserId: String = "",
    val currUserName: String = "",
    val uploadType: String = "1",
    val editPermission: String = "0",
    var isNewFile: Boolean = true
) {
   companion object {
        // MD5を作成する際の１ブロックのバイト数．
        private const val MD5_BLOCK_SIZE = 512 * 1024

        // アップロード時の１ブロックのバイト数．
        private const val UPLOAD_BLOCK_SIZE = 1024 * 1024
    }

    // 前回のオフセットからアップロードするバイト数の値．
    private var dataSize = 0

    // アップロードを開始する位置(バイト)．
    var startPos: Long = 0

    // アップロードするファイルの変数
    private val uploadFile: File

    // アップロードするファイルの更新日時
    val modifiedDate: String

    // アップロードするファイルのサイズ
    val fileSize: Long

    /**
     * Size and date are read once here, so later changes to the file on disk are not seen; for a
     * missing file java.io.File reports length 0 and modification time 0.
     */
    init {
        // アップロードするファイルを作成する．
        uploadFile = File(localPath)
        // ファイルの更新日時の取得．
        modifiedDate = UtilsDate.getRFC1123Date(uploadFile.lastModified())
        // ファイルのサイズの取得．
        fileSize = uploadFile.length()
    }

    /**
     * 送信するデータがあるかチェックする．
     * @return 送信データがあるときはtrue.
     */
    fun hasNext(): Boolean {
        // Also sets dataSize for the coming block; a 2,500,000-byte file gives blocks of
        // 1,048,576, 1,048,576 and 402,848 bytes, then false once startPos reaches 2,500,000. An
        // empty file returns false at once.
        if (startPos >= fileSize) return false
        // ブロックごとの送信
        // 残りのサイズがバッファ長以上か判定する．
        dataSize = if (startPos + UPLOAD_BLOCK_SIZE > fileSize) {
            // 残りのサイズがバッファ長未満の時，(ファイルのサイズ-開始位置)となる．
            (fileSize - startPos).toInt()
        } else {
            // 残りのサイズがバッファ長以上の時，バッファ長となる．
            UPLOAD_BLOCK_SIZE
        }
        return true
    }

    /**
     * ファイルのどこまで書き込むかを計算して文字列で返却する．
     */
    fun getFileWriteRange(): String {
        // Both ends are inclusive, so the last block of that example is 2097152-2499999.
        val end = startPos + dataSize - 1
        return "$startPos-$end"
    }

    /**
     * アップロードするデータ(ファイルからコピーした実際のデータ)を返却する．
     */
    fun getData(): RequestBody {
        // Reads dataSize bytes at startPos and reopens the file for every block; any exception is
        // printed and rethrown with startPos unchanged.
        val byteArray = ByteArray(dataSize)
        try {
            val accessFile = RandomAccessFile(uploadFile, "r")
            accessFile.seek(startPos)
            accessFile.read(byteArray)
            accessFile.close()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        // startPos advances only after the read succeeded.
        startPos += dataSize
        return byteArray.toRequestBody()
    }

    /**
     * アップロードするファイルのMD5を取得する．
     * @return アップロードするファイルのMD5
     */
    fun getFileMd5(): String {
        // A missing file yields an empty string before any hashing starts.
        val fis: FileInputStream
        try {
            fis = FileInputStream(uploadFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        }
        val inputStream = fis
        try {
            val buffer = ByteArray(MD5_BLOCK_SIZE)
            val digest = MessageDigest.getInstance("MD5")
            var readSize = inputStream.read(buffer)
            while (readSize != -1) {
                digest.update(buffer, 0, readSize)
                readSize = inputStream.read(buffer)
            }
            // Treats the digest as a positive number and left-pads with zeros, because
            // toString(16) drops leading zero digits, so the result is always 32 hex characters.
            return BigInteger(1, digest.digest()).toString(16).padStart(32, '0')
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only when reading or hashing threw, after the stream has been closed.
        return "dummy"
    }
}

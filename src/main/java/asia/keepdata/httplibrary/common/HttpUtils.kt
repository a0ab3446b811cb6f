package asia.keepdata.httplibrary.common

import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encoding helpers of the HTTP library.
 */
object HttpUtils {

    /**
     * The 8 bytes written at the head of cached and offline files. UtilsFile.decryptFile drops
     * them again. Made once per process.
     */
    val encryptByte: ByteArray = ByteArray(8).also { SecureRandom().nextBytes(it) }

    /**
     * Percent-encodes as UTF-8 for use in a URL path or a header value. "/" and "." stay as they
     * are, so a cloud path keeps its segments; a space becomes %20.
     */
    fun urlEncode(s: String): String {
        return encodeAll(s).replace("%2F", "/")
    }

    /**
     * Percent-encodes as UTF-8 every character except letters, digits, "-", "_", "." and "*"
     * ("/" included); a space becomes %20.
     */
    fun encodeAll(s: String): String {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20")
    }

    /**
     * Reverses encodeAll and urlEncode.
     */
    fun decodeAll(s: String): String {
        return URLDecoder.decode(s, "UTF-8")
    }

    /**
     * Encrypts plain (UTF-8) with AES/CBC/PKCS5Padding. The SHA-256 digest of crid gives the key
     * (its first 16 bytes) and the IV (its last 16 bytes). Returns the ciphertext in standard
     * Base64 without line breaks.
     */
    fun encryptPassword(plain: String, crid: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(crid.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(digest.copyOfRange(0, 16), "AES"),
                IvParameterSpec(digest.copyOfRange(16, 32)))
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }
}

package asia.keepdata.comlibrary.common

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the password kept in the preferences. The key is the SHA-256 digest of a random secret
 * that is made on first use and kept in KpPreferences.secretKey. A random initialization vector is
 * made for each encryption and kept in KpPreferences.initializationVector, beside the one stored
 * password; the cipher is AES/CBC. Stored values are Base64 text.
 */
object UtilsShaAes {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /**
     * Returns the stored password in plain text, or "" when nothing is stored or the value cannot be
     * decrypted with the stored key.
     */
    fun getDecryptedPassword(context: Context, encrypted: String): String {
        if (encrypted.isEmpty()) {
            return ""
        }
        val prefs = KpPreferences(context)
        if (prefs.secretKey.isEmpty() || prefs.initializationVector.isEmpty()) {
            return ""
        }
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, createKey(prefs.secretKey), createIv(prefs.initializationVector))
            String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns the password encrypted for storage. The key is made and stored on first use, and a new
     * initialization vector on each call, so only the value returned last can be decrypted.
     */
    fun encryptPassword(context: Context, plain: String): String {
        val prefs = KpPreferences(context)
        if (prefs.secretKey.isEmpty()) {
            prefs.secretKey = randomBase64(32)
        }
        prefs.initializationVector = randomBase64(16)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, createKey(prefs.secretKey), createIv(prefs.initializationVector))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun createKey(secret: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256").digest(secret.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(digest, "AES")
    }

    private fun createIv(iv: String): IvParameterSpec {
        return IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP))
    }

    private fun randomBase64(size: Int): String {
        val bytes = ByteArray(size)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}

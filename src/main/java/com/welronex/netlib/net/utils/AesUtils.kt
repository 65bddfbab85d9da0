package com.welronex.netlib.net.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB) with Base64 text, used for the "data" / "para" request parameters and the encrypted
 * replies. The key is not kept in the code: the app sets [key] (16, 24 or 32 characters).
 */
object AesUtils {
    enum class PCKType(val padding: String) {
        PKCS5("PKCS5Padding")
    }

    /**
     * Must be set before the first encrypt or decrypt. The key bytes are its UTF-8 encoding, so
     * their count must be 16, 24 or 32, or init throws.
     */
    var key: String = ""

    fun encrypt(data: String, type: PCKType = PCKType.PKCS5): String {
        // Unlike decrypt, encrypt lets cipher errors propagate to the caller.
        val bytes = cipher(Cipher.ENCRYPT_MODE, type).doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Null when the text is missing or does not decrypt with the key.
     */
    fun decrypt(data: String?, type: PCKType = PCKType.PKCS5): String? {
        if (data.isNullOrEmpty()) return null
        return try {
            String(cipher(Cipher.DECRYPT_MODE, type).doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun cipher(mode: Int, type: PCKType): Cipher =
        Cipher.getInstance("AES/ECB/${type.padding}").apply {
            init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        }
}

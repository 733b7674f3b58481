/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns 40 upper-case hex digits, two per byte.
 */
package de.jalvimex.allsignageofflineviewer

import java.security.MessageDigest

object HashUtils {
    fun sha1(input: String): String {
        return hashString("SHA-1", input)
    }

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789ABCDEF"
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray(Charsets.UTF_8))
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Byte 0xAB becomes int -85; the shifted value masked with 0x0f is 10 and the low
            // nibble is 11, giving AB.
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }
}

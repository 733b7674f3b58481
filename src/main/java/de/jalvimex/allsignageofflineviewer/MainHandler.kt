package de.jalvimex.allsignageofflineviewer

/**
 * What the platform may ask of the playlist screen over the streaming connection.
 */
interface MainHandler {
    fun getCurrentPage(): String

    fun downloadPackage(force: Boolean)

    fun restartApplication()

    fun blockAll(block: Boolean)

    suspend fun captureScreenAsBase64Jpeg(quality: Int): String
}

package de.jalvimex.allsignageofflineviewer

import android.util.Log

import fi.iki.elonen.NanoHTTPD

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.net.BindException
import java.net.SocketException
import java.util.logging.Filter
import java.util.logging.Logger

/**
 * Class that serves the signage package for the PDF viewer locally.
 */
class SignageNanoHTTPD(private var path: String, private var serverReadyCallback: OnServerReadyCallback) :
    NanoHTTPD(8765) {

    private val TAG = "NanoHTTPD"

    init {
        try {
            // Socket errors from clients dropping mid-transfer are filtered out of the library log
            // so they don't flood it; other records still pass.
            Logger.getLogger("fi.iki.elonen.NanoHTTPD").filter = Filter { record -> record.thrown !is SocketException }
            // The served root is the package folder, so a path pointing at its offline index page
            // is cut back to that folder before any request resolves against it.
            if(path.contains("offline/index.html")){
                path = path.replace("/offline/index.html", "")
            }
            // start() also fires the ready callback, so a BindException here means the callback is
            // never called for this instance.
            start()
        } catch (e: BindException) {
            Log.e(TAG, "Server already running...")
        }
    }

    companion object {
        // List of possible mime types to prevent them from loading as text/html, which would
        // result in a loading error in the pdf viewer
        private val mimeTypes = mapOf(
            ".css" to "text/css",
            ".htm" to "text/html", ".html" to "text/html", ".xml" to "text/xml",
            ".md" to "text/plain", ".txt" to "text/plain", ".asc" to "text/plain",
            ".gif" to "image/gif", ".jpg" to "image/jpeg", ".jpeg" to "image/jpeg", ".png" to "image/png",
            ".webp" to "image/webp", ".mp3" to "audio/mpeg", ".m3u" to "audio/mpeg-url", ".mpg" to "video/mpeg",
            ".mp4" to "video/mp4", ".ogv" to "video/ogg", ".webm" to "video/webm", ".mov" to "video/quicktime",
            ".js" to "application/javascript", ".pdf" to "application/pdf", ".doc" to "application/msword", ".ogg" to "application/x-ogg",
            ".woff" to "font/woff", ".woff2" to "font/woff2", ".ttf" to "font/ttf", ".eot" to "application/vnd.ms-fontobject",
            ".otf" to "font/otf"
        )

        private fun getSubstringFromRight(str: String, n: Int): String {
            return if (n > str.length) {
                str
            } else {
                str.substring(str.length - n)
            }
        }
    }

    override fun serve(session: IHTTPSession): Response {
        val answer = StringBuilder()
        val uri = session.uri

        // A path missing from the list below keeps the type NanoHTTPD gives its extension, so only
        // HTML pages are read as text.
        var mimeType = getMimeTypeForFile(uri)

        try {
            // The viewer page is always served as text/html, even though its path contains ".js"
            // and would otherwise match.
            if (!uri.contains("pdf.js/web/viewer.html")) {
                for ((key, value) in mimeTypes) {
                    if (uri.lowercase().contains(key)) {
                        // Only a suffix match sets the type; e.g. "/a.json" contains ".js" but
                        // ends in "json", so it keeps its type.
                        if (getSubstringFromRight(uri.lowercase(), key.length) == key) mimeType = value
                    }
                }
            }


            if (mimeType != "text/html") {
                val fileInput = FileInputStream(resolveFile(uri))
                return newChunkedResponse(Response.Status.OK, mimeType, fileInput)

            } else {

                try {
                    // HTML is read line by line, each line ending in a newline.
                    BufferedReader(FileReader(resolveFile(uri))).use { reader ->
                        reader.forEachLine { line -> answer.append(line).append('\n') }
                    }
                } catch (e: IOException) {
                    // Partial content is discarded so the body holds only the error message, still
                    // sent with status OK.
                    answer.clear()
                    when (e) {
                        is FileNotFoundException -> answer.append("File '$uri' not found")
                        else -> answer.append("Error reading file: $uri")
                    }
                }

                return newFixedLengthResponse(Response.Status.OK, mimeType, answer.toString())
            }
        } catch (e: SocketException) {
            Log.w(TAG, "Client disconnected before response was sent: ${e.message}")
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "File '$uri' not found")
        } catch (e: Exception) {
            Log.e(TAG, "An unexpected error occurred", e)
        }

        // Reached only after an exception; an OK response with no body is returned so the request
        // still gets an answer.
        return newChunkedResponse(Response.Status.OK, mimeType, null)

    }

    // Resolve the requested file and make sure it stays inside the served folder
    private fun resolveFile(uri: String): File {
        // Both paths are made canonical so "..", "." and symlinks are resolved before the
        // containment check.
        val base = File(path + "/").canonicalFile
        val file = File(path + uri).canonicalFile
        // A trailing separator stops a sibling folder such as "base2" from passing a prefix check
        // against "base".
        val basePrefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        if (file != base && !file.path.startsWith(basePrefix)) {
            throw FileNotFoundException(uri)
        }
        return file
    }

    // Notify the calling class that the server has started successfully so the content
    // can be loaded without runtime errors
    private fun notifyServerReady() {
        serverReadyCallback.onServerReady()
    }

    // Override the start function to allow for a callback after the server has started
    override fun start() {
        // Runs in non-daemon mode, so the server thread keeps the process alive until stop() is
        // called.
        super.start(SOCKET_READ_TIMEOUT, false)
        // Called only after super.start returns, i.e. once the socket is bound and listening.
        notifyServerReady()
    }

}

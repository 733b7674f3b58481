package de.jalvimex.allsignageofflineviewer

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A class for downloading files from a URL.
 *
 * @param url The URL of the file to download.
 * @param outputDir The directory to save the downloaded file.
 */
class Downloader(private val url: String, private val outputDir: File) {

    private val parentJob = Job()

    fun download(callback: Callback) {
        val coroutineScope = CoroutineScope(Dispatchers.Main + parentJob)

        // Start the download on a background thread
        coroutineScope.launch(Dispatchers.IO) {
            var connection: URLConnection? = null
            var input: BufferedInputStream? = null
            var output: FileOutputStream? = null
            try {
                val url = URL(url)
                connection = url.openConnection()
                connection.connect()

                // Number of bytes making up one percent of the file size
                val bytesPerPercent = connection.contentLength / 100

                // Download the file in chunks and save it to the specified directory
                input = BufferedInputStream(url.openStream(), 8192)
                // The file is named after the last path segment, without the query; an existing
                // file of that name is overwritten.
                val outputFile = File(outputDir, url.file.substringAfterLast('/'))
                output = FileOutputStream(outputFile)

                val buffer = ByteArray(8192)
                var totalBytesRead = 0
                var bytesRead: Int
                var chunksSinceLastCallback = 0

                while (input.read(buffer, 0, buffer.size).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    chunksSinceLastCallback++

                    // Update the download progress to the callback every 100 chunks
                    if (chunksSinceLastCallback >= 100) {
                        if (bytesPerPercent > 0) {
                            // Integer percent of bytes so far; e.g. 1,000,000 bytes gives 10,000
                            // per percent, so 819,200 bytes read reports 81.
                            val progress = totalBytesRead / bytesPerPercent
                            withContext(Dispatchers.Main) {
                                callback.onUpdate(progress)
                            }
                        }
                        chunksSinceLastCallback = 0
                    }
                }

                // Close the output streams and notify the callback of the downloaded file
                output.flush()
                output.close()
                input.close()
                // Runs on the IO thread, unlike onUpdate, so callers must switch threads
                // themselves to touch views.
                callback.onSuccess(outputFile)
            } catch (e: Exception) {
                // Any failure, including a bad URL or I/O error, ends here.
                callback.onFailure(e)
            } finally {
                // Streams that a failure left open are closed here; closing again does no harm.
                output?.close()
                input?.close()
                // Only HTTP connections have disconnect; other URLConnection kinds are left as
                // they are.
                if (connection is HttpURLConnection) {
                    connection.disconnect()
                }
            }
        }
    }

    /**
     * A callback interface for receiving download updates and results.
     */
    interface Callback {
        /**
         * Called during the download to update the progress.
         *
         * @param progress The download progress as a percentage.
         */
        fun onUpdate(progress: Int)

        /**
         * Called when the download is successful.
         *
         * @param outputFile The downloaded file.
         */
        fun onSuccess(outputFile: File)

        /**
         * Called when the download fails.
         *
         * @param error The exception thrown during the download.
         */
        fun onFailure(error: Exception)
    }
}

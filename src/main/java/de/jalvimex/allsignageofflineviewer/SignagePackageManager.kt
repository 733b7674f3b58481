package de.jalvimex.allsignageofflineviewer

import android.content.Context
import android.graphics.Typeface
import android.util.Log

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

class SignagePackageManager(
    // Store a reference to the ActivityUI object passed in from the calling class
    private val ui: ActivityUI, // Reference to the ActivityUI object

    // Store a reference to the context passed in from the calling class
    private val context: Context, // Your application context

    // Used to store the web directory path
    private val webDirectory: String,

    // Used to store the extraction directory path
    private val extractionDirectory: String,

    // Used to store the device ID, from which the zip password is derived
    private val deviceId: String
) {

    // Callback functions for the ZipTool
    val zipCallback: ZipTool.Callback = object : ZipTool.Callback {
        override fun onFinished() {

            // Progress is forced to 100 because the last update from the extractor may report
            // less.
            ui.setProgressBar(100)
            ui.setProgressText(context.getString(R.string.moving_package_content))

            // Move all extracted files to the signage folder
            transferFiles(File(extractionDirectory), File(webDirectory))

            ui.setProgressText(
                context.getString(R.string.extraction_progress, context.getString(R.string.done)),
                Typeface.DEFAULT_BOLD,
                R.color.blue_200
            )

            ui.loadView()

            // The flag is cleared before the UI is unblocked so a new download can start right
            // away.
            downloadTaskRunning = false
            ui.blockAll(false)

            ui.startViewActivity()

            // After 5000 ms the progress widgets are hidden; TimerTask runs on a background
            // thread, so ui must handle calls off the main thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    ui.hideProgressBar()
                    ui.hideProgressText()
                }
            }, 5000)
        }

        override fun onUpdate(progress: Int) {
            ui.setProgressBar(progress)
            ui.setProgressText(context.getString(R.string.extraction_progress, " $progress %"))
        }

        // On extraction failure downloadTaskRunning is left true; the activity restart 5000 ms
        // later resets the state instead.
        override fun onError(error: String) {
            ui.setProgressText(error)
            ui.blockAll(false)
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Restart the current activity
                    ui.restartCurrentActivity()
                }
            }, 5000)
        }
    }

    // Callback functions for the Downloader
    val downloadCallbacks: Downloader.Callback = object : Downloader.Callback {
        override fun onSuccess(outputFile: File) {

            ui.extractionView()

            // Create an ZipTool instance with the downloaded file and run it
            val zipTool = ZipTool(context, outputFile, extractionDirectory, Config.getZipPassword(deviceId))

            // Call unzip function
            zipTool.unzip(zipCallback)
        }

        override fun onFailure(error: Exception) {

            // Debugging
            Log.e("ERROR", error.message.toString())
            Log.e("ERROR", error.stackTraceToString())

            ui.hideProgressBar()
            ui.hideProgressText()

            ui.showError(context.getString(R.string.package_cant_be_downloaded))

            ui.blockAll(false)

            downloadTaskRunning = false
        }

        override fun onUpdate(progress: Int) {
            ui.setProgressBar(progress)
            ui.setProgressText(context.getString(R.string.download_progress, "$progress %"))
        }
    }

    // Callback functions for the HTTP request
    val requestCallbacks: HttpRequest.Callback = object : HttpRequest.Callback {
        override fun onResponse(response: String) {

            try {
                val responseJson = JSONObject(response)

                if (responseJson.has("package_url")) {
                    // package_url is treated as a path and appended to a fixed host.
                    val url = "https://signage.example" + responseJson.getString("package_url")

                    // Get the cache directory of the app
                    val cacheDir = context.cacheDir

                    // Create Downloader instance and run it
                    val downloader = Downloader(url, cacheDir)
                    downloader.download(downloadCallbacks)

                } else if (responseJson.has("error")) {
                    when (responseJson.getString("error")) {
                        "no_package" -> {
                            ui.showError(context.getString(R.string.package_error))
                        }

                        "device_not_found" -> {
                            ui.showError(context.getString(R.string.device_not_found))
                        }

                        else -> {
                            ui.showError(context.getString(R.string.unknown_error))
                        }
                    }

                    ui.hideProgressText()
                    ui.hideProgressBar()
                    ui.blockAll(false)

                    downloadTaskRunning = false
                }
            } catch (e: JSONException) {
                ui.showError(context.getString(R.string.json_exception))

                ui.hideProgressText()
                ui.hideProgressBar()
                ui.blockAll(false)

                downloadTaskRunning = false
            }
        }

        override fun onError(error: Exception) {
            ui.showError(context.getString(R.string.cant_connect))

            ui.hideProgressText()
            ui.hideProgressBar()
            ui.blockAll(false)

            downloadTaskRunning = false
        }
    }

    // Boolean to declare if a download task is currently running
    var downloadTaskRunning: Boolean = false

    /**
     * Function to move all extracted files to the signage folder
     */
    fun transferFiles(sourceDir: File, targetDir: File) {
        // Nothing is deleted or moved unless both folders already exist.
        if (!sourceDir.exists() || !targetDir.exists() || !sourceDir.isDirectory || !targetDir.isDirectory) {
            println("Either sourceDir or targetDir does not exist or is not a directory")
            return
        }

        // The target is emptied first so files from the previous package don't remain beside the
        // new ones.
        targetDir.listFiles()?.forEach { file ->
            deleteRecursively(file)
        }

        sourceDir.listFiles()?.forEach { file ->
            val targetFile = File(targetDir, file.name)
            // renameTo's result is ignored; a file that can't be moved, e.g. across file systems,
            // stays in the source folder.
            file.renameTo(targetFile)
        }
    }

    private fun deleteRecursively(file: File): Boolean {
        // Children must be deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory) {
            file.listFiles()?.forEach { child ->
                deleteRecursively(child)
            }
        }
        // Child failures are ignored; a directory with an undeletable child returns false here.
        return file.delete()
    }
}

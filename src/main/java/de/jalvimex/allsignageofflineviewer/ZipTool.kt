/*
 * Unpacks a signage zip archive, with an optional password, on a background coroutine and reports
 * progress, failure or completion to a Callback on the main thread. unzip first checks that the
 * archive holds both required entries and extracts the index page on its own. It then runs zip4j's
 * extraction in its own thread and polls the ProgressMonitor until it is ready. After a successful
 * extraction it reads a device-specific license archive, if one is present, through getLicense and
 * stores the licensed value in Config. Failures become localized messages for a wrong password,
 * another zip error, or a package that is not a signage package.
 */
package de.jalvimex.allsignageofflineviewer

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.UnzipParameters
import net.lingala.zip4j.progress.ProgressMonitor
import org.json.JSONException
import org.json.JSONObject

class ZipTool(
    internal val context: Context,
    private val input: File,
    private val destinationFolderPath: String,
    private val password: String? = null
) {

    /**
     * Every coroutine started by unzip runs as a child of this job.
     */
    private val parentJob = Job()

    fun unzip(callback: Callback) {

        // launch(Dispatchers.IO) overrides Main from the scope, so the body runs on IO, and each
        // callback switches back to Main through withContext.
        CoroutineScope(Dispatchers.Main + parentJob).launch(Dispatchers.IO) {

            try {
                val zipFile = if (password != null) {
                    ZipFile(input, password.toCharArray())
                } else {
                    ZipFile(input)
                }

                // check if its an real signage package, otherwise throw error
                val indexFileHeader = zipFile.getFileHeader("offline/index.html")
                // If either header comes back null, reading fileName throws NullPointerException,
                // and the last catch reports the archive as not a signage package.
                val sliderFileHeader = zipFile.getFileHeader("js/signage_slider.js")
                if (indexFileHeader.fileName != "offline/index.html" || sliderFileHeader.fileName != "js/signage_slider.js") {
                    throw net.lingala.zip4j.exception.ZipException(context.getString(R.string.not_an_signage_package))
                }

                // extract offline/index.html on its own first
                zipFile.extractFile(indexFileHeader.fileName, destinationFolderPath, null, UnzipParameters())

                // unzip after check
                zipFile.isRunInThread = true
                // With isRunInThread set, extractAll returns at once, so completion and progress
                // can only be learned from the monitor below.
                zipFile.extractAll(destinationFolderPath)
                val progressMonitor = zipFile.progressMonitor
                // onUpdate fires only when the percentage changes, and starting at 0 means 0% is
                // never sent. For example, a run of readings 0, 37, 37, 100 reports 37 and then
                // 100.
                var lastPercent = 0
                // in this state unpacking takes place
                while (progressMonitor.state != ProgressMonitor.State.READY) {
                    // report the progress whenever it changes
                    val currentPercent = progressMonitor.percentDone
                    if (currentPercent != lastPercent) {
                        lastPercent = currentPercent
                        withContext(Dispatchers.Main) {
                            callback.onUpdate(currentPercent)
                        }
                    }
                    // the monitor is written by the extraction thread: wait between reads
                    delay(10)
                }


                // in this state unpacking has been finished
                // now look if there is an saved license and apply it to the config
                if (progressMonitor.result === ProgressMonitor.Result.SUCCESS) {
                    // With a DeviceID of abc, the code looks for license_abc.zip inside the
                    // destination folder.
                    val deviceID = Config.getString("DeviceID")
                    val destinationLicenseFile = "$destinationFolderPath/license_$deviceID.zip"
                    val destinationLicenseFileExist = File(destinationLicenseFile)
                    if (destinationLicenseFileExist.exists()) {
                        // The license archive is opened with the package password. If no password
                        // was given, the !! throws NullPointerException, which ends as the
                        // not-a-signage-package error.
                        val licensedUntil = getLicense(destinationLicenseFileExist, destinationFolderPath, password!!)
                        // Taken together, these checks only require the value to have at least two
                        // characters before it is stored.
                        if (!licensedUntil.isNullOrEmpty() && licensedUntil.isNotEmpty() && licensedUntil.length > 1) {
                            Config.setString("LicensedUntil", licensedUntil)
                        }
                    }

                    withContext(Dispatchers.Main) {
                        callback.onFinished()
                    }
                }
                // Error and cancel results are rethrown as ZipException so that the catch below
                // maps them to a message.
                if (progressMonitor.result === ProgressMonitor.Result.ERROR) {
                    throw net.lingala.zip4j.exception.ZipException(
                        progressMonitor.exception.message.toString()
                    )
                }
                if (progressMonitor.result === ProgressMonitor.Result.CANCELLED) {
                    throw net.lingala.zip4j.exception.ZipException(
                        progressMonitor.exception.message.toString()
                    )
                }
            } catch (e: net.lingala.zip4j.exception.ZipException) {
                // Lowercasing with Locale.ROOT makes the wrong-password match case-insensitive,
                // whatever the device locale.
                val message = e.message.toString().toLowerCase(Locale.ROOT)
                if (message.contains("wrong password")) {
                    withContext(Dispatchers.Main) {
                        callback.onError(context.getString(R.string.zip_password_wrong))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback.onError(context.getString(R.string.unknown_zip_error))
                    }
                }
            } catch (e: NullPointerException) {
                withContext(Dispatchers.Main) {
                    callback.onError(context.getString(R.string.not_an_signage_package))
                }
            }
        }
    }

    /**
     * Extracts license.json into the destination folder, reads it, deletes it again and returns
     * its licensed string. Returns null when the JSON or the zip cannot be read, and lets other
     * exceptions propagate.
     */
    private fun getLicense(licenseFile: File, destinationFilePath: String, password: String): String? {
        return try {
            val zipFile = ZipFile(licenseFile, password.toCharArray())
            zipFile.extractFile("license.json", destinationFilePath)
            val f = File("$destinationFilePath/license.json")
            val jsonFileContent = f.readText()
            f.delete()
            val jsonObj = JSONObject(jsonFileContent)
            jsonObj.getString("licensed")
        } catch (e: JSONException) {
            Log.e("JSON", "License file can not be read")
            null
        } catch (e: net.lingala.zip4j.exception.ZipException) {
            Log.e("ZIP", "License file can not be read")
            null
        }
    }

    /**
     * Each method is invoked on the main thread. onFinished is called only after a successful
     * extraction, and onError receives the localized message text.
     */
    interface Callback {
        fun onUpdate(progress: Int)

        fun onError(error: String)

        fun onFinished()
    }
}

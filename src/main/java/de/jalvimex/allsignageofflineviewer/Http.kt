package de.jalvimex.allsignageofflineviewer

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Http {

    /**
     * Secure Constants!
     */
    const val signageSecure = "YOUR_SIGNAGE_SECRET"

    /**
     * Http Constants
     */
    const val signageDomain = "player.vendor.example"
    const val signageUrl = "https://$signageDomain/"
    const val signageConfigurationUrl = "${signageUrl}devices/offline-configuration"
    const val signageScreenshotURL = "${signageUrl}devices/screenshotupload"
    const val signageExceptionUrl = "${signageUrl}devices/offline-exception"
    const val signageSystemStatusUrl = "${signageUrl}devices/offline-system-status"
    const val signageAndroidUpdateUrl = "${signageUrl}app/android-update"

    // Secure token derived from the secret and the current date
    @Throws(NoSuchAlgorithmException::class)
    fun generateSecureToken(): String {
        // Locale.US keeps ASCII digits, so the token does not change with the device language; the
        // date is in the device's time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val currentDate = dateFormat.format(Date())
        val secureKey = signageSecure + currentDate

        val messageDigest = MessageDigest.getInstance("SHA-1")
        // Uses the platform default charset, unlike HashUtils which fixes UTF-8, so the two can
        // differ for non-ASCII secrets.
        val hashedBytes = messageDigest.digest(secureKey.toByteArray())
        // Lowercase hex, whereas HashUtils.sha1 returns uppercase; compare accordingly.
        return hashedBytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Perform Http Request
     */
    fun get(target: String): String? {
        // Returns null on any error, including non-2xx responses, since reading inputStream throws
        // for those.
        return try {
            // Logging für Debugging
            Log.d("HTTP", "Target: $target")

            val url = URL(target)
            val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
            // 30 s to connect, 120 s between reads.
            conn.connectTimeout = 30000
            conn.readTimeout = 120000
            conn.requestMethod = "GET"

            val inputStream = conn.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8 * 1024)
            val stringBuilder = StringBuilder()
            // Line breaks are dropped: lines are joined with no separator.
            reader.useLines { lines -> lines.forEach { line -> stringBuilder.append(line) } }
            val response = stringBuilder.toString()

            conn.disconnect()
            response
        } catch (e: Exception) {
            Log.e("HTTP", e.message.toString())
            Log.e("HTTP", e.stackTraceToString())
            null
        }
    }

    /**
     * Perform Http Request
     */
    @Throws(Exception::class)
    fun post(urlString: String, requestBody: String): String {
        val url = URL(urlString)
        val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
        // No connect timeout is set here, unlike get, so connecting uses the platform default.
        conn.readTimeout = 120000
        conn.requestMethod = "POST"
        conn.doOutput = true

        // Write the request body to the connection
        val outputStream = conn.outputStream
        outputStream.write(requestBody.toByteArray(Charsets.UTF_8))
        outputStream.flush()
        outputStream.close()

        val responseCode = conn.responseCode

        // Only 200 counts as success; other 2xx codes such as 201 or 204 throw.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val inputStream = conn.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8 * 1024)
            val response = reader.use { it.readText() }
            inputStream.close()
            return response
        } else {
            throw Exception("HTTP POST request failed with response code: $responseCode")
        }
    }

    /**
     * Check Connection (AllSignage)
     */
    fun checkConnection(urlString: String): Boolean {
        val serverResponse = get(urlString)
        // A response of zero or one character is treated as no connection.
        return if (serverResponse != null && serverResponse.length > 1) {
            Log.d("http", "Server response length: ${serverResponse.length}")
            true
        } else {
            Log.e("http", "No Server response!")
            false
        }
    }

    /**
     * A helper function to get the AllSignage license url.
     */
    fun getSignageLicenseUrl(context: Context, deviceId: String): String {
        return "${signageUrl}offline/check-license?version=${getAppVersion(context)}&device_id=$deviceId"
    }

    /**
     * A helper function to get the AllSignage changed url.
     */
    fun getSignageChangedUrl(context: Context, deviceId: String): String {
        return "${signageUrl}offline/check-changed?version=${getAppVersion(context)}&device_id=$deviceId"
    }

    /**
     * A helper function to get the AllSignage downloadUrl url.
     */
    fun getSignageDownloadUrl(context: Context, deviceId: String): String {
        return "${signageUrl}offline/download?version=${getAppVersion(context)}&offlineDevice=1&device=$deviceId"
    }

    /**
     * Gets the app version from the PackageManager.
     *
     * @param context the context to use to access the PackageManager.
     * @return the app version as a long, or -1 if the version cannot be found.
     */
    private fun getAppVersion(context: Context): Long {
        val packageInfo = getPackageInfo(context)
        // longVersionCode needs API 28; -1 is sent in URLs when package info is missing.
        return packageInfo?.longVersionCode ?: -1L
    }

    /**
     * Gets the app version name from the PackageManager.
     *
     * @param context the context to use to access the PackageManager.
     * @return the app version name as a string, or "unknown" if the version name cannot be found.
     */
    fun getAppVersionName(context: Context): String {
        val packageInfo = getPackageInfo(context)
        return packageInfo?.versionName ?: "unknown"
    }

    /**
     * Gets the app package info from the PackageManager.
     *
     * @param context the context to use to access the PackageManager.
     * @return the package info, or null if it cannot be found.
     */
    private fun getPackageInfo(context: Context): PackageInfo? {
        return try {
            // From API 33 the int-flags overload is deprecated in favour of PackageInfoFlags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("Http", "Could not get package info: ${e.message}")
            null
        }
    }

}

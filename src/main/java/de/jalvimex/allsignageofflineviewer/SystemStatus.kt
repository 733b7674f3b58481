/*
 * Collects a health snapshot of the offline player and posts it to a status endpoint. check()
 * tests whether the WebView is attached, whether the offline index.html exists, whether the stored
 * license end time is still ahead, whether the local HTTP server answers and whether the MQTT
 * client is connected. It then form-encodes these flags with the device id and the index file's
 * modification time. A failed post is only logged.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.WebView
import java.io.File
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class SystemStatus(private val context: Context, private val webView: WebView?, private val mqttClient: HiveMqttClient){
    fun check(){
        // The stored context must be an Activity, or this cast throws ClassCastException.
        val context = context as Activity
        // Alive means the WebView exists, is attached to a parent view and still has a context.
        val webViewAlive = webView != null && webView.parent != null && webView.context != null

        val indexDir = Config.getPath(context, context.application, "webview") + "/offline"
        val indexHtmlPath = "$indexDir/index.html"
        val indexFile = File(indexHtmlPath)
        val indexExists = indexFile.exists()


        var licenseValid = false
        val licensedUntil = Config.getString("LicensedUntil")
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        try {
            val localDateTime: LocalDateTime = LocalDateTime.parse(licensedUntil, formatter)
            // The comparison uses local time with second precision, so a license stays valid up to
            // and including its stored end second.
            if (localDateTime >= LocalDateTime.now()) {
                licenseValid = true
            }
        } catch (e: DateTimeParseException) {
            // Parsing failed, so the license counts as not valid.
            licenseValid = false
        }

        // Probes the local server on port 8765 for the same offline index page that indexExists
        // checks on disk.
        val httpRunning = Http.checkConnection("http://localhost:8765/offline/index.html")

        val mqttConnected = mqttClient.isConnected()


        // Keys and values are URL-encoded as UTF-8, so a playlistDate in the pattern "yyyy-MM-dd
        // HH:mm:ss" is sent with its space as "+" and each colon as "%3A".
        val params = listOf(
                Configuration.KeyValue("device_id", Config.getString("DeviceID")),
                Configuration.KeyValue("secure", "DEVICE_SECRET_PLACEHOLDER"),
                Configuration.KeyValue("webViewAlive", webViewAlive.toString()),
                Configuration.KeyValue("indexExists", indexExists.toString()),
                Configuration.KeyValue("licenseValid", licenseValid.toString()),
                Configuration.KeyValue("httpRunning", httpRunning.toString()),
                Configuration.KeyValue("mqttConnected", mqttConnected.toString()),
                Configuration.KeyValue("playlistDate", getFormattedDate(indexHtmlPath)),
        ).joinToString("&") {
            "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
        }

        // Any exception from the post is caught and logged, so check() does not throw because of
        // the network.
        try{
            val response = Http.post("https://signage-service.example/devices/offline-system-status", params);
            Log.d("System Status", response );
        }catch (e: Exception){
            Log.e("System Status", e.stackTraceToString())
        }

    }

    /**
     * Returns an empty string when the file is missing; otherwise it formats the file's
     * modification time in the device's default zone, using the same pattern as LicensedUntil.
     */
    fun getFormattedDate(filePath: String): String{
        val indexFile = File(filePath)
        if (!indexFile.exists()) {
            return ""
        }
        val lastModified: Long = indexFile.lastModified()
        val lastModifiedDate = Instant.ofEpochMilli(lastModified).atZone(ZoneId.systemDefault()).toLocalDateTime()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        return lastModifiedDate.format(formatter)
    }
}

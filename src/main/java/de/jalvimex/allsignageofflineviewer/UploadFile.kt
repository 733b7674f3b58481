/*
 * Uploads one file as a multipart/form-data POST on the IO dispatcher. The body carries a deviceId
 * field, a deviceSecurity field and the file part, each opened by the fixed boundary and closed by
 * a final boundary. On HTTP 200 the response text is stored in result; other codes are logged and
 * leave result unchanged. Exceptions are printed, and the finally block closes the file stream and
 * disconnects.
 */
package de.jalvimex.allsignageofflineviewer

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadFile {
    var result: String? = null
    
    /**
     * Returns as soon as the coroutine is launched, so result is set later. The Job is not handed
     * back, so callers get no completion signal from here.
     */
    fun execute(scope: CoroutineScope, url: URL, uploadFile: File, deviceId: String) {

scope.launch(Dispatchers.IO) {

var connection: HttpURLConnection? = null
var fileInputStream: FileInputStream? = null
try {
    connection = url.openConnection() as HttpURLConnection

    // Allow Inputs & Outputs.
    connection.doInput = true
    connection.doOutput = true
    connection.useCaches = false


    connection.requestMethod = "POST"
    connection.setRequestProperty("Connection", "Keep-Alive")
    // The boundary named here must match the "--*****" delimiters written below, and the last one
    // needs the trailing "--" to end the body.
    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****")

    // Open the request body stream.
    val request = DataOutputStream(connection.outputStream)

    // Add deviceId parameter.
    request.writeBytes("--*****\r\n")
    request.writeBytes("Content-Disposition: form-data; name=\"deviceId\"\r\n")
    request.writeBytes("\r\n")
    request.writeBytes(deviceId)
    request.writeBytes("\r\n")

    // Add deviceSecurity parameter.
    request.writeBytes("--*****\r\n")
    request.writeBytes("Content-Disposition: form-data; name=\"deviceSecurity\"\r\n")
    request.writeBytes("\r\n")
    request.writeBytes("DEVICE_SECRET_PLACEHOLDER")
    request.writeBytes("\r\n")

    request.writeBytes("--*****\r\n")
    request.writeBytes("Content-Disposition: form-data; name=\"uploadFile\";filename=\"" + uploadFile.name + "\"\r\n")
    request.writeBytes("\r\n")

    // Create a buffer of at most 1 MB, sized by the bytes available
    fileInputStream = FileInputStream(uploadFile.path)
    // An empty file gives a zero-length buffer, and read then returns 0, so the loop writes no
    // bytes.
    var bufferSize = fileInputStream.available().coerceAtMost(1024 * 1024)
    val buffer = ByteArray(bufferSize)

    // Read file
    var bytesRead = fileInputStream.read(buffer, 0, bufferSize)
    // Stops once read returns 0 or -1.
    while (bytesRead > 0) {
        request.write(buffer, 0, bufferSize)
        bufferSize = fileInputStream.available().coerceAtMost(1024 * 1024)
        bytesRead = fileInputStream.read(buffer, 0, bufferSize)
    }
    request.writeBytes("\r\n")
    request.writeBytes("--*****--\r\n")

    // Reading the response code completes the request and waits for the server's reply.
    val responseCode = connection.responseCode

    if(responseCode == HttpURLConnection.HTTP_OK){

        val stringBuilder = StringBuilder()

        val response: InputStream = BufferedInputStream(connection.inputStream)

        val reader = BufferedReader(InputStreamReader(response))
        var line: String? = ""
        // readLine drops line terminators, so a multi-line response is joined into one string.
        while (reader.readLine().also { line = it } != null) {
            stringBuilder.append(line)
        }
        result = stringBuilder.toString()
    }
    else{
        Log.d(TAG, "serverResponseCode: $responseCode")

    }

    // Close the streams
    fileInputStream.close()
    request.flush()
    request.close()

    result?.let { Log.d(TAG, "result_for_upload:$it") }
} catch (e: Exception) {
    e.printStackTrace()
} finally {
    // Disconnecting also releases the request and response streams, after a failure too.
    fileInputStream?.close()
    connection?.disconnect()
}
}
}
}

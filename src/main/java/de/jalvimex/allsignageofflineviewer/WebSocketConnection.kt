/*
 * Opens a WebSocket to the server's streaming endpoint for the stored DeviceID. While the socket
 * stays open, it sends a JSON frame about once a second, holding the current page and a quality-50
 * Base64 JPEG from the handler. Messages from the server are JSON commands mapped onto MainHandler
 * calls, and unknown commands are only logged. Each connect creates a new client, and the frame
 * loop runs in an IO scope owned by this object.
 */
package de.jalvimex.allsignageofflineviewer

import android.util.Log
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * Streams the screen to the platform as Base64 JPEG frames and carries out its commands.
 */
class WebSocketConnection(private val handler: MainHandler) {

    private val scope = CoroutineScope(Dispatchers.IO)

    fun connect() {
        val deviceId = Config.getString("DeviceID")
        val uri = URI("wss://${BuildConfig.SERVER_DOMAIN}/streaming?device_id=$deviceId")

        val client = object : WebSocketClient(uri) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.d("Streaming", "Connected to $uri")
                scope.launch {
                    // isOpen is checked before each frame, so the loop ends on its own once the
                    // socket closes; a failed capture or send is logged and the loop continues.
                    while (isOpen) {
                        try {
                            val frame = JSONObject()
                            frame.put("type", "frame")
                            frame.put("page", handler.getCurrentPage())
                            frame.put("image", handler.captureScreenAsBase64Jpeg(50))
                            send(frame.toString())
                        } catch (e: Exception) {
                            Log.e("Streaming", e.message.toString())
                        }
                        delay(1000)
                    }
                }
            }

            override fun onMessage(message: String) {
                // A message that is not JSON makes JSONObject throw here; missing flags default to
                // force false and block true.
                val command = JSONObject(message)
                when (command.optString("command")) {
                    "getCurrentPage" -> send(JSONObject().put("type", "page").put("page", handler.getCurrentPage()).toString())
                    "download" -> handler.downloadPackage(command.optBoolean("force", false))
                    "restart" -> handler.restartApplication()
                    "block" -> handler.blockAll(command.optBoolean("block", true))
                    else -> Log.e("Streaming", "Unknown command: $message")
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.d("Streaming", "Closed: $reason")
            }

            override fun onError(ex: Exception) {
                Log.e("Streaming", ex.message.toString())
            }
        }
        client.connect()
    }
}

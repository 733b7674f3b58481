/*
 * A lazily created, process-wide singleton holds one asynchronous MQTT 3 client for port 1883 of
 * the server domain. connect builds that client on its first call and reuses it on later calls. It
 * then connects, and only once the connection succeeds does it subscribe to the device's topic.
 * Each payload is decoded as UTF-8 and sent under the "message" extra through the application's
 * LocalBroadcastManager. isConnected reads the client's state, and it is false until connect has
 * built a client.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hivemq.client.mqtt.MqttClient
import com.hivemq.client.mqtt.mqtt3.Mqtt3AsyncClient

/**
 * The connection to the broker: every message on the device's topic "devices/<device id>" is
 * handed on as the local broadcast "mqttMessage".
 */
class HiveMqttClient private constructor() {

    private var client: Mqtt3AsyncClient? = null

    companion object {
        @Volatile
        private var instance: HiveMqttClient? = null

        fun getInstance(): HiveMqttClient {
            // Double-checked locking: the volatile field is read once without the lock and again
            // inside it, so concurrent first calls still create a single instance.
            return instance ?: synchronized(this) {
                instance ?: HiveMqttClient().also { instance = it }
            }
        }
    }

    fun connect(activity: Activity, application: Application, deviceId: String) {
        val mqttClient = client ?: MqttClient.builder()
            .useMqttVersion3()
            .identifier(deviceId)
            .serverHost(BuildConfig.SERVER_DOMAIN)
            .serverPort(1883)
            .buildAsync()
        client = mqttClient

        mqttClient.connect().whenComplete { _, error ->
            if (error != null) {
                Log.e("MQTT", "Connection failed: ${error.message}")
                return@whenComplete
            }
            Log.d("MQTT", "Connected to ${BuildConfig.SERVER_DOMAIN}")
            mqttClient.subscribeWith()
                .topicFilter("devices/$deviceId")
                .callback { publish ->
                    val message = String(publish.payloadAsBytes, Charsets.UTF_8)
                    val intent = Intent("mqttMessage")
                    intent.putExtra("message", message)
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                }
                .send()
        }
    }

    fun isConnected(): Boolean {
        return client?.state?.isConnected == true
    }
}

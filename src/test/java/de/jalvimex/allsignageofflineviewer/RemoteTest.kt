/*
 * Sends remote commands to a running MainActivity, over a local MQTT broker on port 1883 and over
 * the streaming command endpoint, and waits for their effects. Before each test, device() clears
 * the HiveMqttClient singleton, registers a new device with the sample package and turns auto
 * update off. start() launches MainActivity and waits until its client is connected. send
 * publishes to the devices/<id> topic and polls a condition, while whatever the device reports to
 * the platform appears as files in sent.
 */
package de.jalvimex.allsignageofflineviewer

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.TextView
import com.hivemq.client.mqtt.MqttClient
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RemoteTest {

    private val application = RuntimeEnvironment.getApplication()
    private lateinit var deviceId: String
    /**
     * Null in tests that never launch MainActivity, and end() then tears nothing down.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Platform folder where this device's reports land, such as system-status.txt and the
     * screenshot files.
     */
    private val sent get() = File(platformData, "devices/$deviceId")

    @Before
    fun device() {
        // a new device, so a new connection
        HiveMqttClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        deviceId = registerDevice()
        sample.copyRecursively(webDirectory())
        Config.setBool("autoUpdate", false)
        // Every media source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    @After
    fun end() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        waitFor { activity.mqttClient.isConnected() }
        return activity
    }

    /** Publishes the message to the device's topic (again, while the subscription may lag) until the condition holds. */
    private fun send(message: String, again: Boolean = true, condition: () -> Boolean) {
        // Uses its own blocking MQTT 3 client for each call, disconnected in finally even when
        // every attempt fails.
        val client = MqttClient.builder().useMqttVersion3().serverHost("127.0.0.1").serverPort(1883).buildBlocking()
        client.connect()
        try {
            // At most five publishes: with again, each publish waits 4 s, about 20 s in all;
            // without it, each waits 30 s before the message is sent once more.
            for (attempt in 1..5) {
                client.publishWith().topic("devices/$deviceId").payload(message.toByteArray()).send()
                try {
                    return waitFor(if (again) 4 else 30, condition)
                } catch (e: IllegalStateException) {
                    // waitFor signals a timeout with the IllegalStateException from check; only
                    // the fifth timeout reaches the test.
                    if (attempt == 5) throw e
                }
            }
        } finally {
            client.disconnect()
        }
    }

    /**
     * listFiles gives null while the folder does not exist yet, and that becomes an empty list.
     */
    private fun screenshots() = sent.listFiles { file -> file.name.startsWith("screenshot-") }?.toList() ?: emptyList()

    @Test
    fun mqttCommandsAreCarriedOut() {
        val activity = start()
        Config.setInt("rotation", 90)
        // With rotation 90, rotate must turn the activity to reverse portrait.
        send("rotate") { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT }

        val status = File(sent, "system-status.txt")
        send("system_status") { status.exists() }
        assertTrue(status.readText().contains("httpRunning=true"))
        assertTrue(status.readText().contains("mqttConnected=true"))

        File(platformData, "content/$deviceId/offline/index.html").writeText("<html>Version 2</html>")
        // restart must fetch the changed content from the platform, and again is false, so each
        // publish gets 30 s before it is repeated.
        send("restart", again = false) { File(webDirectory(), "offline/index.html").readText().contains("Version 2") }

        send("hard_restart") { shadowOf(application).nextStartedActivity?.component?.className == RestartActivity::class.java.name }
    }

    @Test
    fun calloutShowsAPopupForItsSeconds() {
        start()
        // Fields split by ||: bell1, 2 seconds, text colour, background colour, size 32 and the
        // text.
        send("callout||bell1||2||#ffffff||#ff0000||32||Hello") { shadowOf(application).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(application).latestPopupWindow
        val text = popup.contentView.findViewById<TextView>(R.id.text_view)
        assertEquals("Hello", text.text.toString())
        assertEquals(Color.WHITE, text.currentTextColor)
        // textSize is in pixels, so the size 32 reads back as 64 under the test's display scaling.
        assertEquals(64f, text.textSize)
        assertEquals(Color.RED, (popup.contentView.findViewById<LinearLayout>(R.id.linear_layout).background as ColorDrawable).color)
        // Shown for 2 s, the popup must close within 5 s.
        waitFor(5) { !popup.isShowing }

        // Too few fields, a colour that does not parse and negative seconds; each must leave the
        // last popup in place.
        for (malformed in listOf("callout||x||5", "callout||x||5||white||nocolour||32||Hi", "callout||x||-1||#fff||#000||32||Hi")) {
            // After the first round a screenshot already exists, so only the first pass actually
            // waits.
            send("screenshot") { screenshots().isNotEmpty() }
            // Both messages go over one connection, malformed first, so the status file appearing
            // shows the device has handled the malformed one.
            MqttClient.builder().useMqttVersion3().serverHost("127.0.0.1").buildBlocking().apply {
                connect()
                publishWith().topic("devices/$deviceId").payload(malformed.toByteArray()).send()
                publishWith().topic("devices/$deviceId").payload("system_status".toByteArray()).send()
                disconnect()
            }
            waitFor { File(sent, "system-status.txt").exists() }
            // Deleted so the next round waits for a fresh status file.
            File(sent, "system-status.txt").delete()
            assertEquals(popup, shadowOf(application).latestPopupWindow)
        }
    }

    @Test
    fun screenshotsOnlyOnRequestWithTimingNever() {
        Config.setBool("submitScreenshot", true)
        // With screenshotTiming 4, no screenshot appears in the 2 s after launch; one appears only
        // on the command.
        Config.setInt("screenshotTiming", 4)
        start()
        Thread.sleep(2000)
        assertTrue(screenshots().isEmpty())
        send("screenshot") { screenshots().isNotEmpty() }
        assertEquals(0xFF.toByte(), screenshots()[0].readBytes()[0])
    }

    @Test
    fun screenshotTakenAtStartWithRoot() {
        Config.setBool("submitScreenshot", true)
        // No start() here, so there is no wait for MQTT; a root screenshot must appear on its own
        // after launch and begin with the JPEG start-of-image marker.
        Config.setBool("rootScreenshot", true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { screenshots().isNotEmpty() }
        val jpeg = screenshots()[0].readBytes()
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
    }

    @Test
    fun streamsTheScreenAndObeysTheDownloadCommand() {
        Config.setBool("enableStreaming", true)
        // Streaming runs with MQTT off and writes frames into the platform's stream folder under
        // the device ID.
        Config.setBool("enableMQTT", false)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val frame = File(platformData, "stream/$deviceId.jpg")
        waitFor { frame.exists() && frame.length() > 0 }
        assertEquals(0xD8.toByte(), frame.readBytes()[1])

        File(platformData, "content/$deviceId/offline/index.html").writeText("<html>Version 3</html>")
        val command = URL("https://server.example/streaming/command?device_id=$deviceId").openConnection() as java.net.HttpURLConnection
        // Setting doOutput makes this a POST that carries the JSON body.
        command.doOutput = true
        // A forced download sent through the streaming channel must install the new version.
        command.outputStream.write("{\"command\": \"download\", \"force\": true}".toByteArray())
        assertEquals(200, command.responseCode)
        waitFor { File(webDirectory(), "offline/index.html").readText().contains("Version 3") }
    }
}

/*
 * Checks how a signage package reaches the device, either from a picked local zip or from a
 * platform download, how MainActivity shows it along with its licence notice, how auto update
 * replaces it, and how SignageNanoHTTPD serves files. Extraction and downloads finish off the test
 * thread, so the tests poll with waitFor, which also advances the main looper, rather than
 * asserting right after a click. A package counts as installed when offline/index.html below
 * webDirectory() holds the sample's text. Devices and content on the platform side live in the
 * platformData folder, where registerDevice adds them.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PackageTest {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is looked up through Config on every use.
     */
    private val index get() = File(webDirectory(), "offline/index.html")

    /**
     * file_button must ask for ACTION_OPEN_DOCUMENT with a result; receiveResult answers that same
     * request with RESULT_OK and the zip's file Uri, as if the user had picked it.
     */
    private fun openFile(zip: File): Configuration {
        val configuration = Robolectric.buildActivity(Configuration::class.java).setup().get()
        configuration.findViewById<View>(R.id.file_button).performClick()
        val request = shadowOf(configuration).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(configuration).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        return configuration
    }

    /**
     * A showing AlertDialog marks that installing finished and launching is offered; with no
     * dialog at all the safe call yields null and the result is false.
     */
    private fun launchPlaylistOffered() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true

    @Test
    fun installsAPackageFromALocalZip() {
        Config.setString("DeviceID", "LOCAL123")
        // The zip password is computed from the device ID by Config.getZipPassword, so the ID is
        // set first.
        openFile(packageZip(Config.getZipPassword("LOCAL123")))
        waitFor { launchPlaylistOffered() }
        assertTrue(index.readText().contains("Sample playlist"))
        // Both the offline and the js folders of the zip land in the web folder.
        assertTrue(File(webDirectory(), "js/signage_slider.js").exists())
    }

    @Test
    fun refusesAWrongPasswordAndAZipThatIsNoSignagePackage() {
        Config.setString("DeviceID", "LOCAL123")
        // A wrong password is reported in the extraction_progress text, not in a toast.
        val progress = openFile(packageZip("wrong")).findViewById<TextView>(R.id.extraction_progress)
        waitFor { progress.text == application.getString(R.string.zip_password_wrong) }

        // The right password but no js folder: the zip is refused, and neither attempt installs
        // anything.
        val other = openFile(packageZip(Config.getZipPassword("LOCAL123"), signage = false))
        val otherProgress = other.findViewById<TextView>(R.id.extraction_progress)
        waitFor { otherProgress.text == application.getString(R.string.not_an_signage_package) }
        assertTrue(!index.exists())
    }

    @Test
    fun downloadsThePackageFromThePlatform() {
        registerDevice()
        val configuration = Robolectric.buildActivity(Configuration::class.java).setup().get()
        configuration.findViewById<View>(R.id.download_button).performClick()
        waitFor { launchPlaylistOffered() }
        assertTrue(index.readText().contains("Sample playlist"))
    }

    @Test
    fun downloadTellsAnUnknownDeviceAndAMissingPackage() {
        // An ID missing from the platform's device list gives device_not_found; a listed device
        // without content gives package_error.
        Config.setString("DeviceID", "UNKNOWN1")
        val configuration = Robolectric.buildActivity(Configuration::class.java).setup().get()
        configuration.findViewById<View>(R.id.download_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == application.getString(R.string.device_not_found) }

        registerDevice(withContent = false)
        val registered = Robolectric.buildActivity(Configuration::class.java).setup().get()
        registered.findViewById<View>(R.id.download_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == application.getString(R.string.package_error) }
        assertTrue(!index.exists())
    }

    @Test
    fun showsThePlaylistFromTheLocalServerUnlicensed() {
        sample.copyRecursively(webDirectory())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val webView = firstView(controller.get().findViewById(R.id.WebViewContainer), WebView::class.java)!!
            // MainActivity loads the playlist from the local server on port 8765; the page is then
            // fetched over real HTTP to show the server answers.
            waitFor { shadowOf(webView).lastLoadedUrl == "http://localhost:8765/offline/index.html" }
            val page = URL("http://localhost:8765/offline/index.html").readText()
            assertTrue(page.contains("Sample playlist"))
            assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.unlicensed).visibility)
        } finally {
            // Ends the activity, and with it the server, even when an assertion fails.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun licenseCheckIsRefusedAndAValidDateHidesTheNotice() {
        registerDevice()
        sample.copyRecursively(webDirectory())
        Config.setBool("autoUpdate", false)
        Config.setString("LicensedUntil", "2000-01-01 00:00:00")
        val expired = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A real-time wait for any licence check started at launch; afterwards the stored past
        // date must be unchanged and the notice still shown.
        Thread.sleep(3000)
        assertEquals("2000-01-01 00:00:00", Config.getString("LicensedUntil"))
        assertEquals(View.VISIBLE, expired.get().findViewById<View>(R.id.unlicensed).visibility)
        expired.pause().stop().destroy()

        Config.setString("LicensedUntil", "2999-01-01 00:00:00")
        // With a date far ahead the notice is hidden right after setup, without any wait.
        val licensed = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(View.GONE, licensed.get().findViewById<View>(R.id.unlicensed).visibility)
        licensed.pause().stop().destroy()
    }

    @Test
    fun autoUpdateInstallsChangedContent() {
        val deviceId = registerDevice()
        sample.copyRecursively(webDirectory())
        // The platform now holds a changed index.html while the local copy is still the sample, so
        // a launch with auto update left on must notice the difference.
        File(platformData, "content/$deviceId/offline/index.html").writeText("<html>Version 2</html>")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            waitFor { index.readText().contains("Version 2") }
            val webView = firstView(controller.get().findViewById(R.id.WebViewContainer), WebView::class.java)!!
            // During the install the WebView was last sent to the bundled extraction page.
            assertEquals("file:///android_asset/extraction.html", shadowOf(webView).lastLoadedUrl)
            waitFor { shadowOf(application).nextStartedActivity?.component?.className == RestartActivity::class.java.name }
            // Afterwards the platform's check-changed answer for this device is false.
            val changed = URL("https://signage.example/offline/check-changed?device_id=$deviceId").readText()
            assertEquals("{\"changed\": false}", changed)
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun serverGivesMimeTypesAndKeepsToItsFolder() {
        // The server root lies below filesDir, and secret.js sits one level above it, outside that
        // root.
        val folder = File(application.filesDir, "served")
        sample.copyRecursively(folder)
        File(folder, "data.json").writeText("{}")
        // Raw bytes that are compared byte for byte below, so the server must pass binary files
        // through unchanged.
        val cmap = byteArrayOf(0, 1, 10, 2, -1, 13, 10)
        File(folder, "font.bcmap").writeBytes(cmap)
        // A page with a script comment and line breaks, which must come back exactly as written.
        val page = "<script>\n// starts the slides\nstart()\n</script>\n"
        File(folder, "page.html").writeText(page)
        File(application.filesDir, "secret.js").writeText("secret")
        var ready = false
        // ready is checked right after the constructor, so the callback must run before
        // construction returns.
        val server = SignageNanoHTTPD(folder.path, object : OnServerReadyCallback {
            override fun onServerReady() { ready = true }
        })
        try {
            assertTrue(ready)
            fun type(path: String) = (URL("http://localhost:8765$path").openConnection() as HttpURLConnection).contentType
            assertEquals("application/javascript", type("/js/signage_slider.js"))
            assertEquals("text/css", type("/offline/style.css"))
            assertEquals("application/octet-stream", type("/data.json"))
            assertEquals("text/html", type("/offline/index.html"))
            assertArrayEquals(cmap, URL("http://localhost:8765/font.bcmap").readBytes())
            assertEquals(page, URL("http://localhost:8765/page.html").readText())
            // Paths that climb out of the root: with .html the answer is a not-found text naming
            // the path, without it an empty body.
            assertEquals("File '/../secret.js.html' not found", URL("http://localhost:8765/../secret.js.html").readText())
            assertEquals("", URL("http://localhost:8765/../secret.js").readText())
        } finally {
            server.stop()
        }
    }
}

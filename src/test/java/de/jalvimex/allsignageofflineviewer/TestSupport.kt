package de.jalvimex.allsignageofflineviewer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper in real time until the condition holds, or fails after the seconds. */
fun waitFor(seconds: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }
}

/** The data folder of the platform stand-in (stubs/platform). */
val platformData = File(System.getProperty("platform.data"))

/** Registers a new device on the platform stand-in, with the sample package as its content. */
fun registerDevice(withContent: Boolean = true): String {
    val deviceId = "T" + System.nanoTime().toString(36).uppercase()
    File(platformData, "devices.txt").appendText("\n$deviceId\n")
    if (withContent) {
        File("stubs/platform/sample").copyRecursively(File(platformData, "content/$deviceId"))
    }
    Config.setString("DeviceID", deviceId)
    return deviceId
}

/** The first view of the type in the tree below root, depth first. */
fun <T : View> firstView(root: View, type: Class<T>): T? {
    if (type.isInstance(root)) return type.cast(root)
    if (root !is ViewGroup) return null
    return (0 until root.childCount).firstNotNullOfOrNull { firstView(root.getChildAt(it), type) }
}

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Clicks a button of the latest dialog. */
fun clickDialogButton(which: Int) {
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    idle()
}

/** The sample package of the platform stand-in. */
val sample = File("stubs/platform/sample")

/** The folder the playlist is served from. */
fun webDirectory() = File(Config.getPath(ALLSIGNAGEOfflineViewer.instance, ALLSIGNAGEOfflineViewer.instance, "webview"))

/** A signage package zip of the sample (without js/ when signage is false), with that password. */
fun packageZip(password: String, signage: Boolean = true): File {
    val file = File.createTempFile("package", ".zip")
    file.delete()
    val parameters = net.lingala.zip4j.model.ZipParameters()
    parameters.isEncryptFiles = true
    parameters.encryptionMethod = net.lingala.zip4j.model.enums.EncryptionMethod.AES
    val zip = net.lingala.zip4j.ZipFile(file, password.toCharArray())
    zip.addFolder(File(sample, "offline"), parameters)
    if (signage) zip.addFolder(File(sample, "js"), parameters)
    return file
}

/** The state of the rooted device's shell stand-in (stubs/bin) for the tests. */
val deviceState get() = File(System.getProperty("device.state"))

/** Runs the block and tells whether it ended the process; the process is kept. */
fun endsProcess(block: () -> Unit): Boolean {
    var ended = false
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        override fun checkExit(status: Int) {
            ended = true
            throw SecurityException("exit $status")
        }
    })
    try {
        block()
    } catch (e: SecurityException) {
        // the exit
    } finally {
        System.setSecurityManager(null)
    }
    return ended
}

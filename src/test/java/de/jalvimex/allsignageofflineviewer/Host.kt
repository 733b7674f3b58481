package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.lang.management.ManagementFactory
import java.nio.file.Files
import java.security.Permission
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * The start: does what Android does for the app. Robolectric creates the Application; the host
 * gives it the device's storage (device.folder/storage, kept between starts), starts MainActivity
 * from the launcher intent, starts the app's activities it asks for, ends the finished ones and
 * keeps the main looper running in real time, for host.seconds or until the app has no activity
 * left. The lines written to device.folder/input are the user's touches (see README). Each app
 * process is a JVM of its own: when the app ends its process, the next JVM starts the activities
 * that it asked for.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [ShadowDevicePolicy::class])
class Host {

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            if (System.getProperty("host.started") != null) {
                val result = JUnitCore.runClasses(Host::class.java)
                result.failures.forEach { println(it.trace) }
                System.exit(if (result.wasSuccessful()) 0 else 1)
            }
            // the app's processes, one after the other, with the same command line
            File(System.getProperty("device.folder")).mkdirs()
            File(System.getProperty("device.folder"), "input").writeText("")
            val started = File.createTempFile("host", ".started")
            started.delete()
            val end = System.currentTimeMillis() + System.getProperty("host.seconds", "600").toLong() * 1000
            val command = listOf(File(System.getProperty("java.home"), "bin/java").path) +
                ManagementFactory.getRuntimeMXBean().inputArguments +
                listOf("-Dhost.started=$started", "-Dhost.end=$end", "-cp", System.getProperty("java.class.path"), Host::class.java.name)
            var status: Int
            do {
                status = ProcessBuilder(command).inheritIO().start().waitFor()
            } while (started.exists())
            System.exit(status)
        }
    }

    private val running = ArrayList<ActivityController<out Activity>>()

    @Volatile
    private var processEnded = false

    /** Android's device-admin request, answered by ok or cancel, and the activity that asked. */
    private var adminRequest: Pair<Intent, ActivityController<out Activity>?>? = null

    @Test
    fun run() {
        ShadowLog.stream = System.out
        // the device plays every sound for half a second
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val application = RuntimeEnvironment.getApplication()
        val end = System.getProperty("host.end").toLong()
        val device = File(System.getProperty("device.folder"))
        val storage = File(device, "storage")
        storage.mkdirs()
        application.dataDir.deleteRecursively()
        Files.createSymbolicLink(application.dataDir.toPath(), storage.toPath())
        // the device's disk, and its WebView
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (device.totalSpace / ShadowStatFs.BLOCK_SIZE).toInt(),
            (device.freeSpace / ShadowStatFs.BLOCK_SIZE).toInt(), (device.usableSpace / ShadowStatFs.BLOCK_SIZE).toInt())
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            versionName = "143.0.7499.146"
        })
        val input = File(device, "input")
        // a process after the first: the input lines read before and the activities asked for
        val started = File(System.getProperty("host.started"))
        val restart = if (started.exists()) started.readLines() else listOf("0", application.packageManager.getLaunchIntentForPackage(application.packageName)!!.toUri(Intent.URI_INTENT_SCHEME))
        started.delete()
        var inputRead = restart[0].toInt()
        // the app ending its process ends this JVM; the next one starts the activities it asked for
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                processEnded = true
                throw SecurityException("the app ended its process")
            }
        })

        val pending = ArrayList(restart.drop(1).map { Intent.parseUri(it, Intent.URI_INTENT_SCHEME) })
        try {
            while (System.currentTimeMillis() < end) {
                // the started intents come newest first; the device-admin request is Android's screen
                generateSequence { shadowOf(application).nextStartedActivity }.toList().reversed().forEach {
                    if (it.action != DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN) pending.add(it) else {
                        println("host: Android asks to activate the device admin (ok, cancel)")
                        adminRequest = it to running.lastOrNull()
                    }
                }
                if (processEnded || ShadowProcess.wasKilled(Process.myPid())) {
                    println("host: the app ended its process")
                    if (pending.isNotEmpty()) {
                        started.writeText((listOf(inputRead.toString()) + pending.map { it.toUri(Intent.URI_INTENT_SCHEME) }).joinToString("\n"))
                    }
                    return
                }
                running.filter { it.get().isFinishing }.forEach {
                    println("host: ending ${it.get().javaClass.name}")
                    it.pause().stop().destroy()
                    running.remove(it)
                }
                if (pending.isNotEmpty()) {
                    start(application.packageName, pending.removeAt(0))
                    continue
                }
                // the lines after the app ended its process go to the next one
                input.readLines().drop(inputRead).asSequence().takeWhile { !processEnded && running.isNotEmpty() }.forEach { line ->
                    inputRead++
                    runCatching { touch(running.last().get(), line.trim()) }.onFailure { println("host: $line: $it") }
                }
                if (running.isEmpty()) {
                    println("host: the app has no activity left")
                    return
                }
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                } catch (e: Throwable) {
                    // a crash on the main thread goes to its handler, as on Android
                    val thread = Thread.currentThread()
                    if (!processEnded) runCatching { thread.uncaughtExceptionHandler?.uncaughtException(thread, e) }
                }
                Thread.sleep(100)
            }
            println("host: time is up")
        } finally {
            System.setSecurityManager(null)
        }
    }

    private fun start(packageName: String, intent: Intent) {
        val className = intent.component?.className
        if (intent.component?.packageName != packageName || className == null) {
            println("host: nothing on this device handles $intent")
            return
        }
        println("host: starting $className")
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(className) as Class<out Activity>, intent)
        running.add(controller)
        runCatching { controller.setup() }.onFailure { println("host: $className: $it") }
    }

    /** show, click <view id>, select <spinner id> <position>, type <text>, ok, cancel, back, pick <zip file> */
    private fun touch(activity: Activity, line: String) {
        println("host: $line")
        val word = line.substringBefore(' ')
        val argument = line.substringAfter(' ', "")
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        val view = { name: String -> activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName)) }
        when (word) {
            "show" -> {
                println("host: screen ${activity.javaClass.simpleName}, toast: ${ShadowToast.getTextOfLatestToast()}")
                if (dialog?.isShowing == true) show(dialog.window!!.decorView) else show(activity.window.decorView)
            }
            "click" -> view(argument).performClick()
            "select" -> (view(argument.substringBefore(' ')) as Spinner).setSelection(argument.substringAfter(' ').toInt())
            "type" -> dialog?.window?.decorView?.let { firstView(it, EditText::class.java) }?.setText(argument)
            "ok", "cancel" -> if (dialog?.isShowing != true && adminRequest != null) answerAdminRequest(word == "ok")
                else dialog?.getButton(if (word == "ok") AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE)?.performClick()
            "back" -> (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            "pick" -> shadowOf(activity).nextStartedActivityForResult?.let {
                shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(argument))))
            }
            else -> println("host: unknown input: $line")
        }
    }

    /** As Android's device-admin screen: ok activates the admin; the result goes to the activity that asked, if it still runs. */
    private fun answerAdminRequest(ok: Boolean) {
        val (request, asker) = adminRequest!!
        adminRequest = null
        val application = RuntimeEnvironment.getApplication()
        if (ok) {
            val admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName::class.java)!!
            shadowOf(application.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
        }
        if (asker != null && asker in running) {
            shadowOf(asker.get()).receiveResult(request, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        } else {
            println("host: the activity that asked has ended; the answer goes to no one")
        }
    }

    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) {
            val state = if (view is CompoundButton) " [${if (view.isChecked) "on" else "off"}]" else ""
            val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) + ": " else ""
            println("host:   $id${view.text}$state")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}

package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import java.io.File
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
import org.robolectric.shadows.ShadowToast

/**
 * The start: does what Android does for the app. Robolectric creates the Application; the host
 * gives it the device's storage (device.folder/storage, kept between starts), starts MainActivity
 * from the launcher intent, starts the app's activities it asks for, ends the finished ones and
 * keeps the main looper running in real time, for host.seconds or until the app has no activity
 * left. The lines written to device.folder/input are the user's touches (see README).
 */
@RunWith(RobolectricTestRunner::class)
class Host {

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Host::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private val running = ArrayList<ActivityController<out Activity>>()

    @Volatile
    private var processEnded = false

    @Test
    fun run() {
        ShadowLog.stream = System.out
        // the device plays every sound for half a second
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val application = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + System.getProperty("host.seconds", "600").toLong() * 1000
        val device = File(System.getProperty("device.folder"))
        val storage = File(device, "storage")
        storage.mkdirs()
        application.dataDir.deleteRecursively()
        Files.createSymbolicLink(application.dataDir.toPath(), storage.toPath())
        val input = File(device, "input")
        input.writeText("")
        var inputRead = 0
        // the app ending its process ends its activities; Android starts it anew for the next one
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                processEnded = true
                throw SecurityException("the app ended its process")
            }
        })

        val pending = arrayListOf(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)
        try {
            while (System.currentTimeMillis() < end) {
                // the started intents come newest first
                generateSequence { shadowOf(application).nextStartedActivity }.toList().reversed().forEach { pending.add(it) }
                if (processEnded) {
                    println("host: the app ended its process")
                    running.forEach { runCatching { it.pause().stop().destroy() } }
                    running.clear()
                    processEnded = false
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
                val lines = input.readLines()
                lines.drop(inputRead).filter { running.isNotEmpty() }.forEach { line ->
                    runCatching { touch(running.last().get(), line.trim()) }.onFailure { println("host: $line: $it") }
                }
                inputRead = lines.size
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
            "ok" -> dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            "cancel" -> dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.performClick()
            "back" -> (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            "pick" -> shadowOf(activity).nextStartedActivityForResult?.let {
                shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(argument))))
            }
            else -> println("host: unknown input: $line")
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

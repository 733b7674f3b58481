/*
 * Drives MainActivity, Configuration and RestartActivity through launch, password prompt, restart,
 * crash and exit, and checks each step by the next intent in the application's queue of started
 * activities, by its component and its exact flags. main() sets up a MainActivity and keeps its
 * controller in started, which end() tears down after every test. Because that queue keeps every
 * earlier start, tests clear it before a step whose own intent, or lack of one, they check.
 * endsProcess reports whether a step asked the process to exit, without ending the test JVM.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.jalvimex.allsignageofflineviewer.databinding.ActivityConfigurationBinding
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private val application = RuntimeEnvironment.getApplication()
    private val started = ArrayList<ActivityController<MainActivity>>()

    /**
     * setup() runs create, start and resume, so anything MainActivity starts at launch is already
     * queued when this returns.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()

    @After
    fun end() {
        // ends the local server too
        started.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun firstLaunchOpensConfigurationWithADeviceId() {
        main()
        val configurationIntent = shadowOf(application).nextStartedActivity
        assertEquals(Configuration::class.java.name, configurationIntent.component?.className)

        // Configuration is built from the very intent MainActivity sent, so it gets the same
        // action and extras.
        val configuration = Robolectric.buildActivity(Configuration::class.java, configurationIntent).setup().get()
        val deviceId = configuration.findViewById<TextView>(R.id.device_id)
        assertTrue(deviceId.text.matches(Regex("[A-HJ-NP-Z1-9]{8}")))
        assertEquals(deviceId.text.toString(), Config.getString("DeviceID"))

        val qr = configuration.findViewById<ImageView>(R.id.device_id_qr)
        // Each click on the ID toggles the QR image: the first shows it, the second hides it.
        deviceId.performClick()
        assertEquals(View.VISIBLE, qr.visibility)
        deviceId.performClick()
        assertEquals(View.GONE, qr.visibility)

        val firstId = deviceId.text.toString()
        // Resetting asks for confirmation first; only the positive button puts a new ID on screen
        // and into Config.
        configuration.findViewById<View>(R.id.reset_id).performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertNotEquals(firstId, deviceId.text.toString())
        assertEquals(deviceId.text.toString(), Config.getString("DeviceID"))
    }

    @Test
    fun bindingBindsTheConfigurationLayout() {
        // A plain Activity with the app theme inflates the generated binding apart from
        // Configuration's code, so only the layout and its binding are checked.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.Theme_ALLSIGNAGEOfflineViewer)
        val binding = ActivityConfigurationBinding.inflate(activity.layoutInflater)
        assertEquals(binding.configurationSettings, binding.root.getChildAt(0))
        assertEquals(activity.getString(R.string.lock_task), binding.lockTask.text.toString())
    }

    /**
     * Expects the latest dialog to be an AlertDialog holding an EditText; the first one found
     * depth first in its window gets the text, then the positive button is pressed.
     */
    private fun answerPassword(password: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        firstView(dialog.window!!.decorView, EditText::class.java)!!.setText(password)
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun passwordIsAskedAtLaunch() {
        val configuration = Robolectric.buildActivity(Configuration::class.java).setup().get()
        configuration.findViewById<View>(R.id.set_password_button).performClick()
        answerPassword("secret")
        // Only the SHA-1 of the password is stored, never the text itself.
        assertEquals(HashUtils.sha1("secret"), Config.getString("password"))

        val wrong = main()
        // Drops whatever the launch queued, so the null check below concerns only the answer to
        // the prompt.
        shadowOf(application).clearNextStartedActivities()
        answerPassword("guess")
        assertEquals(application.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(application).nextStartedActivity)
        assertTrue(!wrong.isFinishing)

        val right = main()
        answerPassword("secret")
        assertEquals(Configuration::class.java.name, shadowOf(application).nextStartedActivity.component?.className)
        assertTrue(right.isFinishing)
    }

    @Test
    fun restartStartsMainActivityAnew() {
        sample.copyRecursively(webDirectory())
        Config.setBool("enableMQTT", false)
        val activity = main()
        // restartApplication shows the hard_restart toast, gives RestartActivity the current
        // process id as targetPid and finishes MainActivity.
        activity.restartApplication()
        assertEquals(application.getString(R.string.hard_restart), ShadowToast.getTextOfLatestToast())
        val restart = shadowOf(application).nextStartedActivity
        assertEquals(RestartActivity::class.java.name, restart.component?.className)
        assertEquals(android.os.Process.myPid(), restart.getIntExtra("targetPid", -1))
        assertTrue(activity.isFinishing)

        // The flags are compared with equality, so RestartActivity must start MainActivity with
        // exactly NEW_TASK and CLEAR_TASK and nothing more.
        val restartActivity = Robolectric.buildActivity(RestartActivity::class.java, restart).setup().get()
        val main = shadowOf(application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        assertTrue(restartActivity.isFinishing)
    }

    @Test
    fun crashIsRecordedAndRelaunches() {
        val activity = main()
        // Clears what MainActivity queued at launch, so the intent read afterwards comes from the
        // handler.
        shadowOf(application).clearNextStartedActivities()
        // The handler must both queue the relaunch and ask the process to exit; endsProcess turns
        // that exit into true.
        assertTrue(endsProcess { ExceptionHandler(activity).uncaughtException(Thread.currentThread(), RuntimeException("crash")) })
        val relaunch = shadowOf(application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags)
    }

    @Test
    fun leavingConfigurationStartsThePlaylistUnlessBlocked() {
        val configuration = Robolectric.buildActivity(Configuration::class.java).setup().get()
        // idle() runs any work due on the main looper, so the blocked state is in force before
        // back is pressed.
        configuration.blockAll(true)
        idle()
        shadowOf(application).clearNextStartedActivities()
        assertFalse(endsProcess { configuration.onBackPressedDispatcher.onBackPressed() })
        assertEquals(null, shadowOf(application).nextStartedActivity)

        configuration.blockAll(false)
        idle()
        // Once unblocked, back_to_button queues MainActivity in a fresh task and then ends the
        // process.
        assertTrue(endsProcess { configuration.findViewById<View>(R.id.back_to_button).performClick() })
        val playlist = shadowOf(application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, playlist.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, playlist.flags)

        // force_close queues an intent with EXIT set; a MainActivity created from it asks to exit
        // already in create().
        configuration.findViewById<View>(R.id.force_close).performClick()
        val exit = shadowOf(application).nextStartedActivity
        assertTrue(exit.getBooleanExtra("EXIT", false))
        assertTrue(endsProcess { Robolectric.buildActivity(MainActivity::class.java, exit).create() })
    }
}

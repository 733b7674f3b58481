/*
 * Robolectric tests of the Configuration screen and its effects, run with a ShadowDevicePolicy
 * shadow. Each test starts by deleting deviceState, opens the screen with open(), and drives it
 * with clicks, spinner selections and dialog buttons. The tests then check the stored Config
 * values, the files written under platformData and deviceState, and the activities that were
 * started. Where the screen works in the background, a test waits with waitFor or idle before
 * asserting.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [ShadowDevicePolicy::class])
class ConfigurationTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun freshDevice() {
        // Runs before each test, so device-state lines written by one test, such as accounts=1, do
        // not reach the next.
        deviceState.delete()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when a test
     * looks them up.
     */
    private fun open() = Robolectric.buildActivity(Configuration::class.java).setup().get()

    /**
     * The !! makes the test fail with an exception if the latest dialog has no title view.
     */
    private fun dialogTitle() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun settingsAreStoredSharedAndShownAgain() {
        val deviceId = registerDevice(withContent = false)
        val configuration = open()
        // Each click toggles a switch: streaming and screenshots go from off to on, and MQTT and
        // auto update from on to off, as the assertions below expect.
        for (id in listOf(R.id.enable_streaming, R.id.screenshot, R.id.enable_mqtt, R.id.auto_update)) {
            configuration.findViewById<View>(id).performClick()
        }
        configuration.findViewById<Spinner>(R.id.screenshot_timing).setSelection(4)
        configuration.findViewById<Spinner>(R.id.auto_app_restart).setSelection(2)
        // Rotation position 3 is stored as 270, while the timing spinners store their position as
        // is, giving 4 and 2.
        configuration.findViewById<Spinner>(R.id.rotation).setSelection(3)
        idle()
        assertTrue(Config.getBool("enableStreaming") && Config.getBool("submitScreenshot"))
        assertFalse(Config.getBool("enableMQTT", true) || Config.getBool("autoUpdate", true))
        assertEquals(listOf(4, 2, 270), listOf("screenshotTiming", "restartTiming", "rotation").map { Config.getInt(it) })

        val again = open()
        assertTrue(again.findViewById<SwitchCompat>(R.id.enable_streaming).isChecked)
        assertFalse(again.findViewById<SwitchCompat>(R.id.enable_mqtt).isChecked)
        assertEquals(3, again.findViewById<Spinner>(R.id.rotation).selectedItemPosition)

        // sharing switched off is posted once more
        again.findViewById<View>(R.id.enable_config_share).performClick()
        // The shared file must hold the new sharing flag and also the earlier values, such as
        // streaming=true and screenshot_timing=4.
        val shared = File(platformData, "devices/$deviceId/configuration.txt")
        waitFor { shared.exists() && shared.readText().contains("share_configuration=false") }
        assertTrue(shared.readText().contains("streaming=true"))
        assertTrue(shared.readText().contains("screenshot_timing=4"))
    }

    @Test
    fun screenFollowsConfigChangedElsewhere() {
        val configuration = open()
        Config.setBool("enableMQTT", false)
        Config.setInt("screenshotTiming", 3)
        // Values written straight to Config, not through the screen, must reach the widgets; the
        // test waits on the MQTT switch and then expects the spinner to have followed.
        waitFor(5) { !configuration.findViewById<SwitchCompat>(R.id.enable_mqtt).isChecked }
        assertEquals(3, configuration.findViewById<Spinner>(R.id.screenshot_timing).selectedItemPosition)
    }

    @Test
    fun lockTaskMakesTheAppDeviceOwnerWithRoot() {
        val configuration = open()
        configuration.findViewById<View>(R.id.lock_task).performClick()
        assertEquals(application.getString(R.string.device_owner), dialogTitle())
        // The positive answer takes the root path, after which deviceState names this package's
        // DeviceAdmin as device owner.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(deviceState.readText().contains("device_owner=${application.packageName}/.DeviceAdmin"))
        assertTrue(Config.getBool("lockTask"))

        // the screen reloads itself with the new state
        val reloaded = Robolectric.buildActivity(Configuration::class.java, shadowOf(application).nextStartedActivity).setup().get()
        assertTrue(reloaded.findViewById<SwitchCompat>(R.id.lock_task).isChecked)
        assertTrue(PolicyManager(reloaded).isAdminActive)
        // Removing the device admin must both deactivate it and clear the lockTask setting.
        reloaded.findViewById<View>(R.id.remove_device_admin_button).performClick()
        assertFalse(PolicyManager(reloaded).isAdminActive)
        assertFalse(Config.getBool("lockTask"))
    }

    @Test
    fun lockTaskTellsToRemoveAccounts() {
        // With one account on the device, the root path reports active accounts, and that dialog's
        // positive button opens the sync settings.
        deviceState.writeText("accounts=1\n")
        val configuration = open()
        configuration.findViewById<View>(R.id.lock_task).performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(application.getString(R.string.active_accounts), dialogTitle())
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(application).nextStartedActivity.action)
    }

    @Test
    fun lockTaskWithoutRootAsksForDeviceAdmin() {
        val configuration = open()
        configuration.findViewById<View>(R.id.lock_task).performClick()
        // The negative answer skips root and asks the platform to add the device admin instead.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE)
        // the screen reloads itself after asking
        val request = generateSequence { shadowOf(configuration).nextStartedActivityForResult?.intent }
            .first { it.action == DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN }
        // Started activities are read until the admin request turns up, and first() fails the test
        // if none is found; the request must carry the component that PolicyManager reports.
        assertEquals(PolicyManager(configuration).adminComponent, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN))

        // Declining the request leaves the switch off and shows the no-privileges toast.
        shadowOf(configuration).receiveResult(request, android.app.Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(configuration.findViewById<SwitchCompat>(R.id.lock_task).isChecked)
        assertEquals(application.getString(R.string.no_administration_privileges), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainActivityLocksTheTaskWhenEnabledAndAdmin() {
        // With a sample package copied in, MQTT off, lockTask set and the admin active,
        // MainActivity must be in locked task mode right after setup.
        sample.copyRecursively(webDirectory())
        Config.setBool("lockTask", true)
        Config.setBool("enableMQTT", false)
        val dpm = application.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        shadowOf(dpm).setActiveAdmin(DeviceAdmin.getComponentName(application))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activityManager.lockTaskModeState)
        controller.pause().stop().destroy()
    }

    @Test
    fun setsAndResetsTheHomeAppWithRoot() {
        val configuration = open()
        val button = configuration.findViewById<TextView>(R.id.set_home_root)
        button.performClick()
        // With root, the first click disables the launcher package, makes MainActivity the home
        // activity and stores the launcher's package name.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(application.getString(R.string.home_app_activated), dialogTitle())
        val state = deviceState.readText()
        assertTrue(state.contains("state.com.android.launcher3=disabled"))
        assertTrue(state.contains("home=${application.packageName}/${application.packageName}.MainActivity"))
        assertEquals("com.android.launcher3", Config.getString("launcherPackageName"))

        // A second click undoes this: the launcher is home again, the stored name is empty and the
        // button text goes back to set_home_with_root.
        button.performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(application.getString(R.string.home_app_deactivated), dialogTitle())
        assertTrue(deviceState.readText().contains("home=com.android.launcher3/com.android.launcher3.Launcher"))
        assertEquals("", Config.getString("launcherPackageName"))
        assertEquals(application.getString(R.string.set_home_with_root), button.text.toString())

        // The button without root only opens the system home settings.
        configuration.findViewById<View>(R.id.set_home).performClick()
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(application).nextStartedActivity.action)
    }

    @Test
    fun showsVersionsAndAnOfferedUpdate() {
        val offer = File(platformData, "app-version.txt")
        // Any existing offer file is kept and put back in finally, so the test leaves the platform
        // data as it found it.
        val before = offer.takeIf { it.exists() }?.readText()
        offer.writeText("1.57")
        try {
            val configuration = open()
            // The installed version is checked at once after open, while the offered 1.57 is
            // checked only after its label becomes visible.
            assertEquals("App version: 1.56", configuration.findViewById<TextView>(R.id.app_version).text.toString())
            assertEquals(View.VISIBLE, configuration.findViewById<View>(R.id.web_view_buttons).visibility)
            val newVersion = configuration.findViewById<TextView>(R.id.new_version_available)
            waitFor { newVersion.visibility == View.VISIBLE }
            assertEquals("New version available: 1.57", newVersion.text.toString())
        } finally {
            if (before == null) offer.delete() else offer.writeText(before)
        }
    }
}

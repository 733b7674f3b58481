package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.jalvimex.allsignageofflineviewer.databinding.ActivityConfigurationBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
class LaunchTest {

    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun firstLaunchOpensConfigurationWithADeviceId() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = shadowOf(application).nextStartedActivity
        assertEquals(Configuration::class.java.name, started.component?.className)

        val configuration = Robolectric.buildActivity(Configuration::class.java, started).setup().get()
        val deviceId = configuration.findViewById<TextView>(R.id.device_id)
        assertTrue(deviceId.text.matches(Regex("[A-HJ-NP-Z1-9]{8}")))
        assertEquals(deviceId.text.toString(), Config.getString("DeviceID"))

        val qr = configuration.findViewById<ImageView>(R.id.device_id_qr)
        deviceId.performClick()
        assertEquals(View.VISIBLE, qr.visibility)
        deviceId.performClick()
        assertEquals(View.GONE, qr.visibility)

        val firstId = deviceId.text.toString()
        configuration.findViewById<View>(R.id.reset_id).performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertNotEquals(firstId, deviceId.text.toString())
        assertEquals(deviceId.text.toString(), Config.getString("DeviceID"))
    }

    @Test
    fun bindingBindsTheConfigurationLayout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.Theme_ALLSIGNAGEOfflineViewer)
        val binding = ActivityConfigurationBinding.inflate(activity.layoutInflater)
        assertEquals(binding.configurationSettings, binding.root.getChildAt(0))
        assertEquals(activity.getString(R.string.lock_task), binding.lockTask.text.toString())
    }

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
        assertEquals(HashUtils.sha1("secret"), Config.getString("password"))

        val wrong = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(application).clearNextStartedActivities()
        answerPassword("guess")
        assertEquals(application.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(application).nextStartedActivity)
        assertTrue(!wrong.isFinishing)

        val right = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        answerPassword("secret")
        assertEquals(Configuration::class.java.name, shadowOf(application).nextStartedActivity.component?.className)
        assertTrue(right.isFinishing)
    }
}

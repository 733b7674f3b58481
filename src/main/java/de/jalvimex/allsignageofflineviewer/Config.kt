package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.DataOutputStream
import java.io.File

/**
 * The app's settings, kept in the SharedPreferences of the Application; unset values read as
 * false, 0 or an empty string unless a default is given. Writes are committed at once, since the
 * screens end the process right after a change.
 */
object Config {

    private val preferences
        get() = ALLSIGNAGEOfflineViewer.instance.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun getString(key: String, default: String = ""): String {
        return preferences.getString(key, default) ?: default
    }

    fun getBool(key: String, default: Boolean = false): Boolean {
        return preferences.getBoolean(key, default)
    }

    fun getInt(key: String, default: Int = 0): Int {
        return preferences.getInt(key, default)
    }

    fun setString(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }

    fun setBool(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).commit()
    }

    /**
     * The folder name in the app's own storage ("webview" is served to the WebView, "unpack"
     * takes the extraction), made when missing.
     */
    fun getPath(context: Context, application: Application, name: String): String {
        val folder = File(application.filesDir, name)
        folder.mkdirs()
        return folder.path
    }

    /**
     * The password of the signage packages made for this device.
     */
    fun getZipPassword(deviceId: String): String {
        return HashUtils.sha1(deviceId)
    }

    /**
     * Asks for the password: the right one starts intent and finishes the activity.
     */
    fun passwordDialog(activity: Activity, intent: Intent) {
        val input = passwordInput(activity)
        AlertDialog.Builder(activity, R.style.AlertDialog)
            .setView(input)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.cancel()
                if (HashUtils.sha1(input.text.toString()) == getString("password")) {
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    Toast.makeText(activity, activity.getString(R.string.password_wrong), Toast.LENGTH_LONG).show()
                }
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Sets or changes the password; only its hash is kept.
     */
    fun passwordDialog(activity: Activity) {
        val input = passwordInput(activity)
        AlertDialog.Builder(activity, R.style.AlertDialog)
            .setTitle(R.string.set_password)
            .setView(input)
            .setPositiveButton("OK") { dialog, _ ->
                if (input.text.isNotEmpty()) {
                    setString("password", HashUtils.sha1(input.text.toString()))
                }
                dialog.cancel()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            .show()
    }

    private fun passwordInput(activity: Activity): EditText {
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        return input
    }

    /**
     * Runs the command as root and returns what it printed. dpm's refusal to make a device owner
     * while accounts exist is thrown as "remove_accounts".
     */
    fun runShellCommand(command: String): String {
        val process = Runtime.getRuntime().exec("su")
        val os = DataOutputStream(process.outputStream)
        os.writeBytes("$command\n")
        os.writeBytes("exit\n")
        os.flush()

        val output = process.inputStream.bufferedReader().readText()
        val error = process.errorStream.bufferedReader().readText()
        process.waitFor()

        if (error.contains("accounts on the device")) {
            throw Exception("remove_accounts")
        }
        return output + error
    }
}

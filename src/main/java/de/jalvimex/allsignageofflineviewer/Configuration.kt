/*
 * Settings screen for the signage player: each switch and spinner reads its starting value from
 * Config in initElements and writes it back on change. After a change, configurationSharing posts
 * the whole setting set to the server as a form body. initElements runs on every resume and
 * rebuilds the listeners, the device ID and its QR code, and a 2-second Timer task that pulls
 * Config values back into the widgets through updateConfiguration. Zip import and download both
 * build a SignagePackageManager, which reports through the ActivityUI progress methods implemented
 * here, while blockAll sets the blocked flag that stops backToPlaylist. Rooted devices get extra
 * paths that run shell commands to swap the home launcher, become device owner and take root
 * screenshots.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewCompat
import com.scottyab.rootbeer.RootBeer
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.NetworkInterface
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import qrcode.QRCode
import qrcode.color.Colors

// Constants
private const val PERMISSION_REQUEST_CODE = 123

/**
 * Implements ActivityUI so a SignagePackageManager can report progress, errors and completion back
 * to this screen; loadView, extractionView and restartCurrentActivity are left empty here.
 */
class Configuration: AppCompatActivity(), ActivityUI {

    /**
     * Filled from Config.getPath in initElements and read only when a SignagePackageManager is
     * created, so it is empty until the first initElements run.
     */
    private var webDirectory: String = "";
    /**
     * True while blockAll(true) is in effect; backToPlaylist does nothing while it is set, so the
     * back key and the start buttons cannot leave the screen mid-download.
     */
    private var blocked: Boolean = false;

    /**
     * Makes checkForAppUpdate ask the server once per activity instance, although initElements
     * runs on every resume.
     */
    private var updateCheckDone = false

    /**
     * Target directory for unpacked packages, also set from Config.getPath in initElements and
     * handed to ZipTool and SignagePackageManager.
     */
    var extractionDirectory: String = "";
    /**
     * Eight-character ID loaded from, or first saved to, Config under DeviceID; it goes into the
     * download URL, the zip password lookup and the shared configuration.
     */
    var deviceID: String = "";

    /**
     * Assigned in onCreate and launched by noRootLock; its callback handles the answer to the
     * device-admin request.
     */
    private lateinit var policyManagerLauncher: ActivityResultLauncher<Intent>

    // timer for config update
    private var updateTimerTask: TimerTask? = null

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * result API requires. On RESULT_OK the picked document is copied into a temp file in
     * cacheDir, and that copy is unzipped on the IO dispatcher with a password derived from
     * deviceID.
     */
    private val pickZipFile = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { it: ActivityResult ->

        if (it.resultCode == Activity.RESULT_OK) {
            // it.data is the result Intent and its data is the picked content URI; when either is
            // missing the handler ends without doing anything.
            it.data?.also { uri ->

                uri.data?.also { zipUri ->
                    // get stream
                    contentResolver.takePersistableUriPermission(zipUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val inputStream = contentResolver.openInputStream(zipUri)
                    // With a null suffix the name ends in .tmp and gets a unique middle part, so
                    // repeated imports never overwrite each other's copy.
                    val tmp = File.createTempFile("temp", null, cacheDir)
                    inputStream?.use { input ->
                        FileOutputStream(tmp).use { output ->
                            input.copyTo(output)
                        }
                    }

                    // Built after the copy so it captures the directories and deviceID from the
                    // latest initElements run.
                    val manager = SignagePackageManager(this, this, webDirectory, extractionDirectory, deviceID);
                    // Released right after copying, because the extraction below reads only the
                    // cached file.
                    contentResolver.releasePersistableUriPermission(zipUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            try {
                                // ZipTool reports extraction progress and the result to the
                                // manager's zipCallback; it runs here on an IO thread, off the
                                // main thread.
                                ZipTool(this@Configuration, tmp, extractionDirectory, Config.getZipPassword(deviceID)).unzip(manager.zipCallback)
                            } catch(e: Exception) {
                                Log.e("ERROR", e.message.toString())
                                // On Android 11 and newer, any extraction failure opens the
                                // all-files-access settings so the user can grant storage access
                                // and try again.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the admin launcher, leaves lock task mode, builds the UI and routes the back key
     * to backToPlaylist; onResume then runs initElements a second time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_configuration)

        // A granted request stores lockTask as true; a refused one unchecks the switch on the UI
        // thread and shows a toast.
        policyManagerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { it: ActivityResult ->
            if (it.resultCode == Activity.RESULT_OK) {
                // won device admin
                Config.setBool("lockTask", true)
            } else {
                runOnUiThread {
                    findViewById<SwitchCompat>(R.id.lock_task).isChecked = false;
                }
                Toast.makeText(this, getString(R.string.no_administration_privileges), Toast.LENGTH_LONG).show()
            }
        }

        // Leaves lock task mode so the user can reach system settings and other apps while on this
        // screen.
        stopLockTask()

        initElements()

        // Back goes through backToPlaylist, which ignores it while the screen is blocked.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backToPlaylist()
            }
        })
    }

    /**
     * Re-reads everything because values may have changed while paused, for example after
     * returning from a system settings screen or the permission dialog.
     */
    override fun onResume() {
        super.onResume()

        // we need to reload every time
        initElements()
    }

    /**
     * Rebuilds everything bound to Config: each call re-reads the values, replaces all listeners
     * and restarts the update timer task. Because onCreate and onResume both call it, a first
     * launch runs it twice, which the listener replacement and the timer-task cancel below make
     * harmless.
     */
    private fun initElements() {
        webDirectory = Config.getPath(this, application, "webview")
        extractionDirectory = Config.getPath(this, application, "unpack")

        findViewById<Button>(R.id.back_to_button).setOnClickListener {
            backToPlaylist()
        }

        findViewById<Button>(R.id.startView).setOnClickListener {
            backToPlaylist()
        }

        // An empty string means no ID has been generated yet.
        deviceID = Config.getString("DeviceID");
        // On first run the ID comes from the MAC address when one is found, so the same hardware
        // gets the same ID again after its stored data is cleared.
        if(deviceID.isEmpty()) {
            // generate a device id
            deviceID = generateRandomString()
            Config.setString("DeviceID", deviceID)
        }

        val deviceIdTextView = findViewById<TextView>(R.id.device_id)
        deviceIdTextView.text = deviceID

        findViewById<TextView>(R.id.reset_id).setOnClickListener {
            // Confirmation before replacing the ID; the replacement uses SecureRandom, so it no
            // longer depends on the MAC address.
            val builder = AlertDialog.Builder(this, R.style.AlertDialog)
            builder.setTitle(getString(R.string.reset_device_id_title))
            builder.setMessage(getString(R.string.reset_device_id_text))

            builder.setPositiveButton("OK") { dialog, which ->
                deviceID = generateRandomString(true)
                Config.setString("DeviceID", deviceID)

                deviceIdTextView.text = deviceID

                dialog.cancel()
            }

            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                dialog.cancel()
            }

            builder.show()
        }

        // render qr code
        val deviceIdQrBytes = QRCode.ofSquares()
            .withColor(Colors.DEEP_SKY_BLUE)
            .withBackgroundColor(Colors.BLACK)
            .withSize(15)
            .build(deviceID)
            .render()
            .getBytes()

        // The rendered QR image bytes, which encode the deviceID text, are decoded into a Bitmap
        // for the ImageView.
        val bitmap = BitmapFactory.decodeByteArray(deviceIdQrBytes, 0, deviceIdQrBytes.size)
        val deviceIdQR = findViewById<ImageView>(R.id.device_id_qr)
        deviceIdQR.setImageBitmap(bitmap)

        // Tapping the ID shows or hides its QR code; whether the code is visible at first comes
        // from the layout.
        deviceIdTextView.setOnClickListener {
            // toggle
            if(deviceIdQR.visibility == View.VISIBLE) {
                deviceIdQR.visibility = View.GONE
            } else {
                deviceIdQR.visibility = View.VISIBLE
            }
        }

        val spinner: Spinner = findViewById(R.id.rotation)
        // Rotation is stored in degrees while the spinner holds quarter turns: a stored 270
        // selects index 3, and picking index 2 stores 180.
        spinner.setSelection(Config.getInt("rotation", 0) / 90)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                Config.setInt("rotation", pos * 90)
            }
            // An empty selection resets the stored rotation to 0 degrees.
            override fun onNothingSelected(parent: AdapterView<*>) {
                Config.setInt("rotation", 0)
            }
        }

        val enableShareConfig = findViewById<SwitchCompat>(R.id.enable_config_share)
        // Each switch starts from its Config value; the second argument is the default used when
        // the key was never written.
        enableShareConfig.isChecked = Config.getBool("shareConfiguration", true)

        val changeConfigSwitch = findViewById<SwitchCompat>(R.id.enable_change_configuration)
        changeConfigSwitch.isChecked = Config.getBool("changeConfiguration", true)

        val streamingSwitch = findViewById<SwitchCompat>(R.id.enable_streaming)
        streamingSwitch.isChecked = Config.getBool("enableStreaming", false)

        val autoLicenseSwitch = findViewById<SwitchCompat>(R.id.set_license)
        autoLicenseSwitch.isChecked = Config.getBool("autoCheckLicense", true)

        val autoUpdateSwitch = findViewById<SwitchCompat>(R.id.auto_update)
        autoUpdateSwitch.isChecked = Config.getBool("autoUpdate", true)

        val lockTaskSwitch = findViewById<SwitchCompat>(R.id.lock_task)
        lockTaskSwitch.isChecked = Config.getBool("lockTask", false)

        val screenshotSwitch = findViewById<SwitchCompat>(R.id.screenshot)
        screenshotSwitch.isChecked = Config.getBool("submitScreenshot", false)

        val screenshotRootSwitch = findViewById<SwitchCompat>(R.id.screenshot_root)
        screenshotRootSwitch.isChecked = Config.getBool("rootScreenshot", false)

        val mqttSwitch = findViewById<SwitchCompat>(R.id.enable_mqtt)
        mqttSwitch.isChecked = Config.getBool("enableMQTT", true)

        val screenshotTiming: Spinner = findViewById(R.id.screenshot_timing)
        screenshotTiming.setSelection(Config.getInt("screenshotTiming", 0))

        val autoAppRestart: Spinner = findViewById(R.id.auto_app_restart)
        autoAppRestart.setSelection(Config.getInt("restartTiming", 0))

        val requireCamera = findViewById<SwitchCompat>(R.id.require_camera)
        requireCamera.isChecked = Config.getBool("requireCamera", false)

        // Sends the current values on every initElements run, unless sharing is switched off.
        configurationSharing();

        // if configuration sharing is enabled then only show option to change configuration
        val changeConfigLayout = findViewById<LinearLayout>(R.id.enable_change_configuration_layout)
        // The change-configuration row is only made visible here; when sharing is off it keeps the
        // visibility given in the layout.
        if(enableShareConfig.isChecked) {
            changeConfigLayout.visibility = View.VISIBLE;
        }

        // Toggling sharing calls configurationSharing with force set, so switching sharing off
        // still sends one last update carrying share_configuration=false.
        enableShareConfig.setOnClickListener {
            if(enableShareConfig.isChecked) {
                changeConfigLayout.visibility = View.VISIBLE;
                Config.setBool("shareConfiguration", true)
            } else {
                changeConfigLayout.visibility = View.GONE;
                Config.setBool("shareConfiguration", false)
            }
            configurationSharing(true);
        }

        changeConfigSwitch.setOnClickListener {
            if(changeConfigSwitch.isChecked) {
                Config.setBool("changeConfiguration", true)
            } else {
                Config.setBool("changeConfiguration", false)
            }
            configurationSharing();
        }

        streamingSwitch.setOnClickListener {
            if(streamingSwitch.isChecked) {
                // Streaming needs shared configuration: performClick runs the sharing switch's own
                // listener, which checks it, stores true and sends a forced update before
                // streaming is stored.
                if(!enableShareConfig.isChecked) {
                    enableShareConfig.performClick()
                }
                Config.setBool("enableStreaming", true)
            } else {
                Config.setBool("enableStreaming", false)
            }
            // Every switch listener ends with configurationSharing so the server receives the new
            // value at once.
            configurationSharing();
        }

        // file zip
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar);
        val progressText = findViewById<TextView>(R.id.extraction_progress);

        val downloadBtn = findViewById<Button>(R.id.download_button)
        // Progress widgets are shown before the picker opens; pickZipFile handles the chosen file,
        // and ZipTool reports progress into these widgets.
        findViewById<Button>(R.id.file_button).setOnClickListener {
            try {
                Intent(Intent.ACTION_OPEN_DOCUMENT).run {
                    // choose only files openable on the device
                    addCategory(Intent.CATEGORY_OPENABLE)
                    // Limits the picker to zip documents.
                    type = "application/zip"

                    progressBar.visibility = View.VISIBLE;
                    progressText.visibility = View.VISIBLE;

                    // launch the activity with the Intent
                    pickZipFile.launch(this)
                }
            } catch(e: ActivityNotFoundException) {
                // Thrown when no app on the device can handle ACTION_OPEN_DOCUMENT.
                Toast.makeText(this, getString(R.string.no_file_handler), Toast.LENGTH_LONG).show()
            }
        }

        // Download path: blockAll disables the controls and marks the screen blocked, and the
        // manager's request callbacks then report through the ActivityUI methods below.
        downloadBtn.setOnClickListener {
            val manager = SignagePackageManager(this, this, webDirectory, extractionDirectory, deviceID)
            blockAll(true)
            showProgressBar()
            showProgressText()

            setProgressText(getString(R.string.prepare_download))

            // The URL carries the app version code and the device ID as query parameters.
            val signage = HttpRequest(Http.getSignageDownloadUrl(this, deviceID))
            signage.execute(lifecycleScope, manager.requestCallbacks)
        }

        // password
        // update text if password is set
        val passwordButton = findViewById<Button>(R.id.set_password_button)
        // A non-empty stored password means one is already set, so the button offers to change it
        // instead.
        if(Config.getString("password") != "") {
            passwordButton.setText(R.string.change_password)
        }

        passwordButton.setOnClickListener {
            Config.passwordDialog(this)
        }

        //// advanced
        val advancedOptions = findViewById<RelativeLayout>(R.id.advanced_options_layout)
        val advancedOptionsOpener = findViewById<Button>(R.id.advanced_options_opener)

        // Expands or collapses the advanced block and swaps the button color and arrow icon to
        // match.
        advancedOptionsOpener.setOnClickListener {
            if(advancedOptions.visibility == View.GONE) {
                advancedOptions.visibility = View.VISIBLE
                advancedOptionsOpener.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_500))
                advancedOptionsOpener.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_up_24, 0)
            } else {
                advancedOptions.visibility = View.GONE
                advancedOptionsOpener.setBackgroundColor(ContextCompat.getColor(this, R.color.advanced_opener))
                advancedOptionsOpener.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_down_24, 0)
            }
        }

        // other settings
        // signage license
        val licenseTextView = findViewById<TextView>(R.id.licensed_until_text_value)
        // Shows the stored licence date, or the fallback text when no licence was ever saved.
        licenseTextView.text = Config.getString("LicensedUntil", "Unlicensed");

        // set space
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        // Total size of external storage in MiB: 4096-byte blocks times 8,000,000 blocks is
        // 32,768,000,000 bytes, divided by 1,048,576 gives 31250 MB.
        val space = (stat.blockSizeLong * stat.blockCountLong) / (1024 * 1024)

        val spaceTextView = findViewById<TextView>(R.id.space_text_value)
        spaceTextView.text = "$space MB"

        autoLicenseSwitch.setOnClickListener {
            if(autoLicenseSwitch.isChecked) {
                Config.setBool("autoCheckLicense", true)
            } else {
                Config.setBool("autoCheckLicense", false)
            }
            configurationSharing();
        }

        autoUpdateSwitch.setOnClickListener {
            if(autoUpdateSwitch.isChecked) {
                Config.setBool("autoUpdate", true)
            } else {
                Config.setBool("autoUpdate", false)
            }
            configurationSharing();
        }

        val setHomeButton = findViewById<Button>(R.id.set_home);
        setHomeButton.setOnClickListener {
            startHomeIntent()
        }

        // Each root-only step checks RootBeer's isRooted together with checkSuExists, and both
        // must hold.
        val rootBeer = RootBeer(this)
        val homeRootOptions = findViewById<TableLayout>(R.id.home_root_option)
        val setHomeRootButton = findViewById<Button>(R.id.set_home_root);
        val openAppSettings = findViewById<Button>(R.id.open_app_settings);

        if(rootBeer.isRooted && rootBeer.checkSuExists()) {
            // launcher that was replaced by this app, empty if none
            var lastLauncherPackageName = Config.getString("launcherPackageName")
            var lastLaunchActivity = Config.getString("launcherPackageActivity")

            // A saved launcher name means this app already replaced that launcher, so the button
            // switches to reset mode.
            if(lastLauncherPackageName != "") {
                setHomeRootButton.text = getString(R.string.reset_home);
            }

            setHomeRootButton.setOnClickListener {
                // Root is checked again on click, because the state may have changed since the
                // screen was built.
                if(rootBeer.isRooted && rootBeer.checkSuExists()) {
                    // An empty name means take over the home role; otherwise the saved launcher is
                    // restored.
                    if(lastLauncherPackageName == "") {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.addCategory(Intent.CATEGORY_HOME)
                        // Resolves the current default home activity; when there is none or it is
                        // this app, the default launcher is read from the shell instead.
                        var resolveInfo: ResolveInfo? = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

                        val launcherPackageName: String?;
                        val launchActivity: String?;

                        if(resolveInfo != null && resolveInfo.activityInfo.packageName != packageName) {
                            launcherPackageName = resolveInfo.activityInfo.packageName
                            launchActivity = resolveInfo.activityInfo.name
                        } else {
                            // get default launcher other way
                            val cmdOut = Config.runShellCommand("cmd shortcut get-default-launcher")
                            // Parses the first output line: a line "Launcher:
                            // ComponentInfo{pkg/pkg.Home}" has second token
                            // "ComponentInfo{pkg/pkg.Home}", which becomes "pkg/pkg.Home" and then
                            // the parts pkg and pkg.Home.
                            val launcherParts = cmdOut.split("\n")[0].split(" ")[1].replace("ComponentInfo{", "").replace("}", "").trim().split("/")

                            launcherPackageName = launcherParts[0]
                            launchActivity = launcherParts[1]
                        }

                        Log.d("SetHome", "Got home: $launcherPackageName $launchActivity - $packageName")

                        // Proceeds only when a different package was found; otherwise the user is
                        // sent to the system home settings.
                        if(launcherPackageName != null && launchActivity != null && launcherPackageName != packageName) {
                            // basically "are you sure?"
                            val builder = AlertDialog.Builder(this, R.style.AlertDialog)
                            builder.setTitle(getString(R.string.rooted_device_detected))
                            builder.setMessage(getString(R.string.home_app_root_text, launcherPackageName))

                            // The launcher names are saved before any shell command runs, so reset
                            // mode can restore them later.
                            builder.setPositiveButton("OK") { dialog, which ->
                                Config.setString("launcherPackageName", launcherPackageName)
                                Config.setString("launcherPackageActivity", launchActivity)

                                lastLauncherPackageName = launcherPackageName
                                lastLaunchActivity = launchActivity

                                // The launcher is disabled first, and the home activity is
                                // switched only when the output reports state: disabled.
                                var out = Config.runShellCommand("cmd package disable $launcherPackageName")
                                Log.d("SetHome", "Disable $launcherPackageName: $out")

                                if(out.contains("state: disabled")) {
                                    // Points the home role at this app's MainActivity; output
                                    // without Success re-enables the old launcher and falls
                                    // through to the failure alert.
                                    out = Config.runShellCommand("cmd package set-home-activity $packageName/$packageName.MainActivity")
                                    Log.d("SetHome", "Set home: $out")

                                    if(out.contains("Success")) {
                                        dialog.cancel()
                                        setHomeRootButton.text = getString(R.string.reset_home);

                                        simpleAlert(this, getString(R.string.home_app_activated), getString(R.string.home_app_activated_text))
                                        // Returns early so the failure alert at the end of the
                                        // handler is skipped.
                                        return@setPositiveButton;
                                    } else {
                                        // revert - enable launcher
                                        Config.runShellCommand("cmd package enable $launcherPackageName")
                                    }
                                } else {
                                    dialog.cancel()
                                    simpleAlert(this, getString(R.string.launcher_deactivation_error), getString(R.string.launcher_deactivation_error_text), true)
                                    return@setPositiveButton;
                                }

                                dialog.cancel()
                                simpleAlert(this, getString(R.string.home_app_failed_to_activate), getString(R.string.home_app_failed_to_activate_text), true)
                            }

                            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                                dialog.cancel()
                            }

                            builder.show()
                        } else {
                            startHomeIntent();
                        }
                    } else {
                        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
                        builder.setTitle(getString(R.string.deactivate_home_app))
                        builder.setMessage(getString(R.string.revert_home_app_text, lastLauncherPackageName))

                        // Reverse of the takeover: re-enable the saved launcher, make it the home
                        // activity again, then clear the saved names so the button returns to set
                        // mode.
                        builder.setPositiveButton("OK") { dialog, which ->
                            var out = Config.runShellCommand("cmd package enable $lastLauncherPackageName")
                            Log.d("SetHome", "Enable $lastLauncherPackageName: $out")

                            if (out.contains("state: enabled")) {
                                out = Config.runShellCommand("cmd package set-home-activity $lastLauncherPackageName/$lastLaunchActivity")
                                Log.d("SetHome", "Set home: $out")

                                if(out.contains("Success")) {
                                    // Cleared only after Success, so a failed revert keeps reset
                                    // mode available for another try.
                                    Config.setString("launcherPackageName", "")
                                    Config.setString("launcherPackageActivity", "")
                                    lastLauncherPackageName = ""

                                    setHomeRootButton.text = getString(R.string.set_home_with_root)

                                    dialog.cancel()
                                    simpleAlert(this, getString(R.string.home_app_deactivated), getString(R.string.home_app_deactivated_text))
                                    return@setPositiveButton;
                                }
                            } else {
                                dialog.cancel()
                                simpleAlert(this, getString(R.string.launcher_activation_error), getString(R.string.launcher_activation_error_text), true)
                                return@setPositiveButton;
                            }

                            // Reached when enabling worked but set-home-activity did not report
                            // Success.
                            dialog.cancel()
                            simpleAlert(this, getString(R.string.home_app_failed_to_activate), getString(R.string.home_app_failed_to_activate_text), true)
                        }

                        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                            dialog.cancel()
                        }

                        builder.show()
                    }
                }
            }

            // Opens the system app settings, where a home app can be changed by hand.
            openAppSettings.setOnClickListener {
                // open app settings
                startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
            }
        } else {
            // Without root the whole root home block stays hidden.
            homeRootOptions.visibility = View.GONE;
        }

        // Turning lock task on takes one of three paths: an already active admin just stores true,
        // a rooted device is offered device-owner setup, and any other device requests regular
        // device-admin rights.
        lockTaskSwitch.setOnClickListener {
            if(lockTaskSwitch.isChecked) {
                val policyManager = PolicyManager(this)
                if(policyManager.isAdminActive()) {
                    Config.setBool("lockTask", true)
                } else {
                    if(rootBeer.isRooted && rootBeer.checkSuExists()) {
                        getDeviceOwner(this, policyManager)
                    } else {
                        // without root only the regular device admin lock is possible
                        noRootLock(policyManager)
                        Config.setBool("lockTask", true)
                    }
                }
            } else {
                // Turning it off only stores false; admin or owner status stays as it is.
                Config.setBool("lockTask", false)
            }
            configurationSharing();
        }

        val removeDeviceAdmin = findViewById<Button>(R.id.remove_device_admin_button);

        // The remove button appears only when root confirms that this package is the device owner.
        if(rootBeer.isRooted && rootBeer.checkSuExists() && checkIsDeviceOwner(this)) {
            removeDeviceAdmin.visibility = View.VISIBLE
        }

        // After removal the activity restarts with the same intent so every switch reloads from
        // Config.
        removeDeviceAdmin.setOnClickListener {
            removeDeviceOwner(this)
            Config.setBool("lockTask", false)
            finish()
            startActivity(intent)
        }

        // screenshot
        val screenshotRoot = findViewById<LinearLayout>(R.id.screenshot_root_option)
        val screenshotTimingLayout = findViewById<LinearLayout>(R.id.screenshot_timing_option)

        // Timing options appear only while screenshots are on, and the root option also needs
        // root.
        if(screenshotSwitch.isChecked) {
            screenshotTimingLayout.visibility = View.VISIBLE

            if(rootBeer.isRooted && rootBeer.checkSuExists()) {
                screenshotRoot.visibility = View.VISIBLE
            }
        }

        screenshotSwitch.setOnClickListener {
            if(screenshotSwitch.isChecked) {
                Config.setBool("submitScreenshot", true)
                screenshotTimingLayout.visibility = View.VISIBLE

                if(rootBeer.isRooted && rootBeer.checkSuExists()) {
                    screenshotRoot.visibility = View.VISIBLE
                }
            } else {
                screenshotTimingLayout.visibility = View.GONE
                screenshotRoot.visibility = View.GONE
                Config.setBool("submitScreenshot", false)
            }
            configurationSharing();
        }

        screenshotRootSwitch.setOnClickListener {
            if(screenshotRootSwitch.isChecked) {
                Config.setBool("rootScreenshot", true)
            } else {
                Config.setBool("rootScreenshot", false)
            }
            configurationSharing();
        }

        // Stores the selected index itself, not a duration, so reordering the spinner entries
        // changes the meaning of values already stored.
        screenshotTiming.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                Config.setInt("screenshotTiming", pos)
                configurationSharing();
            }
            // Nothing is stored when the selection is cleared.
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Like the screenshot timing, the stored value is the spinner index and each change is
        // shared at once.
        autoAppRestart.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                Config.setInt("restartTiming", pos)
                configurationSharing();
            }
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        mqttSwitch.setOnClickListener {
            if(mqttSwitch.isChecked) {
                Config.setBool("enableMQTT", true)
            } else {
                Config.setBool("enableMQTT", false)
            }
            configurationSharing();
        }

        // Turning it on also asks for microphone and camera permissions that are not yet granted;
        // turning it off leaves granted permissions in place.
        requireCamera.setOnClickListener {
            if(requireCamera.isChecked) {
                Config.setBool("requireCamera", true)
                requirePermission(arrayOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA))
            } else {
                Config.setBool("requireCamera", false)
            }
            configurationSharing();
        }

        // force close
        val forceClose = findViewById<Button>(R.id.force_close);
        // Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, removing activities above an existing
        // instance, and passes EXIT set to true.
        forceClose.setOnClickListener {
            val startMain = Intent(this, MainActivity::class.java)
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startMain.putExtra("EXIT", true)
            startActivity(startMain)
        }

        // webview version
        val webViewVersion = findViewById<TextView>(R.id.web_view_version_text)
        // May return null when no WebView package is found, so versionName is read with a safe
        // call.
        val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(this)
        val webViewVersionName = webViewPackageInfo?.versionName

        webViewVersion.text = getString(R.string.webview_version, webViewVersionName)

        val appVersion = findViewById<TextView>(R.id.app_version)
        val appVersionName = Http.getAppVersionName(this);

        appVersion.text = getString(R.string.app_version, appVersionName)
        // Runs at most once per activity instance; see updateCheckDone.
        checkForAppUpdate(appVersionName)

        // Takes the number before the first dot: "116.0.5845.114" gives 116, while a missing or
        // non-numeric version gives 0.
        val webViewMajorVersion = (webViewVersionName?.split(".") ?: listOf<String>()).getOrNull(0)?.toIntOrNull() ?: 0

        // Below major version 117 the notice and the store buttons for the stable and beta WebView
        // are shown.
        if(webViewMajorVersion < 117) {
            val webViewVersionInfo = findViewById<TextView>(R.id.web_view_version)
            val webViewInfoLayout = findViewById<LinearLayout>(R.id.web_view_buttons)
            val updateWebViewButton = findViewById<Button>(R.id.web_view_button)
            val updateWebViewBetaButton = findViewById<Button>(R.id.web_view_beta_button)

            webViewVersionInfo.visibility = View.VISIBLE
            webViewInfoLayout.visibility = View.VISIBLE

            updateWebViewButton.setOnClickListener {
                openPlayStore("com.google.android.webview")
            }

            updateWebViewBetaButton.setOnClickListener {
                openPlayStore("com.google.android.webview.beta")
            }
        }

        // The previous task is cancelled first, so repeated initElements runs keep only one task
        // on the shared Timer.
        updateTimerTask?.cancel()
        updateTimerTask = object: TimerTask() {
            override fun run() {
                updateConfiguration();
            }
        }
        // Runs updateConfiguration at once and then every 2000 ms on the Timer's own background
        // thread.
        updateTimer.schedule(updateTimerTask, Date(), 2000)
    }

    /**
     * Stops the periodic sync; purge removes cancelled tasks from the Timer's queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("Configuration", "onDestroy called");
        updateTimerTask?.cancel();
        updateTimer.purge();
    }

    /**
     * Reads every setting fresh from Config, so any listener can call it without arguments. With
     * force false and sharing off it returns at once; force lets the sharing toggle report its own
     * change.
     */
    private fun configurationSharing(force: Boolean = false) {
        val shareSetting = Config.getBool("shareConfiguration", true);

        if(!force && !shareSetting) {
            return;
        }

        // Builds a form-style body in which each key and value is URL-encoded and the pairs are
        // joined by &, for example device_id=ABCD2345&share_configuration=true. Booleans are sent
        // as true or false and spinner settings as their index.
        val config = listOf(
            KeyValue("device_id", Config.getString("DeviceID")),
            KeyValue("secure", "SECURE_TOKEN_PLACEHOLDER"),
            KeyValue("share_configuration", shareSetting.toString()),
            KeyValue("allow_configuration", Config.getBool("changeConfiguration", true).toString()),
            KeyValue("autocheck_license", Config.getBool("autoCheckLicense", true).toString()),
            KeyValue("autoupdate_playlist", Config.getBool("autoUpdate", true).toString()),
            KeyValue("locktask", Config.getBool("lockTask", false).toString()),
            KeyValue("screenshot_enabled", Config.getBool("submitScreenshot", false).toString()),
            KeyValue("screenshot_root", Config.getBool("rootScreenshot", false).toString()),
            KeyValue("screenshot_timing", Config.getInt("screenshotTiming", 0).toString()),
            KeyValue("restart_timing", Config.getInt("restartTiming", 0).toString()),
            KeyValue("mqtt_enabled", Config.getBool("enableMQTT", true).toString()),
            KeyValue("streaming", Config.getBool("enableStreaming", false).toString())
        ).joinToString(separator = "&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }

        // but in thread
        Thread {
            try {
                val msg = Http.post("https://signage.example/devices/offline-configuration", config)
                Log.d("Configuration Sharing", msg);
            } catch(e: Exception) {
                Log.e("Configuration Sharing", e.stackTraceToString())
            }
        }.start()
    }

    /**
     * A raw form field name and value; they are encoded only when the body is joined.
     */
    data class KeyValue(val key: String, val value: String)

    /**
     * Returns false instead of throwing when no activity handles the intent, so callers can try a
     * fallback.
     */
    private fun startIntent(intent: Intent): Boolean {
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.e("Configuration", "Can't handle intent $intent")
            false
        }
    }

    // view elements
    override fun loadView() {
        // not use on configuration
    }

    override fun extractionView() {
        // not use on configuration
    }

    /**
     * The ActivityUI methods may be called from background threads, so each UI change is posted
     * with runOnUiThread.
     */
    override fun setProgressBar(progress: Int) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).progress = progress
        }
    }

    /**
     * colorRes is a resource ID resolved with getColor, so callers pass R.color values, not ARGB
     * ints.
     */
    override fun setProgressText(text: String, typeface: Typeface, colorRes: Int) {
        runOnUiThread {
            val progressText = findViewById<TextView>(R.id.extraction_progress)
            progressText.setTextColor(getColor(colorRes))
            progressText.text = text
            progressText.typeface = typeface
        }
    }

    /**
     * Long toast on the UI thread; this screen uses no dialog for manager errors.
     */
    override fun showError(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    override fun restartCurrentActivity() {
        // not used
    }

    override fun showProgressBar() {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }
    }

    override fun showProgressText() {
        runOnUiThread {
            findViewById<TextView>(R.id.extraction_progress).visibility = View.VISIBLE
        }
    }

    override fun hideProgressBar() {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    override fun hideProgressText() {
        runOnUiThread {
            findViewById<TextView>(R.id.extraction_progress).visibility = View.GONE
        }
    }

    /**
     * Called when a package is ready: OK leaves for the player through backToPlaylist, and Cancel
     * restarts this screen so it reloads the new settings.
     */
    override fun startViewActivity() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setTitle(getString(R.string.launch_playlist))
        builder.setMessage(getString(R.string.launch_playlist_text))

        builder.setPositiveButton("OK") { dialog, which ->
            backToPlaylist();
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            dialog.cancel()
            reloadConfiguration()
        }

        builder.show()
    }

    /**
     * Sets blocked and toggles every control inside configuration_settings; blockAll(false)
     * re-enables them.
     */
    override fun blockAll(block: Boolean) {
        runOnUiThread {
            val baseView = findViewById<ConstraintLayout>(R.id.configuration_settings)
            blocked = block;
            changeAllButtonsAndSwitches(baseView, !block)
        }
    }

    /**
     * Walks the view tree depth first: buttons and switches are enabled or disabled and dimmed to
     * half opacity, and other containers are descended into. SwitchCompat extends Button, so the
     * cast holds for both.
     */
    private fun changeAllButtonsAndSwitches(viewGroup: ViewGroup, switch: Boolean) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is SwitchCompat || child is Button) {
                (child as Button).isEnabled = switch
                child.isClickable = switch;

                child.alpha = if(switch) 1.0f else 0.5f;
            } else if (child is ViewGroup) {
                changeAllButtonsAndSwitches(child, switch)
            }
        }
    }

    /**
     * Starts MainActivity in a fresh task and then ends the whole process with exit code 0, so the
     * player comes up in a new process.
     */
    private fun backToPlaylist() {
        if(!blocked) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            Runtime.getRuntime().exit(0)
        }
    }

    /**
     * Starts a new Configuration and finishes this one, so onCreate and initElements run from
     * scratch.
     */
    private fun reloadConfiguration() {
        val configActivity = Intent(this, Configuration::class.java)
        startActivity(configActivity)
        finish()
    }

    /**
     * Eight characters from a 33-symbol set, about 1.4 trillion combinations. When a MAC is found
     * and completelyRandom is false, a Kotlin Random seeded with the MAC string's hashCode returns
     * the same ID on every call; otherwise SecureRandom gives a new one.
     */
    private fun generateRandomString(completelyRandom: Boolean = false): String {
        val charSet = "ABCDEFGHJKLMNPQRSTUVWXYZ123456789" // without I and O for readability

        // generate custom deviceId based on mac address
        var mac = getMacAddress() ?: ""

        var random = if(mac.isNotEmpty() && !completelyRandom) {
            Random(mac.hashCode())
        } else {
            SecureRandom().asKotlinRandom()
        }

        val strLength = 8
        val sb = StringBuilder(strLength)

        for (index in 0 until strLength) {
            sb.append(charSet[random.nextInt(charSet.length)])
        }

        return sb.toString()
    }

    /**
     * Returns the address of the first interface that is neither loopback nor virtual and has a
     * hardware address; it returns null when no interface qualifies.
     */
    private fun getMacAddress(): String? {
        val all = Collections.list(NetworkInterface.getNetworkInterfaces())
        for (nif in all) {
            if (nif.isLoopback || nif.isVirtual) continue

            val macBytes = nif.hardwareAddress ?: continue

            val macHex = StringBuilder()
            for (b in macBytes) {
                // %02X gives two upper-case hex digits per byte, negative bytes included, so 0x0A
                // becomes 0A and 0xFF becomes FF; a six-byte address yields 12 characters with no
                // separators.
                macHex.append(String.format("%02X", b))
            }
            return macHex.toString()
        }
        return null
    }

    /**
     * The error flag only switches the dialog style; both variants have a single OK button that
     * closes the dialog.
     */
    private fun simpleAlert(context: Context, title: String, text: String, error: Boolean = false) {
        val builder = if(error) {
            AlertDialog.Builder(context, R.style.ErrorDialog)
        } else {
            AlertDialog.Builder(context, R.style.AlertDialog)
        }

        builder.setTitle(title)
        builder.setMessage(text)

        builder.setPositiveButton("OK") { dialog, which ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Removes this app's DeviceAdmin receiver through the shell; the leading dot makes the class
     * name relative to the package.
     */
    private fun removeDeviceOwner(context: Context) {
        Config.runShellCommand("dpm remove-active-admin " + context.packageName + "/.DeviceAdmin");
    }

    /**
     * Explains the device-owner step before running it; Cancel falls back to the regular
     * device-admin request.
     */
    private fun getDeviceOwner(context: Context, policyManager: PolicyManager) {
        val builder = AlertDialog.Builder(context, R.style.AlertDialog)
        builder.setTitle(getString(R.string.device_owner))
        builder.setMessage(getString(R.string.root_detected))

        builder.setPositiveButton("OK") { dialog, which ->
            // get root our self
            Log.e("ROOT", "i got root, so i will be device owner and lock the app real tight!");

            try {
                // set-device-owner has to succeed before setLockTaskPackages, which only the
                // device owner may call, adds this package to the lock task allowlist.
                Config.runShellCommand("dpm set-device-owner ${context.packageName}/.DeviceAdmin");

                val adminComponent = DeviceAdmin.getComponentName(context)
                val dpm = context.getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager

                dpm.setLockTaskPackages(adminComponent, arrayOf(context.packageName))
                Config.setBool("lockTask", true)
                reloadConfiguration()
            } catch(e: Exception) {
                val msg = e.message.toString()
                Log.e("ROOT", msg);

                // A failure whose message is exactly remove_accounts shows a dialog that opens the
                // account sync settings, where the accounts can be removed.
                if(msg == "remove_accounts") {
                    val builder = AlertDialog.Builder(context, R.style.ErrorDialog)
                    builder.setTitle(getString(R.string.active_accounts))
                    builder.setMessage(getString(R.string.remove_active_accounts))

                    builder.setPositiveButton("OK") { dialog, which ->
                        val intent = Intent(Settings.ACTION_SYNC_SETTINGS)
                        startActivity(intent)
                    }
                    builder.show()
                }
            }
        }

        // Declining the owner setup still turns lock task on, using the regular admin request
        // instead.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            dialog.cancel()
            noRootLock(policyManager);
            Config.setBool("lockTask", true)
            reloadConfiguration();
        }

        builder.show()
    }

    /**
     * Runs dumpsys through su and reads only the first line that grep returns: for
     * "package=com.app" the text after package= is com.app, which must equal this package name
     * exactly.
     */
    private fun checkIsDeviceOwner(context: Context): Boolean {
        val process = Runtime.getRuntime().exec("su");
        val os = DataOutputStream(process.outputStream);

        os.writeBytes("dumpsys device_policy | grep package=\n");
        os.writeBytes("exit\n");
        os.flush()

        val reader = BufferedReader(InputStreamReader(process.inputStream));
        var line = reader.readLine()

        return line != null && line.substringAfter("package=") == context.packageName
    }

    /**
     * Asks the user to activate the admin component; the answer arrives in policyManagerLauncher's
     * callback.
     */
    private fun noRootLock(policyManager: PolicyManager) {
        Log.e("ROOT", "no root for me, sadly just can use regular lock :(");

        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, policyManager.adminComponent)
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.after_admin_active))

        policyManagerLauncher.launch(intent)
    }

    private fun openPlayStore(appPackageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    /**
     * Posts a secure token and reads version and downloadUrl from the JSON answer; an error field,
     * a network failure or bad JSON is only logged.
     */
    private fun checkForAppUpdate(currentVersion: String) {
        if (updateCheckDone) return
        updateCheckDone = true

        Thread {
            try {
                val secureToken = Http.generateSecureToken()
                val body = "secure=" + URLEncoder.encode(secureToken, "UTF-8")
                val response = Http.post("https://signage.example/app/android-update", body)
                val json = JSONObject(response)

                if (json.has("error")) {
                    Log.e("AppUpdate", "Error from server: ${json.getString("error")}")
                    return@Thread
                }

                val latestVersion = json.getString("version")
                val downloadUrl = json.optString("downloadUrl", "")

                // Drops the dots and compares the results as integers: 2.1.0 becomes 210 and 2.2.0
                // becomes 220, so 210 < 220 shows the update notice, and an unparsable version
                // counts as 0.
                val currentVersionInt = currentVersion.replace(".", "").toIntOrNull() ?: 0
                val latestVersionInt = latestVersion.replace(".", "").toIntOrNull() ?: 0

                if (currentVersionInt < latestVersionInt) {
                    runOnUiThread {
                        val versionText = findViewById<TextView>(R.id.new_version_available)
                        val buttonsLayout = findViewById<LinearLayout>(R.id.update_buttons)
                        val playstoreBtn = findViewById<Button>(R.id.get_playstore_button)
                        val apkBtn = findViewById<Button>(R.id.get_apk_button)

                        versionText.text = getString(R.string.new_version, latestVersion)
                        versionText.visibility = View.VISIBLE
                        buttonsLayout.visibility = View.VISIBLE

                        playstoreBtn.setOnClickListener {
                            openPlayStore(packageName)
                        }

                        apkBtn.setOnClickListener {
                            // The APK button does nothing when the server sent no downloadUrl.
                            if (downloadUrl.isNotEmpty()) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                                startActivity(intent)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("AppUpdate", "Error checking for update: ${e.message}")
            }
        }.start()
    }

    /**
     * Opens the system home-app chooser and falls back to the app list when that screen is
     * missing.
     */
    private fun startHomeIntent() {
        // let the system ask for the home app, fall back to the app list
        val homeSettings = Intent(Settings.ACTION_HOME_SETTINGS)
        try {
            if(!startIntent(homeSettings)) {
                startIntent(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
            }
        } catch(e: Throwable) {
            Log.e("Configuration", e.message.toString())
        }
    }

    /**
     * Shared by every update task and created once per activity instance.
     */
    private val updateTimer = Timer();

    /**
     * Called from the Timer thread and posts its work to the UI thread, so Config changes made
     * elsewhere, such as by remote configuration, appear in the widgets within about two seconds.
     */
    fun updateConfiguration() {
        runOnUiThread {
            val shareSwitch = findViewById<SwitchCompat>(R.id.enable_config_share)
            val streamSwitch = findViewById<SwitchCompat>(R.id.enable_streaming)
            val changeSwitch = findViewById<SwitchCompat>(R.id.enable_change_configuration)
            val licenseSwitch = findViewById<SwitchCompat>(R.id.set_license)
            val autoUpdateSwitch = findViewById<SwitchCompat>(R.id.auto_update)
            val lockTaskSwitch = findViewById<SwitchCompat>(R.id.lock_task)
            val screenshotSwitch = findViewById<SwitchCompat>(R.id.screenshot)
            val screenshotRootSwitch = findViewById<SwitchCompat>(R.id.screenshot_root)
            val mqttSwitch = findViewById<SwitchCompat>(R.id.enable_mqtt)
            val screenshotTiming = findViewById<Spinner>(R.id.screenshot_timing)
            val autoAppRestart = findViewById<Spinner>(R.id.auto_app_restart)

            // update values
            if(screenshotTiming.selectedItemPosition != Config.getInt("screenshotTiming", 0)) {
                screenshotTiming.setSelection(Config.getInt("screenshotTiming", 0))
            }

            if(autoAppRestart.selectedItemPosition != Config.getInt("restartTiming", 0)) {
                autoAppRestart.setSelection(Config.getInt("restartTiming", 0))
            }

            // Setting isChecked from code does not run the OnClickListeners, so these updates
            // neither store nor share anything.
            if(mqttSwitch.isChecked != Config.getBool("enableMQTT", true)) {
                mqttSwitch.isChecked = Config.getBool("enableMQTT", true)
            }

            if(screenshotRootSwitch.isChecked != Config.getBool("rootScreenshot", false)) {
                screenshotRootSwitch.isChecked = Config.getBool("rootScreenshot", false)
            }

            if(screenshotSwitch.isChecked != Config.getBool("submitScreenshot", false)) {
                screenshotSwitch.isChecked = Config.getBool("submitScreenshot", false)
            }

            if(lockTaskSwitch.isChecked != Config.getBool("lockTask", false)) {
                lockTaskSwitch.isChecked = Config.getBool("lockTask", false)
            }

            if(autoUpdateSwitch.isChecked != Config.getBool("autoUpdate", true)) {
                autoUpdateSwitch.isChecked = Config.getBool("autoUpdate", true)
            }

            if(licenseSwitch.isChecked != Config.getBool("autoCheckLicense", true)) {
                licenseSwitch.isChecked = Config.getBool("autoCheckLicense", true)
            }

            if(changeSwitch.isChecked != Config.getBool("changeConfiguration", true)) {
                changeSwitch.isChecked = Config.getBool("changeConfiguration", true);
            }

            if(streamSwitch.isChecked != Config.getBool("enableStreaming", false)) {
                streamSwitch.isChecked = Config.getBool("enableStreaming", false);
            }

            if(shareSwitch.isChecked != Config.getBool("shareConfiguration", true)) {
                shareSwitch.isChecked = Config.getBool("shareConfiguration", true);
            }
        }
    }

    /**
     * Only permissions still denied are requested; when all are granted, no dialog appears.
     */
    private fun requirePermission(requiredPermissions: Array<String>) {
        val notGranted = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED
        }

        if(notGranted.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, notGranted.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }
}

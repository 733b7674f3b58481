/*
 * Main kiosk screen of a signage player: it goes full screen, can lock the task, and shows the
 * offline package in a WebView served from localhost. onCreate reads Config, checks the stored
 * license date, starts timers for license checks, package-change checks, screenshots and restarts,
 * and then builds the view. MQTT messages arrive as local broadcasts through a singleton receiver
 * whose callback this activity sets; they can trigger an update check, a screenshot, a rotation, a
 * status report, a popup or a restart. Package downloads all build a SignagePackageManager and
 * hand its callbacks to an HttpRequest. onDestroy unregisters the receiver and stops the timers
 * and WebViews.
 */
package de.jalvimex.allsignageofflineviewer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(), ActivityUI, MainHandler {

    /**
     * Set on the first initView call so that MQTT and the WebViewManager are built once per
     * activity; later calls only reload or restart.
     */
    private var viewInitiated = false
    
    private var webView: WebView? = null
    private  var webViewManager: WebViewManager? = null

    /**
     * Filled from Config in onCreate; the MQTT callbacks and the download requests read this field
     * rather than a parameter.
     */
    private var deviceID: String = ""
    private var webDirectory: String = ""
    private var extractionDirectory: String = ""

    /**
     * Each java.util.Timer runs its tasks on its own background thread, so the tasks must not
     * touch views directly; a cancelled Timer cannot take new tasks.
     */
    private val checkLicenseTimer = Timer()
    private val checkChangedTimer = Timer()
    private val restartTimer = Timer()
    private val screenShotTimer = Timer()

    /**
     * Process-wide singleton, so it outlives this activity; initMQTT replaces its callback with
     * one bound to the current instance.
     */
    private val messageReceiver = MainBroadcastReceiver.getInstance()

    lateinit var mqttClient: HiveMqttClient
    private val mqttTimer = Timer()
    /**
     * Popups are found by list index; dismissed entries are set to null instead of removed so that
     * the indices held by pending timers stay valid.
     */
    private val popupWindows = ArrayList<PopupWindow?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An intent carrying EXIT=true ends the activity and then the whole process at once,
        // before any setup runs.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish()
            exitProcess(0)
        }

        val context = this
        FirebaseApp.initializeApp(context)
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(true)
        }

        setContentView(R.layout.activity_main)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The handler is installed both as the default for every thread and for the current (main)
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(this))
        Thread.currentThread().uncaughtExceptionHandler = ExceptionHandler(this)

        // API 30 and up hides the bars through WindowInsetsController; older versions use the
        // deprecated system UI flags with immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }

        // Task Locking
        val lockTaskEnabled = Config.getBool("lockTask")
        val policyManager = PolicyManager(context)

        // Lock task needs both the config switch and an active device admin; otherwise only log
        // lines are written.
        if (lockTaskEnabled && policyManager.isAdminActive) {
            // actual lockTask if configuration is true and App isDeviceManager
            Log.e("LOCK", "START LOCK TASK")
            startLockTask()
        } else {
            // some debug messages
            Log.e("LOCK", if (lockTaskEnabled) "is lock task" else "is NOT lock task")
            Log.e("LOCK", if (policyManager.isAdminActive) "is device manager" else "is NOT device manager")
        }

        // Get Web Directory
        this.webDirectory = Config.getPath(this, application, "webview")
        this.extractionDirectory = Config.getPath(this, application, "unpack")

        // On launch a missing offline/index.html sends the user to the Configuration screen,
        // through the password dialog if a password is stored.
        checkIndex(true)

        deviceID = Config.getString("DeviceID")

        val unlicensed = this.findViewById<TextView>(R.id.unlicensed)

        // LicensedUntil is written by checkLicense; the label is only evaluated here, so a newly
        // fetched date shows on the next onCreate.
        val untilString = Config.getString("LicensedUntil")
        val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        try {
            // The stored text must match yyyy-MM-dd HH:mm:ss exactly, with a 24-hour clock;
            // anything else raises DateTimeParseException.
            val until = LocalDateTime.parse(untilString, dateTimeFormatter)
            val now = LocalDateTime.now()

            if (until < now) {
                unlicensed.visibility = TextView.VISIBLE
            }
        } catch(_: DateTimeParseException) {
            // an unparsable date counts as unlicensed
            unlicensed.visibility = TextView.VISIBLE
        }

        // License checks and update checks default to on, screenshots to off, so a missing key
        // changes which timers start.
        if (Config.getBool("autoCheckLicense", true)) {
            initLicenseCheck(deviceID)
        }

        if (Config.getBool("autoUpdate", true)) {
            initChangedCheck(deviceID, webDirectory)
        }

        if (Config.getBool("submitScreenshot")) {
            initScreenshotUploader(deviceID, webDirectory)
        }

        // The rotation value is in degrees; screenRotation maps 90, 180 and 270 and treats every
        // other value as user orientation.
        requestedOrientation = screenRotation(Config.getInt("rotation", 0))

        // Views are built before the optional streaming connection and the restart timer.
        initView()

        if (Config.getBool("enableStreaming", false)) {
            WebSocketConnection(this).connect()
        }

        // The restart timer starts last; with restartTiming at 0 or below it schedules nothing.
        this.initRestartTimer()
    }

    /**
     * onResume runs right after onCreate too, so the first resume already takes the reload branch
     * of initView.
     */
    override fun onResume() {
        super.onResume()

        webViewManager?.resumeWebViews()
        initView()
    }

    override fun onPause() {
        super.onPause()

        webViewManager?.pauseWebViews()
    }

    /**
     * First call: connects MQTT if enabled and creates the main WebView. Later calls: reload the
     * local index page, or restart the app quietly when the WebView is gone, detached from its
     * parent or without a context.
     */
    private fun initView() {

        if (!viewInitiated) {
            viewInitiated = true

            if (Config.getBool("enableMQTT", true)) {
                initMQTT(deviceID)
            }

            webViewManager = WebViewManager(this)
            webView = webViewManager?.initMainWebView()
        } else {
            if (webView == null || webView?.parent == null || webView?.context == null) {
                restartApp(notify = false)
            } else {
                // The package is served over HTTP on port 8765, so the page loads through that
                // local server rather than from a file path.
                webView?.loadUrl("http://localhost:8765/offline/index.html")
            }
        }
    }

    // region helpers
    private fun checkLicense(deviceId: String) {
        // Runs on a fresh thread because it is called from the license Timer and does network I/O;
        // every failure is logged and dropped.
        val licenseThread = Thread {
            try {
                val licenseUrl = Http.getSignageLicenseUrl(this, deviceId)
                val response = Http.get(licenseUrl)

                // A null response means no data; the stored license date is then kept unchanged.
                if (response == null) {
                    return@Thread
                }

                try {
                    var licensed: String? = null

                    try {
                        // A missing or non-string licensed field raises JSONException, leaves
                        // licensed null and so stores nothing.
                        licensed = JSONObject(response).getString("licensed")
                    } catch (_: JSONException) { }

                    if (licensed != null) {
                        Config.setString("LicensedUntil", licensed)
                    }

                } catch (e: Exception) {
                    Log.e("LicenseCheck", e.message.toString())
                }

            } catch (e: Exception) {
                Log.e("LicenseCheck", e.message.toString())
            }
        }
        licenseThread.start()
    }

    /**
     * Asks the server whether the package changed and, if so, shows progress and starts a
     * download; also called for the MQTT restart message.
     */
    private fun checkChanged(deviceId: String, webDirectory: String) {
        val context = this
        val activityUI = this
        val packageManager = SignagePackageManager(
            activityUI,
            context,
            webDirectory,
            extractionDirectory,
            deviceId
        )

        // The check and the download are skipped while downloadTaskRunning is set on this manager.
        if (!packageManager.downloadTaskRunning) {
            val changedThread = Thread {
                try {
                    val changedUrl = Http.getSignageChangedUrl(context, deviceId)
                    val response = Http.get(changedUrl)

                    if (response == null) {
                        return@Thread
                    }

                    try {
                        var changed: Boolean? = null

                        try {
                            changed = JSONObject(response).getBoolean("changed")
                        } catch (_: JSONException) { }

                        // Only an explicit true triggers a download; false, a missing key or
                        // malformed JSON do nothing.
                        if (changed == true) {
                            // The progress views must be touched on the UI thread because this
                            // code runs on the worker thread.
                            runOnUiThread {
                                showProgressBar()
                                showProgressText()
                                activityUI.setProgressText(getString(R.string.prepare_download))
                            }

                            packageManager.downloadTaskRunning = true

                            // Clears the running flag after 5 * 60 * 1000 = 300000 ms, five
                            // minutes, whether or not the download has finished.
                            Timer("resetDownloadRunning", false).schedule(object : TimerTask() {
                                override fun run() {
                                    packageManager.downloadTaskRunning = false
                                }
                            }, (5 * 60 * 1000).toLong())

                            val request =
                                HttpRequest(Http.getSignageDownloadUrl(context, deviceID))

                            // The request runs in a Main-dispatcher scope, so the package manager
                            // callbacks reach the UI thread.
                            request.execute(
                                CoroutineScope(Dispatchers.Main),
                                packageManager.requestCallbacks
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("AutoUpdate", e.stackTraceToString())
                    }
                } catch (e: Exception) {
                    Log.e("AutoUpdate", e.stackTraceToString())
                }
            }

            changedThread.start()
        }
    }

    private var checkLicenseTimerTask: TimerTask? = null
    private fun initLicenseCheck(deviceId: String) {
        checkLicenseTimerTask = object : TimerTask() {
            override fun run() {
                checkLicense(deviceId)
            }
        }

        val period = 60.minutes.inWholeMilliseconds
        // The first run is at Date(), right now, then hourly; each run starts its own thread
        // inside checkLicense.
        checkLicenseTimer.schedule(checkLicenseTimerTask, Date(), period)
    }

    private var checkChangedTimerTask: TimerTask? = null
    private fun initChangedCheck(deviceId: String, webDirectory: String) {
        checkChangedTimerTask = object : TimerTask() {
            override fun run() {
                checkChanged(deviceId, webDirectory)
            }
        }

        val period = 10.minutes.inWholeMilliseconds
        // Checks for package changes now and then every 10 minutes.
        checkChangedTimer.schedule(checkChangedTimerTask, Date(), period)
    }

    private var restartTimerTask: TimerTask? = null
    /**
     * restartTiming 2 restarts every 2 hours and 3 every 5 hours; any other positive value, for
     * example 1 or 4, restarts hourly. The first restart comes one full period after start, not at
     * once.
     */
    private fun initRestartTimer() {

        val restartTiming = Config.getInt("restartTiming", 0)
        when (restartTiming) {
            2 -> {
                restartTimerTask = object : TimerTask() {
                    override fun run() {
                        restartApp(notify = false)
                    }
                }

                restartTimer.schedule(restartTimerTask, 2.hours.inWholeMilliseconds, 2.hours.inWholeMilliseconds)
            }
            3 -> {
                restartTimerTask = object : TimerTask() {
                    override fun run() {
                        restartApp(notify = false)
                    }
                }

                restartTimer.schedule(restartTimerTask, 5.hours.inWholeMilliseconds, 5.hours.inWholeMilliseconds)
            }
            else -> {
                // values of 0 or below disable the restart timer
                if (restartTiming > 0) {
                    restartTimerTask = object : TimerTask() {
                        override fun run() {
                            restartApp(notify = false)
                        }
                    }

                    restartTimer.schedule(restartTimerTask, 1.hours.inWholeMilliseconds, 1.hours.inWholeMilliseconds)
                }
            }
        }
    }

    private var screenShotTimerTask: TimerTask? = null
    /**
     * Called again by the resetScreenshotTiming message, so the old task is cancelled first to
     * avoid two uploads running side by side.
     */
    private fun initScreenshotUploader(deviceId: String, webDirectory: String) {
        screenShotTimerTask?.cancel()

        // screenshotTiming 1 gives 30 minutes, 2 one hour, 3 one day and any other value 10
        // minutes; 4 returns without a timer, leaving screenshots to MQTT requests.
        val period = when (Config.getInt("screenshotTiming")) {
            1 -> 30.minutes.inWholeMilliseconds
            2 -> 1.hours.inWholeMilliseconds
            3 -> 24.hours.inWholeMilliseconds
            4 -> return // -- manual no timer use mqtt
            else -> 10.minutes.inWholeMilliseconds
        }

        screenShotTimerTask = object : TimerTask() {
            override fun run() {
                takeScreenshot(deviceId, webDirectory)
            }
        }

        // The first screenshot is taken at once, then once per period.
        screenShotTimer.schedule(screenShotTimerTask, Date(), period)
    }

    fun takeScreenshot(deviceId: String, webDirectory: String) {
        // Called from timer threads and from the MQTT callback; the capture runs in a
        // Main-dispatcher scope.
        Screenshot.getScreenshot(CoroutineScope(Dispatchers.Main), this, application, deviceId, webDirectory)
    }

    /**
     * Sets the broadcast callback and registers the receiver once per activity, guarded by whether
     * mqttClient is set, then connects and starts a one-minute reconnect check.
     */
    private fun initMQTT(deviceId: String) {
        if (!this::mqttClient.isInitialized) {
            // Each message is compared against every known keyword; a callout message is
            // recognised by containing callout|| anywhere.
            messageReceiver.onMessageReceived = { message ->
                if (message == "restart") {
                    // restart only runs the package change check and download; hard_restart
                    // restarts the whole app and shows a toast.
                    checkChanged(deviceID, webDirectory)
                }

                if (message == "screenshot") {
                    takeScreenshot(deviceID, webDirectory)
                }

                if (message == "resetScreenshotTiming") {
                    initScreenshotUploader(deviceID, webDirectory)
                }

                if (message == "hard_restart") {
                    restartApp()
                }

                if (message == "rotate") {
                    // Rotation is read again from Config, so a changed rotation setting takes
                    // effect without a restart.
                    val rotation = screenRotation(Config.getInt("rotation", 0))
                    requestedOrientation = rotation
                }

                if (message == "system_status") {
                    // The status check runs on its own thread and reports through the MQTT client.
                    Thread {
                        Log.d("MQTT", "Checking system status")

                        val sys = SystemStatus(
                            this,
                            webView!!,
                            mqttClient
                        )

                        sys.check()
                    }.start()
                }

                // callout||false||35||white||#ff0000||32||TestMessage ==> options for messageWindow
                //callout||sound file||time to stay in sec||textcolor||backgroundcolor||textsize||message
                if (message != null && message.contains("callout||")) {
                    // Example: callout||bell1||35||white||#ff0000||32||Hello gives seven parts:
                    // sound bell1, 35 seconds, white text on red, size 32, text Hello.
                    val options = message.split("||")

                    val seconds = options.getOrNull(2)?.toLongOrNull()
                    val fontSize = options.getOrNull(5)?.toFloatOrNull()

                    // The upper bound on seconds keeps seconds * 1000 within Long range; both
                    // colors must parse with Color.parseColor or the message is dropped.
                    if (options.size < 7 || seconds == null || seconds < 0 || seconds > Long.MAX_VALUE / 1000 ||
                        fontSize == null || !isColor(options[3]) || !isColor(options[4])) {
                        Log.e("MQTT", "Ignoring malformed callout message")
                    } else {
                        // The sound field doubles as switch and file name: false or 0 means
                        // silence, any other value is looked up in the sound map.
                        val playsound = options[1] != "false" && options[1] != "0"

                        // Seconds become milliseconds here: 35 gives a 35000 ms popup.
                        showPopup(playsound,options[1],seconds * 1000, options[3],options[4],fontSize,options[6])
                    }
                }
            }

            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            val intentFilter = IntentFilter("mqttMessage")
            // Only broadcasts with the mqttMessage action reach the receiver.
            localBroadcastManager.registerReceiver(messageReceiver, intentFilter)
            mqttClient = HiveMqttClient.getInstance()
        }

        mqttConnect(deviceId)

        mqttTimerTask = object : TimerTask() {
            override fun run() {
                if (!mqttClient.isConnected()) {
                    mqttConnect(deviceId)
                }
            }
        }

        val period = 1.minutes.inWholeMilliseconds
        // The first reconnect check comes one minute after setup, since mqttConnect was already
        // called above.
        mqttTimer.schedule(mqttTimerTask, period, period)
    }

    /**
     * Accepts anything Color.parseColor accepts, such as #RRGGBB, #AARRGGBB or named colors like
     * white; parse failures return false.
     */
    private fun isColor(value: String): Boolean {
        return try {
            Color.parseColor(value)
            true
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    /**
     * Connects only when the client exists and is not already connected, so the timer can call it
     * every minute.
     */
    private fun mqttConnect(deviceId: String) {
        if (this::mqttClient.isInitialized && !mqttClient.isConnected()) {
            mqttClient.connect(this, application, deviceId)
        }
    }

    private var mqttTimerTask: TimerTask? = null
    // endregion helpers

    // region ActivityUI implementation
    override fun setProgressBar(progress: Int) {
        runOnUiThread {
            val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.progress = progress
        }
    }

    override fun setProgressText(text: String, typeface: Typeface, colorRes: Int) {
        runOnUiThread {
            val extractionProgress = this.findViewById<TextView>(R.id.extraction_progress)
            extractionProgress.setTextColor(getColor(colorRes))
            extractionProgress.text = text
            extractionProgress.typeface = typeface
        }
    }

    override fun showProgressBar() {
        runOnUiThread {
            val progressBar = this.findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.visibility = ProgressBar.VISIBLE
        }
    }

    override fun showProgressText() {
        runOnUiThread {
            val progressText = this.findViewById<TextView>(R.id.extraction_progress)
            progressText.visibility = TextView.VISIBLE
        }
    }

    override fun hideProgressBar() {
        runOnUiThread {
            val progressBar = this.findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.visibility = ProgressBar.GONE
        }
    }

    override fun hideProgressText() {
        runOnUiThread {
            val progressText = this.findViewById<TextView>(R.id.extraction_progress)
            progressText.visibility = TextView.GONE
        }
    }

    override fun showError(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Loading the view is done by a quiet full restart of the app, without the toast.
     */
    override fun loadView() {
        runOnUiThread {
            this.restartApp(false)
        }
    }

    /**
     * The cache is cleared before the local extraction page is shown; webView must already exist.
     */
    override fun extractionView() {
        runOnUiThread {
            this.webView!!.clearCache(true)
            this.webView!!.loadUrl("file:///android_asset/extraction.html")
        }
    }

    /**
     * Restarts only this activity by finishing it and starting it again with the same intent.
     */
    override fun restartCurrentActivity() {
        runOnUiThread {
            finish()
            startActivity(this.intent)
        }
    }

    override fun startViewActivity() {}
    // endregion ActivityUI implementation

    // region MainHandler implementation
    override fun getCurrentPage(): String {
        return "playlist";
    }

    /**
     * Starts a download at once without checking downloadTaskRunning; the flag is set and cleared
     * again after five minutes.
     */
    override fun downloadPackage(force: Boolean) {
        val activityUI = this
        val context = this

        val packageManager = SignagePackageManager(
            activityUI,
            context,
            webDirectory,
            extractionDirectory,
            deviceID
        )

        val downloadThread = Thread {
            try {
                runOnUiThread {
                    showProgressBar()
                    showProgressText()
                    activityUI.setProgressText(getString(R.string.prepare_download))
                }

                packageManager.downloadTaskRunning = true

                Timer("resetDownloadRunning", false).schedule(object : TimerTask() {
                    override fun run() {
                        packageManager.downloadTaskRunning = false
                    }
                }, (5 * 60 * 1000).toLong())

                val request =
                    HttpRequest(Http.getSignageDownloadUrl(context, deviceID))

                request.execute(
                    CoroutineScope(Dispatchers.Main),
                    packageManager.requestCallbacks
                )
            } catch (e: Exception) {
                Log.e("UpdateFromPlatform", e.stackTraceToString())
            }
        }
        downloadThread.start()
    }

    override fun restartApplication() {
        restartApp()
    }

    override fun blockAll(block: Boolean) {}
    // endregion MainHandler implementation

    // region helpers
    private fun checkIndex(isLaunch: Boolean = false) {
        if (!File("$webDirectory/offline/index.html").exists()) {
            if (isLaunch) {
                val intent = Intent(this, Configuration::class.java)
                // A non-empty stored password routes through the password dialog, which receives
                // the Configuration intent.
                if (Config.getString("password").isNotEmpty()) {
                    Config.passwordDialog(this, intent)
                } else {
                    startActivity(intent)
                    finish()
                }
            } else {
                val activityUI = this
                val context = this

                Toast.makeText(context, getString(R.string.signage_package_not_found), Toast.LENGTH_LONG).show()

                val packageManager = SignagePackageManager(
                    activityUI,
                    context,
                    webDirectory,
                    extractionDirectory,
                    deviceID
                )

                if (!packageManager.downloadTaskRunning) {
                    val downloadThread = Thread {
                        try {
                            runOnUiThread {
                                showProgressBar()
                                showProgressText()
                                activityUI.setProgressText(getString(R.string.prepare_download))
                            }

                            packageManager.downloadTaskRunning = true

                            val request = HttpRequest(Http.getSignageDownloadUrl(context, deviceID))

                            request.execute(
                                CoroutineScope(Dispatchers.Main),
                                packageManager.requestCallbacks
                            )
                        } catch (e: Exception) {
                            Log.e("AutoUpdate", e.stackTraceToString())
                        }
                    }
                    downloadThread.start()
                }
            }
        }
    }

    /**
     * Builds and shows a centred message popup on the UI thread, optionally plays a bundled sound,
     * and schedules its dismissal after timeout milliseconds.
     */
    private fun showPopup(
        sound: Boolean,
        soundFile: String,
        timeout: Long,
        textColor: String,
        backgroundColor: String,
        fontSize: Float,
        message: String,
    ) {
        runOnUiThread {
            val messageWindowLayout = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.mqtt_msg_window, null, false)

            // The count before adding is the index the new popup will take, and the dismiss timer
            // uses it.
            val popupIndex = popupWindows.count()

            popupWindows.add(PopupWindow(this))
            popupWindows[popupIndex]!!.contentView = messageWindowLayout
            // The popup is the WebView width divided by 1.3; for a 1920 px wide view that gives
            // 1476 px.
            popupWindows[popupIndex]!!.width = (webView!!.measuredWidth / 1.3).toInt()
            popupWindows[popupIndex]!!.height = LinearLayout.LayoutParams.WRAP_CONTENT

            val linearLayout = messageWindowLayout.findViewById<LinearLayout>(R.id.linear_layout)
            val textView = messageWindowLayout.findViewById<TextView>(R.id.text_view)

            linearLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            textView.setTextColor(Color.parseColor(textColor))
            // textSize takes sp units; a requested size of 32 shows as 64 sp.
            textView.textSize = fontSize * 2.0f
            textView.text = message

            // Only these keys select a sound; an unknown name plays nothing and the popup still
            // shows.
            val soundPool = mapOf(
                "bell1" to R.raw.bell1,
                "bell2" to R.raw.bell2,
                "bell3" to R.raw.bell3,
                "guitar" to R.raw.guitar,
                "rhodes" to R.raw.rhodes,
                "synth1" to R.raw.synth1,
                "synth2" to R.raw.synth2,
                "xylophone" to R.raw.xylophone,
            )

            if (sound) {
                val resourceId = soundPool[soundFile]

                if (resourceId != null) {
                    val mediaPlayer: MediaPlayer = MediaPlayer.create(applicationContext, resourceId)
                    // Each player frees itself when playback ends, so overlapping popups each get
                    // their own player.
                    mediaPlayer.setOnCompletionListener { mp ->
                        mp.release()
                    }
                    mediaPlayer.start()
                }
            }

            popupWindows[popupIndex]!!.showAtLocation(messageWindowLayout, Gravity.CENTER, 0, 0)

            // The timer runs on a non-daemon thread and calls dismissPopup off the UI thread,
            // which then posts the dismissal back.
            Timer("Time for setup", false).schedule(object : TimerTask() {
                override fun run() {
                    dismissPopup(popupIndex)
                }
            }, timeout)
        }
    }

    /**
     * Leaves a null at the index instead of removing the entry, so the indices of later popups
     * stay valid.
     */
    fun dismissPopup(popupIndex: Int) {
        runOnUiThread {
            popupWindows[popupIndex]!!.dismiss()
            popupWindows[popupIndex] = null
        }
    }

    /**
     * Hands the current process id to RestartActivity and finishes this activity; notify = false
     * skips the toast, as used by timers and initView.
     */
    private fun restartApp(notify: Boolean = true) {
        if (notify) {
            Toast.makeText(this, getString(R.string.hard_restart), Toast.LENGTH_LONG).show()
        }

        // RestartActivity receives the pid of the current process
        val intent = Intent(applicationContext, RestartActivity::class.java)
        intent.putExtra("targetPid", android.os.Process.myPid())
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Singleton receiver that passes the message extra, possibly null, to whatever callback is
     * set; with no callback the message is only logged.
     */
    class MainBroadcastReceiver private constructor() : BroadcastReceiver() {
        var onMessageReceived: ((String?) -> Unit)? = null
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("MainActivity", "Received Broadcast: $message")
            onMessageReceived?.invoke(message)
        }

        companion object {
            @Volatile
            private var instance: MainBroadcastReceiver? = null

            /**
             * Double-checked locking: the volatile field makes one created instance visible to all
             * threads, and synchronized keeps two threads from creating two.
             */
            fun getInstance(): MainBroadcastReceiver {
                return instance ?: synchronized(this) {
                    instance ?: MainBroadcastReceiver().also { instance = it }
                }
            }
        }
    }

    /**
     * The receiver is unregistered first so that no MQTT message can reach the callback while the
     * timers and WebViews are being torn down.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(messageReceiver)

        // Tasks are cancelled and the timers too, which ends their threads; the license timer is
        // only purged.
        mqttTimerTask?.cancel()
        mqttTimer.cancel()
        screenShotTimerTask?.cancel()
        screenShotTimer.cancel()
        checkChangedTimerTask?.cancel()
        checkChangedTimer.cancel()
        checkLicenseTimerTask?.cancel()
        checkLicenseTimer.purge()
        restartTimerTask?.cancel()
        restartTimer.cancel()
        // The WebViews are removed and their videos cleared last, after no timer can use them.
        webViewManager?.removeAllWebViews()
        webViewManager?.clearVideos()
    }

    /**
     * Maps a rotation in degrees to an orientation constant: 90 gives reverse portrait, 180
     * reverse landscape, 270 portrait, and any other value, for example 0 or 45, user orientation.
     */
    fun screenRotation(angle: Int): Int {
        return when (angle) {
            90 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            270 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    /**
     * Views may only be read on the UI thread, so the capture switches to Dispatchers.Main and
     * returns the encoded JPEG to the caller's coroutine.
     */
    override suspend fun captureScreenAsBase64Jpeg(quality: Int): String {
        return withContext(Dispatchers.Main) {
            val rootView = this@MainActivity.window.decorView.rootView
            Screenshot.captureViewWithVideoAsBase64Jpeg(rootView, this@MainActivity.window, quality)
        }
    }

    // endregion helpers
}

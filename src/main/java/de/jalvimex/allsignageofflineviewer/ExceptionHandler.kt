package de.jalvimex.allsignageofflineviewer

import android.content.Intent

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Meant to be installed as a thread's default handler; it records the crash, relaunches
 * MainActivity in a fresh task and exits the process.
 */
class ExceptionHandler(private val activity: MainActivity) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Zeichnen Sie die Ausnahme bei Firebase Crashlytics auf
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.recordException(e)

        // Starten Sie die Ansicht neu
        val intent = Intent(activity, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the existing back stack so the relaunched activity starts
        // alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)

        // Beenden Sie die aktuelle Anwendung
        Runtime.getRuntime().exit(0)
    }
}

package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Runs in a process of its own: starts MainActivity anew and ends the process it came from.
 */
class RestartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainIntent)

        android.os.Process.killProcess(intent.getIntExtra("targetPid", -1))
        finish()
    }
}

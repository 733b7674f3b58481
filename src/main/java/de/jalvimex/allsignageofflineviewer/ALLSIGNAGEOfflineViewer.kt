/*
 * Keeps the running Application in a static field, set in onCreate, for code without a Context.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Application

class ALLSIGNAGEOfflineViewer : Application() {

    companion object {
        lateinit var instance: ALLSIGNAGEOfflineViewer
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

}

/*
 * Device-admin receiver with no overrides of its own; its companion builds the ComponentName for
 * this class from the application context.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context

class DeviceAdmin : DeviceAdminReceiver() {

    companion object {
        fun getComponentName(context: Context): ComponentName {
            return ComponentName(context.applicationContext, DeviceAdmin::class.java)
        }
    }
}

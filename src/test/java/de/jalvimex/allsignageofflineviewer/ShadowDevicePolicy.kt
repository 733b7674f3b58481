package de.jalvimex.allsignageofflineviewer

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager

/**
 * Android's DevicePolicyManager of the stand-in device: it keeps its admins in the state that the
 * rooted shell (stubs/bin/dpm, dumpsys) shares, the file named by device.state. The device owner
 * that dpm sets is an active admin; an admin activated on Android's screen is kept as active_admin.
 */
@Implements(DevicePolicyManager::class)
class ShadowDevicePolicy : ShadowDevicePolicyManager() {

    private val state get() = File(System.getProperty("device.state"))

    private fun component(key: String) = state.takeIf { it.exists() }?.readLines()
        ?.lastOrNull { it.startsWith("$key=") }?.substringAfter('=')?.let { ComponentName.unflattenFromString(it) }

    override fun setActiveAdmin(admin: ComponentName) {
        state.parentFile.mkdirs()
        state.appendText("active_admin=${admin.flattenToShortString()}\n")
    }

    @Implementation
    override fun isAdminActive(admin: ComponentName?) =
        admin != null && (admin == component("device_owner") || admin == component("active_admin"))

    @Implementation
    override fun setLockTaskPackages(admin: ComponentName, packages: Array<String>) {
        if (admin != component("device_owner")) {
            throw SecurityException("$admin is neither a device owner nor a profile owner.")
        }
    }
}

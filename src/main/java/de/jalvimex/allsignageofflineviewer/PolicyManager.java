/*
 * Wraps the DevicePolicyManager system service and the DeviceAdmin component name, both fetched
 * once in the constructor. isAdminActive asks the service whether that component is currently an
 * active admin. getAdminComponent returns the same name that the check uses.
 */
package de.jalvimex.allsignageofflineviewer;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Tells whether the app is an active device admin, through its DeviceAdmin component.
 */
public class PolicyManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    public PolicyManager(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = DeviceAdmin.Companion.getComponentName(context);
    }

    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }
}

package com.dalvario.smartboarding.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; no callbacks are overridden.
 */
public class UpdateDeviceAdminReceiver extends DeviceAdminReceiver {
}

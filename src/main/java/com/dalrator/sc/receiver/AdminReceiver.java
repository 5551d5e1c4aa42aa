/*
 * Device admin receiver with no overrides, using all DeviceAdminReceiver defaults.
 */
package com.dalrator.sc.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}

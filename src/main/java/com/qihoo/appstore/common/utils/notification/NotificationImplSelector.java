/*
 * Picks one NotificationImpl per process from the platform API level when the class is first
 * loaded, in the bands 16 and up, 14–15, 11–13 and below 11. For example, API 15 gets
 * IcsNotificationImpl.
 */
package com.qihoo.appstore.common.utils.notification;

import android.os.Build;

/**
 * 按系统版本选择合适的 notification 实现。
 */
class NotificationImplSelector {
	static NotificationImpl impl;
	
	static {
		if (Build.VERSION.SDK_INT >= 16) {
			impl = new JellyBeanNotificationImpl();
		} else if (Build.VERSION.SDK_INT >= 14) {
			impl = new IcsNotificationImpl();
		} else if (Build.VERSION.SDK_INT >= 11) {
			impl = new HoneycombNotificationImpl();
		} else {
			impl = new LegacyNotificationImpl();
		}
	}
}

/*
 * Turns a NotificationBuilder's collected fields into a platform Notification for one platform
 * level.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;

/**
 * 按系统版本构建 Notification 的一种实现
 */
interface NotificationImpl {
	Notification build(NotificationBuilder builder);
}

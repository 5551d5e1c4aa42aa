/*
 * Holds one notification button: its icon, its title and the intent it fires.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.PendingIntent;

/**
 * 通知上的一个按钮
 */
public class NotificationAction {
	int icon;
	CharSequence title;
	PendingIntent actionIntent;
}

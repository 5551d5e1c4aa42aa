/*
 * Fallback for the oldest platforms that fills in the builder's own Notification directly: title
 * and text go into its extras, the content intent is set, and a priority above default sets the
 * high-priority flag. The builder's instance itself is returned.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;

class LegacyNotificationImpl implements NotificationImpl {

	@Override
	@SuppressWarnings("deprecation")
	public Notification build(NotificationBuilder builder) {
		final Notification notification = builder.notification;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, builder.contentTitle);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, builder.contentText);
        notification.contentIntent = builder.contentIntent;
        if (builder.priority > Notification.PRIORITY_DEFAULT) {
            notification.flags |= Notification.FLAG_HIGH_PRIORITY;
        }
        return notification;
	}
}

package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;

/**
 * API 14-15：在 Honeycomb 的基础上加上进度
 */
class IcsNotificationImpl implements NotificationImpl {

	@Override
	@SuppressWarnings("deprecation")
	public Notification build(NotificationBuilder builder) {
		return HoneycombNotificationImpl.newBuilder(builder)
				.setProgress(builder.progressMax, builder.progress, builder.indeterminate)
				.getNotification();
	}
}

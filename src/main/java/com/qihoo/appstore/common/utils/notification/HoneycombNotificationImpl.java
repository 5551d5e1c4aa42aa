package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;

/**
 * API 11-13：用 Notification.Builder 构建，不支持进度
 */
class HoneycombNotificationImpl implements NotificationImpl {

	@Override
	@SuppressWarnings("deprecation")
	public Notification build(NotificationBuilder builder) {
		return newBuilder(builder).getNotification();
	}

	static Notification.Builder newBuilder(NotificationBuilder b) {
		Notification n = b.notification;
		return new Notification.Builder(b.context)
				.setWhen(n.when)
				.setSmallIcon(n.icon)
				.setContentTitle(b.contentTitle)
				.setContentText(b.contentText)
				.setContentIntent(b.contentIntent)
				.setDeleteIntent(b.deleteIntent)
				.setLargeIcon(b.largeIcon)
				.setNumber(b.number)
				.setContentInfo(b.contentInfo)
				.setContent(b.contentView)
				.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
	}
}

/*
 * Builds a notification on API 16 and up by passing the NotificationBuilder's package-visible
 * fields to a JellyBeanNotificationBuilder. It then adds each stored action and applies the stored
 * style if one is set.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;

class JellyBeanNotificationImpl implements NotificationImpl {

	@Override
	public Notification build(NotificationBuilder builder) {
		JellyBeanNotificationBuilder notificationBuilder = new JellyBeanNotificationBuilder(builder.context, builder.notification,
                builder.contentTitle, builder.contentText, builder.subText, builder.contentView,
                builder.number, builder.contentIntent, builder.deleteIntent, builder.largeIcon,
                builder.progressMax, builder.progress, builder.indeterminate,
                builder.showChronometer, builder.priority, builder.contentInfo);
        // Actions are added in list order; an empty list adds none.
        for (NotificationAction action : builder.actions) {
        	notificationBuilder.addAction(action.icon, action.title, action.actionIntent);
        }
        if (builder.style != null) {
        	// At most one style is applied, checked in the order inbox, big text, big picture. A
        	// style of any other type is skipped.
        	if (builder.style instanceof InboxStyle) {
        		InboxStyle inboxStyle = (InboxStyle)builder.style;
	        	notificationBuilder.addInboxStyle(inboxStyle.bigContentTitle, inboxStyle.summaryTextSet, inboxStyle.summaryText, inboxStyle.lines);
        	} else if (builder.style instanceof BigTextStyle) {
        		BigTextStyle bigTextStyle = (BigTextStyle)builder.style;
        		notificationBuilder.addBigTextStyle(bigTextStyle.bigContentTitle, bigTextStyle.summaryTextSet, bigTextStyle.summaryText, bigTextStyle.bigText);
        	} else if (builder.style instanceof BigPictureStyle) {
        		BigPictureStyle bigPictureStyle = (BigPictureStyle)builder.style;
        		notificationBuilder.addBigPictureStyle(bigPictureStyle.bigContentTitle, bigPictureStyle.summaryTextSet, bigPictureStyle.summaryText, bigPictureStyle.bigPicture, bigPictureStyle.bigLargeIcon, bigPictureStyle.bigLargeIconSet);
        	}
        }
        return notificationBuilder.build();
	}
}

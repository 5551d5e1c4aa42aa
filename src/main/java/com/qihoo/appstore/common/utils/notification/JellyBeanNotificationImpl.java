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
        // Actions are added in the order they were added to the builder.
        for (NotificationAction action : builder.actions) {
        	notificationBuilder.addAction(action.icon, action.title, action.actionIntent);
        }
        // At most one style is applied. A style type not matched below is ignored without error.
        if (builder.style != null) {
        	if (builder.style instanceof InboxStyle) {
        		InboxStyle std = (InboxStyle)builder.style;
	        	notificationBuilder.addInboxStyle(std.bigContentTitle, std.summaryTextSet, std.summaryText, std.lines);
        	} else if (builder.style instanceof BigTextStyle) {
        		BigTextStyle bigTextSTd = (BigTextStyle)builder.style;
        		notificationBuilder.addBigTextStyle(bigTextSTd.bigContentTitle, bigTextSTd.summaryTextSet, bigTextSTd.summaryText, bigTextSTd.bigText);
        	} else if (builder.style instanceof BigPictureStyle) {
        		BigPictureStyle bigImageStd = (BigPictureStyle)builder.style;
        		notificationBuilder.addBigPictureStyle(bigImageStd.bigContentTitle, bigImageStd.summaryTextSet, bigImageStd.summaryText, bigImageStd.bigPicture, bigImageStd.bigLargeIcon, bigImageStd.bigLargeIconSet);
        	}
        }
        return notificationBuilder.build();
	}
}

/*
 * Wraps a platform Notification.Builder for API 16 and later. The constructor copies the base
 * notification's time, icon and flags together with the passed fields. Then at most one of the
 * add*Style methods and any number of addAction calls can follow. build() must come last. Each
 * Style constructor takes the builder and attaches itself to it, so the local style objects need
 * not be kept. Each setter is reached only through the builder.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * API 16 起：Notification.Builder 加上副标题、计时器、优先级、按钮和展开样式
 */
class JellyBeanNotificationBuilder {

	/**
	 * The only state; every method below reads or changes it, so a style or action added after
	 * build() does not reach the Notification already returned.
	 */
	private final Notification.Builder b;

	JellyBeanNotificationBuilder(Context context, Notification n, CharSequence contentTitle,
			CharSequence contentText, CharSequence subText, RemoteViews contentView, int number,
			PendingIntent contentIntent, PendingIntent deleteIntent, Bitmap largeIcon, int progressMax,
			int progress, boolean indeterminate, boolean showChronometer, int priority,
			CharSequence contentInfo) {
		// The ongoing, auto-cancel and only-alert-once switches are read as single bits of
		// n.flags; any other flag bits in n are not carried over.
		b = new Notification.Builder(context)
				.setWhen(n.when)
				.setSmallIcon(n.icon)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSubText(subText)
				.setContent(contentView)
				.setNumber(number)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setLargeIcon(largeIcon)
				.setProgress(progressMax, progress, indeterminate)
				.setUsesChronometer(showChronometer)
				.setPriority(priority)
				.setContentInfo(contentInfo)
				.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
	}

	@SuppressWarnings("deprecation")
	void addAction(int icon, CharSequence title, PendingIntent intent) {
		b.addAction(icon, title, intent);
	}

	void addInboxStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText,
			ArrayList<CharSequence> lines) {
		// Passing b links the style to the builder, so calling build() afterwards picks the style
		// up without keeping this local.
		Notification.InboxStyle style = new Notification.InboxStyle(b).setBigContentTitle(bigContentTitle);
		// The separate flag lets a caller set a summary of null on purpose, which is different
		// from leaving it unset.
		if (summaryTextSet) {
			style.setSummaryText(summaryText);
		}
		// The lines are added in list order; an empty list still gives an inbox style with only
		// the big title.
		for (CharSequence line : lines) {
			style.addLine(line);
		}
	}

	void addBigTextStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText,
			CharSequence bigText) {
		Notification.BigTextStyle style = new Notification.BigTextStyle(b).setBigContentTitle(bigContentTitle)
				.bigText(bigText);
		if (summaryTextSet) {
			style.setSummaryText(summaryText);
		}
	}

	void addBigPictureStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText,
			Bitmap bigPicture, Bitmap bigLargeIcon, boolean bigLargeIconSet) {
		Notification.BigPictureStyle style = new Notification.BigPictureStyle(b)
				.setBigContentTitle(bigContentTitle).bigPicture(bigPicture);
		if (summaryTextSet) {
			style.setSummaryText(summaryText);
		}
		// bigLargeIcon is applied only when flagged, so a null icon replaces the large icon only
		// if the caller asked for that.
		if (bigLargeIconSet) {
			style.bigLargeIcon(bigLargeIcon);
		}
	}

	Notification build() {
		return b.build();
	}
}

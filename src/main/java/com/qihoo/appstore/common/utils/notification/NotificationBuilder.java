/*
 * Collects notification settings through chained setters and hands itself to the platform-specific
 * implementation chosen by NotificationImplSelector. That implementation reads the package-visible
 * fields directly. Time, icon and flags go straight onto the wrapped Notification, while the other
 * values wait in fields until build.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Notification 构建器
 */
public class NotificationBuilder {
	
	Context context;
	Notification notification;
	RemoteViews contentView;
	CharSequence contentTitle;
    CharSequence contentText;
    PendingIntent contentIntent;
    PendingIntent deleteIntent;
    Bitmap largeIcon;
    int progressMax;
	int progress;
	boolean indeterminate;
	CharSequence subText;
	int number;
	/**
	 * Starts empty so implementations can iterate it without a null check.
	 */
	ArrayList<NotificationAction> actions = new ArrayList<NotificationAction>();
	CharSequence contentInfo;
	boolean showChronometer;
	int priority;
	NotificationStyle style;
	
	public NotificationBuilder(Context context) {
		this.context = context;
		// Setters and every build on this builder share this one Notification instance.
		this.notification = new Notification();
        this.notification.when = System.currentTimeMillis();
        this.notification.audioStreamType = Notification.STREAM_DEFAULT;
        // With these defaults, a builder with no setter calls still has its creation time, the
        // default stream and the default priority.
        this.priority = Notification.PRIORITY_DEFAULT;
	}
	
	public NotificationBuilder setWhen(long when) {
        notification.when = when;
        return this;
    }
	
	public NotificationBuilder setSmallIcon(int icon) {
        notification.icon = icon;
        return this;
    }
	
	public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = title;
        return this;
    }
	
	public NotificationBuilder setContentText(CharSequence text) {
        contentText = text;
        return this;
    }
	
	public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
        progressMax = max;
        this.progress = progress;
        this.indeterminate = indeterminate;
        return this;
    }

	public NotificationBuilder setContentIntent(PendingIntent intent) {
        contentIntent = intent;
        return this;
    }
	
    public NotificationBuilder setOngoing(boolean ongoing) {
        setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
        return this;
    }
    
    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        return this;
    }
    
    public NotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
        setFlag(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);
        return this;
    }
    
    /**
     * Sets or clears only the given bit. For example, with flags 0, setOngoing(true) sets
     * FLAG_ONGOING_EVENT; a later setAutoCancel(false) clears just the auto-cancel bit and leaves
     * ongoing set.
     */
    private void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }
	
    public Notification build() {
    	// The implementation is chosen once, when the selector class loads, so the platform check
    	// is not repeated on each build.
    	return NotificationImplSelector.impl.build(this);
    }
}

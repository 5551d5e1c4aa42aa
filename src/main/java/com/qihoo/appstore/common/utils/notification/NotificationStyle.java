/*
 * Holds the fields every expanded style shares; summaryTextSet tells whether summaryText should be
 * applied at all.
 */
package com.qihoo.appstore.common.utils.notification;

/**
 * 展开样式的共同部分
 */
public abstract class NotificationStyle {
	CharSequence bigContentTitle;
	CharSequence summaryText;
	boolean summaryTextSet;
}

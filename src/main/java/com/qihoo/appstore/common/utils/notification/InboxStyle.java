/*
 * Holds the lines that an inbox-style expanded notification lists.
 */
package com.qihoo.appstore.common.utils.notification;

import java.util.ArrayList;

public class InboxStyle extends NotificationStyle {
	ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
}

/*
 * Empty event that UsbPermissionHandler posts on EventBus when USB permission is refused.
 */
package com.dalrator.usb;

public class ExitEvent {
}

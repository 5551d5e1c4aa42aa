/*
 * Declares a public class with no fields or methods of its own.
 */
package com.dalrator.usb;

public class UsbUtils {
}

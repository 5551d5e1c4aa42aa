/*
 * Empty marker event with no fields; its type alone carries meaning.
 */
package com.dalrator.usb;

public class AdVideoUpdateEvent {
}

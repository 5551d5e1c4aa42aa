/*
 * Empty EventBus marker posted after a generic-file download succeeds.
 */
package com.dalrator.service.event;

public class FileDownloadFinishEvent {
}

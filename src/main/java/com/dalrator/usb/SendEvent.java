package com.dalrator.usb;

/**
 * 一条命令已成功写给充电盒
 */
public class SendEvent {

    private final String command;

    public SendEvent(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}

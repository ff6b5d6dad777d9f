package com.xcloudplay.messagesdk.entity;

/** Stand-in for the cloud-gaming message SDK: one message from the cloud host. */
public class MessageInfo {
    private final String payload;

    public MessageInfo(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}

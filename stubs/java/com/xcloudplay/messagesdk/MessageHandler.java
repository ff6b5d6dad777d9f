package com.xcloudplay.messagesdk;

import com.xcloudplay.messagesdk.entity.MessageInfo;

/** Stand-in for the cloud-gaming message SDK: receives messages from the cloud host. */
public interface MessageHandler {
    void onReceiveMessage(MessageInfo messageInfo);
}

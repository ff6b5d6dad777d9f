package com.xcloudplay.messagesdk;

/** Stand-in for the cloud-gaming message SDK: the outcome of MessageSdkHelper.init. */
public interface CallbackListener {
    void onError(String message);

    void onSuccess(String message);
}

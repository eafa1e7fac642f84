package com.ixberel.bean;

/**
 * Reply of the update server, read with Gson: status 0 is OK, message is the base64 text of the
 * version JSON and messageLen its length.
 */
public class HttpBean {
    private int status;
    private int messageLen;
    private String message;

    public int getStatus() {
        return status;
    }

    public int getMessageLen() {
        return messageLen;
    }

    public String getMessage() {
        return message;
    }
}

package com.ixberel.bean;

/**
 * One USB read of an encoded video packet, queued by the reader thread for the decoder thread.
 * The buffer is kept by reference.
 */
public class CodecBean {
    private byte[] data;
    private int length;

    public CodecBean(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}

package com.ixberel.detrumdata.service;

/**
 * Listener for the undecoded frames, the battery percent, the count of recorded frames and the
 * channel.
 */
public interface UsbServiceCall2 {
    void onUndecodeframeget(byte[] data, int offset, int length);

    void onBattery(int percent);

    void onRecordTime(int frameCount);

    void onChannel(int channel);
}

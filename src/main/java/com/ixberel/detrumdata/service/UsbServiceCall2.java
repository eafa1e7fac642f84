package com.ixberel.detrumdata.service;

/**
 * Listener for undecoded frames with their USB state, and per-slot battery and record-time
 * reports.
 */
public interface UsbServiceCall2 {
    void onUndecodeframeget(byte[] data, int usbstate, int statelen);

    void onBattery(int slotnumber);

    void onRecordTime(int slotnumber);

    void onChannel(int Channel);
}

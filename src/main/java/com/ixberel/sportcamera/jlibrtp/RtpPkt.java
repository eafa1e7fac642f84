package com.ixberel.sportcamera.jlibrtp;

/**
 * The Wi-Fi preview's RTP packet: the same packet view as the USB path's.
 */
public class RtpPkt extends com.ixberel.detrumdata.jlibrtp.RtpPkt {

    public RtpPkt(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }
}

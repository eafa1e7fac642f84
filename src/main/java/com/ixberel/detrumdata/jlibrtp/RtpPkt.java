package com.ixberel.detrumdata.jlibrtp;

/**
 * One RTP packet (RFC 3550) read in place from a received buffer: the 12-byte fixed header, the
 * CSRC list, an optional header extension and padding; the payload is what is left between them.
 */
public class RtpPkt {
    private byte[] rawPkt;
    private int payloadOffset;
    private int payloadLength;
    private int seqNumber;
    private long timeStamp;
    private boolean marked;
    private int payloadType;

    public RtpPkt(byte[] buf, int offset, int length) {
        rawPkt = buf;
        int csrcCount = buf[offset] & 0x0F;
        marked = (buf[offset + 1] & 0x80) != 0;
        payloadType = buf[offset + 1] & 0x7F;
        seqNumber = ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
        timeStamp = ((buf[offset + 4] & 0xFFL) << 24) | ((buf[offset + 5] & 0xFFL) << 16)
                | ((buf[offset + 6] & 0xFFL) << 8) | (buf[offset + 7] & 0xFFL);
        payloadOffset = offset + 12 + 4 * csrcCount;
        if ((buf[offset] & 0x10) != 0) {
            // header extension: 16-bit profile, 16-bit length in 32-bit words, then the words
            payloadOffset += 4 + 4 * (((buf[payloadOffset + 2] & 0xFF) << 8) | (buf[payloadOffset + 3] & 0xFF));
        }
        int end = offset + length;
        if ((buf[offset] & 0x20) != 0) {
            // padding: the last byte counts the padding bytes
            end -= buf[end - 1] & 0xFF;
        }
        payloadLength = end - payloadOffset;
    }

    public int getSeqNumber() {
        return seqNumber;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isMarked() {
        return marked;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    /**
     * Copies len payload bytes starting at payload offset pktOffset into buf at bufOffset.
     */
    public int getPayload(byte[] buf, int bufOffset, int pktOffset, int len) {
        System.arraycopy(rawPkt, payloadOffset + pktOffset, buf, bufOffset, len);
        return len;
    }

    public byte getByte(int offset) {
        return rawPkt[payloadOffset + offset];
    }
}

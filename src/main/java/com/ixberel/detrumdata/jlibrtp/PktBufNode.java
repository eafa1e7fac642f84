/*
 * Wraps one RtpPkt, copying its sequence number, payload length, timestamp, marker and payload
 * type at construction. FrameNode links these nodes into its sorted list via nextPktNode and
 * prevPktNode and reads payload bytes through getData and getByte, which delegate to the packet.
 */
package com.ixberel.detrumdata.jlibrtp;

public class PktBufNode
{
    protected int    seqNum;
    protected int    len;
    protected long   timeStamp;
    protected boolean isMarked;
    protected int    PayloadType;

    protected PktBufNode nextPktNode;
    protected PktBufNode prevPktNode;
    protected RtpPkt pkt;

    protected PktBufNode(RtpPkt aPkt) {
        nextPktNode = null;
        prevPktNode = null;
        pkt = aPkt;

        seqNum = aPkt.getSeqNumber();
        len = aPkt.getPayloadLength();
        timeStamp = aPkt.getTimeStamp();
        isMarked = aPkt.isMarked();
        PayloadType = aPkt.getPayloadType();
    }

    protected int getData(byte buf[], int buf_offset, int pkt_offset, int len) {
        return pkt.getPayload(buf, buf_offset, pkt_offset, len);
    }

    protected byte getByte(int offset) {
        return pkt.getByte(offset);
    }
}

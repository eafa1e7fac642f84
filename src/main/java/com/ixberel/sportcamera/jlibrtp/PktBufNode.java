package com.ixberel.sportcamera.jlibrtp;

/**
 * The PktBufNode class is responsible for storing sorted packets. It is a node
 * in a doubly linked list and holds data about the stored packet.
 */
public class PktBufNode {
	/**
	 * As FrameNode links them, nextPktNode leads to a lower sequence number and prevPktNode to a
	 * higher one.
	 */
	protected PktBufNode nextPktNode = null, prevPktNode = null;
	protected RtpPkt pkt = null;
	protected int seqNum;
	protected int len; // payload len
	protected long timeStamp;
	protected boolean isMarked;
	protected int PayloadType;

	/**
	 * Header fields are cached once so sorting and frame checks read plain fields.
	 */
	protected PktBufNode(RtpPkt aPkt) {
		pkt = aPkt;
		seqNum = aPkt.getSeqNumber();
		len = aPkt.getPayloadLength();
		timeStamp = aPkt.getTimeStamp();
		isMarked = aPkt.isMarked();
		PayloadType = aPkt.getPayloadType();
	}

	protected int getData(byte[] buf, int buf_offset, int pkt_offset, int len) {
		return pkt.getPayload(buf, buf_offset, pkt_offset, len);
	}

	protected byte getByte(int offset) {
		return pkt.getByte(offset);
	}
}

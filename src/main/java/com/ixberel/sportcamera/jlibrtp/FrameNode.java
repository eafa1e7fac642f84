package com.ixberel.sportcamera.jlibrtp;

/**
 * Collects RTP packets with one time stamp into an H.264 frame. Packets form a doubly linked list
 * sorted by sequence number: nextPktNode here is the highest and prevPktNode the lowest. A node's
 * nextPktNode leads to lower numbers and its prevPktNode to higher ones.
 */
public class FrameNode {
	protected FrameNode nextFrame = null, prevFrame = null;
	protected PktBufNode nextPktNode = null, prevPktNode = null,
			firstPktNode = null;
	// linear ordering based on sequence number,
	// linked list is used so that we don't have to move packet nodes around
	protected long timeStamp; // time stamp marks the video frame
	protected int pktCount;
	protected int len; // frame length
	protected int est_len; // estimated frame length (from packet length)
	protected boolean isComplete;
	protected int pt_type;
	private int min_seqnum; // minimum packet sequence number
	private int max_seqnum; // maximum packet sequence number
	private boolean recv_mark_flag; // mark flag received
	static byte[] h264_start_seq = { 0x00, 0x00, 0x00, 0x01 };

	protected FrameNode(long timeStamp, int pt_type) {
		this.timeStamp = timeStamp;
		pktCount = 0;
		len = 0;
		est_len = 0;
		isComplete = false;
		this.pt_type = pt_type;

		// Start values are inverted so the first packet sets both bounds.
		min_seqnum = 65535;
		max_seqnum = 0;
		recv_mark_flag = false;

		nextPktNode = null;
		prevPktNode = null;
		firstPktNode = null;
	}

	/* update frame information according to the new packet node */
	private int update_frame_info(PktBufNode pkt) {
		int ret = 1;
		int seqnum = pkt.seqNum;// get from RTP packet
		if (seqnum < min_seqnum) {
			min_seqnum = seqnum;
		}
		if (seqnum > max_seqnum) {
			max_seqnum = seqnum;
		}
		len += pkt.len;
		// This is an upper bound on what getData writes, since each packet emits at most its
		// payload plus a start code and one header byte. Example: three 1000-byte packets give
		// 3015.
		est_len += pkt.len + h264_start_seq.length + 1; // including start
														// sequence and a byte
														// of NALU type
		pktCount++;
		if (pkt.isMarked) {
			// receive the marked bit
			recv_mark_flag = true;
		}

		// A frame becomes complete only after the marked packet has arrived, and gaps are
		// rechecked on every later packet.
		if (recv_mark_flag) {// have received marked bit
			frame_check();
		}
		if (!isComplete) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Returns -2 for another time stamp, -1 for a duplicate sequence number (nothing changes), 1
	 * once the frame is complete, else 0.
	 */
	protected int addPktToFrame(PktBufNode pkt) {
		PktBufNode tmpnode = null;
		if (pkt.timeStamp != timeStamp) {// should not add a packet node with
											// wrong time stamp
			return -2;
		}
		if (pktCount == 0) {// the frame is currently empty
			nextPktNode = pkt;
			prevPktNode = pkt;
			return update_frame_info(pkt);
		} else if (pkt.seqNum > nextPktNode.seqNum) {
			// insert this packet node to the tail of the packet list
			pkt.nextPktNode = nextPktNode;
			nextPktNode.prevPktNode = pkt;
			nextPktNode = pkt;
			return update_frame_info(pkt);
		}

		tmpnode = nextPktNode;
		// Walk downward from the highest number to the first node below pkt.
		find_position: while (tmpnode != null) {
			if (tmpnode.seqNum > pkt.seqNum) {
				tmpnode = tmpnode.nextPktNode;
			} else if (tmpnode.seqNum == pkt.seqNum) {
				// the packet already exist
				return -1;
			} else {
				// position found, insert this packet node
				break find_position;
			}
		}

		// Every node is above pkt, so pkt becomes the new lowest.
		if (tmpnode == null) {// insert this packet node to the head of the
								// packet list
			pkt.nextPktNode = null;
			pkt.prevPktNode = prevPktNode;
			prevPktNode.nextPktNode = pkt;
			prevPktNode = pkt;
		} else {// insert the packet node before the current node
			pkt.nextPktNode = tmpnode;
			pkt.prevPktNode = tmpnode.prevPktNode;
			if (tmpnode.prevPktNode != null) {
				tmpnode.prevPktNode.nextPktNode = pkt;
			}
			tmpnode.prevPktNode = pkt;
		}
		return update_frame_info(pkt);
	}

	/* Check if all packets are received to form a frame */
	private int frame_check() {
		// Walks upward from the lowest number, counting breaks after the first node. One break is
		// accepted only when the numbers span 0 and 65535, that is, the frame wrapped.
		// firstPktNode then marks the node just after the break, where the frame starts.
		int last_seq = 0;
		int first_flag = 1;
		int diff_seq_score = 0;
		PktBufNode tmpnode = prevPktNode;
		if (pktCount == 0) {
			return -1;
		}

		while (tmpnode != null) {
			// 65535 + 1 masks to 0, so a wrap is not counted as a break.
			if (((last_seq + 1) & 0xFFFF) != tmpnode.seqNum) {
				if (first_flag == 0) {
					diff_seq_score++;
					firstPktNode = tmpnode;
				}
			}
			first_flag = 0;
			last_seq = tmpnode.seqNum;

			tmpnode = tmpnode.prevPktNode;
		}
		if (diff_seq_score == 0) {
			isComplete = true;
		} else if ((diff_seq_score == 1) && (min_seqnum == 0)
				&& (max_seqnum == 65535)) {
			isComplete = true;
		}
		return 0;
	}

	/**
	 * Writes one packet as start-code-prefixed bytes at offset and returns the count. Returns 0
	 * when it would overrun length or buf.
	 */
	private int getPktData(PktBufNode pkt, byte[] buf, int offset, int length) {
		int type;
		int cur_len = 0;
		int buf_offset = 0;
		int pkt_offset = 0;
		int pkt_len = 0;
		int avail = Math.min(length, buf.length - offset);

		if (offset < 0 || avail <= 0) {
			return 0;
		}

		type = pkt.getByte(0) & 0x1F;
		// Types 1 to 23 are single NAL units, copied whole after a start code.
		if ((type >= 1) && (type <= 23)) {
			type = 1; // packet type is 1,2,3,...,23
		}

		switch (type) {
		case 0: // undefined
		case 1:
			// All data in packet
			if (pkt.len < 0 || h264_start_seq.length + pkt.len > avail) {
				return 0;
			}
			System.arraycopy(h264_start_seq, 0, buf, offset + cur_len,
					h264_start_seq.length);
			cur_len += h264_start_seq.length;
			buf_offset = 0;
			pkt_len = pkt.len;
			break;
		case 28:
			// FU-A
			if (pkt.len < 2) {
				return 0;
			}
			int fu_a_start = pkt.getByte(1) & 0xFF;
			// On the FU-A start bit, a start code and a rebuilt NAL header go first. Other
			// fragments append only the payload after the two FU bytes.
			int hdr_len = ((fu_a_start & 0x80) == 0x80) ? h264_start_seq.length + 1 : 0;
			if (hdr_len + (pkt.len - 2) > avail) {
				return 0;
			}
			if ((fu_a_start & 0x80) == 0x80) {// FU-A start
				System.arraycopy(h264_start_seq, 0, buf, offset + cur_len,
						h264_start_seq.length);
				cur_len += h264_start_seq.length;
				// Example: indicator 0x7C with FU header 0x85 rebuilds header 0x65.
				byte temp1 = (byte) (pkt.getByte(0) & 0xE0); // F and NRI of FU
																// indicator
				byte temp2 = (byte) (pkt.getByte(1) & 0x1F); // NALU type in FU
																// header
				buf[offset + cur_len] = (byte) (temp1 | temp2);
				cur_len += 1;
			} // else do nothing for fragmentation
			buf_offset = 2;
			pkt_len = pkt.len - 2;
			break;
		// Other types leave pkt_len at 0, so nothing is copied.
		default: // undefined packet types
			break;
		}

		pkt.getData(buf, offset + cur_len, buf_offset, pkt_len);
		cur_len += pkt_len;
		return cur_len;
	}

	/**
	 * Returns 0 until the frame is complete. A buffer of getFrameEstLen() bytes holds the output.
	 */
	public int getData(byte[] buf, int offset, int length) {
		int cur_len = 0;
		if (!isComplete) {
			return cur_len;
		} else if ((min_seqnum == 0) && (max_seqnum == 65535)) {
			PktBufNode tmpnode = firstPktNode;
			while (tmpnode != null) {
				cur_len += getPktData(tmpnode, buf, offset + cur_len, length
						- cur_len);
				tmpnode = tmpnode.prevPktNode;
			}

			tmpnode = prevPktNode;
			while (tmpnode != firstPktNode) {
				cur_len += getPktData(tmpnode, buf, offset + cur_len, length
						- cur_len);
				tmpnode = tmpnode.prevPktNode;
			}
		} else {
			PktBufNode tmpnode = prevPktNode;
			while (tmpnode != null) {
				cur_len += getPktData(tmpnode, buf, offset + cur_len, length
						- cur_len);
				tmpnode = tmpnode.prevPktNode;
			}
		}

		return cur_len;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getFrameLen() {
		return len;
	}

	public int getFrameEstLen() {
		return est_len;
	}
}

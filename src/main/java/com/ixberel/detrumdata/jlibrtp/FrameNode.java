/*
 * Gathers the RTP packets that share one timestamp into a list sorted by sequence number. Once the
 * marked packet has arrived and the numbers have no gaps, it rebuilds an H.264 Annex B byte stream
 * from them. addPktToFrame inserts a packet and calls update_frame_info, which tracks the sequence
 * range, sizes and marker and runs frame_check to set isComplete. getData walks the list, starting
 * at firstPkt when the numbers wrapped, and getPktData emits each single NAL unit or FU-A
 * fragment.
 */
package com.ixberel.detrumdata.jlibrtp;

import com.ixberel.base.BaseStatic;

public class FrameNode {
    protected long   timeStamp;
    protected int    pktCount; //frame's packet count
    protected int len;         //frame payload len
    /**
     * Grows by payload + 5 per packet, which is at least what getPktData writes for any packet
     * (payload + 4, or payload + 3 for a starting FU-A fragment), so it can size the getData
     * buffer.
     */
    protected int est_len;      //estimated frame len including payload and start codes
    protected boolean     isComplete;

    protected FrameNode   nextFrame = null; //前向指针
    protected FrameNode   prevFrame = null; //后向指针
    protected PktBufNode PktList = null; //该帧的所有包

    /**
     * min_seqnum and max_seqnum start outside the 16-bit range (65536 and -1) so the first packet
     * sets both; 0 and 65535 together are taken as the sign that the numbers wrapped.
     */
    private  int     min_seqnum;
    private  int     max_seqnum;
    private  boolean recv_mark_flag;

    static byte[]  h264_start_seq = {0x00, 0x00, 0x00 , 0x01};
    protected int        pt_type;

    /* find the first pkt of uncontinuity seq list. */
    protected PktBufNode firstPkt = null;

    /**
    *  Constructs a FrameNode object.
    *
    */
    protected FrameNode(long timeStamp, int pt_type)
    {
        this.timeStamp = timeStamp;
        pktCount = 0;
        len = 0;
        est_len = 0;
        isComplete = false;
        this.pt_type = pt_type;
        nextFrame = null;
        prevFrame = null;

        min_seqnum = 65536;
        max_seqnum = -1;
        recv_mark_flag = false;

        PktList = null;
        firstPkt = null;
    }

    /**
     * Returns 1 once complete, else 0; after the marker is seen, every later packet reruns
     * frame_check, so a packet that fills a gap can still complete the frame.
     */
    private int update_frame_info(PktBufNode pkt) {
        int cur_pkt_seq = pkt.seqNum;

        if (cur_pkt_seq < min_seqnum) {
            min_seqnum = cur_pkt_seq;
        }

        if (cur_pkt_seq > max_seqnum) {
            max_seqnum = cur_pkt_seq;
        }

        len += pkt.len;
        est_len += (pkt.len + h264_start_seq.length + 1);
        pktCount++;

        if (pkt.isMarked == true) {
            recv_mark_flag = true;
        }

        if (recv_mark_flag == true) {
            frame_check();
        }

        return (isComplete == false) ? 0 : 1;
    }

    /**
    *  Add a packet to the frame
    *
    */
    protected int addPktToFrame(PktBufNode pkt)
    {

        // Returns -2 on a timestamp mismatch, -1 on a duplicate sequence number, otherwise the 0/1
        // result of update_frame_info.
        if (pkt.timeStamp != timeStamp) {
            return -2;
        }

        if (pktCount == 0) {
            PktList = pkt;
            return update_frame_info(pkt);
        }

        //包链表按SEQ从小到大的顺序排列
        PktBufNode tmpnode=PktList;
        PktBufNode lastnode = null;

        // Stops at the first packet with a higher number, leaving lastnode as the predecessor;
        // since pktCount > 0, lastnode is set whenever tmpnode runs out.
        while (tmpnode != null && (pkt.seqNum >= tmpnode.seqNum)) {
            if (pkt.seqNum == tmpnode.seqNum) { /* Duplicate pkt.*/
                return -1;
            }
            lastnode = tmpnode;
            tmpnode = tmpnode.nextPktNode;
        }

        if(tmpnode == null) {
            lastnode.nextPktNode = pkt;
            pkt.prevPktNode = lastnode;
        } else if (lastnode == null) {
            pkt.nextPktNode = tmpnode;
            tmpnode.prevPktNode = pkt;
            PktList = pkt;
        } else {
            pkt.nextPktNode = tmpnode;
            pkt.prevPktNode = lastnode;
            tmpnode.prevPktNode = pkt;
            lastnode.nextPktNode = pkt;
        }

        return update_frame_info(pkt);
    }

    /**
     * Counts breaks in the sorted list, with the 0xffff mask treating 65535 then 0 as continuous.
     * Example: 65534, 65535, 0, 1 sort as 0, 1, 65534, 65535; the one break is before 65534,
     * firstPkt becomes 65534, and with min 0 and max 65535 the frame is complete.
     */
    private int frame_check() {
        int last_seq = -1;
        int is_first_flag = 1;
        int diff_seq_score = 0;
        PktBufNode tmpnode=PktList;

        if (pktCount == 0) {
            return -1;
        }

        /*
         * 遍历PktBufList 检查连续性
         */
        firstPkt = tmpnode;
        while (tmpnode != null) {
            if ((((last_seq + 1) & 0xffff) != tmpnode.seqNum)
                && (is_first_flag == 0)) {

                diff_seq_score++;
                /*
                 * find first packet of uncontinuity.
                 */
                firstPkt = tmpnode;
            }

            last_seq = tmpnode.seqNum;
            tmpnode = tmpnode.nextPktNode;
            is_first_flag = 0;
        }

        if (diff_seq_score == 0) {
            isComplete = true;
        } else if ((diff_seq_score == 1)
            && (min_seqnum == 0)
            && (max_seqnum == 65535)) {

            isComplete = true;
        }

        return 0;
    }

    /**
     * Returns the bytes written at offset, or 0 when the payload is empty or does not fit in
     * min(length, buf.length - offset).
     */
    private int getPktData(PktBufNode pkt, byte[] buf, int offset, int length) {
        int nalu_type;
        int cur_len = 0;
        int buf_offset = offset;
        int pkt_offset = 0;
        int atom_len = 0;
        int room = Math.min(length, buf.length - offset);

        if (pkt.len <= 0 || room <= 0) {
            return 0;
        }

        // The low 5 bits of the first payload byte give the NAL type; types 1 to 23 are single NAL
        // units and all take the NON_IDR path.
        nalu_type = pkt.getByte(0) & 0x1f;
        if ((nalu_type >= NALUType.NALU_TYPE_NON_IDR)
            && (nalu_type <= NALUType.NAL_TYPE_SINGLE_NAL_MAX)) {

            /* handle the single_nal_unit_packet. */
            nalu_type = NALUType.NALU_TYPE_NON_IDR;
        }

        switch (nalu_type) {
        case NALUType.NALU_TYPE_UNSPECIFIED:
        case NALUType.NALU_TYPE_NON_IDR:
            // Start code then the whole payload: a 500-byte payload writes 504 bytes.
            if (h264_start_seq.length + pkt.len > room) {
                return 0;
            }
            System.arraycopy(h264_start_seq,0, buf,
                buf_offset + cur_len, h264_start_seq.length);

            cur_len += h264_start_seq.length;
            pkt_offset = 0;
            atom_len = pkt.len;
            BaseStatic.savaInfoToSD("IDR copied_len is " + cur_len);
            break;
        case NALUType.NAL_TYPE_FU_A:
            if (pkt.len < 2) {
                return 0;
            }
            //check the start flag
            int first = pkt.getByte(1);
            // Bit 0x80 of the FU header marks the first fragment, which alone gets a start code
            // and a rebuilt header byte from the F and NRI bits of the FU indicator and the type
            // bits of the FU header. A 1000-byte first fragment writes 4 + 1 + 998 = 1003 bytes;
            // later ones write 998.
            if ((first & 0x80) == 0x80) {
                if (h264_start_seq.length + 1 + (pkt.len - 2) > room) {
                    return 0;
                }
                System.arraycopy(h264_start_seq,0, buf,
                    buf_offset + cur_len, h264_start_seq.length);
                cur_len += h264_start_seq.length;

                byte nri_bits = (byte)(pkt.getByte(0) & 0xe0);
                byte type_bits = (byte)(pkt.getByte(1) & 0x1f);
                buf[buf_offset + cur_len] = (byte)(nri_bits | type_bits);
                cur_len += 1;
            }

            // skip the FU indicator and FU header
            pkt_offset = 2;
            atom_len = pkt.len - 2;
            if (cur_len + atom_len > room) {
                return 0;
            }
            break;
        // Other types, such as STAP-A or FU-B, keep atom_len at 0 and add no bytes.
        default:
            break;
        }

        pkt.getData(buf, buf_offset + cur_len, pkt_offset, atom_len);
        return cur_len + atom_len;
    }

    /**
    * return the payload of the frame
    *
    */
    public int getData(byte[] buf, int buf_offset, int max_len)
    {
        // Returns 0 until frame_check marks the frame complete; a packet that does not fit adds 0
        // bytes and copying goes on with the next.
        PktBufNode pkt;
        int cur_len = 0;

        if (isComplete == false) {
            return 0;
        }

        // When wrapped, the low numbers sit before the high ones, so output runs from firstPkt to
        // the tail and then from the head up to firstPkt, restoring send order.
        if ((min_seqnum == 0) && (max_seqnum == 65535)) {
            pkt = firstPkt;
            while (pkt != null) {
                cur_len += getPktData(pkt, buf,
                    buf_offset + cur_len, max_len - cur_len);

                pkt = pkt.nextPktNode;
            }

            pkt = PktList;
            while (pkt != firstPkt) {
                cur_len += getPktData(pkt, buf,
                    buf_offset + cur_len, max_len - cur_len);
                pkt = pkt.nextPktNode;
            }
        } else {
            pkt = PktList;
            while (pkt != null) {
                cur_len += getPktData(pkt, buf,
                    buf_offset + cur_len, max_len - cur_len);
                pkt = pkt.nextPktNode;
            }
        }
        return cur_len;
    }

    /**
    * get FrameNode's timestamp
    *
    */
    public long getTimeStamp()
    {
        return timeStamp;
    }

    /**
    * get Frame len
    *
    */
    public int getFrameLen()
    {
        return len;
    }

    /**
    * get Frame Estimated len
    *
    */
    public int getFrameEstLen()
    {
        return est_len;
    }

}

/*
 * Tests the RTP depacketizer (PktBuffer) on hand-built H.264 packets that arrive out of order,
 * across the 16-bit sequence wrap, with a gap, or ahead of an older unfinished frame. Each case
 * checks addPkt's count of completed frames and the Annex B bytes popOldestFrame hands out.
 */
package com.ixberel.sportcamera.jlibrtp;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RtpReassemblyTest {
    /**
     * Builds a 12-byte RTP header: version 2, the marker bit with payload type 96, a big-endian
     * sequence number, and only the timestamp's low byte at offset 7, then appends the payload.
     */
    private static RtpPkt pkt(int seq, int ts, boolean marker, int... payload) {
        byte[] b = new byte[12 + payload.length];
        b[0] = (byte) 0x80;
        b[1] = (byte) ((marker ? 0x80 : 0) | 96);
        b[2] = (byte) (seq >> 8);
        b[3] = (byte) seq;
        b[7] = (byte) ts;
        for (int i = 0; i < payload.length; i++) {
            b[12 + i] = (byte) payload[i];
        }
        return new RtpPkt(b, 0, b.length);
    }

    /**
     * Sizes the buffer by the frame's estimate and trims it to the count getData reports as
     * written.
     */
    private static byte[] pop(PktBuffer buffer) {
        FrameNode frame = buffer.popOldestFrame();
        byte[] out = new byte[frame.getFrameEstLen()];
        return Arrays.copyOf(out, frame.getData(out, 0, out.length));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void outOfOrderFuAcrossTheSequenceWrapGivesTheAnnexBFrame() {
        PktBuffer buffer = new PktBuffer();
        // 0x67 is a single NAL; the two 0x7C packets are FU-A fragments of one NAL, with 0x85 as
        // the start and 0x45 as the end.
        assertEquals(0, buffer.addPkt(pkt(65535, 9, false, 0x67, 1)));
        assertEquals(0, buffer.addPkt(pkt(1, 9, true, 0x7C, 0x45, 5)));
        // The packet numbered 0 fills the hole between 65535 and 1, so only now does addPkt report
        // the frame done.
        assertEquals(1, buffer.addPkt(pkt(0, 9, false, 0x7C, 0x85, 4)));
        // Each NAL gets a 00 00 00 01 start code, and the fragments rebuild the header as 0x65,
        // which is (0x7C & 0xE0) | 5.
        assertArrayEquals(bytes(0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x65, 4, 5), pop(buffer));
    }

    @Test
    public void aLostPacketHoldsTheFrameBackWhereverItsNumbersStart() {
        // With 100 the numbers sit far from zero, and with 1 the frame starts just past it; in
        // both, first+1 never arrives.
        for (int first : new int[]{100, 1}) {
            PktBuffer buffer = new PktBuffer();
            buffer.addPkt(pkt(first, 9, false, 0x7C, 0x85, 4));
            assertEquals("first " + first, 0, buffer.addPkt(pkt(first + 2, 9, true, 0x7C, 0x45, 5)));
            assertNull(buffer.popOldestFrame());
        }
    }

    @Test
    public void aCompleteFrameIsHandedOverPastAnOlderIncompleteOne() {
        PktBuffer buffer = new PktBuffer();
        buffer.addPkt(pkt(10, 9, false, 0x7C, 0x85, 4));
        // A single NAL with the marker set completes the frame at timestamp 18, while the one at 9
        // still lacks its end.
        assertEquals(1, buffer.addPkt(pkt(12, 18, true, 0x41, 7)));
        assertArrayEquals(bytes(0, 0, 0, 1, 0x41, 7), pop(buffer));
        assertNull(buffer.popOldestFrame());
    }
}

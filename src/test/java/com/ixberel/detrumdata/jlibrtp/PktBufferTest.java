/*
 * Checks that PktBuffer rebuilds H.264 frames from RTP packets given to addPkt and hands them out
 * through popOldestFrame. The cases are a fragmented frame crossing the sequence wrap, a frame
 * with a gap held back while a later whole one comes out, a duplicated packet, and a cap on how
 * many incomplete frames stay queued.
 */
package com.ixberel.detrumdata.jlibrtp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PktBufferTest {
    /** An RTP packet behind a USB frame's 8-byte header, as the service hands it over. */
    private static RtpPkt pkt(int seq, int timeStamp, boolean mark, int... payload) {
        // The RTP header starts at offset 8. It holds version byte 0x80, payload type 96 with
        // marker bit 0x80, a big-endian sequence number and only the timestamp's low byte, and the
        // payload starts at offset 20.
        byte[] b = new byte[20 + payload.length];
        b[8] = (byte) 0x80;
        b[9] = (byte) (96 | (mark ? 0x80 : 0));
        b[10] = (byte) (seq >> 8);
        b[11] = (byte) seq;
        b[15] = (byte) timeStamp;
        for (int i = 0; i < payload.length; i++) {
            b[20 + i] = (byte) payload[i];
        }
        return new RtpPkt(b, 8, b.length - 8);
    }

    /**
     * Sizes the buffer from the frame's length estimate, then trims it to the count that getData
     * reports it wrote.
     */
    private static byte[] data(FrameNode frame) {
        byte[] out = new byte[frame.getFrameEstLen()];
        return Arrays.copyOf(out, frame.getData(out, 0, out.length));
    }

    @Test
    public void aFrameCrossingSequence65535To0ComesOutWhole() {
        PktBuffer buffer = new PktBuffer();
        // 0x7C opens a fragmentation unit, and 0x85, 0x05 and 0x45 mark its start, middle and end
        // pieces of type 5. So the rebuilt header after the 0,0,0,1 start code is 0x60|5 = 0x65,
        // followed by the payload bytes in sequence order.
        buffer.addPkt(pkt(65534, 1, false, 0x7C, 0x85, 1, 2));
        buffer.addPkt(pkt(65535, 1, false, 0x7C, 0x05, 3, 4));
        buffer.addPkt(pkt(0, 1, false, 0x7C, 0x05, 5));
        buffer.addPkt(pkt(1, 1, true, 0x7C, 0x45, 6));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6}, data(buffer.popOldestFrame()));
    }

    @Test
    public void aFrameWithALostPacketIsHeldBackWhileTheNextWholeOneComesOut() {
        PktBuffer buffer = new PktBuffer();
        buffer.addPkt(pkt(10, 1, false, 0x7C, 0x85, 1));
        // Sequence 11 never arrives, so the timestamp-1 frame never completes and nothing is ready
        // to pop.
        buffer.addPkt(pkt(12, 1, true, 0x7C, 0x45, 3));
        assertNull(buffer.popOldestFrame());
        // 0x41 is a whole unit in a single packet, so it comes out unchanged behind the start code
        // while the broken frame stays held.
        buffer.addPkt(pkt(13, 2, true, 0x41, 7));
        FrameNode next = buffer.popOldestFrame();
        assertEquals(2, next.getTimeStamp());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 7}, data(next));
        assertNull(buffer.popOldestFrame());
    }

    @Test
    public void aPacketDeliveredTwiceIsTakenOnce() {
        PktBuffer buffer = new PktBuffer();
        buffer.addPkt(pkt(10, 1, false, 0x7C, 0x85, 1));
        buffer.addPkt(pkt(10, 1, false, 0x7C, 0x85, 1));
        buffer.addPkt(pkt(11, 1, true, 0x7C, 0x45, 2));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 1, 2}, data(buffer.popOldestFrame()));
    }

    @Test
    public void framesLeftIncompleteAreDroppedAsNewerOnesComeOut() {
        PktBuffer buffer = new PktBuffer();
        for (int ts = 1; ts <= 20; ts += 2) {
            // Each round leaves sequence ts*2+1 unsent, so the frame at the odd timestamp stays
            // open. For ts = 1 that means packets 2 and 4 with 3 missing.
            buffer.addPkt(pkt(ts * 2, ts, false, 0x7C, 0x85, 1));
            buffer.addPkt(pkt(ts * 2 + 2, ts + 1, true, 0x41, 7));
            assertEquals(ts + 1, buffer.popOldestFrame().getTimeStamp());
            assertNull(buffer.popOldestFrame());
        }
        // Ten open frames were left behind, yet the buffer holds no more than its cap.
        assertTrue(buffer.getLength() <= buffer.MAX_FRAME_LIST_LEN);
    }
}

/*
 * Checks that a DFrame built over a header from genDFrameHeader reports its type only when the
 * buffer holds exactly one whole frame whose bytes match, and reports type 0 otherwise.
 */
package com.ixberel.detrumdata.newd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DFrameTest {
    @Test
    public void onlyOneWholeFrameWithItsChecksumIsTaken() {
        byte[] frame = new byte[11];
        frame[9] = 0x25;
        frame[10] = 23;
        DFrame.genDFrameHeader(frame, frame.length, 3, 11, 10, 3);
        assertEquals(10, new DFrame(frame, frame.length).getType());
        byte[] two = Arrays.copyOf(frame, 22);
        System.arraycopy(frame, 0, two, 11, 11);
        // Two copies back to back, a buffer one byte short, and a flipped low bit in the last byte
        // each give type 0.
        assertEquals(0, new DFrame(two, two.length).getType());
        assertEquals(0, new DFrame(frame, 10).getType());
        frame[10] ^= 1;
        assertEquals(0, new DFrame(frame, frame.length).getType());
    }
}

package com.ixberel.sportcamera.jlibrtp;

/**
 * Frames of the Wi-Fi preview being collected from RTP packets, in time stamp order, oldest
 * first. Popping a complete frame also drops the older frames still incomplete: a live view never
 * shows them, so the list stays short on a lossy link.
 */
public class PktBuffer {
    private FrameNode frameList;

    /**
     * Returns the FrameNode.addPktToFrame result: 1 once the packet's frame is complete.
     */
    public synchronized int addPkt(RtpPkt aPkt) {
        PktBufNode node = new PktBufNode(aPkt);
        FrameNode frame = frameList;
        FrameNode last = null;
        while (frame != null && frame.timeStamp < node.timeStamp) {
            last = frame;
            frame = frame.nextFrame;
        }
        if (frame == null || frame.timeStamp != node.timeStamp) {
            FrameNode newFrame = new FrameNode(node.timeStamp, node.PayloadType);
            newFrame.prevFrame = last;
            newFrame.nextFrame = frame;
            if (frame != null) {
                frame.prevFrame = newFrame;
            }
            if (last != null) {
                last.nextFrame = newFrame;
            } else {
                frameList = newFrame;
            }
            frame = newFrame;
        }
        return frame.addPktToFrame(node);
    }

    /**
     * The oldest complete frame, taken out with every frame before it; null when none is complete.
     */
    public synchronized FrameNode popOldestFrame() {
        FrameNode frame = frameList;
        while (frame != null && !frame.isComplete) {
            frame = frame.nextFrame;
        }
        if (frame != null) {
            frameList = frame.nextFrame;
            if (frameList != null) {
                frameList.prevFrame = null;
            }
        }
        return frame;
    }
}

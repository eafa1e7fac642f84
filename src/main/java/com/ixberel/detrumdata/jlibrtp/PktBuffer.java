/*
 * Groups incoming RTP packets into at most three frames kept in a list sorted by timestamp, and
 * hands out complete ones. addPkt wraps the packet, finds or inserts the FrameNode with that
 * timestamp, drops the oldest frame when a fourth appears, and passes the packet to the frame.
 * popOldestFrame unlinks the first complete frame in timestamp order, leaving earlier incomplete
 * frames in place. Both public methods synchronize on the instance and share frameList, length and
 * the timestamp bounds.
 */
package com.ixberel.detrumdata.jlibrtp;

import com.ixberel.base.BaseStatic;

public class PktBuffer
{
    final int MAX_FRAME_LIST_LEN = 3;

    /**
     * Count of frames linked in frameList, checked against MAX_FRAME_LIST_LEN and used by
     * popFrameCleanup to spot the last frame.
     */
    int length;
    FrameNode frameList;   //可以构成帧的包排序链表
    long minTimestamp;
    long maxTimestamp;

    public PktBuffer()
    {
        frameList = null;
        length = 0;
        // 2^32 is above any 32-bit RTP timestamp and -1 below, so the first updateTimestamp call
        // sets both bounds.
        minTimestamp = 0xffffffffL + 1;  //4294967296
        maxTimestamp = -1;
    }

    public synchronized int addPkt(RtpPkt aPkt)
    {
        PktBufNode newNode = new PktBufNode(aPkt);

        return bufferedAddPkt(newNode);
    }

    private void updateTimestamp(long timestamp)
    {
        if (timestamp  < minTimestamp) {
            minTimestamp = timestamp;
        }

        if (timestamp  > maxTimestamp) {
            maxTimestamp = timestamp;
        }
    }

    private int drop_oldest_frame() {
        FrameNode tmpnode = frameList;

        /* 根据时间戳是否回绕等特性，获取帧最少的时间戳的指针地址，并删除 */
        //min_timestamp == 0 且 max_timestamp == 0xffffffff, 说明时间戳被回绕了．
        if ((minTimestamp == 0) && (maxTimestamp == 0xffffffffl)) {
            while ((tmpnode != null) && (tmpnode.nextFrame != null)) {
                if ((tmpnode.timeStamp + 1l)
                    == tmpnode.nextFrame.timeStamp) {
                    continue;
                }

                tmpnode = tmpnode.nextFrame;
                break;
            }
        } else {
            // Outside the wrapped case the head, holding the lowest timestamp, is unlinked.
            frameList = tmpnode.nextFrame;
            if (frameList != null) {
                frameList.prevFrame = null;
            }
        }

        length--;
        BaseStatic.savaInfoToSD("drop_oldest_frame: ts= " + tmpnode.timeStamp
            + " pkg count=" + tmpnode.pktCount + " curlen=" + tmpnode.len);

        return 0;
    }

    /**
    *  This thread-unsafe function maintains the list.
    *
    */
    private int bufferedAddPkt(PktBufNode newNode)
    {
        // A packet into an empty buffer starts the list; only this branch calls updateTimestamp,
        // so the bounds reflect only such packets.
        if (length == 0) {
            FrameNode newFrame =
                new FrameNode(newNode.timeStamp, newNode.PayloadType);

            frameList = newFrame;
            length++;

            updateTimestamp(newNode.timeStamp);
            return newFrame.addPktToFrame(newNode);
        }

        FrameNode tmpNode = frameList;
        FrameNode lastNode = null;

        //以时间戳从小到大的顺序，遍历链表
        while ((tmpNode != null)
            && (newNode.timeStamp >= tmpNode.timeStamp)) {

            // A frame with this timestamp exists, so the packet joins it and no frame is created
            // or dropped.
            if (tmpNode.timeStamp == newNode.timeStamp) {
                //找到了相同时间戳的
                return tmpNode.addPktToFrame(newNode);
            }
            lastNode = tmpNode;
            tmpNode = tmpNode.nextFrame;
        }


        FrameNode newFrame =
            new FrameNode(newNode.timeStamp, newNode.PayloadType);

        /* 创建一个新的帧节点，并将 newNode 增加到新创建的 FrameNode里面. */
        if (tmpNode == null) { //尾部插入
            newFrame.prevFrame = lastNode;
            lastNode.nextFrame = newFrame;
        }
        else if (lastNode == null) { //头部插入
            newFrame.nextFrame = tmpNode;
            tmpNode.prevFrame = newFrame;
            frameList = newFrame;
        } else { // 中间插入
            newFrame.nextFrame = tmpNode;
            newFrame.prevFrame = lastNode;
            tmpNode.prevFrame = newFrame;
            lastNode.nextFrame = newFrame;
        }

        // The new frame is linked before the size check, so a fourth frame triggers
        // drop_oldest_frame before its packet is added.
        length++;
        if (length > MAX_FRAME_LIST_LEN) {
            drop_oldest_frame();
        }

        return newFrame.addPktToFrame(newNode);
    }

    /**
    *  Public accessor function that interfaces with threads.
    *
    */
    public synchronized FrameNode popOldestFrame()
    {
        return bufferedPopFrame();
    }

    /**
     * Scans from the lowest timestamp and returns the first frame with isComplete set, or null if
     * none is complete.
     */
    private FrameNode bufferedPopFrame() {
        FrameNode frameNode = frameList;
        while (frameNode != null) {
            //如果这一帧完整的话，从链表中取出并返回
            if (frameNode.isComplete) {
                popFrameCleanup(frameNode);
                return frameNode;
            }

            frameNode = frameNode.nextFrame;
        }

        return null;
    }

    private void popFrameCleanup(FrameNode frameNode) {
        // With one frame the list just empties; otherwise the neighbours are relinked, and the
        // head moves on when the popped frame was first.
        if ( 1 == length ) {
            frameList = null;
        } else {
            if (frameNode.prevFrame != null) {
                frameNode.prevFrame.nextFrame = frameNode.nextFrame;
            } else {
                frameList = frameNode.nextFrame;
            }
            if (frameNode.nextFrame != null) {
                frameNode.nextFrame.prevFrame = frameNode.prevFrame;
            }
        }

        length--;
    }

    protected int getLength()
    {
        return length;
    }
}

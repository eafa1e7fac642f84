/*
 * Receives UDP datagrams, strips an 8-byte prefix from each and feeds the rest as an RTP packet
 * into one PktBuffer that keeps state across packets. Whenever addPkt returns a positive value,
 * the oldest frame is popped, copied into a new array sized by its estimated length, and passed to
 * receiveData. A null or closed socket or an empty pop ends the loop without notice. A timeout or
 * other I/O error ends the loop and sends WifiFinal.PreviewSocketTimeout or
 * PreviewSocketIOException to the handler.
 */
package com.ixberel.sportcamera.runnable;

import android.os.Handler;

import com.ixberel.sportcamera.finals.WifiFinal;
import com.ixberel.sportcamera.jlibrtp.DFrame;
import com.ixberel.sportcamera.jlibrtp.FrameNode;
import com.ixberel.sportcamera.jlibrtp.PktBuffer;
import com.ixberel.sportcamera.jlibrtp.RtpPkt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * 预览线程
 *
 */
public class PreviewRunnable implements Runnable {

    private DatagramSocket receiverSocket;
    private DatagramPacket inPacket;
    private Handler handler;
    private PreviewCall previewCall;
    private PktBuffer pktBuffer= new PktBuffer();
    public PreviewRunnable(DatagramSocket receiverSocket, Handler handler,PreviewCall previewCall){
        this.receiverSocket=receiverSocket;
        this.handler=handler;
        this.previewCall=previewCall;
    }
    @Override
    public void run() {
            try {
                while (true) {
                    // A fresh 10240-byte buffer for each packet; receive discards any bytes of a
                    // longer datagram beyond this size.
                    byte[] receiveData = new byte[10240];

                     inPacket = new DatagramPacket(receiveData, receiveData.length);
                    if (receiverSocket != null && !receiverSocket.isClosed()) {
                        receiverSocket.receive(inPacket);
                        new DFrame(inPacket.getData(), inPacket.getLength());
                        // the RTP packet starts after an 8-byte prefix
                        if (inPacket.getLength() < 8) {
                            inPacket = null;
                            continue;
                        }
                        RtpPkt rtpPkt = new RtpPkt(inPacket.getData(), 8, inPacket.getLength()
                                - 8);
                        int ret = this.pktBuffer.addPkt(rtpPkt);
                        // Only a positive return pops a frame; zero or a negative value just waits
                        // for more packets.
                        if (ret > 0) {
                            FrameNode frame = this.pktBuffer.popOldestFrame();
                            if (frame == null) {
                                break;
                            }
                            int est_frame_len = frame.getFrameEstLen();
                            if (est_frame_len < 0) {
                                inPacket = null;
                                continue;
                            }
                            byte[] frame_bytes = new byte[est_frame_len];
                            // len, not the array size, is passed on as the valid length.
                            int len = frame.getData(frame_bytes, 0, frame_bytes.length);
                            previewCall.receiveData(frame_bytes, len);
                        }
                        inPacket = null;
                    } else {
                                    break;
                            }
                    }
            } catch (SocketTimeoutException e) {
                // This catch must come before the IOException catch because SocketTimeoutException
                // is a subclass of IOException; it only occurs if a receive timeout was set on the
                // socket.
                e.printStackTrace();
                handler.sendEmptyMessage(WifiFinal.PreviewSocketTimeout);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(WifiFinal.PreviewSocketIOException);
            }
    }
}

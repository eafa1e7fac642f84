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
    private DatagramPacket outPacket;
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
                    byte[] receiveData = new byte[10240];

                     outPacket = new DatagramPacket(receiveData, receiveData.length);
                    if (receiverSocket != null && !receiverSocket.isClosed()) {
                        receiverSocket.receive(outPacket);
                        new DFrame(outPacket.getData(), outPacket.getLength());
                        // the RTP packet starts after an 8-byte prefix
                        if (outPacket.getLength() < 8) {
                            outPacket = null;
                            continue;
                        }
                        RtpPkt rtp_temp = new RtpPkt(outPacket.getData(), 8, outPacket.getLength()
                                - 8);
                        int ret = this.pktBuffer.addPkt(rtp_temp);
                        if (ret > 0) {
                            FrameNode frame = this.pktBuffer.popOldestFrame();
                            if (frame == null) {
                                break;
                            }
                            int est_frame_len = frame.getFrameEstLen();
                            if (est_frame_len < 0) {
                                outPacket = null;
                                continue;
                            }
                            byte[] frame_bytes = new byte[est_frame_len];
                            int len = frame.getData(frame_bytes, 0, frame_bytes.length);
                            previewCall.receiveData(frame_bytes, len);
                        }
                        outPacket = null;
                    } else {
                                    break;
                            }
                    }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(WifiFinal.PreviewSocketTimeout);
            } catch (IOException e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(WifiFinal.PreviewSocketIOException);
            }
    }
}

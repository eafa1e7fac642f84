/*
 * Sends one prebuilt byte frame as a single UDP datagram through the socket it is given, addressed
 * to BaseStatic.DHCP_SERVICE_IP on port DeviceFinal.SEND_DATA_PORT. The address is resolved inside
 * run, so its value at run time is the one used.
 */
package com.ixberel.sportcamera.runnable;

import com.ixberel.base.BaseStatic;
import com.ixberel.utils.DeviceFinal;
import com.ixberel.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SendRunnable implements Runnable {

    byte[] data = null;

    /**
     * Supplied by the caller and never closed here, so the socket's lifetime stays with the
     * caller.
     */
    DatagramSocket socket;

    public SendRunnable(byte[] data, DatagramSocket socket) {
        if (this.data != null) {
            this.data = null;
        }
        this.data = data;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            InetAddress serverAdd = InetAddress.getByName(BaseStatic.DHCP_SERVICE_IP);
            // A null frame or a null socket means nothing is sent and no error is raised.
            if (data != null) {
                DatagramPacket outPacket = new DatagramPacket(data, data.length, serverAdd, DeviceFinal.SEND_DATA_PORT);
                LogUtils.e(outPacket.getSocketAddress().toString());
                if (socket != null) {
                    socket.send(outPacket);
                }
            }
        } catch (UnknownHostException e) {
            // Resolve and send failures are only printed; the caller gets no signal that the frame
            // was lost.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}

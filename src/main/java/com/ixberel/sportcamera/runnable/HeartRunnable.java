/*
 * Each run builds the same 12-byte UDP packet and sends it on the given socket to
 * BaseStatic.DHCP_SERVICE_IP at DeviceFinal.SEND_DATA_PORT. The packet holds a fixed header, a
 * length byte, a 16-bit checksum and a fixed payload. As a TimerTask it sends one packet each time
 * a Timer runs it, and a failure is reported to the handler as message 300.
 */
package com.ixberel.sportcamera.runnable;

import android.os.Handler;

import com.ixberel.base.BaseStatic;
import com.ixberel.utils.DeviceFinal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.TimerTask;

public class HeartRunnable extends TimerTask {
    DatagramSocket socket;
    Handler handler;
    public  HeartRunnable(DatagramSocket socket, Handler handler){
        this.socket=socket;
        this.handler=handler;
    }
    @Override
    public void run() {
        try {
            byte[] header = new byte[4];
            header[0] = 0x14;
            header[1] = 0x0C;
            header[2] = 0x0B;
            header[3] = 0x0B;
            byte[] auth = new byte[4];
            auth[0] = 0x70;
            auth[1] = 0x01;
            auth[2] = 0x00;
            auth[3] = 0x14;
            // header, payload length at 5, checksum at 6-7, payload from 8
            byte[] content = new byte[header.length + auth.length + 4];
            System.arraycopy(header, 0, content, 0, header.length);
            content[5] = (byte) auth.length;
            System.arraycopy(auth, 0, content, 8, auth.length);
            // The checksum is taken before bytes 6 and 7 are written, so they are still 0 when it
            // is computed; its low 16 bits are then stored high byte first.
            long nCkSum = SendOrder.checkSum(content, content.length);
            content[6] = (byte) ((nCkSum >> 8) & 0xFF);
            content[7] = (byte) (nCkSum & 0xFF);

            DatagramPacket outPacket = new DatagramPacket(content, content.length, InetAddress.getByName(BaseStatic.DHCP_SERVICE_IP), DeviceFinal.SEND_DATA_PORT);

            socket.send(outPacket);
        } catch (IOException e1) {
            e1.printStackTrace();
            // Also reached when the address lookup fails, because UnknownHostException is an
            // IOException. Catching it here keeps the Timer running.
            handler.sendEmptyMessage(300);
        }
    }
}

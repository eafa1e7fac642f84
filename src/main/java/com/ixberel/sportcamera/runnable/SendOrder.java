/*
 * Builds the binary command frames sent to the camera, one static builder per command, plus the
 * 16-bit checksum they carry. Every builder lays out the same frame: bytes 0-3 are the fixed head,
 * byte 4 stays zero, byte 5 holds the payload length, bytes 6-7 the checksum, bytes 8-11 a
 * four-byte command header whose last byte selects the command, and any parameter bytes follow
 * from byte 12. The checksum is computed over the whole frame while bytes 6-7 are still zero and
 * is then written into them big-endian, so it must be the last field set. Each call returns a
 * newly allocated array, or null from the two RTP builders.
 */
package com.ixberel.sportcamera.runnable;

import android.util.Log;

import com.ixberel.base.BaseStatic;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sportcamera.utils.NetUtils;
import com.ixberel.utils.LogUtils;

import java.util.TimeZone;

/**
 * 指令发送类
 *
 */
public class SendOrder {
    /**
     * Leading four bytes copied to the start of every frame; no method in this class writes to it,
     * so all frames share this prefix.
     */
    private static byte[] head = new byte[]{0x14, 0x0C, 0x0B, 0x0B};

    /**
     * 登入
     */
    public static byte[] getLogin() {
        Log.i("wifiand", "send login");
        // The first three header bytes are the same in every builder here; the last byte, 0x10, is
        // what selects login.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x10};
        // Twelve bytes is the smallest frame: eight bytes of framing plus the four-byte header,
        // with no parameter bytes.
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        // The length byte counts only what follows byte 7 (header plus parameters), so a bare
        // command stores 4.
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        // Bytes 6-7 are still zero here and so add nothing to the sum; filling them first would
        // change the result. For this frame the six 16-bit words 0x140C, 0x0B0B, 0x0004, 0x0000,
        // 0x7001, 0x0010 sum to 0x8F2C, whose complement 0x70D3 puts 0x70 in byte 6 and 0xD3 in
        // byte 7.
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    public static byte[] getLogout() {
        // Same bare 12-byte frame as login, differing only in the command byte 0x12.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x12};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 开启实时流
     */
    public static byte[] getStartRtp() {
        Log.i("SendData", "send StartRtp is " + BaseStatic.DHCP_LOCAL_IP);
        Log.i("SendData", "send StartRtp is " + SportStatic.RTP_PORT);
        // Returns null instead of a frame when the local address is unknown or NetUtils.getIpBytes
        // gives null, so callers must check the result before sending it.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x20};
        byte[] msgData;
        if (BaseStatic.DHCP_LOCAL_IP == null) {
            msgData = null;
        } else {
            msgData = NetUtils.getIpBytes(BaseStatic.DHCP_LOCAL_IP);
        }
        // Fixed at 18 bytes: the local address is copied from byte 12 and the RTP port takes bytes
        // 16-17, so the layout expects the address bytes to fit in bytes 12-15.
        byte[] orders = new byte[18];
        // copy head
        System.arraycopy(head, 0, orders, 0, head.length);
        if (msgData == null) {
            orders = null;
        } else {
            // copy data
            orders[5] = (byte) (msgHead.length + msgData.length + 2);
            // The port is written big-endian and only its low 16 bits are kept; a port of 6000
            // (0x1770) gives 0x17 in byte 16 and 0x70 in byte 17.
            orders[16] = (byte) ((SportStatic.RTP_PORT & 0xff00) >> 8);
            orders[17] = (byte) (SportStatic.RTP_PORT & 0xff);
            System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
            System.arraycopy(msgData, 0, orders, 12, msgData.length);

            // The checksum covers all 18 bytes, so the port, header and address must all be in
            // place before this call.
            long checkSum = checkSum(orders, orders.length);
            orders[6] = (byte) ((checkSum >> 8) & 0xff);
            orders[7] = (byte) (checkSum & 0xff);
        }

        return orders;
    }

    /**
     * 关闭实时流
     */
    public static byte[] getStopRtp() {
        Log.i("SendData", "send StopRtp");
        // Same layout, port bytes and null result as getStartRtp; only the command byte (0x22)
        // differs, so the stop frame also carries the local address and port.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x22};
        byte[] msgData;
        if (BaseStatic.DHCP_LOCAL_IP == null) {
            msgData = null;
        } else {
            msgData = NetUtils.getIpBytes(BaseStatic.DHCP_LOCAL_IP);
        }
        byte[] orders = new byte[18];

        // copy head
        System.arraycopy(head, 0, orders, 0, head.length);
        if (msgData == null) {
            orders = null;
        } else {
            // copy data
            orders[5] = (byte) (msgHead.length + msgData.length + 2);
            orders[16] = (byte) ((SportStatic.RTP_PORT & 0xff00) >> 8);
            orders[17] = (byte) (SportStatic.RTP_PORT & 0xff);
            System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
            System.arraycopy(msgData, 0, orders, 12, msgData.length);

            long checkSum = checkSum(orders, orders.length);
            orders[6] = (byte) ((checkSum >> 8) & 0xff);
            orders[7] = (byte) (checkSum & 0xff);
        }

        return orders;
    }

    /**
     * 拍照
     */
    public static byte[] getTakePhoto() {
        Log.i("SendData", "send TakePhoto");
        // Bare command frame, no parameters, selected by command byte 0x52.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x52};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置视频编码
     */
    public static byte[] setCodeRate(byte[] msgData) {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x3C};
        // Setter frames copy the caller's bytes unchanged from byte 12, so their encoding is the
        // caller's responsibility; a null msgData fails with NullPointerException on the length
        // read.
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        // The length is stored in one byte, so it wraps once msgData exceeds 251 bytes: 4 + 252 =
        // 256 is stored as 0.
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取视频编码设置
     */
    public static byte[] getCodeRate() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x3E};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置白平衡
     */
    public static byte[] setWbMode(byte[] msgData) {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x60};
        // Same setter layout as setCodeRate, selected by command byte 0x60; the same null and
        // length rules apply.
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取当前的白平衡设置
     */
    public static byte[] getWbMode() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x62};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置曝光补偿参数
     */
    public static byte[] setExposureMode(byte[] msgData) {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x70};
        // Here the command byte 0x70 happens to equal the first header byte; only the fourth
        // header byte selects the command.
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取当前曝光补偿参数
     */
    public static byte[] getExporsureMode() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x72};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 执行录制
     */
    public static byte[] startRecord() {
        Log.i("SendData", "send startRecord");
        // Bare command with code 0x40; stopRecord below uses 0x44.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x40};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 停止录制
     */
    public static byte[] stopRecord() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x44};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置录制的分辨率
     */
    public static byte[] setRecordResolution(byte[] msgData) {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x38};
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取录制的分辨率
     */
    public static byte[] getRecordResolution() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x3A};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取图片类型设置
     */
    public static byte[] getRecordPolicy() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x32};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置图片类型
     */
    public static byte[] setRecordPolicy(byte[] msgData) {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x30};
        // Frame size grows with the parameters: with two bytes of msgData the array is 14 bytes
        // and byte 5 holds 6.
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取TV输出模式
     */
    public static byte[] getTVMode() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x92};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置TV输出模式
     */
    public static byte[] setTVMode(byte[] msgData) {
        // The TV and OSD pairs do not share one ordering: here the setter (0x94) is above its
        // getter (0x92), while for OSD the setter (0x64) is below its getter (0x66), so codes
        // cannot be derived from each other.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x94};
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取OSD时间戳模式
     */
    public static byte[] getOSDMode() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x66};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 设置OSD时间戳模式
     */
    public static byte[] setOSDMode(byte[] msgData) {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x64};
        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 电池查询
     */
    public static byte[] getBattery() {
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x18};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    /**
     * 获取sd卡的状态信息
     */
    public static byte[] getSDInfo() {
        // Codes above 0x7F need the (byte) cast; 0x80 is stored as -128 but keeps the bit pattern
        // 0x80 on the wire.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x80};
        byte[] orders = new byte[12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);

        return orders;
    }

    public static byte[] getTime() {
        Log.i("SendData", "send Time");
        // Sets the camera clock with an 8-byte payload of which only the first four bytes are
        // filled, giving a 20-byte frame whose length byte is 12.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0x15};
        byte[] msgData = new byte[8];
        long time1 = System.currentTimeMillis();

        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is the zone's standard offset and leaves out any daylight-saving shift, so
        // the value sent is local standard time.
        int offset = tz.getRawOffset();
        LogUtils.i("send Time =========offset============= " + offset);
        // Moves the UTC milliseconds into local standard time, then truncates to whole seconds.
        time1 = (time1 + offset) / 1000;
        // The low 32 bits of the seconds go big-endian into bytes 0-3, with any higher bits masked
        // away; 0x12345678 gives 12 34 56 78, and bytes 4-7 stay zero.
        msgData[0] = (byte) ((time1 & 0xFF000000L) >> 24);
        msgData[1] = (byte) ((time1 & 0x00FF0000L) >> 16);
        msgData[2] = (byte) ((time1 & 0x0000FF00L) >> 8);
        msgData[3] = (byte) (time1 & 0x000000FFL);

        byte[] orders = new byte[msgData.length + 12];

        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) (msgHead.length + msgData.length);
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        System.arraycopy(msgData, 0, orders, 12, msgData.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (0xff & checkSum);

        return orders;
    }

    // 校验和
    public static long checkSum(byte[] buf, int len) {
        // Adds the first len bytes as big-endian 16-bit words, folding any carry out of bit 15
        // back into the low bits, and returns the one's complement of the total, always within
        // 0..0xFFFF. A len larger than buf.length throws ArrayIndexOutOfBoundsException.
        long sum = 0;
        int offset = 0;
        while (len > 1) {
            // The byte is sign-extended before the shift, so the 0xFF00 mask keeps just its eight
            // bits: byte 0x8A becomes 0x8A00 rather than a negative number.
            long data = (buf[offset] << 8) & 0xFF00;
            data |= (buf[offset + 1]) & 0xFF;
            offset += 2;

            sum += data;
            // The int literal 0xFFFF0000 widens to a long with every upper bit set, so this
            // catches any carry above bit 15; a sum of 0x10005 folds to 0x0005 + 1 = 0x0006. The
            // sum is at most 0xFFFF before each add, so one fold always brings it back into 16
            // bits.
            if ((sum & 0xFFFF0000) > 0) {
                sum &= 0xFFFF;
                sum++;
            }

            len -= 2;
        }

        // An odd trailing byte is treated as the high half of a word whose low half is zero.
        if (len > 0) {
            sum += (buf[offset] << 8) & 0xFF00;
            if ((sum & 0xFFFF0000) > 0) {
                sum &= 0xFFFF;
                sum++;
            }
        }

        // The final mask keeps the complement to 16 bits; a zero sum yields 0xFFFF.
        return ~(sum & 0xFFFF) & 0xFFFF;
    }

    /**
     * 固件升级指令
     */
    public static byte[] upgrade() {
        // Bare 12-byte frame whose command byte 0xB0 is above 0x7F and so needs the byte cast.
        byte[] msgHead = {(byte) 0x70, 0x01, 0x00, (byte) 0xB0};
        byte[] orders = new byte[12];
        System.arraycopy(head, 0, orders, 0, head.length);
        orders[5] = (byte) msgHead.length;
        System.arraycopy(msgHead, 0, orders, 8, msgHead.length);
        long checkSum = checkSum(orders, orders.length);
        orders[6] = (byte) ((checkSum >> 8) & 0xff);
        orders[7] = (byte) (checkSum & 0xff);
        return orders;
    }
}

/*
 * Builds and checks frames made of an 8-byte header followed by a payload: marker 0x41,
 * destination, source, type, a big-endian 16-bit payload length and a 16-bit checksum. The static
 * gen methods fill a caller-supplied buffer, zero the checksum field, sum the whole frame and
 * store the result there, so re-summing the frame gives 0. The constructors check in the other
 * direction: the length field must equal buffer size minus 8, then calculateChecksum must return
 * 0. getDFrameLen reads the length field at any offset so callers can find frame boundaries in a
 * stream.
 */
package com.ixberel.detrumdata.newd;

import com.ixberel.base.BaseStatic;

//==========DFrame=======================
//  1Byte  1Byte    1B  1B  2B      2B

//消息头  目的地址源地址类型长度  	校验值    消息内容

//HeaderLen = 8;
//消息头：8bit，固定为 0x41
//目的地址(DestinationAddr)：8bit  				范围 0~255
//源地址(SourceAddr)：8bit      					范围 0~255
//类型：8位  目前定义0x0a DProtocol; 0x04 h264; 0x03 gimbal消息; 0x02 RTP; 0x01 MAVLINK; 0x00 None
//长度：16位 消息内容的长度，不含消息头
//长度：0~65535
//校验值：16位 	整个包按16位累加后取反
//消息内容：可含0~65535个Byte，具体含义在不同协议中定义

public class DFrame {

	private static final int HeaderLen = 8;
	
	private int src = 0;
	private int dest = 0;
	private int type = 0;
	private int pkg_len = 0;
	private long checksum = 0;
	
	/**
	 * Only frames with a non-empty payload are parsed; on a length mismatch or bad checksum the
	 * error is logged and type stays 0, so getType reports the none type.
	 */
	public DFrame (byte[] buf, int buf_len) {	//接收校验时使用，会把结果存在内部变量中
		
		int dframe_len = buf_len - DFrame.HeaderLen;
		this.type = 0;
		if(dframe_len > 0) {	
			int len_high = (buf[4] & 0xff);
			int len_low = (buf[5] & 0xff);
			// Big-endian: bytes 0x01, 0x02 give 258, so buf_len must be 266 to match.
			pkg_len = ((len_high << 8) & 0xff00) | (len_low & 0xff);
			if(pkg_len != dframe_len) {
				BaseStatic.savaInfoToSD("Packet Len is wrong " + pkg_len + " in packet size " + buf_len);
			} else {
				checksum = DFrame.calculateChecksum (buf, buf_len);
				if(checksum != 0) {
					BaseStatic.savaInfoToSD("Packet CheckSum is error! ");
				} else {
					dest = buf[1];
					src = buf[2];
					type = buf[3];
				}
			}
		}
		
	}
	
	public DFrame (byte[] buf, int buf_len, int state) {	//接收校验时使用，但不会改变内部变量
		int dframe_len = buf_len - DFrame.HeaderLen;
		if(dframe_len > 0) {	
			int len_high = (buf[4] & 0xff);
			int len_low = (buf[5] & 0xff);
			int pkg_len = ((len_high << 8) & 0xff00) | (len_low & 0xff);
			if(pkg_len != dframe_len) {
				BaseStatic.savaInfoToSD("Packet Len is wrong !!!!!!!!!!!" + pkg_len + " in packet size " + buf_len);
			} else {
				if(DFrame.calculateChecksum (buf, buf_len) != 0) {
					BaseStatic.savaInfoToSD("Packet CheckSum is error! !!!!!!!!!!");
				} else {
					byte dest = buf[1];
					byte src = buf[2];
					byte type = buf[3];
				}
			}
		}
		
	}
	
 	// 16位反码累加校验，结果为0表示校验通过
 	static long calculateChecksum(byte[] buf, int len) {
        int i = 0;
        long sum = 0;
        int length = len;

        // Adds big-endian 16-bit words and folds any carry out of bit 15 back into bit 0; sum is
        // at most 0xFFFF before each add, so one fold is enough, e.g. 0xFFFF + 0x0002 = 0x10001
        // becomes 0x0002.
        while (length > 1) {

            long data = (((buf[i] << 8) & 0xff00) | ((buf[i + 1]) & 0xff));

            sum += data;

            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
            i += 2;
            length -= 2;
        }

        // An odd final byte counts as the high byte of a word whose low byte is zero.
        if (length > 0) {
            sum += (buf[i] << 8 & 0xFF00);
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
        }

        // Returns the 16-bit complement: a sum of 0x1234 gives 0xEDCB, and re-summing a frame
        // holding that value gives 0xFFFF, whose complement 0 means the frame is valid.
        sum = ~sum;
        sum = sum & 0xFFFF;

        return sum;
    }
 	
 	public static int genDFrame(byte[] buf, int buf_len, int src, int dest, int type, byte[] payload, int payload_len) {
 		
 		int len = 0;
 		// Returns 0 and leaves buf untouched when the frame would not fit.
 		if(buf_len >= payload_len + DFrame.HeaderLen) {
 			buf[0] = 65;
 			buf[1] = (byte)dest;
 			buf[2] = (byte)src;
 			buf[3] = (byte)type;
 			buf[4] = (byte)((payload_len >> 8) & 0xff);
 			buf[5] = (byte)(payload_len & 0xff);
 			// The checksum field must be zero while summing so it adds nothing; it is filled in
 			// afterwards.
 			buf[6] = 0;
 			buf[7] = 0;
 			System.arraycopy(payload, 0, buf, DFrame.HeaderLen, payload_len);
 			len = payload_len + DFrame.HeaderLen;
 			long check_sum = DFrame.calculateChecksum (buf, len);
 			buf[6] = (byte)((check_sum >> 8) & 0xff);
 			buf[7] = (byte)(check_sum & 0xff);
 		}
 		return len;
 	}
 	
 	/**
 	 * The payload must already be at buf[8] onward; only the header is written, and the return
 	 * value is the full frame length, not the header length.
 	 */
 	public static int genDFrameHeader(byte[] buf, int buf_len, int src, int dest, int type, int payload_len) {
 		
 		int header_len = 0;
 		if(buf_len >= payload_len + DFrame.HeaderLen) {
 			buf[0] = 65;
 			buf[1] = (byte)dest;
 			buf[2] = (byte)src;
 			buf[3] = (byte)type;
 			buf[4] = (byte)((payload_len >> 8) & 0xff);
 			buf[5] = (byte)(payload_len & 0xff);
 			buf[6] = 0;
 			buf[7] = 0;
 			// 校验覆盖整个帧长度（含缓冲区中已有的消息内容）
 			header_len = payload_len + DFrame.HeaderLen;
 			long check_sum = DFrame.calculateChecksum (buf, header_len);
 			buf[6] = (byte)((check_sum >> 8) & 0xff);
 			buf[7] = (byte)(check_sum & 0xff);
 		}
 		return header_len;
 	}
 	
 	//生成配件已连接的消息帧，发往图传接收端
 	public static int genDFrameAccessoryAttached(byte[] buf, int buf_len) {
 		byte payload[] = {0x00, (byte) DProtocolType.D_FRAME_ANDROID_ACCESSORY_ATTACHED};
 		return DFrame.genDFrame(buf, buf_len, DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
 				DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, payload, payload.length);
 	}
 	
 	/**
 	 * Uses the same two-byte DProtocol payload layout as the accessory-attached frame and differs
 	 * only in the command code.
 	 */
 	public static int genDFrameStartVideoTrans(byte[] buf, int buf_len) {
 		byte payload[] = {0x00, (byte) DProtocolType.D_FRAME_ANDROID_START_VIDEO_TRANS};
 		return DFrame.genDFrame(buf, buf_len, DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
 				DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, payload, payload.length);
 	}
 	
 	public static int genDFrameStopVideoTrans(byte[] buf, int buf_len) {
 		byte payload[] = {0x00, (byte) DProtocolType.D_FRAME_ANDROID_STOP_VIDEO_TRANS};
 		return DFrame.genDFrame(buf, buf_len, DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
 				DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, payload, payload.length);
 	}
 	
 	public static int getDFrameLen(byte[] buf, int cur, int buf_len) {
 		
 		int dframe_len = 0;

		// Returns 0 unless a whole header fits at cur within both buf_len and the array; the
		// result is the payload length, so the frame spans this plus HeaderLen bytes.
		if(cur >= 0 && cur + HeaderLen <= buf_len && cur + HeaderLen <= buf.length) {
			
			int len_high = (buf[cur + 4] & 0xff);
			int len_low = (buf[cur + 5] & 0xff);
			
			dframe_len = ((len_high << 8) & 0xff00) | (len_low & 0xff);		

		}
		
		return dframe_len;
		
 	}
 	
 	public int getType() {
 		return this.type;
 	}
 	
 	public int getLen() {
 		return this.pkg_len;
 	}
 	
 	public long getCheckSum() {
 		return this.checksum;
 	}
}

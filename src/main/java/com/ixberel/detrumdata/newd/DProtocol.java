/*
 * Exchanges byte frames with a device over a USB service: incoming frames are decoded into
 * listener callbacks and static fields, and a firmware file is pushed to the device.
 * dprotocol_input reads the type at byte 1 and passes the rest to a handler for version, battery,
 * channel, disconnect, video resolution or acknowledgement data. The upgrade is a chain driven by
 * acknowledgements: a download request goes out on a new thread, each ACK of the request or of a
 * chunk sends the next chunk, and the ACK after the last chunk leads to an activate frame and then
 * deletion of the file. Outgoing frames leave bytes 0–7 for DFrame.genDFrameHeader and put a zero
 * byte, the type and a big-endian 16-bit length at bytes 8–11. The file path, read offset and open
 * file are kept in fields between these calls.
 */
package com.ixberel.detrumdata.newd;

import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.ViewPagerItem;
import com.ixberel.detrumdata.R;
import com.ixberel.detrumdata.service.USBConnetService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DProtocol {
	public static final int D_FRAME_ANDROID_ACCESSORY_ATTACHED = 0xf0;
	public static final int D_FRAME_ANDROID_START_VIDEO_TRANS = 0xf1;
	public static final int D_FRAME_ANDROID_STOP_VIDEO_TRANS = 0xf2;
	public static final int D_FRAME_DEVICE_TYPE_VERSION_REPORT = 0x03;
	public static final int D_FRAME_DEVICE_BATTERY_PERCENT = 0x04;	
	public static final int D_FRAME_IWS_CHANNEL_REPORT = 0x25;
	public static final int D_FRAME_VI_RESOLUTION_RATE = 0xf3;
	/**
	 * Largest data chunk per store frame. It fits the 16-bit length field, since 8192 = 0x2000.
	 */
	public static final int max_packet_length = 8192;
	private int D_FRAME_HEART_BREAT = 0;
	private final int D_FRAME_ACK = 1;
	private final int D_FRAME_NACK_WITH_CODE = 2;
	private final int D_FRAME_GET_VERSION = 0x10;
	private final int D_FRAME_VERSION_REPORT = 0x11;
	private final int D_FRAME_DOWNLOAD_UPGRADE_FILE = 0x12;
	private final int D_FRAME_STORE_FILE = 0x13;
	private final int D_FRAME_ACTIVE_VER = 0x14;
	private final int D_FRAME_IWS_CONNECTED= 0x20;
	private final int D_FRAME_IWS_DISCONNECTED= 0x21;
	private static String upgrade_file = null;
	private static String upgrade_file_version = null;
	private long upgrade_file_len;
	/**
	 * Start of the chunk in flight. It advances only when that chunk is acknowledged.
	 */
	private int current_offset;
	private int last_pack_len;
	private RandomAccessFile file_in = null;

	private USBConnetService usbconn;
	private DprotocolCall dprotocolCall;
    /**
     * Holds the first instance constructed. Later instances do not replace it.
     */
    private static volatile DProtocol dProtool = null;
	public interface DprotocolCall{
		void uavInfo(ViewPagerItem uav_o);
		void videoResolution(int width, int height, int fps);
		void channel(int code);
		void battery(int curValue);
		void deviceUpdate(int code);
		void disconnected();
	}
	
	/**
	 * Call setDprotocolCall before frames arrive, because the battery, channel, disconnect and
	 * acknowledgement paths call the listener without a null check.
	 */
	public DProtocol(USBConnetService conn){
	    if(dProtool==null){
	        dProtool = this;
        }
		usbconn = conn;
	}

	/**
	 * Returns the MD5 as lowercase hex without leading zeros, because BigInteger drops them. A
	 * failure to open, read or hash returns null.
	 */
	public String getFileMD5(String name) {
		try {
			File file = new File(name);
			FileInputStream fis = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = fis.read(buffer, 0, 1024)) != -1) {
				md.update(buffer, 0, length);
			}
			BigInteger bigInt = new BigInteger(1, md.digest());
			return bigInt.toString(16);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean fileIsExists(String filepath) {
		boolean found = false;
		try {
			File f = new File(filepath);
			if (f.exists()) {
				found = true;
			}
		} catch (Exception e) {
		}
		return found;

	}

	/**
	 * Returns -1 when the path does not exist.
	 */
	public long getFileSize(String filepath) {
		long size = -1;
		try {
			File f = new File(filepath);
			if (f.exists()) {
				size = f.length();
			}
		} catch (Exception e) {
		}
		return size;

	}

	// define a Runnable to run it in thread
	private Runnable checkupgradeRunnable = new Runnable() {
		// Runs the upgrade request off the calling thread and prints any exception instead of
		// passing it on.
		public void run() {
			try {
				do_dprotocol_check_upgrade();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the download request: 4-byte big-endian file length at 12–15, the MD5 left-padded
	 * with '0' to 32 characters at 16–47, and the version from 48. The body length is 4 + 32 + the
	 * version length.
	 */
	private void do_dprotocol_check_upgrade() {

		byte[] msg_body;
		int body_len = 0;

		upgrade_file = BaseStatic.deviceLocalPath;
		upgrade_file_version = BaseStatic.deviceNetVersion;
		
		String md5sum;

		// Without the file the request is never sent, so the acknowledgement chain never starts.
		if (fileIsExists(upgrade_file)) {
		} else {
			BaseStatic.savaInfoToSD("No upgrade file found!没有找到文件");
			return;
		}
		
		

		body_len = 36 + upgrade_file_version.length();

		upgrade_file_len = getFileSize(upgrade_file);

		md5sum = getFileMD5(upgrade_file);

		msg_body = new byte[body_len + 2 + 2 + 8];

		msg_body[8] = 0;
		msg_body[9] = D_FRAME_DOWNLOAD_UPGRADE_FILE;
		msg_body[10] = (byte) ((body_len >> 8) & 0xff);
		msg_body[11] = (byte) (body_len & 0xff);
		msg_body[12] = (byte) ((upgrade_file_len >> 24) & 0xff);
		msg_body[13] = (byte) ((upgrade_file_len >> 16) & 0xff);
		msg_body[14] = (byte) ((upgrade_file_len >> 8) & 0xff);
		msg_body[15] = (byte) (upgrade_file_len & 0xff);

		// Restores the zeros BigInteger dropped. For example, a 31-character hash gets one '0' at
		// byte 16 and the hash starts at byte 17.
		int pad_len = 32 - md5sum.length();

		for (int i = 0; i < pad_len; i++)
			msg_body[i + 16] = '0';

		System.arraycopy(md5sum.getBytes(), 0, msg_body, pad_len + 16,
				md5sum.length());
		System.arraycopy(upgrade_file_version.getBytes(), 0, msg_body, 48,
				upgrade_file_version.length());

		DFrame.genDFrameHeader(msg_body, msg_body.length,
				DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
				DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, body_len + 4);
		
		BaseStatic.savaInfoToSD("开始更新文件");
		
		// body_len + 12 is the whole array: 8 header bytes, the zero and type bytes, the 2 length
		// bytes and the body.
		usbconn.SendToUsb(msg_body, 0, body_len + 4 + 8);

	}

	public void setDprotocolCall(DprotocolCall dprotocolCall) {
		this.dprotocolCall = dprotocolCall;
	}

	public void dprotocol_check_upgrade() {
		Thread thread = new Thread(checkupgradeRunnable);
		thread.start();
	}

	/**
	 * Opens the file on the first chunk of a push and resets the offset. Data follows the 4-byte offset at
	 * byte 16, and the length field holds only the data size.
	 */
	private int d_frame_send_upgrade_file() {
		byte msg_body[];

		int pack_len;

		// The first call of a push opens the file and starts at offset 0. Later calls reuse the
		// open file and the offset that the acknowledgement handler advanced.
		if (file_in == null) {
			
			try {
				file_in = new RandomAccessFile(upgrade_file, "r");
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			current_offset = 0;
			last_pack_len = 0;
		}

		
		try {
			file_in.seek(current_offset);
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		// Example: a 20000-byte file goes out as 8192 bytes at 0, 8192 at 8192 and 3616 at 16384.
		if ((upgrade_file_len - current_offset) < max_packet_length) {
			pack_len = (int) upgrade_file_len - current_offset;
		} else {
			pack_len = max_packet_length;
		}

		// Kept so the acknowledgement of this chunk can move current_offset forward by exactly
		// this amount.
		last_pack_len = pack_len;

		msg_body = new byte[pack_len + 8 + 2 + 2 + 4];

		msg_body[8] = 0;
		msg_body[9] = D_FRAME_STORE_FILE;
		msg_body[10] = (byte) ((pack_len >> 8) & 0xff);
		msg_body[11] = (byte) (pack_len & 0xff);

		// The offset's top bit doubles as the more-follows flag, so offsets must stay below 2^31.
		msg_body[12] = (byte) (current_offset >> 24 & 0xff);
		msg_body[13] = (byte) (current_offset >> 16 & 0xff);
		msg_body[14] = (byte) (current_offset >> 8 & 0xff);
		msg_body[15] = (byte) (current_offset & 0xff);

		// high bit flags that more packets follow
		if ((current_offset + pack_len) < upgrade_file_len)
			msg_body[12] |= 0x80;

		try {
			file_in.read(msg_body, 16, pack_len);
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		DFrame.genDFrameHeader(msg_body, msg_body.length,
				DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
				DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, pack_len + 2 + 2
						+ 4);
		
		BaseStatic.savaInfoToSD("更新文件校验");

		usbconn.SendToUsb(msg_body, 0, pack_len + 2 + 2 + 4 + 8);

		return 0;
	}

	/** Closes the file of the last push, if one is open. */
	private void close_upgrade_file() {
		if (file_in != null) {
			try {
				file_in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file_in = null;
		}
	}

	private int d_frame_active_version() {
		byte[] msg_body;

		// Layout: the 8-byte header, zero and type bytes, a 2-byte version length, the version
		// text, then a trailing zero byte at index 12 + length.
		msg_body = new byte[8 + 1 + 2 + 2 + upgrade_file_version.length()];

		msg_body[8] = 0;
		msg_body[9] = D_FRAME_ACTIVE_VER;
		msg_body[10] = (byte) ((upgrade_file_version.length() >> 8) & 0xff);
		msg_body[11] = (byte) (upgrade_file_version.length() & 0xff);
		System.arraycopy(upgrade_file_version.getBytes(), 0, msg_body, 12,
				upgrade_file_version.length());
		msg_body[8 + 2 + 2 + upgrade_file_version.length()] = 0;

		DFrame.genDFrameHeader(msg_body, msg_body.length,
				DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
				DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, 1 + 2 + 2
						+ upgrade_file_version.length());
		
		BaseStatic.savaInfoToSD("获取版本");

		usbconn.SendToUsb(msg_body, 0,
				upgrade_file_version.length() + 1 + 2 + 2 + 8);

		return 0;
	}

	/**
	 * Byte 0 of the frame is skipped and byte 1 holds the type. Handlers receive the bytes from
	 * offset + 2. Unknown types are ignored, and 0 is returned whenever the bounds check passes.
	 */
	public int dprotocol_input(byte[] buff, int offset, int len) {
		byte msg_type;

		if (len < 2 || offset < 0 || offset + len > buff.length)
			return -1;

		msg_type = buff[offset + 1];
		switch (msg_type) {
		case D_FRAME_DEVICE_TYPE_VERSION_REPORT:
			dprotocol_version_process(buff, offset + 2, len - 2);
			break;
		case D_FRAME_DEVICE_BATTERY_PERCENT:
			dprotocol_battery_process(buff, offset + 2, len - 2);
			break;
		case D_FRAME_ACK:
			dprotocol_ack_process(buff, offset + 2, len - 2);
			break;
		case D_FRAME_IWS_DISCONNECTED:
			dprotocolCall.disconnected();
			break;
		case D_FRAME_IWS_CHANNEL_REPORT:
		    dprotocol_channel_process(buff, offset + 2, len - 2);
		    break;
		// The cast is needed because msg_type is a signed byte, so 0xf3 arrives as -13 and the int
		// constant would not match it.
		case (byte) D_FRAME_VI_RESOLUTION_RATE:
		    dprotocol_resolution_process(buff, offset + 2, len - 2);
		    break;
		default:
			break;
		}

		return 0;
	}
private void dprotocol_resolution_process(byte[] buff, int offset, int len){

	if (len < 6)
		return;

	// Each value is a big-endian 16-bit unsigned number. For example, 0x07 0x80 gives 1920.
	ServiceStatic.recordWidth = ((buff[offset] << 8) & 0xff00)
			+ (buff[offset + 1] & 0xff);
	ServiceStatic.recordHeight = ((buff[offset + 2] << 8) & 0xff00)
			+ (buff[offset + 3] & 0xff);
	ServiceStatic.recordFps = ((buff[offset + 4] << 8) & 0xff00)
			+ (buff[offset + 5] & 0xff);

	BaseStatic.savaInfoToSD("DProtocol ------ " + ServiceStatic.recordWidth + "------" + ServiceStatic.recordHeight + "------" + ServiceStatic.recordFps);
}
	private int dprotocol_ack_process(byte[] buff, int offset, int len) {

		if (len < 1)
			return -1;

		// Names the request being acknowledged, and that decides the next step of the upgrade.
		byte msg_id = buff[offset];

		BaseStatic.savaInfoToSD("Dprotocol msg_id = " + msg_id);

		switch (msg_id) {
		case D_FRAME_DOWNLOAD_UPGRADE_FILE:
			BaseStatic.savaInfoToSD("Start to Send Upgrade File 设备下载文件");
			dprotocolCall.deviceUpdate(1);
			// Each push starts on its own file at offset 0.
			close_upgrade_file();
			d_frame_send_upgrade_file();
			break;
		case D_FRAME_STORE_FILE:
			// Progress is made only on acknowledgement. A chunk that is never acknowledged leaves
			// the offset unchanged, and no further chunk is sent.
			current_offset += last_pack_len;
			// With 20000 bytes, the offset goes 8192, 16384, 20000. At 20000 the else branch
			// closes the file and sends the activate frame.
			if (current_offset < upgrade_file_len) {
				BaseStatic.savaInfoToSD("Start to Send Upgrade File again 设备检测文件完整性");
				d_frame_send_upgrade_file();
				dprotocolCall.deviceUpdate(2);
			} else {
				BaseStatic.savaInfoToSD("Finished Sending Upgrade File 设备文件下载完成");
				close_upgrade_file();
				d_frame_active_version();
				dprotocolCall.deviceUpdate(3);
			}
			break;

		case D_FRAME_ACTIVE_VER:
		    dprotocolCall.deviceUpdate(4);
			BaseStatic.savaInfoToSD("Active Upgrade File Success 新版本激活成功");
			// After activation succeeds, the local upgrade file is deleted, so the next request
			// needs a new copy at that path.
			File file= new File(upgrade_file);
			if(file.exists()){
				file.delete();
				BaseStatic.savaInfoToSD("file is delete 删除更新文件");
			}
			break;
		}
		return 0;
	}
	private void dprotocol_channel_process(byte[] buff, int offset, int len){
		if (len < 1)
			return;
		byte msg = buff[offset];
		
		dprotocolCall.channel(msg & 0xff);
	}
    
	private void dprotocol_version_process(byte[] buff, int offset, int len) {
		byte[] msg = new byte[len];
		int sep = 0;
		System.arraycopy(buff, offset, msg, 0, len);
		// name and version are separated by the last zero byte
		for (int j = 0; j < len - 1; j++) {
			if (msg[j] == 0x00) {
				sep = j;
			}
		}
		// With no zero byte sep stays 0, so the name is empty and every byte goes to the version.
		byte[] nameBytes = new byte[sep];
		byte[] versionBytes = new byte[len-sep];
		System.arraycopy(msg, 0, nameBytes, 0, sep);
		System.arraycopy(msg, sep, versionBytes, 0, len-sep);
		// versionBytes starts with the zero separator, and trim removes it.
		BaseStatic.deviceUsbName = new String(nameBytes).trim();
		BaseStatic.deviceUsbVersion = new String(versionBytes).trim();
		
		String DeviceName = new String(nameBytes);

		String DeviceVersion = new String(versionBytes);
		
		BaseStatic.savaInfoToSD(DeviceName);
		BaseStatic.savaInfoToSD(DeviceVersion);

		ViewPagerItem uav_o = new ViewPagerItem();
		uav_o.setName(DeviceName.trim());
		uav_o.setMsg(DeviceVersion.trim());
		if(DeviceName.contains("IWT")){
			uav_o.setImage(R.mipmap.mslogo);

		}
	if(dprotocolCall!=null){
		dprotocolCall.uavInfo(uav_o);
		dprotocolCall.deviceUpdate(5);
	}
	}

	private void dprotocol_battery_process(byte[] buff, int offset, int len) {
		if (len < 1)
			return;
		byte msg = buff[offset];
		// The byte is read as unsigned 0–255.
		dprotocolCall.battery(msg & 0xff);
	}
}

/*
 * Collects frame type codes and the 8 KiB chunk limit; values equal DProtocol's public constants,
 * plus a channel-set code found only here.
 */
package com.ixberel.detrumdata.newd;

public class DProtocolType {
	public static final int D_FRAME_ANDROID_ACCESSORY_ATTACHED = 0xf0;
	public static final int D_FRAME_ANDROID_START_VIDEO_TRANS = 0xf1;
	public static final int D_FRAME_ANDROID_STOP_VIDEO_TRANS = 0xf2;
	public static final int D_FRAME_DEVICE_TYPE_VERSION_REPORT = 0x03;
	public static final int D_FRAME_DEVICE_BATTERY_PERCENT = 0x04;	
	public static final int D_FRAME_IWS_CHANNEL_REPORT = 0x25;
	public static final int D_FRAME_IWS_CHANNEL_SET = 0x26;
	
	public static final int max_packet_length = 8 * 1024;
}

/*
 * Type codes that DFrame.genDFrame stores in header byte 3 and the DFrame constructor reads back.
 */
package com.ixberel.detrumdata.newd;

public interface DFrameType {
	int DFRAME_TYPE_NONE = 0x00;
	int DFRAME_TYPE_MAVLINK = 0x01;
	int DFRAME_TYPE_RTP = 0x02;
	int DRAMEE_TYPE_GIMBAL = 0x03;
	int DRAMEE_TYPE_H264 = 0x04;
	int DFRAME_TYPE_DPROTOCOL = 0x0A;
}

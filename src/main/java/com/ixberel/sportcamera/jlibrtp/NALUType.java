/*
 * Constant codes for the five-bit type field of an H.264 NAL unit header, plus the RTP
 * packetization types that share that field; FrameNode's getPktData tests the same values as
 * literals, treating 1 through 23 as whole single units and 28 as a fragment.
 */
package com.ixberel.sportcamera.jlibrtp;

public class NALUType {
	public final static int NAL_TYPE_SINGLE_NAL_MAX = 23;
	public final static int NAL_TYPE_STAP_A = 24;
	public final static int NAL_TYPE_STAP_B = 25;
	public final static int NAL_TYPE_MAP16 = 26;
	public final static int NAL_TYPE_MAP24 = 27;
	public final static int NAL_TYPE_FU_A = 28;
	public final static int NAL_TYPE_FU_B = 29;
	
	/**
	 * Mask for the low five bits of the first payload byte; for example 0x7C & 0x1F gives 28, an
	 * FU-A fragment.
	 */
	public static final int NALU_TYPE 		= 0x1F;

	//unspecified types
	public static final int NALU_TYPE_UNSPECIFIED		= 0;

	public static final int NALU_TYPE_IDR      = 5;
	public static final int NALU_TYPE_SEI      = 6;
	public static final int NALU_TYPE_SPS      = 7;
	public static final int NALU_TYPE_PPS      = 8;
	public static final int NALU_TYPE_AUD      = 9;
	public static final int NALU_TYPE_END_OF_SEQUENCE = 10;
	public static final int NALU_TYPE_END_OF_STREAM = 11;
	public static final int NALU_TYPE_FILLER   = 12;

	public static final int NALU_TYPE_SPS_EXT     = 13;

	public static final int NALU_TYPE_CODED_SLICE_AUX = 19;
	public static final int NALU_TYPE_NON_IDR = 1;
	public static final int NALU_TYPE_PARTITION_A = 2;
	public static final int NALU_TYPE_PARTITION_B = 3;
	public static final int NALU_TYPE_PARTITION_C = 4;
}

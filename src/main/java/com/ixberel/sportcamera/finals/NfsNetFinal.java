/*
 * Integer command codes for the camera's network protocol, grouped by area: device status, session
 * and time, RTP streaming, exposure, photo, recording, storage, TV mode, OSD, white balance,
 * factory reset and upgrade. Every value is distinct, so one code names exactly one command.
 */
package com.ixberel.sportcamera.finals;

public class NfsNetFinal {
	
	//普通协议相关	
	public static final int CUR_STATUS = 23;
	public static final int BAT_REMAIN = 24;
	public static final int FW_VERSION = 22;
	
	public static final int HEART = 20;
	public static final int LOGIN = 16;  //登陆
	public static final int LOGOUT = 18;
	public static final int SETTIME = 21;
	/**
	 * STOP_RTP is START_RTP plus 2, the same spacing most set/get pairs here use, such as 48/50
	 * and 112/114.
	 */
	public static final int START_RTP = 32;
	public static final int STOP_RTP = 34;
	
	public static final int SET_EXPOSURE_MODE = 112;  //曝光
	public static final int GET_EXPOSURE_MODE = 114;
	
	public static final int TAKE_PHOTO = 82;
	public static final int PHOTO_NAME = 84;
	public static final int VIDEO_NAME = 85;
	public static final int PHOTO_RESOLUTION = 80;
    public static final int SET_RECORD_POLICY = 48;
    public static final int GET_RECORD_POLICY = 50;
    /**
     * Start, pause and stop recording are 64, 66 and 68.
     */
    public static final int START_RECORD = 64;
    public static final int STOP_RECORD = 68;
    public static final int SET_RECORD_QUALITY = 60;
    public static final int GET_RECORD_QUALITY = 62;
    public static final int SET_RECORD_RESOLUTION = 56;
    public static final int GET_RECORD_RESOLUTION = 58;
    public static final int SET_RECORD_MODE = 52;
    public static final int GET_RECORD_MODE =54;
    public static final int PAUSE_RECORD = 66;

    public static final int RECOVERY_DEFAULT_SET = 160; //恢复出厂设置
    
    public static final int GET_SD_INFO = 128;

    /**
     * Here the get code, 146, is lower than the set code, 148, unlike the other set/get pairs.
     */
    public static final int  D_CAM_SET_TV_MODE = 148;  //设置制式，ntsc fpal
    public static final int  D_CAM_GET_TV_MODE = 146;  //获得制式



    public static final int  D_CAM_SET_OSD = 100;    //设置OSD
    public static final int  D_CAM_GET_OSD = 102;   //获取OSD设置

    //白平衡
    public static final int  SET_WB_MODE = 96;          //设置白平衡
    public static final int  GET_WB_MODE = 98;  //获取白平衡

    
    public static final int  D_CAM_DO_UPGRADE = 176;  //升级
}

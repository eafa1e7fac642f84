/*
 * Listener for camera events: battery level, preview buffers with a length, preview failure by id,
 * the photo file taken, and video start and stop replies. It also has paired set and get callbacks
 * for photo settings (shutter, exposure, white balance, timestamp, resolution) and video settings
 * (bit rate, loop). It also reports remaining card space. Each of these carries an int result.
 */
package com.ixberel.sportcamera.service;

import java.io.File;

public interface WifiServiceCallback3
{
	//电量还剩多少
	public void battery(int res);
	
	public void receivePreview(byte[] data,int length);
	
	public void previewFail(int id);
	
	//拍照返回的文件
	public void takePhoto(File file);
	
	//开启或者关闭视频录像返回的结果
	public void startVideo(boolean isRecord,int res);
	
	//视频停止后收到的回复
	public void stopVideo();
	
	public void captureResponse();
	
	//照片拍摄模式下
	public void setTV(int res);  //快门时间
	
	public void getTV(int res);
	
	public void setExposure(int res); //曝光补偿
	
	public void getExposure(int res);
	
	public void setWB(int res);    //白平衡
	
	public void getWB(int res);
	
	public void setOSD(int res);  //时间戳
	
	public void getOSD(int res);
	
	public void setRatios(int res); //分辨率
	
	public void getRatios(int res);
	
	//视频模式下
	public void setCodeRate(int res);   //码率
	
	public void getCodeRate(int res);
	
	public void setLoop(int res);  //循环录制
	
	public void getLoop(int res);
	
	public void SDSurplus(int res);
	
}

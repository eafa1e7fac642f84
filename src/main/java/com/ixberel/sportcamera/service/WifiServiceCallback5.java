/*
 * Listener for update progress as a percentage, install, index and empty-file failures, and
 * disconnection.
 */
package com.ixberel.sportcamera.service;

public interface WifiServiceCallback5
{
	//监控更新的百分比
	public void updateDevice(int res);
	
	//用来显示安装包获取失败
	public void installFail();
	
	public void indexFail();
	
	public void fileEmpty();
	
	//更新过程中断开当前链接
	public void Disconnect();
}

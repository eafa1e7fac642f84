/*
 * Four no-argument callbacks that report the login outcome, a disconnect and a missing card.
 */
package com.ixberel.sportcamera.service;

public interface WifiServiceCallback2
{
	//登录成功
	public void LoginSuccess();
	//断开连接
	public void Disconnect();
	//当无法获取到SD卡时调用的方法
	public void NoCard();
	//登录失败
	public void LoginFail();
}

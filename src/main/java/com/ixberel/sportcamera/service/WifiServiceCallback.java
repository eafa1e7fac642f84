/*
 * Listener with four callbacks: a scan result string, scan failure, connect success and an int
 * connection state.
 */
package com.ixberel.sportcamera.service;

public interface WifiServiceCallback
{
public void scanResult(String result);
public void scanFail();
public void connectSuccess();
public void  connectState(int state);
}

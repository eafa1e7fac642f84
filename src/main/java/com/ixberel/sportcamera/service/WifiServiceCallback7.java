/*
 * Listener for per-item completion or failure by name, plus finish-all and index failure.
 */
package com.ixberel.sportcamera.service;

public interface WifiServiceCallback7
{
	public void itemComplete(String name);
	
	public void finishAll();
	
	public void itemFail(String name);
	
	public void indexFail();
}

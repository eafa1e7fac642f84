package com.ixberel.sportcamera.service;

import java.io.File;

/**
 * Per-item download events keyed by name and place in the list (num, such as "2/5"), with total
 * and per-item sizes.
 */
public interface WifiServiceCallback6
{
	public void countSize(int res);
	
	public void itemVideoSize(String name, String num, int res);
	
	public void itemComplete(String name, String num, int res);
	
	public void itemFail(String name);
	
	public void finishAll();
	
	public void indexFail();
	
	public void reDownload(String name, File file);
	
	public void itemStart(String name, String num);
}

package com.ixberel.sportcamera.service;

import java.io.File;

/**
 * Per-item download events keyed by name and path, with total and per-item sizes.
 */
public interface WifiServiceCallback6
{
	public void countSize(int res);
	
	public void itemVideoSize(String name, String path, int res);
	
	public void itemComplete(String name, String path, int res);
	
	public void itemFail(String name);
	
	public void finishAll();
	
	public void indexFail();
	
	public void reDownload(String name, File file);
	
	public void itemStart(String name, String path);
}

/*
 * Listener for device file lists: the whole list, its first item and the rest, single items with
 * their position, refreshes, and signals for timeout, an empty list and connection failure.
 */
package com.ixberel.sportcamera.service;

import com.ixberel.bean.FileBean;

import java.util.ArrayList;

public interface WifiServiceCallback4
{
	//存放初始的存储文件列表的信息
	public void moreList(ArrayList<FileBean> mList);
	
	public void timeout();
	
	public void emptyList();
	
	public void connectFail();
	
	//显示第一个文件
	public void firstList(FileBean mItem);
	
	//显示单个列表的剩余文件
	public void fileListFinish(ArrayList<FileBean> list);
	
	//收到照片文件结果回调
	public void singleItem(FileBean item,int position);
	
	public void singleLoadFinish();
	
	public void refreshList(ArrayList<FileBean> list);
	
	public void singleImageStart(FileBean item);
}

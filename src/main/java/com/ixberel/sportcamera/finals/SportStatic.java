/*
 * Mutable static flags and values that any class can read or write, shared across the whole
 * process.
 */
package com.ixberel.sportcamera.finals;

public class SportStatic {
    public static int countSize;
    public static boolean isDownloading = false;   //是否正在下载
    public static boolean isGetFiles;
    public static boolean isWifiConnect = false;
    public static boolean isStartPre = false;
    public static boolean isLoginPre = false;
    public static int RTP_PORT;  //视频播放端口
    public static boolean isUpdateDevice = false;  //是否在更新固件
    public static boolean isNfsRestart = false;  //nfs协议重启
}

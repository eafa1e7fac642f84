/*
 * Fixed values: a data-sending port, the data and cache folder names, and two path pieces that
 * join into /sdcard/DCIM.
 */
package com.ixberel.utils;

/**
 * 设备参数配置类
 */

public class DeviceFinal {
    /**
     * 发送数据端口
     */
    public final static int SEND_DATA_PORT = 5050;


    /**
     * 数据文件根目录
     */
    public static final String FILE_DIR = "ixberel";
    /**
     * 临时文件夹名
     */
    public static final String CACHE_DIR = "cache";

    public static final String NFS_PATH = "/sdcard";
    public static final String NFS_FOLDER = "/DCIM";
}

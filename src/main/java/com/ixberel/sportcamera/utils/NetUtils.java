/*
 * Converts a dotted IP string into a byte array with one byte per part.
 */
package com.ixberel.sportcamera.utils;

public class NetUtils 
{
    /**
     * 将点分形式的ip字符串转换成字节数组
     *   
     * @param ip  
     * @return  
     */  
    public static byte[] getIpBytes(String ip) {  
    	if (ip == null)
    		return null;
    	String strs[] = ip.split("\\.", 6);
    	byte[] bytes = new byte[strs.length];
    	for(int i=0;i<strs.length;i++)
    	{
    		// Masking and casting wraps values above 127 to negative bytes, so 192 becomes -64; a
    		// non-numeric part makes parseInt throw NumberFormatException.
    		bytes[i] = (byte)(Integer.parseInt(strs[i])&0xff);
    	}
    	return bytes;
    }
}

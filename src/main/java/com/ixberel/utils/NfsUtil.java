package com.ixberel.utils;

/**
 * File-name rules for the camera's NFS listing and the media lists: images are png/jpg/jpeg,
 * videos mp4/mov (case-insensitive).
 */
public class NfsUtil {

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    public static boolean isVideoFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".mov");
    }

    // A listed entry is kept when it is an image or a video
    public static boolean isNFSFile(String path) {
        return isImageFile(path) || isVideoFile(path);
    }

    // Last path segment: "/DCIM/100/a.jpg" gives "a.jpg"
    public static String splitName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * type is the first character of the entry's mode string ("d" for a directory). The "." and
     * ".." entries are not folders to descend into.
     */
    public static boolean isFolder(String type, String path) {
        String name = splitName(path);
        return "d".equals(type) && !name.equals(".") && !name.equals("..");
    }
}

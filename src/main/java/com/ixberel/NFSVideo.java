/*
 * Declares the JNI bridge to native libraries for NFS file access and audio/video stream reading.
 * Every member is a static native method, so the class holds no Java state, and results come back
 * as int codes or through caller-supplied arrays that the native side fills.
 */
package com.ixberel;

public class NFSVideo {
    static {
        // This runs once, on first use of the class; if a library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and none of the methods can be called.
        System.loadLibrary("nfs");
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("NFSVideo");
    }

    public static native int mount(String nfsPath, String netIP, int port);

    public static native int init();

    public static native void destroyContext();

    public static native int open(String filePath, int flags, int mode);

    public static native int close(int fd);

    public static native int create(String filePath, int mode);

    /**
     * The argument order differs from POSIX: the buffer comes first, then the descriptor, then the
     * byte count. read and lseek also put the descriptor last.
     */
    public static native int write(byte[] buffer, int fd, int size);

    public static native int unlink(String filePath, int flags);

    public static native int opendir(String dirPath, int flags);

    public static native int read(byte[] buffer, int fd, int size);

    /**
     * The name, type, size and time of the entry come back in the passed arrays; the int result is
     * the only direct return.
     */
    public static native int readdir(byte[] fileName, byte[] fileType, long[] fileSize, long[] fileTime, int dir);

    public static native int closedir(int dir);

    public static native int rmdir(String dirPath, int flags);

    public static native int chdir(String dirPath, int flags);

    public static native int lseek(long offset, int whence, int fd);

    public static native int avOpen(String vidoePath, int avType);

    public static native int avGetStreamCount(int fd);

    /**
     * Stream properties are written into the output arrays for the stream picked by streamIndex;
     * the caller allocates those arrays before the call.
     */
    public static native int avGetVideoStreamInfo(int fd, int[] streamId, int[] codecId, int[] bitRate, int[] frameRate, int[] pixelFormat, long[] width, long[] height, long[] streamDuration, int streamIndex);

    public static native int avGetAudioStreamInfo(int fd, int[] codecId, int[] bitRate, int[] sampleRate, int[] sampleFormat, int[] channels, long[] streamDuration, long[] streamStartTime, long[] streamFrameCount, int streamId);

    public static native int avGetStream(int fd, int[] streamNum, int max_streams);

    public static native int avGetFrame(int[] streamId, byte[] frameData, int[] frameDataLenth, long[] streamPTS, long[] streamDTS, int flag, int[] frameSize);

    public static native int avClose(int fd);

    public static native int release(int ret);

    public static native int avSeek(long timestamp, int fd, int content);

    public static native int avGetStreamExtraData(int fd, int streamIndex, byte[] extraData, int[] length);
}

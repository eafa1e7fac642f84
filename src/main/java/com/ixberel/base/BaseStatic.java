/*
 * Keeps app-wide mutable state in public static fields, such as storage paths fixed at class load,
 * screen metrics, device and app version data, and a small log buffer. Callers append lines with
 * savaInfoToSD and later call RecordToSD. RecordToSD starts a new thread that takes the whole
 * buffer and appends it to one text file per local day under ixberel/recode on external storage.
 * Both sides lock BaseStatic.class, so a line is either in the taken buffer or in a fresh one, and
 * is never lost between them.
 */
package com.ixberel.base;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseStatic {
    public static boolean isLaunch = false;
    public static String jsonVersion = "1";
    public static String NetPath = "http://firmware.example/firmware_apk/ixberelDX.json";
    /**
     * These paths are computed once, when the class is first loaded, so they do not follow later
     * changes to the storage directory.
     */
    public static String MediaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixberel/cache";
    public static String ThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixberel/thumb";

    public static float density;
    public static int densityDpi;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static int DEVICEID;
    public static String USERID = "";
    public static final int HeaderLen = 8;

    public static int showPhotoOrVideo = 0;

    public static boolean isMainLaunch = false;
    public static boolean videoisLaunch = false;
    public static boolean pictureisLaunch = false;
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixberel/download";

    public static String deviceName = "设备型号";
    public static String deviceVersion = "";
    public static String deviceNetVersion = "";

    public static String deviceUsbName;
    public static String deviceUsbVersion;
    public static String deviceUsbTempAdr;

    public static String deviceUsbNetVersion;

    public static String appName = "ixberelDX";
    public static String appVersion;
    public static int appCode;
    public static String appNetVersion;
    public static String appNetMessage;
    public static String appNetMsgPath;
    public static String appNetVerify;
    public static int appNetCode;
    public static int appNetLength;

    public static String deviceNetMessage;
    public static String deviceNetMsgPath;
    public static String deviceNetVerify;
    public static int deviceNetLength;

    public static String appNetImagePath;
    public static String deviceNetImagePath;

    public static String appNetPath;
    public static String deviceNetPath;

    public static String deviceLocalPath;

    //DHCP_SERVICE
    public static String DHCP_LOCAL_IP;
    public static String DHCP_SERVICE_IP;

    public static String deviceNetExplain;

    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();

    private static Handler handler = new Handler(Looper.getMainLooper());
    public static StringBuffer stringBuffer;
    private static Record record = new Record();

    /**
     * Static synchronized, so it holds the same BaseStatic.class lock that Record takes. The
     * buffer is created again lazily after each flush sets it to null. A null info is appended as
     * the text null.
     */
    public static synchronized void savaInfoToSD(String info) {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        stringBuffer.append(info + "\n");
    }

    /**
     * Each call starts a separate thread, so two close calls can run at once. Each takes a
     * different buffer, and both may append to the same day's file in either order.
     */
    public static void RecordToSD() {
        new Thread(record).start();
    }

    // Appends the buffered log to a per-day file on external storage, then clears the buffer
    private static class Record implements Runnable {
        @Override
        public void run() {
            // The buffer is taken and cleared at once, whether the write below succeeds, fails or
            // is skipped, so its text is never retried; lines appended meanwhile wait for the next
            // flush.
            StringBuffer stringBuffer;
            synchronized (BaseStatic.class) {
                stringBuffer = BaseStatic.stringBuffer;
                BaseStatic.stringBuffer = null;
            }
            if (stringBuffer == null || stringBuffer.length() == 0) {
                return;
            }
            File file;
            BufferedWriter bw = null;
            // If storage is not mounted, the buffer was still cleared above, so those lines are
            // dropped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = new File(SDCARD_ROOT + File.separator + "ixberel" + File.separator + "recode" + File.separator);
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdirs();
                }
                // Gives, for example, SDCARD_ROOT/ixberel/recode/ followed by the yyyy-MM-dd date
                // and .txt, so every flush on one local day goes to the same file.
                String fileName = sdCardDir.toString() + File.separator + paserTime(System.currentTimeMillis()) + ".txt";
                file = new File(fileName);
                try {
                    // Opened in append mode with the platform default charset. If the directory
                    // could not be made, this throws, the catch below prints the error and the
                    // taken text is lost.
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), Charset.defaultCharset()));
                    // Each buffered line already ends in \n, so adding \r\n leaves an empty line
                    // after each flush: buffered lines a and b are written as a\nb\n\r\n.
                    bw.write(stringBuffer.toString() + "\r\n");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes a new SimpleDateFormat per call, since flushes run on separate threads and that class
     * is not safe to share. It uses the default time zone and locale.
     */
    private static String paserTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    static int num = 0;

}

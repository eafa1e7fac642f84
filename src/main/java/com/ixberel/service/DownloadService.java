/*
 * Downloads the app APK from BaseStatic.appNetPath into BaseStatic.path unless a local copy
 * already passes its checks. onStartCommand takes the file name from the URL's last segment and
 * posts a notification if allowed. It keeps an existing APK only when its versionCode is at least
 * BaseStatic.appNetCode and its MD5 equals BaseStatic.appNetVerify, and otherwise deletes it and
 * runs MyTask. MyTask stops unless the server's content length equals BaseStatic.appNetLength,
 * then streams into a ".det" temporary file, renames it when the size matches, and rejects it on
 * an MD5 mismatch. Results go out as "download" broadcasts carrying progress, a path or
 * verify=fail, which the DownloadReceiver registered for this service's lifetime also receives.
 */
package com.ixberel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ixberel.DownloadReceiver;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.R;
import com.ixberel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadService extends Service {
    private String TAG = "DownloadService";
    private File file;
    private File fileTemp;
    private MyTask myTask;
    private NotificationManager manager;
    /**
     * Built only when notifications are enabled, and null otherwise, as is manager.
     */
    private NotificationCompat.Builder builder;
    private boolean isenable;
    private int length;
    private DownloadReceiver receiver = new DownloadReceiver();
    private String name;
    private int notifyId = 3;


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("download");
        // The receiver registered here must be unregistered in onDestroy, and both calls happen
        // exactly once per service instance.
        registerReceiver(receiver,filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without a URL, this start request stops itself and returns 0 without downloading.
        if (BaseStatic.appNetPath == null) {
            stopSelf(startId);
            return 0;
        }
        String[] strs = BaseStatic.appNetPath.split("/");
        name = strs[strs.length - 1];

        isenable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isenable) {
            builder = new NotificationCompat.Builder(getApplicationContext());
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(name);
            builder.setOngoing(true);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            Notification notification = builder.build();
            manager.notify(notifyId, notification);
        }
        LogUtils.i("isenable = " + isenable);
        File apkFile = new File(BaseStatic.path,name);
        // A non-empty local APK is reused only if it is current and intact, e.g. local versionCode
        // 5 against appNetCode 6 is deleted and downloaded again even when its MD5 matches.
        if (apkFile.exists() && apkFile.length() != 0){
            int apkcode = apkInfo(apkFile.getAbsolutePath(), DownloadService.this);
            LogUtils.e("apkcode = " + apkcode + "  netCode = " + BaseStatic.appNetCode);
            String localMd5 = checkMd5(apkFile);
            if (apkcode < BaseStatic.appNetCode || localMd5 == null || !localMd5.equals(BaseStatic.appNetVerify)) {
                apkFile.delete();
                myTask = new MyTask();
                myTask.execute();
            }else {
                // The local APK is reported exactly as a finished download would be, by
                // broadcasting its path.
                Intent intent1 = new Intent("download");
                intent1.setPackage(getPackageName());
                intent1.putExtra("path", apkFile.getPath());
                sendBroadcast(intent1);
                if (manager != null){
                    manager.cancel(notifyId);
                }
            }
        }else {
            myTask = new MyTask();
            myTask.execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }




    /**
     * 检查md5
     *
     * @param file 文件
     * @return md5信息
     */
    private String checkMd5(File file) {
        // Reads the file in 10 KB chunks and formats the digest as 32 zero-padded hex digits, or
        // returns null when the file can't be opened or read.
        MessageDigest md;
        FileInputStream fis;
        try {
            md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] bytes = new byte[1024 * 10];
            int len;
            while ((len = fis.read(bytes, 0, 1024 * 10)) != -1) {
                md.update(bytes, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, md.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Reads versionCode from an uninstalled archive and returns 0 when it can't be parsed, so the
     * caller treats such a file as outdated whenever appNetCode is positive.
     */
    public int apkInfo(String absPath, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        int code = 0;
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // Pointing both source paths at the archive lets getApplicationLabel and icon loading
            // read resources from the APK file itself.
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;
            String appName = pm.getApplicationLabel(appInfo).toString();// 得到应用名
            String packageName = appInfo.packageName; // 得到包名
            String version = pkgInfo.versionName; // 得到版本信息
            code = pkgInfo.versionCode;
            pm.getApplicationIcon(appInfo);// 得到图标信息
            appInfo.loadIcon(pm);
            String.format(
                    "PackageName:%s, Vesion: %s, AppName: %s", packageName,
                    version, appName);

        }
        return code;
    }


    class MyTask extends AsyncTask<Void,Integer,File> {

        @Override
        protected File doInBackground(Void... params) {

            //检查文件路径是否存在
            try {
                File dir = new File(BaseStatic.path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The download goes to name + ".det" and gets the final name only after a
                // full-size check.
                fileTemp = new File(BaseStatic.path,name + ".det");
                FileOutputStream fos = new FileOutputStream(fileTemp);
                LogUtils.i("appNetPath = " + BaseStatic.appNetPath);
                URL url = new URL(BaseStatic.appNetPath);
                LogUtils.i("url = " + url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();
                length = httpURLConnection.getContentLength();
                // Stops before reading the body when the server's length differs from
                // BaseStatic.appNetLength, and this also catches -1 for an unknown length unless
                // appNetLength is -1.
                if (length != BaseStatic.appNetLength){
                    LogUtils.i("length = " + length + "  appNetLength = " + BaseStatic.appNetLength);
                    return null;
                }

                InputStream is = httpURLConnection.getInputStream();

                int x;
                int y = 0;
                byte[] b = new byte[1024 * 10];
                while ((x = is.read(b)) != -1) {
                    fos.write(b, 0, x);
                    y = x + y;
                    // With notifications enabled, progress updates the notification, and otherwise
                    // every chunk sends a "download" broadcast with the total length and bytes so
                    // far.
                    if (isenable){
                        builder.setProgress(length, y ,false);
                        // The long multiplication avoids int overflow, e.g. y = 3000000 and length
                        // = 6000000 gives 50%.
                        builder.setContentText("下载" + y * 100L /length + "%");
                        manager.notify(notifyId, builder.build());
                    }else {
                        Intent intent = new Intent("download");
                        intent.setPackage(getPackageName());
                        intent.putExtra("length", length);
                        intent.putExtra("progress", y);
                        sendBroadcast(intent);
                    }
                }
                fos.flush();
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }catch (Exception exception){
                exception.printStackTrace();
                return null;
            }


            // Only a full-size temporary file is renamed and MD5-checked, and a short one is
            // deleted while file keeps its earlier value, which is null if this service never set
            // it.
            if (fileTemp .length() == length){
                file = new File(BaseStatic.path,name);
                fileTemp.renameTo(file);
                String md5 = checkMd5(file);
                LogUtils.e("md5 = " + md5 + "  appVerify = " + BaseStatic.appNetVerify);
                if (!md5.equals(BaseStatic.appNetVerify)){
                    file.delete();
                    return null;
                }
            }else {
                fileTemp.delete();
            }
            return file;
        }



        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(File s) {
            super.onPostExecute(s);
            if (s == null){
                Intent intent = new Intent("download");
                intent.setPackage(getPackageName());
                intent.putExtra("verify", "fail");
                sendBroadcast(intent);
                return;
            }

            if (s.length() == 0) {
                s.delete();
            }else {
                Intent intent = new Intent("download");
                intent.setPackage(getPackageName());
                intent.putExtra("path", s.getPath());
                sendBroadcast(intent);
            }
            if (manager != null){
                manager.cancel(notifyId);
            }
        }

    }
}

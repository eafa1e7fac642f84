/*
 * Downloads a device file from BaseStatic.deviceNetPath into BaseStatic.path, or reuses an
 * existing copy whose MD5 matches BaseStatic.deviceNetVerify. onStartCommand takes the file name
 * from the URL's last path segment, posts an ongoing notification if notifications are allowed,
 * and starts MyTask. MyTask streams the body into a ".det" temporary file, renames it when its
 * size equals the reported content length, then checks length and MD5 before recording a
 * VersionBean through SqliteVersionOperate. The result goes out as a "downloadDevice" or
 * "downloadFail" broadcast limited to this package. The service and task share name, file, length,
 * builder, manager and isenable, so onStartCommand must set them before the task runs.
 */
package com.ixberel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import com.ixberel.base.BaseStatic;
import com.ixberel.base.R;
import com.ixberel.bean.VersionBean;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadDeviceService extends Service{

	private String TAG = "DownloadDeviceService";
	private MyTask myTask;
	private NotificationManager manager;
	/**
	 * Notification id 4 differs from the id 3 used by DownloadService, so the two notifications
	 * don't replace each other.
	 */
	private int notifyId = 4;
	private Notification.Builder builder;
	/**
	 * Content length reported by the server, used as the progress maximum, sent in progress
	 * broadcasts and compared with the temporary file's size.
	 */
	private int length;
	/**
	 * When false, builder and manager are never created here, and progress goes out only by
	 * broadcast.
	 */
	private boolean isenable;
	private File file;
	private File fileTemp;
	private String name;


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Without a URL, returns 0 (START_STICKY_COMPATIBILITY) and never starts the task.
		if (BaseStatic.deviceNetPath == null || BaseStatic.deviceNetPath.length() == 0){
			return 0;
		}
		// The last segment of the path becomes the local name, e.g. "a/b/dev.bin" gives "dev.bin".
		String[] strs = BaseStatic.deviceNetPath.split("/");
		name = strs[strs.length - 1];
		LogUtils.e("DownloadDeviceService BaseStatic.deviceName = " + BaseStatic.deviceName);

		isenable = NotificationManagerCompat.from(this).areNotificationsEnabled();
		if (isenable) {
			builder = new Notification.Builder(getApplicationContext());
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The small icon depends on the device model, and any other model gets the launcher
			// icon.
			if (BaseStatic.deviceName.equals("IWT-AGS58")) {
				builder.setSmallIcon(R.mipmap.mslogo3);
			} else if (BaseStatic.deviceName.equals("DCAM-H")) {
				builder.setSmallIcon(R.mipmap.sport2);
			}else {
				builder.setSmallIcon(R.mipmap.ic_launcher);
			}
			builder.setContentTitle(name);
			builder.setOngoing(true);
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			Notification notification = builder.build();
			manager.notify(notifyId, notification);
		}
		LogUtils.i("isenable = " + isenable);
		myTask = new MyTask();
		myTask.execute();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	//计算文件Md5
	public static String getFileMD5(File file) {
		// Returns null for a directory or missing path, and also when opening or reading fails.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in;
		byte buffer[] = new byte[10240];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 10240)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 keeps the digest positive, and %032x pads with zeros, so a digest that starts
		// with a zero byte still gives 32 hex digits.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}



	/**
	 * Runs the download and checks off the main thread, and returns a File only when it passed
	 * verification and was recorded.
	 */
	class MyTask extends AsyncTask<Void,Integer,File> {
		@Override
		protected File doInBackground(Void... params) {

			file = new File(BaseStatic.path,name);
			// A non-empty earlier copy with the expected MD5 is recorded and returned without any
			// network access, while a mismatching copy is deleted and fetched again.
			if (file.exists() && file.length() != 0) {
				String fileMd5 = getFileMD5(file);
				LogUtils.i("fileMd5 = " + fileMd5 + "\nNetVerify = " + BaseStatic.deviceNetVerify);
				if (fileMd5.equals(BaseStatic.deviceNetVerify)) {
					VersionBean bean = new VersionBean();
					bean.setLocalFilePath(file.getPath());
					bean.setName(BaseStatic.deviceName);
					SqliteVersionOperate instance = SqliteVersionOperate.getInstance(DownloadDeviceService.this);
					instance.Insert(bean);
					if (manager != null) {
						manager.cancel(notifyId);
					}
					return file;
				} else {
					file.delete();
				}
			}
			//检查文件路径是否存在
			try {
				File dir = new File(BaseStatic.path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (BaseStatic.deviceNetPath == null){
					return null;
				}
				// The download is written under name + ".det" first, so a partial file never
				// appears under the final name.
				fileTemp = new File(BaseStatic.path,name + ".det");
				FileOutputStream fos = new FileOutputStream(fileTemp);
				BaseStatic.savaInfoToSD(TAG + " url===" + BaseStatic.deviceNetPath);
				LogUtils.i(TAG + " url===" + BaseStatic.deviceNetPath);
				URL url = new URL(BaseStatic.deviceNetPath);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.connect();
				length = httpURLConnection.getContentLength();
				if (isenable){
					builder.setProgress(length, 0 ,false);
					builder.setOngoing(true);
					manager.notify(notifyId, builder.build());
				}
				InputStream is = httpURLConnection.getInputStream();
				byte[] b = new byte[1024];
				int x;
				int y = 0;
				while ((x = is.read(b, 0, 1024)) != -1) {
					fos.write(b, 0, x);
					y = x + y;
					if (isenable){
						builder.setProgress(length, y ,false);
						// The long product keeps y * 100 from overflowing int on large files, e.g.
						// y = 512000 and length = 1024000 gives 50%.
						builder.setContentText("下载" + y * 100L /length + "%");
						builder.setOngoing(true);
						manager.notify(notifyId, builder.build());
						// With notifications enabled, progress broadcasts are also sent only below
						// API level 19.
						if (Build.VERSION.SDK_INT < 19){
							publishProgress(y);
						}
					}else {
						publishProgress(y);
					}
				}
				fos.flush();
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			LogUtils.e("deviceNetLength = " + BaseStatic.deviceNetLength + "   fileLength = " + fileTemp.length());
			BaseStatic.savaInfoToSD("deviceNetLength = " + BaseStatic.deviceNetLength + "   fileLength = " + file.length());
			// Only a temporary file whose size equals the reported length replaces the final file,
			// and otherwise file keeps the path set at the start of the task.
			if (fileTemp.length() == length){
				file = new File(BaseStatic.path,name);
				fileTemp.renameTo(file);
			}
			String fileMd5 = getFileMD5(file);
			LogUtils.e("deviceNetVerify = " + BaseStatic.deviceNetVerify + "   fileMd5 = " + fileMd5);
			BaseStatic.savaInfoToSD("deviceNetVerify = " + BaseStatic.deviceNetVerify + "   fileMd5 = " + fileMd5);
			// Acceptance needs both the expected length BaseStatic.deviceNetLength and the
			// expected MD5, and on any mismatch the final file is deleted and the task yields
			// null.
			if (file.length() == BaseStatic.deviceNetLength && fileMd5.equals(BaseStatic.deviceNetVerify)) {
				VersionBean bean = new VersionBean();
				bean.setLocalFilePath(file.getPath());
				bean.setName(BaseStatic.deviceName);

				SqliteVersionOperate instance = SqliteVersionOperate.getInstance(DownloadDeviceService.this);
				instance.Insert(bean);
				return file;
			}else {
				file.delete();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress uses the same "downloadDevice" action that later carries the path, so
			// receivers tell the two apart by their extras.
			Intent intent = new Intent("downloadDevice");
			intent.setPackage(getPackageName());

			intent.putExtra("length", length);
			intent.putExtra("progress", values[0]);
			sendBroadcast(intent);
		}

		@Override
		protected void onPostExecute(File s) {
			super.onPostExecute(s);
			if (s != null) {
				Intent intent = new Intent("downloadDevice");
				intent.setPackage(getPackageName());
				intent.putExtra("path", file.getPath());
				sendBroadcast(intent);
				LogUtils.i("sendBroadcast ----- 下载完成");
			}else {
				Intent intent = new Intent("downloadFail");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				LogUtils.i("sendBroadcast ----- 下载失败");
			}
			if (manager != null) {
				manager.cancel(notifyId);
			}
		}

	}


	/**
	 * Hex-encodes each byte as two lowercase digits, padding with a leading 0 (0x0a gives "0a"),
	 * and returns null for null or empty input.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}

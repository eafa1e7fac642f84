/*
 * Copies a local file to the camera root under its own name: NFSVideo.create, then writes in 100
 * KB chunks, then close, with DeviceUpdate(1) before and DeviceUpdate(2) after. A missing source
 * only triggers FileEmpty, and finish follows on the UI thread in both cases.
 */
package com.ixberel.sportcamera.nfstask;

import android.os.AsyncTask;

import com.ixberel.NFSVideo;
import com.ixberel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 向摄像机写数据
 */
public class NfsWriteDeviceFile extends AsyncTask<String, Integer, Void> {
	private int index;
	private WriteDevcieFileCall writeDevcieFileCall;

	public NfsWriteDeviceFile(int index, WriteDevcieFileCall writeDevcieFileCall) {
		this.index = index;
		this.writeDevcieFileCall = writeDevcieFileCall;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		writeDevcieFileCall.finish();
	}

	@Override
	protected Void doInBackground(String... paths) {
		String[] pathParts = paths[0].split("/");
		LogUtils.i("strings[0] = " + paths[0]);
		File file = new File(paths[0]);
		if (!file.exists()) {
			// FileEmpty and DeviceUpdate are called on the background thread.
			writeDevcieFileCall.FileEmpty();
		} else {
			// Only the last path segment is kept: "/sdcard/x/update.bin" becomes "/update.bin" on
			// the device.
			String fileName = pathParts[pathParts.length - 1];
			String nfsPath = "/" + fileName;
			LogUtils.i("nfsPath = " + nfsPath);
			int create = NFSVideo.create(nfsPath, index);
			LogUtils.i("create = " + create);
			byte[] buff = new byte[1024 * 100];
			writeDevcieFileCall.DeviceUpdate(1);
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				int length;
				// A negative create result skips every write, but close and DeviceUpdate(2) still
				// run.
				while (create >= 0 && (length = fileInputStream.read(buff)) != -1) {
					NFSVideo.write(buff, length, index);
				}
			} catch (FileNotFoundException e) {
				LogUtils.i("FileNotFoundException");
				e.printStackTrace();
			} catch (IOException e) {
				LogUtils.i("IOException");
				e.printStackTrace();
			}
			NFSVideo.close(index);
			writeDevcieFileCall.DeviceUpdate(2);
		}

		return null;
	}
}

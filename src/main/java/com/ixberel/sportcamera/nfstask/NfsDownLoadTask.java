/*
 * Copies camera files into the local media folder through NFSVideo and reports progress to an
 * NfsDownLoadCall on the UI thread. doInBackground first adds up the sizes of the selected beans
 * into countSize and publishes that total. It then walks every bean: images, and videos whose
 * recorded path exists and is not a .jpg, are only updated with UpdataItemLocal(1, name); all
 * other videos go through downLoadFile. Progress travels as strings of the form
 * name----position----status, which onProgressUpdate splits and dispatches. Stop is checked
 * between files and between blocks, and SportStatic.isDownloading is set at start and cleared by
 * both Stop and onPostExecute.
 */
package com.ixberel.sportcamera.nfstask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixberel.NFSVideo;
import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.NfsUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NfsDownLoadTask extends AsyncTask<FileBean, String, Void> {
	private final String TAG = "NfsDownLoadTask";
	private Context context;
	/**
	 * Checked by both the file loop and the block loop, and set only by Stop.
	 */
	private boolean isStop;
	/**
	 * Read only when the block loop sees isStop, so Delete has an effect only together with Stop;
	 * in that case it removes the partial .det file.
	 */
	private boolean isDelete;
	private int index;
	private NfsDownLoadCall nfsDownLoadCall;
	/**
	 * Counts resumed .det bytes and skipped files as well as fresh reads, so progress stays on the
	 * same scale as countSize.
	 */
	private long currentSize = 0;
	private long countSize = 0;
	/**
	 * These are the int values passed to the callbacks. When countSize exceeds Integer.MAX_VALUE,
	 * both are rescaled so that sendCountSize is 1,000,000,000.
	 */
	private int sendSize;
	private int sendCountSize;

	public static interface NfsDownLoadCall {
		public void countSize(int size);

		public void itemStart(String fileName, String position);

		public void itemFinish(String fileName, String position, int currentSize);

		public void itemVideoSize(String fileName, String position, int curentSize);

		public void itemFail(String fileName);

		public void finish();
	}

	public NfsDownLoadTask(Context context, int index, NfsDownLoadCall nfsDownLoadCall) {
		this.context = context;
		this.index = index;
		this.nfsDownLoadCall = nfsDownLoadCall;
		isDelete = false;
	}

	public void Stop() {
		isStop = true;
		SportStatic.isDownloading = false;
	}

	public void Delete() {
		isDelete = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		SportStatic.isDownloading = false;
		nfsDownLoadCall.finish();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// The tests match the trailing status word. The countSize message ends in digits, so it
		// falls through to the startsWith test. sendSize is read when the update is delivered, so
		// it may be newer than it was when the message was published.
		if (values[0].endsWith("start")) {
			String[] strings = values[0].split("----");
			nfsDownLoadCall.itemStart(strings[0], strings[1]);
		} else if (values[0].endsWith("complete")) {
			String[] strings = values[0].split("----");
			nfsDownLoadCall.itemFinish(strings[0], strings[1], sendSize);
		} else if (values[0].endsWith("fail")) {
			String[] strings = values[0].split("----");
			nfsDownLoadCall.itemFail(strings[0]);
		} else if (values[0].startsWith("countSize")) {
			String[] strings = values[0].split("----");
			nfsDownLoadCall.countSize(Integer.parseInt(strings[1]));
		} else if (values[0].endsWith("videoSize")) {
			String[] strings = values[0].split("----");
			nfsDownLoadCall.itemVideoSize(strings[0], strings[1], sendSize);
		}
	}

	@Override
	protected Void doInBackground(FileBean... params) {
		SportStatic.isDownloading = true;
		for (int i = 0; i < params.length; i++) {
			if (params[i].isSelect()) {
				// Only selected beans count toward the total, even though the second loop
				// processes every bean.
				countSize += params[i].getSize();
				Log.e(TAG, "countSize = " + countSize);
			}
		}
		currentSize = 0;
		// For example, countSize 3,000,000,000 gives sendCountSize 1,000,000,000. With currentSize
		// 1,500,000,000, the scaling formula gives 1.5e18 / 3e9 = 500,000,000, which is half of
		// sendCountSize. The multiplication happens in long before the division.
		if (countSize > Integer.MAX_VALUE) {
			sendCountSize = 1000000000;
		} else {
			sendCountSize = (int) countSize;
		}
		publishProgress("countSize----" + sendCountSize);
		LogUtils.e(TAG + " fileBeans.length = " + params.length);
		for (int i = 0; i < params.length; i++) {
			if (isStop) {
				LogUtils.e(TAG + " isStop = " + isStop);
				break;
			}
			if (NfsUtil.isImageFile(params[i].getFileName())) {
				SqliteMediaOperation.getInstence(context).UpdataItemLocal(1, params[i].getFileName());
				long size = params[i].getSize();
				currentSize += size;
				if (countSize > Integer.MAX_VALUE) {
					sendSize = (int) (currentSize * sendCountSize / countSize);
				} else {
					sendSize = (int) currentSize;
				}
				publishProgress(params[i].getFileName() + "----" + (i + 1) + "/" + params.length + "----complete");
			} else if (NfsUtil.isVideoFile(params[i].getFileName())) {
				String cameraPath = SqliteMediaOperation.getInstence(context).getFilePath(params[i].getFileName());
				// A missing recorded path, or one ending in .jpg, sends the video to download. Any
				// other recorded path counts the file as done without a transfer.
				if (cameraPath == null || cameraPath.endsWith(".jpg")) {
					publishProgress(params[i].getFileName() + "----" + (i + 1) + "/" + params.length + "----start");
					downLoadFile(params[i], (i + 1) + "/" + params.length, index);
				} else {
					SqliteMediaOperation.getInstence(context).UpdataItemLocal(1, params[i].getFileName());
					long size = params[i].getSize();
					currentSize += size;
					if (countSize > Integer.MAX_VALUE) {
						sendSize = (int) (currentSize * sendCountSize / countSize);
					} else {
						sendSize = (int) currentSize;
					}
					publishProgress(params[i].getFileName() + "----" + (i + 1) + "/" + params.length + "----complete");

				}
			}
		}
		return null;
	}

	/**
	 * Transfers one video into BaseStatic.MediaPath through a .det working file, resuming from
	 * that file's current length. It renames the file to its final name only once the length
	 * equals bean.getSize().
	 */
	private void downLoadFile(FileBean bean, String position, int downLoadIndex) {

		int downloadFlag = NFSVideo.open(bean.getNfsPath(), 0, downLoadIndex);
		Log.i(TAG, "downloadFlag: " + downloadFlag);
		// A negative open result counts as failure, and the same index is still closed before fail
		// is reported.
		if (downloadFlag < 0) {
			NFSVideo.close(downLoadIndex);
			publishProgress(bean.getFileName() + "----" + position + "----" + "fail");
			return;
		}
		File mediaDir = new File(BaseStatic.MediaPath);
		if (!mediaDir.exists()) {
			mediaDir.mkdirs();
		}
		File rawFile = new File(mediaDir, NfsUtil.splitName(bean.getNfsPath()) + ".det");
		// Both the .det name and the final name must resolve inside the media folder; names that
		// resolve elsewhere, for example through "..", are refused.
		if (!isInside(mediaDir, rawFile) || !isInside(mediaDir, new File(mediaDir, NfsUtil.splitName(bean.getNfsPath())))) {
			NFSVideo.close(downLoadIndex);
			publishProgress(bean.getFileName() + "----" + position + "----" + "fail");
			return;
		}
		// To resume, seek the remote file past the bytes already on disk and count them toward
		// progress. The stream below opens in append mode, so new data follows those bytes.
		if (rawFile.length() != 0) {
			long length = rawFile.length();
			NFSVideo.lseek(length, 0, downLoadIndex);
			currentSize += length;
			if (countSize > Integer.MAX_VALUE) {
				sendSize = (int) (currentSize * sendCountSize / countSize);
			} else {
				sendSize = (int) currentSize;
			}
			publishProgress(bean.getFileName() + "----" + position + "----" + "videoSize");
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(rawFile, true));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			NFSVideo.close(downLoadIndex);
			publishProgress(bean.getFileName() + "----" + position + "----" + "fail");
			return;
		}

		// 读取整个文件所需的 10240 字节块数
		int blockCount = (int) (bean.getSize() / 10240) + 1;
		// For example, a 25,000-byte file gives 25,000/10240 = 2, plus 1, so 3 reads. A read
		// returning 0 or less writes nothing, and the loop continues.
		for (int i = 0; i < blockCount; i++) {
			if (!isStop) {
				byte[] buffer = new byte[10240];
				int length = NFSVideo.read(buffer, buffer.length, downLoadIndex);
				if (length > 0) {
					currentSize += length;
					try {
						bos.write(buffer, 0, length);
						if (countSize > Integer.MAX_VALUE) {
							sendSize = (int) (currentSize * sendCountSize / countSize);
						} else {
							sendSize = (int) currentSize;
						}
						// Publishes roughly every hundredth block: with 1,000 blocks it publishes
						// when i is a multiple of 10. Below 100 blocks the step is clamped to 1,
						// so every block publishes.
						if (i % Math.max(1, blockCount / 100) == 0 || i == blockCount) {
							publishProgress(bean.getFileName() + "----" + position + "----" + "videoSize");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (isDelete) {
					rawFile.delete();
				}
				LogUtils.i(TAG + "downloadVideo stop" + " isDelete = " + isDelete);
				break;
			}
		}
		if (bos != null)
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		LogUtils.i(TAG + " getSize === " + bean.getSize());
		LogUtils.i(TAG + " length === " + rawFile.length());
		// Only a complete .det file is promoted. A stopped or short transfer leaves it in place
		// for the next resume, unless Delete removed it.
		if (rawFile.length() == bean.getSize()) {
			File videoFile = new File(mediaDir, NfsUtil.splitName(bean.getNfsPath()));
			rawFile.renameTo(videoFile);
			// The path previously recorded for this file is deleted before the record is pointed
			// at the new video file.
			String path = SqliteMediaOperation.getInstence(context).getFilePath(bean.getFileName());
			LogUtils.i(TAG + " cachePath === " + path);
			if (path != null) {
				File cacheFile = new File(path);
				if (cacheFile != null) {
					cacheFile.delete();
				}
			}
			int videoUpdate = SqliteMediaOperation.getInstence(context).UpdataDownloadItem(videoFile.getPath(),
					bean.getFileName());
			LogUtils.i(TAG + " videoUpdate === " + videoUpdate);
			publishProgress(bean.getFileName() + "----" + position + "----" + "complete");
		}
		// Reached after any outcome once the stream is open, so the index is closed whether the
		// transfer finished, stopped or fell short.
		NFSVideo.close(downLoadIndex);
	}

	/**
	 * Adding the separator keeps a sibling folder such as media2 from passing as inside media.
	 */
	private static boolean isInside(File base, File child) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return child.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

}

/*
 * Works through a queue of FileBeans in the background, making sure each image has a local copy
 * and each video has a thumbnail path. An image already on disk, at its cache path or under
 * BaseStatic.MediaPath by name, only has its SQLite record refreshed. Otherwise LoadImage reads
 * the whole file through NFSVideo and the bytes are written to that location. Video thumbnails are
 * looked up in BaseStatic.ThumbPath under a .jpg name. Changed beans go to
 * LoadSingleCall.sendSingle with their position on the UI thread, followed by loadFinish.
 */
package com.ixberel.sportcamera.nfstask;

import android.content.Context;
import android.os.AsyncTask;

import com.ixberel.NFSVideo;
import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.NfsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NfsLoadSingle extends AsyncTask<Void, FileBean, String> {
	private Context context;
	private ArrayList<FileBean> beanList;
	private int index;
	private LoadSingleCall loadSingleCall;
	private boolean isStop;

	/**
	 * Appends to the pending queue rather than replacing it.
	 */
	public void setBeanList(ArrayList<FileBean> beanList) {
		if (this.beanList == null) {
			this.beanList = new ArrayList<FileBean>();
		}
		if (this.beanList != null) {
			this.beanList.addAll(beanList);
		}
	}

	public NfsLoadSingle(Context context, ArrayList<FileBean> beanList, int index, LoadSingleCall loadSingleCall) {
		this.context = context;
		this.beanList = new ArrayList<FileBean>();
		this.beanList.addAll(beanList);
		this.index = index;
		this.loadSingleCall = loadSingleCall;
	}

	public void Stop() {
		isStop = true;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		loadSingleCall.loadFinish();
	}

	@Override
	protected void onProgressUpdate(FileBean... values) {
		super.onProgressUpdate(values);
		loadSingleCall.sendSingle(values[0], values[0].getPosition());
	}

	@Override
	protected String doInBackground(Void... params) {
		if (beanList == null || beanList.size() == 0) {
			return null;
		}
		// Beans are removed from the front as they are handled, so after Stop the unhandled ones
		// stay in beanList.
		while (!isStop && beanList.size() > 0) {
			FileBean fileBean = beanList.remove(0);
			String fileName = fileBean.getFileName();
			if (NfsUtil.isImageFile(fileName)) {
				String cachePath = fileBean.getCachePath();
				LogUtils.e("LoadSingle cachePath = " + cachePath);
				File imageFile = null;
				if (cachePath != null) {
					imageFile = new File(cachePath);
				} else {
					File file = new File(BaseStatic.MediaPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					imageFile = new File(file, fileName);
					// A name that resolves outside the media folder is skipped with no callback.
					if (!isInside(file, imageFile)) {
						continue;
					}
				}
				// A non-empty local copy counts as loaded: the record is refreshed but nothing is
				// published.
				if (imageFile != null && imageFile.length() != 0) {
					fileBean.setCachePath(imageFile.getPath());
					fileBean.setSize(imageFile.length());
					SqliteMediaOperation.getInstence(context).UpdataItem(fileBean, fileName);
					continue;
				} else {
					byte[] imageData = LoadImage(fileBean);
					LogUtils.i("imageData is " + (imageData != null ? imageData.length : null));
					if (imageData != null && imageData.length != 0) {
						// Called on the background thread, before the file is written.
						loadSingleCall.loadImageStart(fileBean);
						try {
							FileOutputStream fos = new FileOutputStream(imageFile);
							fos.write(imageData);
							fos.flush();
							fos.close();
							fileBean.setCachePath(imageFile.getPath());
							fileBean.setSize(imageFile.length());
							SqliteMediaOperation.getInstence(context).UpdataItem(fileBean, fileName);
							LogUtils.i(imageFile.getPath() + "----------" + imageFile.length());
							publishProgress(fileBean);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						LogUtils.i("imageData is null");
					}
				}
			} else if (NfsUtil.isVideoFile(fileName)) {
				String thumbPath = fileBean.getThumbPath();
				if (thumbPath == null || thumbPath.length() == 0) {
					// The extension is matched case-insensitively, but the base name keeps its
					// case: "CLIP01.MP4" gives "CLIP01.jpg". A name with neither extension keeps
					// its whole lowercased name.
					String thumbName = fileName.toLowerCase();
					if (thumbName.contains(".mp4")) {
						thumbName = fileName.substring(0, thumbName.lastIndexOf(".mp4")) + ".jpg";
					} else if (thumbName.contains(".mov")) {
						thumbName = fileName.substring(0, thumbName.lastIndexOf(".mov")) + ".jpg";
					}
					File file = new File(BaseStatic.ThumbPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					File imageFile = new File(file, thumbName);
					if (isInside(file, imageFile) && imageFile.exists() && imageFile.length() != 0) {
						LogUtils.e("LoadSingle thumbPath = " + imageFile.getPath());
						fileBean.setThumbPath(imageFile.getPath());
						SqliteMediaOperation.getInstence(context).UpdataItemThumbPath(imageFile.getPath(), fileName);
					}
					// Published whether or not a thumbnail was found, so the listener gets the
					// bean with or without a thumbPath.
					publishProgress(fileBean);
				} else {
					File imageFile = new File(thumbPath);
					// A recorded thumbnail that is missing or empty is cleared and republished; a
					// non-empty one is skipped.
					if (imageFile != null && imageFile.length() != 0) {
						continue;
					} else {
						fileBean.setThumbPath(null);
						publishProgress(fileBean);
					}
				}

			}
		}
		return null;
	}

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

	/**
	 * Reads the whole file with one read call into a buffer sized from getSize cast to int. On a
	 * negative open or read result, it closes the index, reports avGetFail and returns null.
	 */
	private byte[] LoadImage(FileBean fileBean) {
		byte[] data = new byte[(int) fileBean.getSize()];
		int open = NFSVideo.open(fileBean.getNfsPath(), 0, index);
		if (open < 0) {
			NFSVideo.close(index);
			loadSingleCall.avGetFail(fileBean);
			data = null;
		} else {
			int read = NFSVideo.read(data, data.length, index);
			if (read < 0) {
				NFSVideo.close(index);
				loadSingleCall.avGetFail(fileBean);
				data = null;
			} else {
				NFSVideo.close(index);
			}
		}
		return data;
	}
}

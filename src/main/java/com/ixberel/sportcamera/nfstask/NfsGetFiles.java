/*
 * Scans the camera's directory tree through NFSVideo and records each entry that NfsUtil.isNFSFile
 * accepts. The scan is breadth-first across two pending lists: getFiles queues subfolders into
 * folderList, and getFiles2 queues them into folderList2. doInBackground drains each list through
 * the other method until both lists are empty or Stop is set. Each accepted file is inserted into
 * SQLite, or updated when a record with that name already has an NFS path, and is passed to
 * GetFilesCall.sendList on the UI thread. finish is called when the task ends.
 */
package com.ixberel.sportcamera.nfstask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixberel.NFSVideo;
import com.ixberel.bean.FileBean;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.NfsUtil;

import java.util.ArrayList;

public class NfsGetFiles extends AsyncTask<String, FileBean, String> {
	private final String TAG = "NfsGetFiles";
	private int position;
	private int index;
	private boolean isStop;
	private GetFilesCall getFilesCall;
	private ArrayList<FileBean> dataList = new ArrayList<FileBean>();
	private ArrayList<String> folderList = new ArrayList<String>();
	private ArrayList<String> folderList2 = new ArrayList<String>();
	private Context context;

	public NfsGetFiles(int index, Context context, GetFilesCall getFilesCall) {
		this.index = index;
		this.context = context;
		this.getFilesCall = getFilesCall;
	}

	public void Stop() {
		isStop = true;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogUtils.e("getNfsFileCall finish");
		getFilesCall.finish();
	}

	@Override
	protected void onProgressUpdate(FileBean... values) {
		super.onProgressUpdate(values);
		getFilesCall.sendList(values[0]);
	}

	@Override
	protected String doInBackground(String... folder) {
		dataList.clear();
		// With no argument, the scan starts at the root "/".
		if (folder == null) {
			getFiles("/");
		} else {
			getFiles(folder[0]);
		}
		// isStop is checked only between rounds, so a round covering many folders runs to its end
		// first.
		while (!isStop) {
			if (folderList != null && folderList.size() != 0) {
				int size = folderList.size();
				// getFiles2 adds only to folderList2, so folderList does not grow while it is
				// being walked.
				for (int i = 0; i < size; i++) {
					getFiles2(folderList.get(i));
				}
				folderList.clear();
			}
			if (folderList2 != null && folderList2.size() != 0) {
				int size = folderList2.size();
				for (int i = 0; i < size; i++) {
					getFiles(folderList2.get(i));
				}
				folderList2.clear();
			}
			// Both lists being empty means the last round found no subfolders.
			if (folderList != null && folderList2 != null && folderList.size() == 0 && folderList2.size() == 0) {
				break;
			}
		}
		return "finish";
	}

	/**
	 * Lists one folder, publishing files as it goes and queuing subfolders into folderList. If
	 * opendir returns a negative value, it calls GetFilesCall.fail from the background thread and
	 * returns null.
	 */
	private ArrayList<FileBean> getFiles(String filePath) {
		LogUtils.i("opendir folder is " + filePath);
		int dir;
		if (filePath.startsWith("/")) {
			LogUtils.i("getFiles folder = " + filePath);
			dir = NFSVideo.opendir(filePath, index);
		} else {
			LogUtils.i("getFiles / = " + "/" + filePath);
			dir = NFSVideo.opendir("/" + filePath, index);
		}
		LogUtils.i("getFiles dir = " + dir);
		if (dir >= 0) {
			byte[] filemode = new byte[11];
			long[] mtime = new long[1];
			long[] filesize = new long[1];
			while (true) {
				// Each entry gets a fresh 1024-byte buffer. The name runs up to the first zero
				// byte, or the whole buffer if there is none.
				byte[] filename = new byte[1024];
				int readdir = NFSVideo.readdir(filename, filemode, mtime, filesize, index);
				if (readdir < 0)
					break;
				int name_len = 0;

				for (int i = 0; i < filename.length; i++) {
					if (filename[i] != 0) {
						name_len++;
					} else {
						break;
					}
				}
				FileBean bean = new FileBean();
				String name = new String(filename, 0, name_len);
				// Only the first mode byte is passed to NfsUtil.isFolder.
				String permissions = new String(filemode, 0, 1);
				long time = mtime[0];

				// Entry names are made absolute: folder "DCIM" with entry "a.mp4" gives
				// "/DCIM/a.mp4", and so does folder "/DCIM".
				if (!TextUtils.isEmpty(filePath)) {
					if (filePath.startsWith("/")) {
						name = filePath + "/" + name;
					} else {
						name = "/" + filePath + "/" + name;
					}
				}
				boolean nfsFile = NfsUtil.isNFSFile(name);
				if (nfsFile) {
					bean.setNfsPath(name);
					bean.setFileName(NfsUtil.splitName(name));
					bean.setSize(filesize[0]);
					bean.setFileTime(time);
					bean.setIsNfs(1);
					// The upsert is keyed by the bare file name that NfsUtil.splitName returns.
					String nfsPath = SqliteMediaOperation.getInstence(context).getNfsPath(NfsUtil.splitName(name));
					if (nfsPath != null) {
						SqliteMediaOperation.getInstence(context).UpdataItemNfs(bean, NfsUtil.splitName(name));
					} else {
						SqliteMediaOperation.getInstence(context).Insert(bean);
					}
					publishProgress(bean);
					position++;
				}
				// The file and folder tests run independently, so one entry can be both published
				// and queued.
				boolean isFolder = NfsUtil.isFolder(permissions, name);
				if (isFolder) {
					folderList.add(name);
				}
			}
			NFSVideo.closedir(index);
			return dataList;
		}
		getFilesCall.fail();
		return null;
	}

	/**
	 * Does the same listing as getFiles, but queues subfolders into folderList2 and also adds each
	 * accepted bean to dataList.
	 */
	private ArrayList<FileBean> getFiles2(String filePath) {
		LogUtils.e("opendir folder is " + filePath);
		NFSVideo.opendir("/" + filePath, index);
		byte[] filemode = new byte[11];
		long[] mtime = new long[1];
		long[] filesize = new long[1];
		while (true) {
			byte[] filename = new byte[1024];
			int readdir = NFSVideo.readdir(filename, filemode, mtime, filesize, index);
			if (readdir < 0)
				break;
			int name_len = 0;

			for (int i = 0; i < filename.length; i++) {
				if (filename[i] != 0) {
					name_len++;
				} else {
					break;
				}
			}
			FileBean bean = new FileBean();
			String name = new String(filename, 0, name_len);
			String permissions = new String(filemode, 0, 1);
			long time = mtime[0];

			if (!TextUtils.isEmpty(filePath)) {
				if (filePath.startsWith("/")) {
					name = filePath + "/" + name;
				} else {
					name = "/" + filePath + "/" + name;
				}
			}
			boolean nfsFile = NfsUtil.isNFSFile(name);
			if (nfsFile) {
				bean.setNfsPath(name);
				bean.setFileName(NfsUtil.splitName(name));
				bean.setSize(filesize[0]);
				bean.setFileTime(time);
				bean.setIsNfs(1);
				String nfsPath = SqliteMediaOperation.getInstence(context).getNfsPath(NfsUtil.splitName(name));
				if (nfsPath != null) {
					SqliteMediaOperation.getInstence(context).UpdataItemNfs(bean, NfsUtil.splitName(name));
				} else {
					SqliteMediaOperation.getInstence(context).Insert(bean);
				}
				if (dataList != null) {
					dataList.add(bean);
				}
				publishProgress(bean);
				position++;
			}
			boolean isFolder = NfsUtil.isFolder(permissions, name);
			if (isFolder) {
				folderList2.add(name);
			}
		}
		NFSVideo.closedir(index);
		return dataList;
	}

}

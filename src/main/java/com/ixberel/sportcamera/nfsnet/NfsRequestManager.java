/*
 * Hands out NFS mount indices to background tasks and wires each task's callbacks to a listener
 * supplied by the caller. Every public task method takes a regular index with getIndex(false),
 * which initializes the native layer on first use and mounts an index the first time it is drawn.
 * It then builds a task whose callback forwards events and puts the index back through closeIndex
 * when the task reports its end. When no index can be had, the listener's failure method fires and
 * the method returns null or a negative code.
 */
package com.ixberel.sportcamera.nfsnet;

import android.content.Context;

import com.ixberel.NFSVideo;
import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.VersionBean;
import com.ixberel.sportcamera.nfstask.GetFilesCall;
import com.ixberel.sportcamera.nfstask.LoadSingleCall;
import com.ixberel.sportcamera.nfstask.NfsDeleteListTask;
import com.ixberel.sportcamera.nfstask.NfsDownLoadTask;
import com.ixberel.sportcamera.nfstask.NfsGetFiles;
import com.ixberel.sportcamera.nfstask.NfsLoadSingle;
import com.ixberel.sportcamera.nfstask.NfsWriteDeviceFile;
import com.ixberel.sportcamera.nfstask.WriteDevcieFileCall;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Singleton pool of NFS mount indices: 0–4 in indexes for regular tasks, 5–9 in videoIndexes for
 * video. indexFlags marks a regular index as mounted and a video index as taken. Indices leave from
 * the head of a pool and must come back exactly once; returning one twice queues it twice.
 */
public class NfsRequestManager
{
    private static final String TAG = "NfsRequestManager";
    private Vector<Integer> indexes = new Vector<Integer>();
    private Vector<Integer> videoIndexes = new Vector<Integer>();
    private HashMap<Integer, Boolean> indexFlags = new HashMap<Integer, Boolean>();
    private Context context;
    private static NfsRequestManager nfsRequestManager;
    /**
     * Set by init and cleared by close; getIndex checks it before every hand-out, so NFSVideo.init
     * runs again after a close.
     */
    private boolean isInit;

    /**
     * Pools are filled in ascending order, so the first regular request gets 0; indices leave from
     * the head and return to the tail, so taking and returning 0 leaves the pool as 1, 2, 3, 4, 0.
     */
    private NfsRequestManager(Context context)
    {
        this.context = context;
        for (int i = 0; i < 5; i++)
        {
            indexes.add(i);
            indexFlags.put(i, false);
        }
        for (int i = 5; i < 10; i++)
        {
            videoIndexes.add(i);
            indexFlags.put(i, false);
        }
    }

    /**
     * Double-checked creation keeps a single instance; the Context from the first call is stored,
     * and Contexts passed on later calls are ignored.
     */
    public static NfsRequestManager getInstence(Context context)
    {
        if (nfsRequestManager == null)
        {
            synchronized (NfsRequestManager.class)
            {
                if (nfsRequestManager == null)
                {
                    nfsRequestManager = new NfsRequestManager(context);
                }
            }
        }

        return nfsRequestManager;
    }

    /**
     * Returns 1 once the write task has started, -1 when no index was free (after indexFail), -2
     * when no version record exists for "DCAM-H", and -3 when that record has no local file path;
     * on -2 and -3 the listener hears nothing.
     */
    public int UpdateDeviceFile(final NfsManagerCall6 nfsManagerCall6)
    {
        int result = 1;
        final int index = getIndex(false);
        if (index == -1)
        {
            nfsManagerCall6.indexFail();
            result = -1;
        } else
        {
            // The task is built before the record is looked up, so on the -2 and -3 paths it never
            // runs and the closeIndex calls below are the only way the index goes back.
            NfsWriteDeviceFile nfsWriteDeviceFile = new NfsWriteDeviceFile(index, new WriteDevcieFileCall()
            {
                @Override
                public void FileEmpty()
                {
                    // FileEmpty and finish both hand the index back before notifying the listener;
                    // DeviceUpdate only reports progress and keeps the index.
                    closeIndex(index);
                    nfsManagerCall6.fileEmpty();
                }

                @Override
                public void DeviceUpdate(int position)
                {
                    nfsManagerCall6.updateDevice(position);
                    LogUtils.e("NfsRequestManager position = "+position);
                }

                @Override
                public void finish()
                {
                    LogUtils.e("NfsRequestManager finish");
                    closeIndex(index);
                    nfsManagerCall6.finish();
                }
            });
            VersionBean bean = SqliteVersionOperate.getInstance(context).Select("DCAM-H");
            if (bean == null)
            {
                closeIndex(index);
                result = -2;
            }
            else
            {
                // The path is stored in the shared BaseStatic field before it is checked, so a
                // null or empty value is left there on the -3 path as well.
                BaseStatic.deviceLocalPath = bean.getLocalFilePath();
                if (BaseStatic.deviceLocalPath == null || BaseStatic.deviceLocalPath.length() == 0)
                {
                    closeIndex(index);
                    result = -3;
                }
                else
                {
                    nfsWriteDeviceFile.execute(BaseStatic.deviceLocalPath);
                    result = 1;
                }
            }
        }


        return result;
    }


    /**
     * Returns null after connectFail when no index is free; the same connectFail also reports a
     * failure of the running task.
     */
    public NfsGetFiles getNfsFileList(final NfsManagerCall nfsManagerCall)
    {
        NfsGetFiles nfsGetFiles = null;
        final int index = getIndex(false);
        LogUtils.e("index = " + index);
        if (index == -1)
            nfsManagerCall.connectFail();
        else
        {
            nfsGetFiles = new NfsGetFiles(index, context, new GetFilesCall()
            {
                @Override
                public void sendList(FileBean filebean)
                {
                    nfsManagerCall.getFiles(filebean);
                }

                @Override
                public void finish()
                {
                    // Only finish or fail return the index; entries delivered through sendList
                    // leave it held.
                    nfsManagerCall.finish();
                    closeIndex(index);
                }

                @Override
                public void fail()
                {
                    nfsManagerCall.connectFail();
                    closeIndex(index);
                }
            });
            nfsGetFiles.execute("/DCIM");
        }
        return nfsGetFiles;
    }


    /**
     * Returns null after indexFail when no index is free; otherwise the index stays held until
     * loadFinish, because per-file avGetFail results do not release it.
     */
    public NfsLoadSingle getNfsSingle(ArrayList<FileBean> beanList, final NfsManagerCall3 nfsManagerCall3)
    {
        NfsLoadSingle nfsLoadSingle = null;
        final int index = getIndex(false);
        if (index == -1)
            nfsManagerCall3.indexFail();
        else
        {
            nfsLoadSingle = new NfsLoadSingle(context, beanList, index, new LoadSingleCall()
            {
                @Override
                public void loadImageStart(FileBean fileBean)
                {
                    nfsManagerCall3.sendImageStart(fileBean);
                }

                @Override
                public void sendSingle(FileBean fileBean, int position)
                {
                    LogUtils.i("getNfsSingle sendSingle-----------------------");
                    nfsManagerCall3.sendSingle(fileBean, position);
                }

                @Override
                public void avGetFail(FileBean fileBean)
                {
                    LogUtils.i("getNfsSingle avGetFail");
                    nfsManagerCall3.avGetFail(fileBean);
                }

                @Override
                public void loadFinish()
                {
                    LogUtils.i("getNfsSingle loadFinish");
                    nfsManagerCall3.loadfinish();
                    closeIndex(index);
                }
            });
            nfsLoadSingle.execute();
        }
        return nfsLoadSingle;
    }

    /**
     * Returns null after indexFail when no index is free; the task's itemFinish is passed on as
     * itemComplete and its finish as finishAll, and only finish returns the index.
     */
    public NfsDownLoadTask nfsDownloadList(final NfsManagerCall4 nfsManagerCall4, FileBean... fileBeans)
    {
        NfsDownLoadTask nfsDownLoadTask = null;
        final int index = getIndex(false);
        if (index == -1)
            nfsManagerCall4.indexFail();
        else
        {
            nfsDownLoadTask = new NfsDownLoadTask(context, index, new NfsDownLoadTask.NfsDownLoadCall()
            {
                @Override
                public void finish()
                {
                    nfsManagerCall4.finishAll();
                    closeIndex(index);
                }

                @Override
                public void itemStart(String fileName, String num)
                {
                    nfsManagerCall4.itemStart(fileName, num);
                }

                @Override
                public void itemFinish(String fileName, String num, int fileSize)
                {
                    nfsManagerCall4.itemComplete(fileName, num, fileSize);
                }

                @Override
                public void itemFail(String fileName)
                {
                    nfsManagerCall4.itemFail(fileName);
                }

                @Override
                public void countSize(int countSize)
                {
                    nfsManagerCall4.countSize(countSize);
                }

                @Override
                public void itemVideoSize(String fileName, String num, int videoSize)
                {
                    nfsManagerCall4.itemVideoSize(fileName, num, videoSize);
                }
            });
            nfsDownLoadTask.execute(fileBeans);
        }
        return nfsDownLoadTask;
    }

    /**
     * Returns null after indexFail when no index is free; the index comes back with finishAll,
     * which NfsDeleteListTask sends from onPostExecute even for an empty array or after Stop.
     */
    public NfsDeleteListTask nfsDeleteList(FileBean[] fileBeans, final NfsManagerCall5 nfsManagerCall5)
    {
        NfsDeleteListTask nfsDeleteListTask = null;
        final int index = getIndex(false);
        if (index == -1)
            nfsManagerCall5.indexFail();
        else
        {
            nfsDeleteListTask = new NfsDeleteListTask(context, index, new NfsDeleteListTask.NfsDeleteListCall()
            {
                @Override
                public void itemComplete(String fileName)
                {
                    nfsManagerCall5.itemComplete(fileName);
                }

                @Override
                public void itemFail(String fileName)
                {
                    nfsManagerCall5.itemFail(fileName);
                }

                @Override
                public void finishAll()
                {
                    nfsManagerCall5.finishAll();
                    closeIndex(index);
                }
            });
            nfsDeleteListTask.execute(fileBeans);
        }
        return nfsDeleteListTask;
    }


    /**
     * Returns a video index to its pool and marks it free.
     *
     * @param index
     */
    public void closeIndex2(int index)
    {
        // The flag must be cleared: getIndex(true) answers -1 for an index still flagged true, and
        // in that case the index it took off the pool is not put back.
        indexFlags.put(index, false);
        videoIndexes.add(index);
    }

    /**
     * Returns a regular index to its pool; it stays mounted.
     *
     * @param index
     */
    public void closeIndex(int index)
    {
        // The flag stays true, so the next getIndex(false) that draws this index skips nfsMount
        // and reuses the mount.
        indexes.add(index);
    }

    /**
     * Resets all video indices to free.
     */
    public void closeAllIndex()
    {
        // Clearing first keeps each of 5 to 9 in the pool exactly once, whether or not some were
        // still held.
        videoIndexes.clear();
        for (int i = 5; i < 10; i++)
        {
            indexFlags.put(i, false);
            videoIndexes.add(i);
        }
    }


    /**
     * Takes the head of the chosen pool and returns -1 if the pool is empty, a video index is
     * still flagged, or a regular index fails to mount. On the first regular call the pool is 0 to
     * 4 and flag 0 is false, so nfsMount(0) runs: on success 0 is returned, now flagged as
     * mounted; on failure 0 moves to the tail and -1 is returned.
     */
    private int getIndex(boolean video)
    {
        if (!isInit)
            init();
        int index;
        if (video)
        {
            if (videoIndexes.size() > 0)
            {
                index = videoIndexes.remove(0);
                if (indexFlags.get(index) == false)
                {
                    LogUtils.i("getIndex vector2 " + index);
                    indexFlags.put(index, true);
                } else
                    index = -1;
            } else
                index = -1;
        } else
        {
            LogUtils.i("getIndex vector size is " + indexes.size());
            if (indexes.size() > 0)
            {
                index = indexes.remove(0);
                LogUtils.i("getIndex vector index is " + index);
                if (indexFlags.get(index) == false)
                {
                    if (nfsMount(index))
                        LogUtils.i("getIndex vector " + index + " new mount");
                    else
                    {
                        LogUtils.i("getIndex vector " + index + " new mount fail");
                        // A failed mount puts the index back at the tail, so a later request can
                        // try it again.
                        indexes.add(index);
                        index = -1;
                    }
                } else
                    LogUtils.i("getIndex vector " + index + " is mount");
            } else
                index = -1;
        }
        return index;
    }

    /**
     * Mounts the device's /sdcard over NFS on the given index.
     */
    private boolean nfsMount(int index)
    {
        // A negative result from NFSVideo.mount counts as failure and any other value marks the
        // index mounted; on failure the index is also released in the native layer and flagged
        // false, so its next draw attempts a fresh mount.
        boolean isSuccess = true;
        int flag = NFSVideo.mount(BaseStatic.DHCP_SERVICE_IP, "/sdcard", index);
        LogUtils.i("BaseStatic.DHCP_SERVICE_IP = " + BaseStatic.DHCP_SERVICE_IP + ":/sdcard");
        if (flag < 0)
        {
            LogUtils.i("nfsMount flag is " + flag);
            indexFlags.put(index, false);
            NFSVideo.release(index);
            isSuccess = false;
        } else
        {
            indexFlags.put(index, true);
        }
        return isSuccess;
    }

    /**
     * Called from getIndex whenever isInit is false, so the native init runs before the first
     * mount and again after each close.
     */
    private void init()
    {
        NFSVideo.init();
        isInit = true;
    }

    /**
     * Releases only the native side; flags and pools are untouched, so getIndex(false) still
     * treats this index as mounted.
     */
    public void release(int index)
    {
        NFSVideo.release(index);
    }

    public void close()
    {
        // Only indices sitting in the pool are released; ones held by running tasks are not. A
        // released index is marked unmounted, so the next getIndex(false) mounts it again.
        for (int i = 0; i < indexes.size(); i++)
        {
            int index = indexes.get(i);
            NFSVideo.release(index);
            indexFlags.put(index, false);
        }
        isInit = false;
    }
}

/*
 * Deletes a batch of camera files over NFS on a background thread, using the index its creator
 * supplied, and updates matching local media records. A failed unlink is reported as a failure.
 * After a successful one, the file's flags are read from the media database: if the first flag is
 * 0 or 10, the local video, thumbnail and row are deleted; if it is 1, UpdataItemIsNfs(name, 0) is
 * called instead. Results reach the UI thread as "name----status" strings, and finishAll follows
 * when doInBackground returns.
 */
package com.ixberel.sportcamera.nfstask;

import android.content.Context;
import android.os.AsyncTask;

import com.ixberel.NFSVideo;
import com.ixberel.bean.FileBean;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.utils.LogUtils;

import java.io.File;

public class NfsDeleteListTask extends AsyncTask<FileBean, String, Void>
{

    private Context context;
    private int index;
    private NfsDeleteListCall nfsDeleteListCall;
    private boolean isStop;

    public NfsDeleteListTask(Context context, int index, NfsDeleteListCall nfsDeleteListCall)
    {
        this.context = context;
        this.index = index;
        this.nfsDeleteListCall = nfsDeleteListCall;
    }

    public void Stop()
    {
        // Checked only at the start of each item, so the current file finishes first; later files
        // get no callback, but finishAll still arrives.
        isStop = true;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        nfsDeleteListCall.finishAll();
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
        // A file name that itself contains "----" shifts the parts, so neither branch matches and
        // no callback fires.
        String[] parts = values[0].split("----");
        if (parts[1].equals("fail"))
            nfsDeleteListCall.itemFail(parts[0]);
        else if (parts[1].equals("success"))
            nfsDeleteListCall.itemComplete(parts[0]);
    }

    @Override
    protected Void doInBackground(FileBean... fileBeans)
    {
        // An empty or null batch still reaches onPostExecute, so finishAll fires and the creator
        // gets its index back.
        if (fileBeans == null || fileBeans.length == 0)
            return null;
        int length = fileBeans.length;
        LogUtils.e("length = " + length);
        for (int i = 0; i < length; i++)
        {
            LogUtils.e("getNfsPath = " + fileBeans[i].getNfsPath());
            if (isStop)
                return null;
            // A negative result counts as a failed delete; nothing local is touched in that case.
            int unlink = NFSVideo.unlink(fileBeans[i].getNfsPath(), index);
            LogUtils.e("unlink = " + unlink);
            if (unlink < 0)
                publishProgress(fileBeans[i].getFileName() + "----fail");
            else
            {
                String imgName = fileBeans[i].getFileName();
                int[] flags = SqliteMediaOperation.getInstence(context).getFlags(imgName);
                LogUtils.i("flag = " + flags[0]);
                if (flags[0] == 0 || flags[0] == 10)
                {
                    String videoPath = SqliteMediaOperation.getInstence(context).getFilePath(imgName);
                    String imgPath = SqliteMediaOperation.getInstence(context).getThumbPath(imgName);
                    if (videoPath != null && videoPath.length() != 0)
                    {
                        File file = new File(videoPath);
                        if (file.exists())
                            file.delete();
                    }
                    if (imgPath != null && imgPath.length() != 0)
                    {
                        File file = new File(imgPath);
                        if (file.exists())
                            file.delete();
                    }
                    SqliteMediaOperation.getInstence(context).DeleteItem(imgName);
                }
                else if (flags[0] == 1)
                {
                    SqliteMediaOperation.getInstence(context).UpdataItemIsNfs(imgName, 0);

                }
                // Success is reported for any other flag value too, with local files and the row
                // left unchanged.
                publishProgress(fileBeans[i].getFileName() + "----success");
            }
            // Runs after every item, whether the unlink failed or succeeded.
            NFSVideo.close(index);
        }
        return null;
    }

    public interface NfsDeleteListCall
    {
        void itemComplete(String fileName);

        void itemFail(String fileName);

        void finishAll();
    }
}

package com.ixberel.sportcamera.nfstask;

import com.ixberel.bean.FileBean;

/**
 * Callbacks for loading single files; in NfsRequestManager only loadFinish frees the index.
 */
public interface LoadSingleCall
{
    void loadImageStart(FileBean fileBean);

    void sendSingle(FileBean fileBean, int position);

    void avGetFail(FileBean fileBean);
    void loadFinish();
}

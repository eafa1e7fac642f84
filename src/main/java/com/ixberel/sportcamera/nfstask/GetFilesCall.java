package com.ixberel.sportcamera.nfstask;

import com.ixberel.bean.FileBean;

/**
 * Listing callbacks; in NfsRequestManager, finish and fail each end the task and free its index.
 */
public interface GetFilesCall
{
    void sendList(FileBean fileBean);

    void finish();

    void fail();
}

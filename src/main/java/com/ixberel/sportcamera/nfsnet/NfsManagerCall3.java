/*
 * Listener for getNfsSingle: each file's start, its result with a position, its failure, the end
 * of loading, and no free index.
 */
package com.ixberel.sportcamera.nfsnet;

import com.ixberel.bean.FileBean;

public interface NfsManagerCall3
{
    void sendImageStart(FileBean fileBean);

    void sendSingle(FileBean fileBean, int position);

    void avGetFail(FileBean fileBean);

    void loadfinish();

    void indexFail();
}

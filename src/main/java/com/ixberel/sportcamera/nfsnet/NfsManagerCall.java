/*
 * Listener for a file-listing request: one call per entry, then completion, or failure to connect
 * or to get an index.
 */
package com.ixberel.sportcamera.nfsnet;

import com.ixberel.bean.FileBean;

public interface NfsManagerCall
{
    void finish();

    void getFiles(FileBean fileBean);

    void connectFail();
}

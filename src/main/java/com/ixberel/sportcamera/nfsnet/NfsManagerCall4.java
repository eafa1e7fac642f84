/*
 * Listener for nfsDownloadList: a total size, then each file's start, video size, completion or
 * failure, the end of the batch, and no free index.
 */
package com.ixberel.sportcamera.nfsnet;

public interface NfsManagerCall4
{
    void finishAll();

    void indexFail();

    void countSize(int countSize);

    void itemStart(String fileName, String num);

    void itemVideoSize(String fileName, String num, int videoSize);

    void itemComplete(String fileName, String num, int videoSize);

    void itemFail(String fileName);
}

/*
 * Listener for nfsDeleteList: each file's success or failure, the end of the batch, and no free
 * index.
 */
package com.ixberel.sportcamera.nfsnet;

public interface NfsManagerCall5
{
    void finishAll();

    void indexFail();

    void itemComplete(String fileName);

    void itemFail(String fileName);
}

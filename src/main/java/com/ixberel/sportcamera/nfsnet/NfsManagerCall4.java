package com.ixberel.sportcamera.nfsnet;

/**
 * Download progress callbacks; when no index can be taken, indexFail is the only call made.
 */
public interface NfsManagerCall4
{
    void finishAll();

    void indexFail();

    void countSize(int countSize);

    void itemStart(String imgFileName, String videoFileName);

    void itemVideoSize(String imgFileName, String videoFileName, int videoSize);

    void itemComplete(String imgFileName, String videoFileName, int videoSize);

    void itemFail(String fileName);
}

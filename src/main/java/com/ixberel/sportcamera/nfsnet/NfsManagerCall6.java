/*
 * Listener for UpdateDeviceFile: the empty-file case, position updates, completion, and no free
 * index.
 */
package com.ixberel.sportcamera.nfsnet;

public interface NfsManagerCall6
{
    void fileEmpty();

    void updateDevice(int position);

    void finish();

    void indexFail();
}

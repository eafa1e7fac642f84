/*
 * Turns three download broadcast actions into calls on an optional DownloadReceiveCall listener,
 * and installs a finished app package when no listener is set. "download" reports app progress, a
 * "fail" verify result and a finished path. "downloadDevice" reports device file progress and
 * completion. "downloadFail" reports only the failure. Setting a listener through
 * setDownloadReceiveCall turns off the automatic install, so whoever registers it takes over what
 * happens to a finished app download.
 */
package com.ixberel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ixberel.service.DownloadReceiveCall;
import com.ixberel.utils.LogUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    private DownloadReceiveCall downloadReceiveCall;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("download")) {
            String verify = intent.getStringExtra("verify");
            String path = intent.getStringExtra("path");
            int allLength = intent.getIntExtra("length", 0);
            int downloadLength = intent.getIntExtra("progress", 0);
            if (downloadReceiveCall != null) {
                // A progress of 0, which is also what a missing extra gives, is not forwarded, so
                // the first progress call comes only once some bytes are reported.
                if (downloadLength != 0) {
                    downloadReceiveCall.downloadAppProgress(downloadLength,
                            allLength);
                }
                if ("fail".equals(verify)) {
                    downloadReceiveCall.downloadFail();
                }
            }
            // The install only runs when no listener is set; with a listener, the finished path is
            // not passed on for this action.
            if (path != null && downloadReceiveCall == null) {
                install(context, path);
            }
        } else if (action.equals("downloadDevice")) {
            String path = intent.getStringExtra("path");
            int allLength = intent.getIntExtra("length", 0);
            int downloadLength = intent.getIntExtra("progress", 0);
            if (downloadReceiveCall != null) {
                if (path != null) {
                    downloadReceiveCall.downloadDeviceFinish(path);
                }
                if (downloadLength != 0) {
                    downloadReceiveCall.downloadDeviceProgress(downloadLength,
                            allLength);
                }
            }
        } else if (action.equals("downloadFail")) {
            LogUtils.e("DownloadReceiver downloadFail "
                    + "downloadReceiveCall = " + downloadReceiveCall);
            if (downloadReceiveCall != null) {
                downloadReceiveCall.downloadFail();
            }
        }
    }

    public void setDownloadReceiveCall(DownloadReceiveCall downloadReceiveCall) {
        this.downloadReceiveCall = downloadReceiveCall;
    }

    /**
     * 安装
     */
    private void install(Context context, String APP_PATH) {
        File apkfile = new File(APP_PATH);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context handed to a receiver is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 7.0以上通过 FileProvider 共享文件
            Uri contentUri = FileProvider.getUriForFile(context,
                    "com.ixberel.fileprovider", apkfile);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}

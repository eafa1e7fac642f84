package com.ixberel.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uri of a local file for other apps: through the app's FileProvider from Android 7, a file Uri
 * before.
 */
public class ShareUtil {

    public static Uri getUri(Context context, String filePath) {
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, "com.ixberel.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}

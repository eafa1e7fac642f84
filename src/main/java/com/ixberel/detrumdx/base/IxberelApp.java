package com.ixberel.detrumdx.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.ixberel.base.BaseStatic;
import com.ixberel.utils.LogUtils;

/**
 * The application. Keeps itself for appInstance() and fills the screen and version statics of
 * BaseStatic at start-up (SCREEN_WIDTH is the short side, SCREEN_HEIGHT the long one).
 */
public class IxberelApp extends Application {
    private static IxberelApp instance;

    public static IxberelApp appInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BaseStatic.SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        BaseStatic.SCREEN_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        BaseStatic.density = dm.density;
        BaseStatic.densityDpi = dm.densityDpi;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            BaseStatic.appCode = info.versionCode;
            BaseStatic.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.i("IxberelApp appCode = " + BaseStatic.appCode + "  appVersion = " + BaseStatic.appVersion);
    }
}

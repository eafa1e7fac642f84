/*
 * Checks a server's version reply on a background thread and records what it offers. getVersion
 * parses a JSON envelope, checks its status and length field, and Base64-decodes the payload. If
 * the payload's version matches BaseStatic.jsonVersion, it copies this app's entry into static
 * BaseStatic fields and stores each named device entry as a VersionBean through
 * SqliteVersionOperate. Results go to an HttpManagerCall on that worker thread, not on the
 * caller's thread. The class is a lazily created singleton.
 */
package com.ixberel.utils;

import android.content.Context;
import android.util.Base64;

import com.ixberel.base.BaseStatic;
import com.ixberel.base.R;
import com.ixberel.bean.HttpBean;
import com.ixberel.bean.VersionBean;
import com.ixberel.bean.VersionBean_1;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class HttpDataManager {

    private HttpDataManager() {
    }

    private static HttpDataManager httpDataManager;


    /**
     * Takes the class lock on every call, so two threads that race on first use still share one
     * instance.
     */
    public static HttpDataManager getInstance() {
        // 同步锁
        synchronized (HttpDataManager.class) {
            if (httpDataManager == null) {
                httpDataManager = new HttpDataManager();
            }
        }
        return httpDataManager;
    }

    /**
     * Callback for getVersion; fail carries a string resource id: http_exception for a rejected
     * envelope, web_fail for a parse or storage error.
     */
    public interface HttpManagerCall {
        void success();

        void fail(int resId);
    }

    /**
     * Returns at once; the work runs on a new thread named getVersion. Depending on the path,
     * success, fail or neither is called: a version mismatch, an empty app list or an empty device
     * list all end without any callback.
     */
    public void getVersion(final Context context, final String message, final HttpManagerCall httpManagerCall) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the envelope passes every check, and that is what gates the
                // second stage below.
                byte[] msg_byte = null;
                Gson gson = new Gson();
                try {
                    HttpBean httpBean = gson.fromJson(message, HttpBean.class);
                    int status = httpBean.getStatus();
                    // Any nonzero status is treated as a failure before the message is even read.
                    if (status != 0) {
                        httpManagerCall.fail(R.string.http_exception);
                        return;
                    }
                    int messageLen = httpBean.getMessageLen();
                    String msg = httpBean.getMessage();
                    LogUtils.e("msg_length = " + messageLen);
                    // messageLen is compared with the length of the Base64 text, not of the
                    // decoded bytes; for example, an encoded message of 12 characters needs
                    // messageLen 12.
                    if (messageLen != msg.length()) {
                        httpManagerCall.fail(R.string.http_exception);
                        return;
                    }
                    msg_byte = Base64.decode(msg, Base64.DEFAULT);
                    LogUtils.e(new String(msg_byte));

                } catch (Exception e) {
                    // A malformed envelope, a null message or bad Base64 lands here; msg_byte
                    // stays null, so the second stage is skipped.
                    httpManagerCall.fail(R.string.web_fail);
                }

                if (msg_byte != null) {
                    try {
                        // The decoded bytes are turned into text with the platform default
                        // charset, both here and for the Gson parse below.
                        JSONObject jsonObject = new JSONObject(new String(msg_byte));
                        String dataVersion = jsonObject.getString("version");
                        LogUtils.i("HttpDataManager dataVersion = " + dataVersion);
                        // A different version string is only logged, since the payload is then not
                        // parsed as VersionBean_1.
                        if (dataVersion.equals(BaseStatic.jsonVersion)) {
                            VersionBean_1 versionBean = gson.fromJson(new String(msg_byte), VersionBean_1.class);
                            List<VersionBean_1.DataBean.AppBean> app = versionBean.getData().getApp();
                            // If the app list is null or empty, the device list is never read and
                            // no callback runs.
                            if (app != null && app.size() != 0) {
                                for (VersionBean_1.DataBean.AppBean app_data : app) {
                                    if (app_data.getAppName() != null) {
                                        // Only the entry whose name matches this app updates
                                        // BaseStatic; if several match, the last one's values
                                        // remain.
                                        if (app_data.getAppName().equals(BaseStatic.appName)) {
                                            BaseStatic.appNetVersion =
                                                    app_data.getAppVersion();
                                            BaseStatic.appNetCode =
                                                    app_data.getAppCode();
                                            BaseStatic.appNetPath =
                                                    app_data.getAppFilePath();
                                            BaseStatic.appNetLength =
                                                    app_data.getAppFileLength();
                                            BaseStatic.appNetImagePath =
                                                    app_data.getAppADImagePath();
                                            BaseStatic.appNetMessage =
                                                    app_data.getAppUpdataMsg();
                                            BaseStatic.appNetMsgPath =
                                                    app_data.getAppInstructionsFilePath();
                                            BaseStatic.appNetVerify =
                                                    app_data.getAppVerify();
                                        }
                                        // Every entry with a name is logged, whether or not it
                                        // matched.
                                        LogUtils.e(app_data.toString());
                                    }
                                }
                                List<VersionBean_1.DataBean.DeviceBean> device = versionBean.getData().getDevice();
                                // Returning here means success is never called when there are no
                                // devices.
                                if (device == null || device.size() == 0) {
                                    return;
                                }
                                LogUtils.i("deviceBeans size = " + device.size());
                                for (VersionBean_1.DataBean.DeviceBean deviceBean : device) {
                                    // Entries with a null or empty name are skipped and only
                                    // logged.
                                    if (deviceBean.getDeviceName() != null
                                            && deviceBean.getDeviceName().length() != 0) {
                                        LogUtils.i("deviceBean.getDeviceName() = " + deviceBean.getDeviceName());
                                        VersionBean bean = new VersionBean();
                                        bean.setName(deviceBean.getDeviceName());
                                        bean.setNetVersion(deviceBean.getDeviceVersion());
                                        bean.setFilePath(deviceBean.getSetupFilePath());
                                        bean.setLength(deviceBean.getSetupFileLength());
                                        bean.setVerify(deviceBean.getSetupFileVerify());
                                        bean.setExplain(deviceBean.getExplain());
                                        bean.setUpdataMsg(deviceBean.getUpdataMsg());
                                        bean.setUpdataFilePath(deviceBean.getInstructionsFilePath());
                                        bean.setImagePath(deviceBean.getADImagePath());
                                        LogUtils.i("deviceBean.getDeviceVersion() = " + deviceBean.getDeviceVersion());
                                        // Example: a version "V1.0.<14 digits>" splits on dots,
                                        // and the last piece is parsed as yyyyMMddHHmmss into the
                                        // update time; a version without dots is parsed whole, and
                                        // an entry without a version gets update time 0.
                                        String[] split = deviceBean.getDeviceVersion() == null ? new String[]{""} : deviceBean.getDeviceVersion().split("\\.");
                                        String time = split[split.length - 1];
                                        LogUtils.i("time = " + time);
                                        long timestamp = MyMethod.getTimeStamp(time, "yyyyMMddHHmmss");
                                        bean.setUpdateTime(timestamp);
                                        LogUtils.i("timestamp = " + timestamp);
                                        LogUtils.i(bean.toString());
                                        // Each accepted device is inserted on its own, so a later
                                        // exception can leave earlier rows already stored while
                                        // fail is reported.
                                        SqliteVersionOperate.getInstance(context).Insert(bean);
                                    } else {
                                        LogUtils.i("deviceBean.getDeviceName() = null");
                                    }
                                }
                                // Reached only after every device entry was processed without an
                                // exception.
                                httpManagerCall.success();
                            }
                        } else {
                            LogUtils.i("json版本号更改 ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("sadfadgasge");
                        // Parse or database errors here, including a missing version key, are all
                        // reported as web_fail.
                        httpManagerCall.fail(R.string.web_fail);
                    }
                }

            }
        }, "getVersion").start();
    }
}

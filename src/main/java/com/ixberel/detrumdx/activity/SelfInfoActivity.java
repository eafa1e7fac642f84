/*
 * Shows the sizes of the app cache and the local media and thumbnail folders with delete actions,
 * lists stored device version records, and starts app or device firmware update checks. onResume
 * measures the folders and reads the version table on a worker thread, then posts handler messages
 * 11, 12 and 13, which become the size labels and the device list. A device row click copies that
 * record into BaseStatic fields and calls getVersion, either directly or after a storage
 * permission check. getVersion fetches version data over HTTP and offers downloads. Finished
 * downloads and update progress arrive through the receiver callbacks, and BindService passes the
 * firmware to the USB or Wi-Fi service; most dialogs are gated on isResume.
 */
package com.ixberel.detrumdx.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberel.DeviceUpdateReceiver;
import com.ixberel.DeviceUpdateReceiverCall;
import com.ixberel.DownloadReceiver;
import com.ixberel.base.BaseActivity;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.VersionBean;
import com.ixberel.costomview.InfoShow;
import com.ixberel.costomview.InfoShowCall;
import com.ixberel.costomview.WrapListView;
import com.ixberel.detrumdata.service.USBConnetService;
import com.ixberel.detrumdata.service.UsbServiceCall1;
import com.ixberel.detrumdx.R;
import com.ixberel.detrumdx.adapter.DeviceAdapter;
import com.ixberel.service.DownloadReceiveCall;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sportcamera.service.WifiService;
import com.ixberel.sportcamera.service.WifiServiceCallback2;
import com.ixberel.sportcamera.service.WifiServiceCallback5;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.utils.HttpDataManager;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.MyOkHttpHelper;
import com.ixberel.utils.PermissionCall;
import com.ixberel.utils.PermissionRegister;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the info screen. It shows cache and media sizes with clean actions, lists known
 * devices with firmware checks, and checks for app updates. It drives device updates through the
 * Wi-Fi or USB service.
 */
public class SelfInfoActivity extends BaseActivity implements View.OnClickListener, InfoShowCall, PermissionCall, DownloadReceiveCall ,DeviceUpdateReceiverCall{
    private RelativeLayout cleanCache;
    private RelativeLayout deviceInfo;
    private RelativeLayout appInfo;
    private LinearLayout cache_ll;
    private LinearLayout app_ll;
    private ImageView cache_allow;
    private ImageView device_allow;
    private WrapListView device_list;
    private ProgressBar device_progress;
    private TextView device_update_info;
    private ProgressBar app_progress;
    private View list_divider;
    private ImageView app_allow;
    private InfoShow cache_info;
    private InfoShow data_info;
    private InfoShow app_1;
    /**
     * Each of these three flags marks its section as expanded. Every show method calls hideAll
     * before setting its own flag, so at most one of them is true at a time.
     */
    private boolean cache_show;
    private boolean device_show;
    private boolean app_show;
    private PermissionRegister permissionRegister;
    private DownloadReceiver downloadReceiver;
    /**
     * This is true between onResume and onPause. Network, download and service callbacks check it
     * before showing dialogs, so they do not open one while the screen is in the background.
     */
    private boolean isResume;
    /**
     * The worker thread in onResume assigns this list. Handler message 13 then removes rows that
     * have no device version. The positions from a device list click index into the pruned list,
     * because the adapter is built from that same list.
     */
    private List<VersionBean> list;

    private WifiService wifiService;
    private WifiConn wifiConn;
    private Intent WifiIntent;
    private USBConnetService usbService;
    private UsbConn usbConn;
    private Intent Usbintent;
    /**
     * This starts true. The Wi-Fi NoCard callback clears it. While it is false, every update
     * attempt shows device_save_null instead of writing the update file to the device.
     */
    private boolean isExistCard = true;
    /**
     * LoginRun uses this to count Wi-Fi login attempts. It is set back to 0 by LoginSuccess, and
     * by LoginRun itself once the retry limit is hit.
     */
    private int loginNum;
    private DeviceAdapter deviceAdapter;
    private RelativeLayout share_rl;
    private DeviceUpdateReceiver deviceUpdateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_info);
        // The PermissionRegister is created before any click can reach CheckPermission, and
        // onRequestPermissionsResult forwards grants to it.
        permissionRegister = new PermissionRegister(this);
        downloadReceiver = new DownloadReceiver();
        downloadReceiver.setDownloadReceiveCall(this);
        IntentFilter filter = new IntentFilter();
        // These three actions reach downloadDeviceFinish, downloadAppProgress,
        // downloadDeviceProgress and downloadFail through DownloadReceiveCall. The receiver is
        // registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's lifetime.
        filter.addAction("downloadDevice");
        filter.addAction("download");
        filter.addAction("downloadFail");
        registerReceiver(downloadReceiver,filter);

        // Device update stage broadcasts reach deviceUpdate through this receiver. Like the
        // download receiver, it is paired with the unregister in onDestroy.
        deviceUpdateReceiver = new DeviceUpdateReceiver();
        deviceUpdateReceiver.setDeviceUpdateReceiverCall(this);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("deviceUpdate");
        registerReceiver(deviceUpdateReceiver,filter1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // The folder walks and the database read run off the main thread. Their results are handed
        // to the handler as messages, because only the main thread may touch the InfoShow and list
        // views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                File dirfile = getApplicationContext().getCacheDir();
                if (dirfile.exists()&&dirfile.isDirectory()){
                    count = getLength(dirfile,count);
                }
                Message msg = new Message();
                // Message 11 carries the cache size in bytes in arg1. The handler formats it for
                // cache_info.
                msg.what = 11;
                msg.arg1 = count;
                handler.sendMessage(msg);

                int count2 = 0;
                // getLength receives the running total, so the media and thumbnail folder sizes
                // add up into count2. For example, 4000 bytes of media plus 600 bytes of
                // thumbnails gives 4600.
                File dirfile2 = new File(BaseStatic.MediaPath);
                if (dirfile.exists()&&dirfile.isDirectory()){
                    count2 = getLength(dirfile2,count2);
                }
                File dirfile3 = new File(BaseStatic.ThumbPath);
                if (dirfile.exists()&&dirfile.isDirectory()){
                    count2 = getLength(dirfile3,count2);
                }

                Message msg2 = new Message();
                msg2.what = 12;
                msg2.arg1 = count2;
                handler.sendMessage(msg2);

                // The table is read on this thread and stored in the field. Message 13 then makes
                // the handler build the device adapter from it on the main thread.
                list = SqliteVersionOperate.getInstance(SelfInfoActivity.this).SelectAll();
                handler.sendEmptyMessage(13);
            }
        }).start();
        app_1.setInfo(BaseStatic.appVersion);
        // The update marker appears only when the network version code is strictly higher. For
        // example, appNetCode 12 against appCode 11 shows it, while 11 against 11 hides it.
        if (BaseStatic.appNetCode > BaseStatic.appCode){
            app_1.updateShow(true);
        }else {
            app_1.updateShow(false);
        }
        app_1.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // Leaving the screen logs the device out. The next update attempt goes through LoginRun or
        // the bind path again, because SportStatic.isLoginPre then governs whether a login is
        // needed.
        if (wifiService != null){
            wifiService.LogoutDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate and must be unregistered here, or the
        // activity leaks them. UnBindService then releases whichever service connection is active.
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(deviceUpdateReceiver);
        UnBindService();
    }

    private void initView() {
        cleanCache = (RelativeLayout) findViewById(R.id.cleanCache);
        deviceInfo = (RelativeLayout) findViewById(R.id.deviceInfo);
        appInfo = (RelativeLayout) findViewById(R.id.appInfo);
        cache_ll = (LinearLayout) findViewById(R.id.cache_ll);
        app_ll = (LinearLayout) findViewById(R.id.app_ll);
        cache_allow = (ImageView) findViewById(R.id.cache_allow);
        device_allow = (ImageView) findViewById(R.id.device_allow);
        app_allow = (ImageView) findViewById(R.id.app_allow);
        cache_info = (InfoShow) findViewById(R.id.cache_info);
        data_info = (InfoShow) findViewById(R.id.data_info);
        app_1 = (InfoShow) findViewById(R.id.app_1);
        device_list = (WrapListView) findViewById(R.id.device_list);
        list_divider = findViewById(R.id.list_divider);
        device_progress = (ProgressBar) findViewById(R.id.device_progress);
        device_update_info = (TextView) findViewById(R.id.device_update_info);
        app_progress = (ProgressBar) findViewById(R.id.app_progress);

        cleanCache.setOnClickListener(this);
        deviceInfo.setOnClickListener(this);
        appInfo.setOnClickListener(this);
        cache_info.setInfoShowCall(this);
        data_info.setInfoShowCall(this);
        app_1.setInfoShowCall(this);
    }

    @Override
    public void onClick(View v) {
        // Each header row toggles its own section. Tapping an open section collapses everything,
        // and tapping a closed one opens it alone.
        if (v == cleanCache){
            if (cache_show){
                hideAll();
            }else {
                showCache();
            }
        }else if (v == deviceInfo){
            if (device_show){
                hideAll();
            }else {
                // The device section opens only when the version table produced rows. Otherwise a
                // dialog asks the user to connect a device.
                if (list != null && list.size() != 0){
                    showDevice();
                }else {
                    MyMethod.ShowDialog(this,R.string.connect_devcie);
                }
            }
        }else if (v == appInfo){
            if (app_show){
                hideAll();
            }else {
                showApp();
            }
        }else if (v == app_1){
            // The row is disabled for 5 seconds so repeated taps cannot start several checks at
            // once. On API M and above the storage permission is checked first, with request param
            // 5; below M, the app version check starts at once.
            app_1.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,R.string.download_msg,5,this);
            }else {
                getVersion(VerFlag.APP);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    app_1.setEnabled(true);
                }
            },5000);
        }
    }

    private void showApp() {
        hideAll();
        app_show = true;
        app_ll.setVisibility(View.VISIBLE);
        app_allow.setRotation(90);
    }

    private void showDevice() {
        hideAll();
        device_show = true;
        device_list.setVisibility(View.VISIBLE);
        list_divider.setVisibility(View.VISIBLE);
        device_allow.setRotation(90);
    }

    private void showCache() {
        hideAll();
        cache_show = true;
        cache_ll.setVisibility(View.VISIBLE);
        cache_allow.setRotation(90);
    }

    /**
     * This resets all three sections: flags false, bodies GONE, and arrows back to 0 degrees. A
     * 90-degree arrow marks the open section.
     */
    private void hideAll() {
        app_show = false;
        app_ll.setVisibility(View.GONE);
        app_allow.setRotation(0);

        device_show = false;
        device_list.setVisibility(View.GONE);
        list_divider.setVisibility(View.GONE);
        device_allow.setRotation(0);

        cache_show = false;
        cache_ll.setVisibility(View.GONE);
        cache_allow.setRotation(0);
    }

    @Override
    public void onInfoClick(View view) {
        // The cache delete button clears the files under the cache directory on a worker thread.
        // It then measures again and posts message 11, so the label shows whatever is left, such
        // as bytes the deletes could not remove.
        if (view == cache_info){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File dirfile = getApplicationContext().getCacheDir();
                    cleanCache(dirfile);
                    int count = 0;
                    count = getLength(dirfile,count);

                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                }
            }).start();
        }else if (view == data_info){
            // The media delete button clears the media and thumbnail folders and then calls
            // DeleteLocalAll on the media table, so no stored rows point at the deleted files.
            // Message 12 then refreshes data_info with the remaining size.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File dirFile = new File(BaseStatic.MediaPath);
                    File dirFile2 = new File(BaseStatic.ThumbPath);
                    int count2 = 0;
                    if (dirFile.exists()&&dirFile.isDirectory()){
                        cleanCache(dirFile);
                        count2 = getLength(dirFile,count2);
                    }
                    if (dirFile2.exists()&&dirFile2.isDirectory()){
                        cleanCache(dirFile2);
                        count2 = getLength(dirFile2,count2);
                    }

                    SqliteMediaOperation.getInstence(SelfInfoActivity.this).DeleteLocalAll();

                    Message msg2 = new Message();
                    msg2.what = 12;
                    msg2.arg1 = count2;
                    handler.sendMessage(msg2);
                }
            }).start();
        }else if (view == app_1){

        }
    }

    @Override
    public void ScanWifi() {

    }

    /**
     * This recursively adds the byte lengths of all regular files below dirfile onto count. An
     * empty or unlistable directory returns count unchanged. For example, starting at 0 with a
     * 300-byte file and a subfolder holding a 700-byte file gives 300, then 1000 after the
     * recursion.
     */
    private int getLength(File dirfile,int count) {
        File[] files = dirfile.listFiles();
        if (files != null && files.length != 0){
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()){
                    count += files[i].length();
                }else if (files[i].isDirectory()){
                    // the recursive call already returns the running total
                    count = getLength(files[i],count);
                }
            }
        }
        return count;
    }

    /**
     * Only regular files are deleted; subdirectories are entered but left in place, so the folder
     * tree survives a clean. Each path is logged before its delete.
     */
    private void cleanCache(File dirfile){
        File[] files = dirfile.listFiles();
        for (int i = 0; i < files.length; i++) {
            LogUtils.e("delete file = " + files[i].getPath());
            if (files[i].isFile()){
                files[i].delete();
            }else if (files[i].isDirectory()){
                cleanCache(files[i]);
            }
        }
    }

    @Override
    public void startUsbPreview() {

    }

    @Override
    public void startPreview() {

    }

    /**
     * The flag picks the preconditions. For DCAMH with a device connected, an existing local
     * firmware file from the DCAM-H row goes straight to BindService, skipping the network. DCAMH
     * without a device, and IWT and APP, all need a network connection, and IWT and APP also
     * refuse while a device is connected. Only then is the version URL fetched.
     */
    @Override
    public void getVersion(VerFlag flag) {
        if (flag == VerFlag.DCAMH) {
            if (MyMethod.isDevcieConnected(this)) {
                VersionBean bean = SqliteVersionOperate.getInstance(this).Select("DCAM-H");
                if (bean != null){
                    String filePath = bean.getLocalFilePath();
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            BindService(VerFlag.DCAMH);
                            return;
                        }
                    }
                }
                MyMethod.ShowDialog(this, R.string.connect_internet_download);
                return;
            } else {
                if (!MyMethod.isNetworkConnected(this)) {
                    MyMethod.ShowDialog(this, R.string.connect_internet_download);
                    return;
                }
            }
        }

        if (flag == VerFlag.IWT) {
            if (!MyMethod.isNetworkConnected(this)) {
                MyMethod.ShowDialog(this, R.string.connect_internet_download);
                return;
            } else if (MyMethod.isDevcieConnected(this)) {
                MyMethod.ShowDialog(this, R.string.connect_internet_download);
                return;
            }
        }

        if (flag == VerFlag.APP){
            if (!MyMethod.isNetworkConnected(this) || MyMethod.isDevcieConnected(this)) {
                MyMethod.ShowDialog(this, R.string.connect_internet_download);
                return;
            }
        }
        // The version document is fetched from BaseStatic.NetPath. A non-null body is handed to
        // HttpDataManager.getVersion, and its success callback compares the BaseStatic values and
        // table rows below.
        MyOkHttpHelper.getInstance(this).doGet(BaseStatic.NetPath, null).excute(1, new MyOkHttpHelper.OKCallBack() {
            @Override
            public void onResponse(String message) {
                LogUtils.i("message = " + message);
                if (message != null) {
                    HttpDataManager.getInstance().getVersion(SelfInfoActivity.this, message, new HttpDataManager.HttpManagerCall() {
                        @Override
                        public void success() {
                            LogUtils.i(BaseStatic.appNetCode + "---------------" + BaseStatic.appCode);
                            if (isResume) {
                                // For APP, a higher network code opens the download dialog with
                                // appNetMessage. Otherwise any downloaded installer is deleted and
                                // maxVersion is shown.
                                if (flag == VerFlag.APP) {
                                    if (BaseStatic.appNetCode > BaseStatic.appCode) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyMethod.ShowDiaLogDownload(SelfInfoActivity.this, BaseStatic.appNetMessage);
                                            }
                                        });
                                    } else {
                                        //清除下载的新版本应用
                                        String[] strs = BaseStatic.appNetPath.split("/");
                                        // The installer file name is the last segment of
                                        // appNetPath. For example, a path ending in "/app.apk"
                                        // gives "app.apk", which is looked up under
                                        // BaseStatic.path.
                                        String name = strs[strs.length - 1];

                                        File file = new File(BaseStatic.path,name);
                                        if (file != null){
                                            file.delete();
                                        }
                                        if (isResume) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.maxVersion);
                                                }
                                            });
                                        }
                                    }
                                } else {

                                    // For device flags, the matching table row ("DCAM-H" or
                                    // "IWT-AGS58") is copied into the BaseStatic device fields.
                                    // The download dialog and the later update steps read those
                                    // fields.
                                    VersionBean bean = null;
                                    if (flag == VerFlag.DCAMH) {
                                        bean = SqliteVersionOperate.getInstance(SelfInfoActivity.this).Select("DCAM-H");
                                    } else if (flag == VerFlag.IWT) {
                                        bean = SqliteVersionOperate.getInstance(SelfInfoActivity.this).Select("IWT-AGS58");
                                    }
                                    BaseStatic.deviceNetVerify = bean.getVerify();
                                    BaseStatic.deviceVersion = bean.getDeviceVersion();
                                    BaseStatic.deviceNetLength = bean.getLength();
                                    BaseStatic.deviceNetPath = bean.getFilePath();
                                    BaseStatic.deviceNetVersion = bean.getNetVersion();
                                    BaseStatic.deviceNetMessage = bean.getUpdataMsg();

                                    // Only the last dot-separated part is compared, and a null
                                    // version counts as 0. For example, a net version "1.2.15"
                                    // gives 15, and a device version "1.2.9" gives 9, so 9 < 15
                                    // offers the device download.
                                    long netCode;
                                    if (BaseStatic.deviceNetVersion == null) {
                                        netCode = 0;
                                    } else {
                                        String[] netvers = BaseStatic.deviceNetVersion.split("\\.");
                                        netCode = Long.parseLong(netvers[netvers.length - 1]);
                                    }

                                    long code;
                                    if (BaseStatic.deviceVersion == null) {
                                        code = 0;
                                    } else {
                                        String[] vers = BaseStatic.deviceVersion.split("\\.");
                                        code = Long.parseLong(vers[vers.length - 1]);
                                    }

                                    LogUtils.e("code = " + code + "   netCode = " + netCode);
                                    if (code < netCode) {
                                        // The dialog is built inside runOnUiThread, so it runs on
                                        // the main thread whichever thread delivers success.
                                        // isResume is checked again there because the screen may
                                        // have paused in the meantime.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isResume) {
                                                    MyMethod.ShowDialogDownloadDevice(SelfInfoActivity.this, BaseStatic.deviceNetMessage);
                                                }
                                            }
                                        });
                                    } else {
                                        if (isResume) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.maxVersion);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void fail(final int msg) {
                            if (isResume) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyMethod.ShowDialog(SelfInfoActivity.this, msg);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int message) {
                if (isResume) {
                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.net_fault);
                }
            }

            @Override
            public void onInternetFail() {
                if (isResume){
                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.net_show);
                }
            }
        });
    }

    @Override
    public void Cancel() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded only for request code 100 when the first grant equals 0, which
        // is PackageManager.PERMISSION_GRANTED. Other request codes and denials stop here.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == 0) {
            permissionRegister.onRequestPermissionsResult(permissions[0], this);
        }
    }

    @Override
    public void downloadDeviceFinish(String path) {
        BaseStatic.deviceLocalPath = path;
        LogUtils.e("localPath = " + path);
        BaseStatic.savaInfoToSD("localPath = " + path);
        if (path.endsWith("DtSysFW.bin")) {
            new AlertDialog.Builder(this, R.style.loading_dialog)
                    .setMessage(R.string.device_update_iwt)
                    .setNegativeButton(R.string.updata, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BindService(VerFlag.IWT);
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else if (path.endsWith("FpvCamSysFW.bin")) {
            new AlertDialog.Builder(this, R.style.loading_dialog)
                    .setMessage(R.string.device_download_finish_DCAM)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    public void downloadDeviceProgress(int progress, int length) {
        device_progress.setVisibility(View.VISIBLE);
        device_progress.setMax(length);
        device_progress.setProgress(progress);
        if (progress == length){
            device_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void downloadAppProgress(int progress, int length) {
        app_progress.setVisibility(View.VISIBLE);
        app_progress.setMax(length);
        app_progress.setProgress(progress);
        if (progress == length){
            app_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void downloadFail() {
        if (isResume) {
            MyMethod.ShowDialog(this, R.string.device_file_exception);
        }
    }

    /**
     * For IWT, nothing happens unless the USB service is launched. An already bound usbService
     * starts updataDevice at once; otherwise the service is bound, and UsbConn starts the update
     * on connect. For DCAMH, nothing happens unless a Wi-Fi device is connected. A bound service
     * writes the file when logged in, or runs LoginRun first; an unbound one is started if needed
     * and then bound, and WifiConn continues the flow.
     */
    private void BindService(VerFlag flag) {
        if (flag == VerFlag.IWT) {
            if (ServiceStatic.isLaunchUsbService) {
                if (usbService != null){
                    usbService.updataDevice();
                    BaseStatic.savaInfoToSD("开始更新Usb设备");
                }else {
                    Usbintent = new Intent(this, USBConnetService.class);
                    usbConn = new UsbConn();
                    bindService(Usbintent, usbConn, BIND_AUTO_CREATE);
                }
            }
        } else if (flag == VerFlag.DCAMH) {
            if (ServiceStatic.isWifiDeviceConnect) {
                // Both references are required because the Disconnect callbacks clear wifiConn
                // while wifiService may still be set. In that case this takes the rebind branch.
                if (wifiService != null && wifiConn != null) {
                    if (SportStatic.isLoginPre) {
                        if (isExistCard) {
                            wifiService.WriteUpdateFile();
                        } else {
                            MyMethod.ShowDialog(this, R.string.device_save_null);
                        }
                    } else {
                        handler.post(new LoginRun());
                    }
                } else {
                    WifiIntent = new Intent(this, WifiService.class);
                    wifiConn = new WifiConn();
                    if (!ServiceStatic.isWifiServiceStart) {
                        startService(WifiIntent);
                    }
                    bindService(WifiIntent, wifiConn, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Only one connection is released per call. The USB connection is chosen while
     * isLaunchUsbService is set, and the Wi-Fi connection otherwise. Nulling the field stops a
     * later call from unbinding the same connection twice.
     */
    private void UnBindService() {
        if (ServiceStatic.isLaunchUsbService) {
            if (usbConn != null) {
                unbindService(usbConn);
                usbConn = null;
            }
        } else if (ServiceStatic.isWifiServiceStart) {
            if (wifiConn != null) {
                unbindService(wifiConn);
                wifiConn = null;
            }
        }
    }

    /**
     * This retries the Wi-Fi login every 2000 ms. Trace: run 1 sets loginNum 0→1 and logs in, run
     * 2 sets it 1→2 and logs in, and run 3 sees 2 and reports the timeout. Once isLoginPre is
     * true, nothing more is posted. If the service is not bound, it binds instead.
     */
    private class LoginRun implements Runnable {

        @Override
        public void run() {
            if (wifiService != null && wifiConn != null) {
                if (loginNum < 2) {
                    if (!SportStatic.isLoginPre) {
                        loginNum++;
                        wifiService.LoginDevice();
                        handler.postDelayed(this, 2000);
                    }
                } else {
                    // The next update start tries the login again.
                    loginNum = 0;
                    if (isResume){
                        MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_update_timeout);
                    }
                }
            } else {
                BindService(VerFlag.DCAMH);
            }
        }
    }

    @Override
    public void deviceUpdate(int position) {
        if (position == 1){
            device_update_info.setText(R.string.device_loading);
        }else if (position == 2){
            device_update_info.setText(R.string.device_install);
        }else if (position == 3){
            device_update_info.setText(R.string.device_restart);
        }else if (position == 4){
            device_update_info.setText(R.string.device_activate);
        }else {
            device_update_info.setText("");
        }
    }

    private class WifiConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            wifiService = ((WifiService.WifiBinder) service).getService();
            LogUtils.i("SelfInfoActivity wifiService 绑定成功");

            // LoginSuccess resets the retry counter and writes the update file when a card is
            // present. NoCard clears isExistCard, so later attempts report device_save_null
            // instead.
            wifiService.setWifiServiceCallback2(new WifiServiceCallback2() {
                @Override
                public void LoginSuccess() {
                    loginNum = 0;
                    //写入文件到卡中，通知设备进行更新
                    if (isExistCard) {
                        wifiService.WriteUpdateFile();
                    } else {
                        MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_save_null);
                    }
                }

                @Override
                public void LoginFail() {
                    if (isResume) {
                        MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_login_fail);
                    }
                }

                @Override
                public void NoCard() {
                    isExistCard = false;
                }

                @Override
                public void Disconnect() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unbinding runs on the main thread, and any exception from it is
                            // swallowed. The disconnect dialog appears only when the service
                            // reports the Wi-Fi device as no longer connected.
                            if (ServiceStatic.isWifiServiceStart && wifiConn != null) {
                                try {
                                    unbindService(wifiConn);
                                    wifiConn = null;
                                } catch (Exception e) {

                                }
                            }
                            if (!ServiceStatic.isWifiDeviceConnect) {
                                if (isResume) {
                                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_disconnect);
                                }
                            }
                        }
                    });
                }
            });

            wifiService.setWifiServiceCallback5(new WifiServiceCallback5() {
                @Override
                public void updateDevice(final int position) {
                    LogUtils.i("SelfInfoActivity position = " + position);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike deviceUpdate, stage 3 here clears the status after 1000 ms
                            // and stage 4 is not mapped, so it clears the text at once.
                            if (position == 1) {
                                device_update_info.setText(R.string.device_loading);
                            } else if (position == 2) {
                                device_update_info.setText(R.string.device_install);
                            } else if (position == 3) {
                                device_update_info.setText(R.string.device_restart);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        device_update_info.setText("");
                                    }
                                },1000);
                            } else {
                                device_update_info.setText("");
                            }
                        }
                    });
                }

                @Override
                public void fileEmpty() {
                    LogUtils.i("SelfInfoActivity fileEmpty isResume = " + isResume);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResume) {
                                MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_update_file_null);
                            }
                        }
                    });
                }

                @Override
                public void indexFail() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResume){
                                MyMethod.ShowDialog(SelfInfoActivity.this,R.string.device_update_fail);
                            }
                        }
                    });
                }

                @Override
                public void installFail() {
                    // installFail shows its dialog and clears the status text directly on the
                    // calling thread, without runOnUiThread.
                    if (isResume){
                        MyMethod.ShowDialog(SelfInfoActivity.this,R.string.device_install_fail);
                    }
                    device_update_info.setText("");
                }

                @Override
                public void Disconnect() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This Disconnect unbinds and shows the dialog only while the screen
                            // is resumed and the Wi-Fi service is marked started.
                            if (ServiceStatic.isWifiServiceStart && isResume) {
                                if (wifiConn != null) {
                                    unbindService(wifiConn);
                                    wifiConn = null;
                                }

                                if (isResume) {
                                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_disconnect);
                                }
                            }
                        }
                    });
                }
            });

            // The same login check as BindService runs here, so a first bind and a rebind both
            // lead to either the file write or LoginRun.
            if (SportStatic.isLoginPre) {
                if (isExistCard) {
                    wifiService.WriteUpdateFile();
                } else {
                    MyMethod.ShowDialog(SelfInfoActivity.this, R.string.device_save_null);
                }
            } else {
                handler.postDelayed(new LoginRun(), 2000);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes the next BindService(DCAMH) bind again instead of
            // calling a dead service.
            if (wifiService != null) {
                wifiService = null;
            }
        }
    }

    private class UsbConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect the update starts at once through updataDevice. This is how the first IWT
            // update runs after BindService had to bind the service.
            usbService = ((USBConnetService.UsbBinder) service).getService();
            usbService.setUsbServiceCall1(new UsbServiceCall1() {
                @Override
                public void connect() {

                }

                @Override
                public void disconnect() {
                    BaseStatic.savaInfoToSD("SelfInfoActivity usbService disconnect launch = " + ServiceStatic.isLaunchUsbService);
                    // While the screen is resumed and the USB service is launched, a USB
                    // disconnect unbinds this connection and stops the service through Usbintent.
                    if (isResume && ServiceStatic.isLaunchUsbService) {
                        if (usbConn != null) {
                            unbindService(usbConn);
                            usbConn = null;
                        }
                        stopService(Usbintent);
                    }
                }

                @Override
                public void onVersion(boolean isSuccess) {

                }
            });
            usbService.updataDevice();
            BaseStatic.savaInfoToSD("bind开始更新设备");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sizes use decimal units with truncating integer division. For example, 2,500,000
            // bytes shows "2M", 45,600 shows "45Kb", and 999 shows "999b".
            if (msg.what == 11) {
                if (msg.arg1 >= 1000000) {
                    cache_info.setInfo(msg.arg1 / 1000000 + "M");
                } else if (msg.arg1 < 1000000 && msg.arg1 >= 1000) {
                    cache_info.setInfo(msg.arg1 / 1000 + "Kb");
                } else if (msg.arg1 < 1000) {
                    cache_info.setInfo(msg.arg1 + "b");
                }
                cache_info.setBtnPadding(3);
            } else if (msg.what == 12) {
                if (msg.arg1 >= 1000000) {
                    data_info.setInfo(msg.arg1 / 1000000 + "M");
                } else if (msg.arg1 < 1000000 && msg.arg1 >= 1000) {
                    data_info.setInfo(msg.arg1 / 1000 + "Kb");
                } else if (msg.arg1 < 1000) {
                    data_info.setInfo(msg.arg1 + "b");
                }
                data_info.setBtnPadding(3);
            } else if (msg.what == 13) {
                if (list != null && list.size() != 0) {
                    int size = list.size();
                    LogUtils.i("Device size ==================== " + size);
                    // Rows with a null or empty device version are collected first and removed
                    // afterwards. Removing them inside the for-each would throw
                    // ConcurrentModificationException. Only devices with a known installed version
                    // stay listed.
                    List<VersionBean> beans = new ArrayList<>();
                    for (VersionBean bean : list) {
                        if (bean.getDeviceVersion() == null || bean.getDeviceVersion().length() == 0) {
                            beans.add(bean);
                        }
                    }
                    list.removeAll(beans);
                    size = list.size();
                    LogUtils.i("Device size =========2222=========== " + size);
                    deviceAdapter = new DeviceAdapter(SelfInfoActivity.this, list, size);
                    device_list.setAdapter(deviceAdapter);
                    device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The list is disabled to block repeated taps. The delayed task below
                            // enables it again after 5 seconds.
                            device_list.setEnabled(false);
                            // The chosen row is copied into the shared BaseStatic device fields,
                            // which the download and update flow reads later.
                            BaseStatic.deviceName = list.get(position).getName();
                            BaseStatic.deviceNetVersion = list.get(position).getNetVersion();
                            BaseStatic.deviceVersion = list.get(position).getDeviceVersion();
                            BaseStatic.deviceNetPath = list.get(position).getFilePath();
                            BaseStatic.deviceNetImagePath = list.get(position).getImagePath();
                            BaseStatic.deviceNetMessage = list.get(position).getUpdataMsg();
                            BaseStatic.deviceNetMsgPath = list.get(position).getUpdataFilePath();
                            BaseStatic.deviceNetVerify = list.get(position).getVerify();
                            BaseStatic.deviceNetLength = list.get(position).getLength();
                            BaseStatic.deviceNetExplain = list.get(position).getExplain();

                            LogUtils.i(BaseStatic.deviceNetVersion + "\n" + BaseStatic.deviceNetPath + "\n" + BaseStatic.deviceVersion);
                            LogUtils.i(BaseStatic.deviceNetVerify + "\n" + BaseStatic.deviceNetLength + "\n" + BaseStatic.deviceNetExplain);
                            long netCode;
                            if (BaseStatic.deviceNetVersion == null) {
                                netCode = 0;
                            } else {
                                // Here the number is read from character 6 onward, not from the
                                // last dotted part as in getVersion. For example, a 9-character
                                // version whose last three characters are 120 gives 120. A null
                                // net version becomes 0.
                                netCode = Long.parseLong(BaseStatic.deviceNetVersion.substring(6));
                            }

                            if (BaseStatic.deviceVersion != null) {
                                long Code = Long.parseLong(BaseStatic.deviceVersion.substring(6));
                                LogUtils.i("Code = " + Code + "   netCode = " + netCode);
                                // A download is offered when the installed code is lower, or when
                                // netCode is 0 because no net version is stored. The device name
                                // then picks the IWT or DCAM flow; any other name does nothing.
                                if (Code < netCode || netCode == 0) {
                                    if (BaseStatic.deviceName.contains("IWT")) {
                                        // The permission param keeps the three flows apart: 5
                                        // is the app update, 6 is IWT and 7 is DCAM. On API levels
                                        // below M, no runtime permission is needed, so the version
                                        // check runs directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.device_download_msg, 6, SelfInfoActivity.this);
                                        } else {
                                            getVersion(VerFlag.IWT);
                                        }
                                    } else if (BaseStatic.deviceName.contains("DCAM")) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.device_download_msg, 7, SelfInfoActivity.this);
                                        } else {
                                            getVersion(VerFlag.DCAMH);
                                        }
                                    }
                                } else {
                                    // When the installed code is equal to or higher than the net
                                    // code, maxVersion is shown, provided the screen is still
                                    // resumed.
                                    if (Code >= netCode) {
                                        if (isResume) {
                                            MyMethod.ShowDialog(SelfInfoActivity.this, R.string.maxVersion);
                                        }
                                    }
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        device_list.setEnabled(true);
                                    }
                                },5000);
                            }
                        }
                    });

                }
            }
        }
    };
}

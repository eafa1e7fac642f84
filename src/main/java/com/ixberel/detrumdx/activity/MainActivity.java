/*
 * Hosts three tabs (device, media and shop) that radio buttons swap in and out of one container,
 * with pageFlag recording the current tab for the back key and the USB callbacks. A USB service is
 * bound on every resume and unbound on pause, and its callbacks update the device tab. A Wi-Fi
 * service starts only when a camera scan is requested. Its scan results fill a popup, and picking
 * a network connects with one timed retry and then opens SportActivity. A broadcast receiver
 * reports finished firmware downloads, which can lead to a device update. An HTTP version check
 * runs at start and after a download request.
 */
package com.ixberel.detrumdx.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberel.DownloadReceiver;
import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.detrumdata.service.USBConnetService;
import com.ixberel.detrumdata.service.UsbServiceCall1;
import com.ixberel.detrumdx.R;
import com.ixberel.detrumdx.fragment.DeviceFragment;
import com.ixberel.detrumdx.fragment.MediaFragment;
import com.ixberel.detrumdx.fragment.SelectPopupwindow;
import com.ixberel.detrumdx.fragment.ShopFragment;
import com.ixberel.service.DownloadReceiveCall;
import com.ixberel.shopping.web.DetailActivity;
import com.ixberel.sportcamera.SportActivity;
import com.ixberel.sportcamera.service.WifiService;
import com.ixberel.sportcamera.service.WifiServiceCallback;
import com.ixberel.usbdevice.MSPreviewActivity;
import com.ixberel.utils.HttpDataManager;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.MyOkHttpHelper;
import com.ixberel.utils.PermissionCall;
import com.ixberel.utils.PermissionRegister;
import com.ixberel.wifidevice.bean.WifiInfoBean;

import java.io.File;

public class MainActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        DeviceFragment.OnFragmentInteractionListener, MediaFragment.OnFragmentInteractionListener,
        ShopFragment.OnFragmentInteractionListener, PermissionCall, DownloadReceiveCall {

    /**
     * Tab buttons; onClick sets pageFlag and shows the matching fragment.
     */
    private RadioButton mRbDevice;
    private RadioButton mRbMe, rb_media;
    private FragmentManager fragmentManager;
    /**
     * Overwritten by each ShowFragment call, so it only ever holds the latest transaction.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Created in initFragment; onClick and the USB callbacks use it with no null check, so
     * initFragment must have run before any tab click or USB event.
     */
    private DeviceFragment deviceFragment;
    /**
     * 媒体
     **/
    private MediaFragment mediaFragment;
    private ShopFragment shopFragment;
    private ImageView loading;
    private FrameLayout fl_fragments_content, selectFrame;
    private RelativeLayout activity_main;
    /**
     * Created in initView; scanResult fills it with each new list of Wi-Fi networks.
     */
    private SelectPopupwindow selectPopupwindow;
    private Context context;
    private TextView exit;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the activity, the
     * main thread; it runs the exit-hint hiding and the Wi-Fi retry.
     */
    private Handler handler = new Handler();
    /**
     * Time of the last back press that showed the exit hint; 0 until the first such press.
     */
    private long exitTime;
    private String currentDevice;
    /**
     * A new instance is made on every onResume; UnBindService sets it to null after unbinding, so
     * a second unbind in the same cycle skips it.
     */
    private UsbConn usbConn;
    /**
     * Made once in initConn and reused by every bind in ScanWifi.
     */
    private WifiConn wifiConn;
    /**
     * Null until WifiConn.onServiceConnected runs; ScanWifi uses this to choose between starting
     * the service and scanning directly.
     */
    private WifiService wifiService;
    /**
     * Set when the USB service binds; downloadDeviceFinish checks it for null before asking for a
     * device update.
     */
    private USBConnetService usbService;
    private Intent WifiIntent;
    private Intent usbIntent;
    /**
     * Saved from the chosen Wi-Fi entry, with -1 meaning none; downloadVersion uses it once to
     * reconnect the old network and then resets it to -1.
     */
    private int previous = -1;

    private DownloadReceiver downloadReceiver;

    /**
     * Both are reported by the media fragment through onLocal and onEdit; onKeyUp reads them to
     * send the back key into that fragment.
     */
    private int isLocal;
    private boolean isEdit;

    /**
     * Set in onSaveInstanceState and cleared only in onRestoreInstanceState, which the framework
     * calls only on a recreated activity; after a plain stop and restart it stays true, and
     * onResume then skips initFragment and leaves the current fragment in place.
     */
    private boolean isSaveInstance;

    /**
     * Set on WifiService once it binds; it turns scan results into the popup and connection states
     * into the exit text view.
     */
    private WifiServiceCallback wifiServiceCallback = new WifiServiceCallback() {
        @Override
        public void scanResult(String json) {
            // The scan JSON goes to the popup tagged "Wifi". Picking an unconnected network stores
            // the entry on the service, starts connecting and schedules a check 2 s later. Picking
            // a network that is already connected marks the device connected and opens
            // SportActivity at once.
            selectPopupwindow.init(context, json, "Wifi", activity_main, new SelectPopupwindow.PopupwindowCall() {
                @Override
                public void onItem(WifiInfoBean.DataBean wifiBean) {
                    wifiService.setWifiBean(wifiBean);
                    previous = wifiBean.getPrevious();
                    if (!wifiBean.isConnect()) {
                        wifiService.ConnectWifi(wifiBean.getSSID());
                        exit.setText(R.string.wifi_connecting);
                        exit.setVisibility(View.VISIBLE);
                        Connect connect = new Connect(wifiBean.getSSID());
                        handler.postDelayed(connect, 2000);
                    } else {
                        ServiceStatic.isWifiDeviceConnect = true;
                        MyMethod.toActivity(context, SportActivity.class);
                    }
                }

                @Override
                public void dismiss() {
                }

            });
        }

        @Override
        public void scanFail() {
            // View updates run only while resumed. connectSuccess still opens SportActivity in the
            // background.
            if (isResume) {
                exit.setText("");
                exit.setVisibility(View.GONE);
            }
        }

        @Override
        public void connectSuccess() {
            if (isResume) {
                exit.setText("");
                exit.setVisibility(View.GONE);
            }
            MyMethod.toActivity(context, SportActivity.class);
        }

        @Override
        public void connectState(int state) {
            if (isResume) {
                // State 2 shows the connecting text, 3 the failure text, 4 a fixed literal, 5 the
                // wifi_ip string, and 1 hides the hint; 0 or any other value leaves the hint
                // unchanged.
                if (state == 2) {
                    exit.setVisibility(View.VISIBLE);
                    exit.setText(R.string.wifi_connecting);
                } else if (state == 3) {
                    exit.setVisibility(View.VISIBLE);
                    exit.setText(R.string.wifi_fail);
                } else if (state == 4) {
                    exit.setVisibility(View.VISIBLE);
                    exit.setText("身份验证中");
                } else if (state == 5) {
                    exit.setVisibility(View.VISIBLE);
                    exit.setText(R.string.wifi_ip);
                } else if (state == 0) {

                } else if (state == 1) {
                    exit.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * True from onResume to onPause; it keeps callbacks that arrive while off screen from showing
     * dialogs or changing hints.
     */
    private boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Logs a launch marker through BaseStatic; isMainLaunch stays true until onDestroy.
        BaseStatic.savaInfoToSD(MyMethod.getDateTimeByMillisecond(System.currentTimeMillis(), "yyyy-MM-dd-hh-mm") + "\nMainActivity onCreate");
        BaseStatic.isMainLaunch = true;
        permissionRegister = new PermissionRegister(this);
        // From API 23, storage is a runtime permission, so the check goes through
        // PermissionRegister; older levels grant it at install time, so the version check starts
        // at once.
        if (Build.VERSION.SDK_INT >= 23) {
            CheckPremission();
        } else {
            getVersion(PermissionCall.VerFlag.MAIN);
        }
        // The fragment manager and the exit view must be set here, because onResume's initFragment
        // and the back-key hint use them.
        fragmentManager = getSupportFragmentManager();
        exit = (TextView) findViewById(R.id.exit);
        initView();
        // initConn creates usbIntent, which onResume passes to startService and bindService, so it
        // must run in onCreate.
        initConn();
    }

    private PermissionRegister permissionRegister;

    @Override
    protected void onResume() {
        super.onResume();
        BaseStatic.savaInfoToSD("MainActivity onResume");
        ///<---选择页面flag
        String flag = getIntent().getStringExtra("flag");
        if (flag != null) {
            if (flag.equals("welcome")) {
                pageFlag = 0;
            }
        }
        if (!isSaveInstance) {
            initFragment();
        }
        isResume = true;
        // startService keeps the USB service running between binds. The binding is remade each
        // resume with a fresh UsbConn because onPause unbinds and drops the old one.
        startService(usbIntent);
        usbConn = new UsbConn();
        bindService(usbIntent, usbConn, Context.BIND_AUTO_CREATE);
        //<---是否进入wifi连接页
        if (ServiceStatic.isWifiDeviceConnect) {
            exit.setText("");
            exit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseStatic.savaInfoToSD("MainActivity onPause");
        // The hint is cleared and the USB binding is dropped on pause; the started service itself
        // keeps running until closeAll or a USB disconnect stops it.
        exit.setText("");
        exit.setVisibility(View.GONE);
        isResume = false;
        if (ServiceStatic.isLaunchUsbService) {
            UnBindService("Digifax");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseStatic.savaInfoToSD("MainActivity onDestroy");
        // closeAll releases the services; the receiver registered in initConn is unregistered here
        // to match.
        closeAll();
        unregisterReceiver(downloadReceiver);
        BaseStatic.RecordToSD();
        BaseStatic.isMainLaunch = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a request with code MediaFragment clears MediaFragmentRequest; each tab
        // click sets it back to true.
        if (requestCode == BaseFinal.MediaFragment) {
            BaseFinal.MediaFragmentRequest = false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // On the media tab, edit mode takes the back key first and a non-zero local mode second;
        // either one is consumed without starting the exit countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageFlag == 1) {
                if (isEdit) {
                    mediaFragment.onButtonPressed();
                    return true;
                }
                if (isLocal != 0) {
                    mediaFragment.onBackDeviceList();
                    return true;
                }
            }
            long currentTime = System.currentTimeMillis();
            // Double press to exit. For example, a first press has exitTime 0, so it shows the
            // hint and records the time. A second press 1.8 s later has a gap of 1800 < 2500 and
            // finishes. A press 3 s later shows the hint again and restarts the window.
            if ((exitTime != 0) & ((currentTime - exitTime) < 2500)) {
                finish();
            } else {
                exit.setText(R.string.app_exit);
                exit.setVisibility(View.VISIBLE);
                exitTime = System.currentTimeMillis();
                // Each hint-showing press posts its own hide task after 2500 ms, the same length
                // as the exit window.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                exit.setVisibility(View.GONE);
                            }
                        }, 2500);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Each service is torn down only if its ServiceStatic flag says it was started. The Wi-Fi part
     * also needs WifiIntent, which only ScanWifi creates.
     */
    private void closeAll() {
        //<---蓝牙

        if (ServiceStatic.isBluetoothServiceStart) {
        }

        //<---wifi
        if (ServiceStatic.isWifiServiceStart) {
            if (WifiIntent != null) {
                if (wifiConn != null) {
                    unbindService(wifiConn);
                }

                stopService(WifiIntent);
            }
        }
        //--->wifi

        //<---usb
        if (ServiceStatic.isLaunchUsbService) {
            if (usbConn != null) {
                unbindService(usbConn);
            }
            // Stopped after unbinding; a started service stays alive after its last unbind until
            // stopService is called.
            stopService(usbIntent);
        }
        //--->usb
    }

    /**
     * Callers check SDK_INT >= 23 before calling this, which matches the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void CheckPremission() {
        permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.sdcard_msg, 1, this);
    }

    /**
     * 0 is the device tab, 1 media and 2 shop; any other value makes initFragment show nothing.
     */
    private int pageFlag;

    private void initView() {
        activity_main = (RelativeLayout) findViewById(R.id.activity_main);
        mRbDevice = (RadioButton) findViewById(R.id.rb_device);
        mRbMe = (RadioButton) findViewById(R.id.rb_me);
        rb_media = (RadioButton) findViewById(R.id.rb_media);
        mRbDevice.setOnClickListener(this);
        mRbMe.setOnClickListener(this);
        rb_media.setOnClickListener(this);
        // Starts checked so the buttons agree with the default pageFlag of 0.
        mRbDevice.setChecked(true);
        loading = (ImageView) findViewById(R.id.loading);
        fl_fragments_content = (FrameLayout) findViewById(R.id.fl_fragments_content);
        selectFrame = (FrameLayout) findViewById(R.id.selectFrame);
        fl_fragments_content.setOnClickListener(this);
        selectPopupwindow = new SelectPopupwindow();
    }

    /**
     * Each fragment is created once and reused; later calls only replace the container's content
     * with the tab that pageFlag selects.
     */
    private void initFragment() {
        if (deviceFragment == null) {
            deviceFragment = DeviceFragment.newInstance();
        }
        if (mediaFragment == null) mediaFragment = MediaFragment.newInstance();
        if (shopFragment == null) {
            shopFragment = ShopFragment.newInstance();
        }
        if (pageFlag == 0) {
            ShowFragment(deviceFragment);
        } else if (pageFlag == 1) {
            ShowFragment(mediaFragment);
        } else if (pageFlag == 2) {
            ShowFragment(shopFragment);
        }
    }


    @Override
    public void downloadDeviceFinish(final String path) {
        // The path is stored before the front-screen check, so it is kept even when no dialog
        // appears.
        BaseStatic.deviceLocalPath = path;
        // Only the screen in front asks. The firmware type is chosen by file-name suffix. Other
        // downloaded files get no dialog.
        if (!isResume) {
            return;
        }
        if (path.endsWith("DtSysFW.bin")) {
            // The negative button carries the update label and the positive button the cancel
            // label. Update calls updataDevice only when the USB service is bound and an accessory
            // is connected; otherwise it just closes the dialog.
            new AlertDialog.Builder(this).setMessage(R.string.device_download_finish_IWT)
                    .setNegativeButton(R.string.updata, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (usbService != null && ServiceStatic.isAccessoryConnect) {
                                usbService.updataDevice();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else if (path.endsWith("FpvCamSysFW.bin")) {
            new AlertDialog.Builder(this).setMessage(R.string.device_download_finish_DCAM)
                    .setNegativeButton(R.string.updata, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }


    }

    @Override
    public void downloadDeviceProgress(int progress, int type) {

    }

    @Override
    public void downloadAppProgress(int progress, int type) {

    }

    @Override
    public void downloadFail() {
        // runOnUiThread runs at once on the main thread and posts from any other thread, so the
        // dialog is always built on the main thread.
        if (isResume) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyMethod.ShowDialog(MainActivity.this, R.string.device_file_exception);
                }
            });
        }
    }

    /**
     * DownloadReceiver passes broadcasts with these three actions back to this activity through
     * DownloadReceiveCall; onDestroy unregisters it.
     */
    private void initConn() {
        wifiConn = new WifiConn();
        usbIntent = new Intent(this, USBConnetService.class);
        downloadReceiver = new DownloadReceiver();
        downloadReceiver.setDownloadReceiveCall(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("downloadDevice");
        filter.addAction("download");
        filter.addAction("downloadFail");
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * replace removes whatever fragment the container holds and adds the given one; commit
     * schedules the change rather than applying it at once.
     */
    private void ShowFragment(final Fragment mFragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_fragments_content, mFragment);
        fragmentTransaction.commit();
    }

    /**
     * The first call starts and binds the service, and the scan begins in
     * WifiConn.onServiceConnected; later calls scan directly on the bound service.
     */
    @Override
    public void ScanWifi() {
        if (wifiService == null) {
            WifiIntent = new Intent(context, WifiService.class);
            startService(WifiIntent);
            bindService(WifiIntent, wifiConn, Context.BIND_AUTO_CREATE);
        } else {
            wifiService.ScanWifi();
        }
    }

    @Override
    public void startUsbPreview() {
        // Without a connected accessory nothing happens; otherwise the preview opens and this
        // activity drops its USB binding.
        if (ServiceStatic.isAccessoryConnect) {
            MyMethod.toActivity(context, MSPreviewActivity.class);
            UnBindService("Digifax");
        }
    }

    @Override
    public void startPreview() {
    }

    /**
     * Only the MAIN flag starts a check here; other flags are ignored.
     */
    @Override
    public void getVersion(PermissionCall.VerFlag flag) {
        if (flag == PermissionCall.VerFlag.MAIN) {
            MaingetVersion();
        }
    }

    /**
     * Hides the loading view that downloadVersion shows.
     */
    @Override
    public void Cancel() {
        loading.setVisibility(View.GONE);
    }


    private void MaingetVersion() {
        // GET on BaseStatic.NetPath. Both failure callbacks only hide the loading view. A non-null
        // body hides it and goes to HttpDataManager, whose success callback then compares
        // appNetCode with appCode. A null body leaves the loading view as it was.
        MyOkHttpHelper.getInstance(context).doGet(BaseStatic.NetPath, null)
                .excute(1, new MyOkHttpHelper.OKCallBack() {
                    @Override
                    public void onFailure(int code) {
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                            if (!ServiceStatic.isWifiServiceStart) {
                                if (isResume) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onInternetFail() {
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                            if (isResume) {
                            }
                        }
                    }

                    @Override
                    public void onResponse(final String json) {
                        if (json != null) {
                            loading.setVisibility(View.GONE);
                            HttpDataManager.getInstance().getVersion(context, json, new HttpDataManager.HttpManagerCall() {
                                @Override
                                public void success() {
                                    LogUtils.i(BaseStatic.appNetCode + "---------------" + BaseStatic.appCode);
                                    if (isResume) {
                                        // A higher server code shows the download dialog on the
                                        // main thread. Otherwise the local copy, named by the last
                                        // segment of appNetPath, is deleted; for example
                                        // "dir/sub/file" deletes BaseStatic.path/file.
                                        if (BaseStatic.appNetCode > BaseStatic.appCode) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyMethod.ShowDiaLogDownload(context, BaseStatic.appNetMessage);
                                                }
                                            });
                                        } else {
                                            String[] strs = BaseStatic.appNetPath.split("/");
                                            File file = new File(BaseStatic.path, strs[strs.length - 1]);
                                            if (file != null) {
                                                file.delete();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void fail(int code) {
                                    if (isResume) {
                                    }
                                }
                            });
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // pageFlag is updated with the fragment so onKeyUp and the USB callbacks see the current
        // tab; each tab click also sets MediaFragmentRequest to true.
        switch (v.getId()) {
            case R.id.rb_device:
                pageFlag = 0;
                ShowFragment(deviceFragment);
                BaseFinal.MediaFragmentRequest = true;
                break;
            case R.id.rb_me:
                pageFlag = 2;
                ShowFragment(shopFragment);
                BaseFinal.MediaFragmentRequest = true;
                break;
            case R.id.rb_media:
                pageFlag = 1;
                BaseFinal.MediaFragmentRequest = true;
                ShowFragment(mediaFragment);
                break;

            default:

                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isSaveInstance = true;
        LogUtils.i("MainActivity onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.i("MainActivity onRestoreInstanceState");
        isSaveInstance = false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public void onLocal(int Local) {
        isLocal = Local;
    }

    /**
     * Maps a product name to a page index for DetailActivity; any other name opens it with no page
     * extra.
     */
    @Override
    public void StartDetails(String name) {
        Intent intent = new Intent(this, DetailActivity.class);
        if (name.equals("HardDeck")) {
            intent.putExtra("page", 3);
        } else if (name.equals("SportCamera")) {
            intent.putExtra("page", 1);
        } else if (name.equals("Digifax")) {
            intent.putExtra("page", 2);
        } else if (name.equals("FeiKong")) {
            intent.putExtra("page", 0);
        }
        startActivityForResult(intent, BaseFinal.MainRequest);
    }

    @Override
    public void EnterDevice(String name) {
        // Names are tested for "IWT" first, so a name containing both markers takes the USB path.
        // USB preview needs a connected accessory and, from API 23, storage permission. The camera
        // scan needs location permission from API 23, which Android requires for Wi-Fi scan
        // results.
        if (name.contains("IWT")) {
            LogUtils.e("点击进入模数转换预览界面");
            if (!ServiceStatic.isAccessoryConnect) {
                MyMethod.ShowDialog(context, R.string.usb_exception);
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.sdcard_msg, 2, this);
                } else {
                    startUsbPreview();
                }
            }
        } else if (name.contains("DCAM")) {
            LogUtils.e("点击开启wifi搜索附近相机设备");
            if (Build.VERSION.SDK_INT >= 23) {
                permissionRegister.CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION, R.string.wifi_msg, 4, this);
            } else {
                ScanWifi();
            }
        } else if (name.equals("手持云台")) {

        }
    }


    /**
     * "HardDeck" and unknown names do nothing. Setting the connection to null makes a repeat call
     * a no-op, as when onPause follows startUsbPreview.
     */
    private void UnBindService(String name) {
        if (!name.equals("HardDeck")) {
            if (name.equals("Wifi")) {
                if (wifiConn != null) {
                    unbindService(wifiConn);
                    wifiConn = null;
                }
            } else if (name.equals("Digifax")) {
                if (usbConn != null) {
                    unbindService(usbConn);
                    usbConn = null;
                }
            }
        }
    }

    @Override
    public void downloadVersion() {
        // If a previous network was saved and the Wi-Fi service is bound, this call only
        // reconnects it and clears the saved value. The next call runs the version check, showing
        // the loading view and asking for storage permission from API 23.
        if (previous != -1) {
            if (wifiService != null) {
                wifiService.ConnectOldWifi(previous);
                previous = -1;
                return;
            }
        }
        loading.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 23) {
            permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.download_msg, 1, this);
        } else {
            getVersion(PermissionCall.VerFlag.MAIN);
        }
    }


    /**
     * Timed retry. The first run comes 2 s after the first ConnectWifi. If the hint still reads
     * connecting, num becomes 1, the connect is retried, and the task reposts for 2 s later. If it
     * still reads connecting then, num becomes 2, so it shows the failure text and hides it after
     * 1 s. Any other text stops it, so there are at most two connect calls.
     */
    private class Connect implements Runnable {
        String SSID;
        int num;

        public Connect(String SSID) {
            this.SSID = SSID;
        }

        @Override
        public void run() {
            // The visible hint text is the only connection state this task reads; connectState and
            // connectSuccess end the retries by changing it.
            String state = exit.getText().toString();
            if (state.equals(getResources().getString(R.string.wifi_connecting))) {
                num += 1;
                if (num < 2) {
                    wifiService.ConnectWifi(SSID);
                    handler.postDelayed(this, 2000);
                } else {
                    num = 0;
                    exit.setText(R.string.wifi_fail);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exit.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission of request 100 is handled; a grant result of 0 equals
        // PackageManager.PERMISSION_GRANTED.
        if (requestCode == 100) {
            // results are empty when the request was interrupted
            if (grantResults.length > 0 && permissions.length > 0 && grantResults[0] == 0) {
                permissionRegister.onRequestPermissionsResult(permissions[0], this);
            }
        }
    }

    /**
     * Once bound, it registers the callback and posts the first scan, which runs after this method
     * returns on the main thread.
     */
    class WifiConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            wifiService = ((WifiService.WifiBinder) iBinder).getService();
            wifiService.setWifiServiceCallback(wifiServiceCallback);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    wifiService.ScanWifi();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }


    /**
     * Each new binding installs a fresh callback on the service and then calls startAccessory.
     */
    private class UsbConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            usbService = ((USBConnetService.UsbBinder) service).getService();
            usbService.setUsbServiceCall1(new UsbServiceCall1() {
                @Override
                public void connect() {

                }

                @Override
                public void disconnect() {
                    // Stops the service if it was launched. The device tab is told on the main
                    // thread only while resumed and showing.
                    if (ServiceStatic.isLaunchUsbService) {
                        stopService(usbIntent);
                    }
                    if (isResume) {
                        if (pageFlag == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceFragment.usbDisconnect();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onVersion(boolean isSuccess) {
                    // Forwards the version result to the device list only when the device tab is
                    // current, with no isResume check.
                    if (pageFlag == 0) {
                        deviceFragment.setList(isSuccess);
                    }
                }
            });
            usbService.startAccessory();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}

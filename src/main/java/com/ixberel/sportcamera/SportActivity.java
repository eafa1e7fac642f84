/*
 * Hosts the camera main screen while a wifi camera is connected: it binds to WifiService, logs in
 * to the device if needed, pushes the stored camera settings and opens the preview or file-list
 * screens on tap. onResume reads the settings from the "DCAM_SET" store and binds the service
 * once. The connection callback registers wifiServiceCallback2 and, if no login is active, starts
 * LoginRun two seconds later. LoginSuccess then applies the settings. Shared flags in SportStatic
 * and ServiceStatic decide whether to log in, close the screen or warn about a running download.
 * onDestroy logs out, stops any download and unbinds.
 */
package com.ixberel.sportcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixberel.base.BaseActivity;
import com.ixberel.base.ServiceStatic;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sportcamera.service.WifiService;
import com.ixberel.sportcamera.service.WifiServiceCallback2;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;

public class SportActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private WifiService wifiService;
    private WifiConn wifiConn;
    private Intent wifiIntent;
    /**
     * Login progress dialog. It cannot be closed by an outside touch, so it stays up until login
     * succeeds, fails, or the screen stops or closes.
     */
    private Dialog dialog;

    /**
     * True only between onResume and onPause. It gates the login start and the finishing error
     * dialogs, so they appear only while this screen is in front.
     */
    private boolean isResume;

    private FrameLayout preview,nfsList;

    /**
     * Settings read in onResume and sent to the camera by setCameraParamter.
     */
    int qxdNum;
    int wbNum;
    int exposureNum;
    int ratiosNum;
    int recordPolicy;
    int osdMode;
    int tvMode;

    private Handler handler=new Handler();
    /**
     * Counts LoginDevice calls made by LoginRun. It starts at 0 for each activity instance and is
     * not reset here.
     */
    private int logingNum;
    private boolean isLogin;
    /**
     * Starts true and is cleared only by the NoCard callback. While false, the file list is
     * blocked.
     */
    private boolean isExistCard=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        context=this;
        dialog= MyMethod.GetDialog(context,R.string.logining);
        dialog.setCanceledOnTouchOutside(false);
        initView();
    }



    @Override
    protected void onResume() {
        super.onResume();
        isResume=true;

        qxdNum= MyMethod.getNum(context, "DCAM_SET","qxd");
        wbNum= MyMethod.getNum(context,"DCAM_SET","wb");
        exposureNum= MyMethod.getNum(context,"DCAM_SET","exposure");
        ratiosNum= MyMethod.getNum(context,"DCAM_SET","ratios");
        // The two stored switches become 1 or 0; for example params {true,false} gives
        // recordPolicy=1 and osdMode=0.
        boolean []params= MyMethod.getSelectItem(context,new String[]{"recordPolicy","osd"});
        tvMode= MyMethod.getNum(context,"DCAM_SET","tvMode");

        if (params[0]) recordPolicy=1;
        else recordPolicy=0;

        if (params[1]) osdMode=1;
        else osdMode=0;

        // Shown only when no login is active; every branch below, or a later callback, dismisses
        // it.
        if (!SportStatic.isLoginPre)
            dialog.show();

        if (ServiceStatic.isWifiDeviceConnect){
            // A null wifiConn means this instance has not bound yet, so binding happens once.
            // Later resumes reuse the binding and send the freshly read settings directly.
            if (wifiConn==null) {
                wifiConn = new WifiConn();
                bindService(wifiIntent, wifiConn, Context.BIND_AUTO_CREATE);
            }else {
                setCameraParamter();
                dialog.dismiss();
            }
        }else{
            // Without a connected device the screen cannot work, so it closes.
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Does nothing until the service has been delivered. It sends each setting as a separate
     * service call in this fixed order.
     */
    private void setCameraParamter(){
        if (wifiService!=null) {
            wifiService.setCodeRate(qxdNum);
            wifiService.setWB(wbNum);
            wifiService.setExposure(exposureNum);
            wifiService.setRatios(ratiosNum);
            wifiService.setRecordPolicy(recordPolicy);
            wifiService.setTVMode(tvMode);
            wifiService.setOSD(osdMode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog so it does not stay attached to a screen that is no longer visible.
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("SportActivity onDestroy");
        // Logout and download stop must run before the service reference is cleared below;
        // afterwards they could not be called.
        if (wifiService!=null){

            if (SportStatic.isLoginPre){
                wifiService.LogoutDevice();
            }

            if (SportStatic.isDownloading){
                wifiService.stopNfsDownload();
            }

            unbindService(wifiConn);
            wifiConn=null;
            wifiService=null;
        }else if (wifiConn!=null){
            // Bound, but destroyed before the service was delivered.
            unbindService(wifiConn);
            wifiConn=null;
        }
    }

    private void initView() {
        wifiIntent = new Intent(context, WifiService.class);

        preview=(FrameLayout)findViewById(R.id.preview);
        nfsList=(FrameLayout)findViewById(R.id.nfsList);

        preview.setOnClickListener(this);
        nfsList.setOnClickListener(this);

    }

    /**
     * Receives login and connection events from the service once onServiceConnected registers it.
     */
    private WifiServiceCallback2 wifiServiceCallback2 =new WifiServiceCallback2() {

        @Override
        public void LoginSuccess() {
            LogUtils.e("SportActivity LoginSuccess");
            setCameraParamter();
            dialog.dismiss();
        }

        @Override
        public void LoginFail() {
            dialog.dismiss();
            // Finishing dialogs are shown only in the foreground; in the background, only the
            // progress dialog is closed.
            if (isResume) {
                MyMethod.ShowDiaLogFinish(SportActivity.this, R.string.login_fail);
            }
        }

        @Override
        public void Disconnect() {
            dialog.dismiss();
            if (isResume) {
                MyMethod.ShowDiaLogFinish(SportActivity.this, R.string.wifi_disconnect);
            }
        }

        @Override
        public void NoCard() {
            isExistCard=false;
        }
    };

    /**
     * Retries the device login every 2 s. Trace: the first run (2 s after connect, count 0→1) and
     * the second (count 1→2) each call LoginDevice. The third run sees count 2 and reports
     * failure, unless a login became active before then.
     */
    private class LoginRun implements Runnable {

        @Override
        public void run() {

            if (!SportStatic.isLoginPre) {
                if (logingNum<2) {
                    if (wifiService!=null) {
                        logingNum++;
                        wifiService.LoginDevice();
                        LogUtils.e("LoginRun loginNum = " + logingNum);
                        handler.postDelayed(this, 2000);
                    }else {
                        LogUtils.e("LoginRun wifiService = null = " + logingNum);
                        // With no service, the retry chain ends here without an error dialog.
                        dialog.dismiss();
                    }
                }else {
                    dialog.dismiss();
                    if (isResume) {
                        MyMethod.ShowDiaLogFinish(SportActivity.this, R.string.login_fail);
                    }
                }
            }else {
                // A login became active, for example after LoginSuccess, so the chain stops by
                // only closing the dialog.
                dialog.dismiss();
            }
        }
    }

    private class WifiConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's own WifiBinder, so the service object is fetched
            // directly.
            wifiService = ((WifiService.WifiBinder) service).getService();
            wifiService.setWifiServiceCallback2(wifiServiceCallback2);

            LogUtils.e("SportActivity WifiConn isResume = " + isResume);
            // Login is scheduled only when the connection arrives while the screen is resumed.
            if (isResume) {
                LogUtils.e("SportActivity isLoginPre = " +SportStatic.isLoginPre);
                if (!SportStatic.isLoginPre) {
                    handler.postDelayed(new LoginRun(), 2000);
                }else {
                    dialog.dismiss();
                }
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("SportActivity disWifiConn isResume = " + isResume);
            if (isResume) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both targets need an active login; without one, a disconnect dialog is shown instead.
        if (!SportStatic.isLoginPre){
            MyMethod.ShowDiaLogFinish((Activity)context, R.string.wifi_disconnect);
            return;
        }

        if (v==preview){
            MyMethod.toActivity(context,PreviewActivity2.class);

        }else if (v==nfsList){
            // The NoCard callback sets this flag to false; after that, a notice is shown instead
            // of the list.
            if (isExistCard)
                MyMethod.toActivity(context,NfsActivity2.class);
            else
                MyMethod.ShowDialog(context,R.string.device_save_null);

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isUp=true;

        // Back closes the screen at once unless a download is running.
        if (keyCode==KeyEvent.KEYCODE_BACK){

            // While downloading, the user chooses to delete or pause the download. The screen
            // stays open in both cases.
            if (SportStatic.isDownloading){
                new AlertDialog.Builder(context,R.style.loading_dialog)
                        .setMessage(R.string.download_pause)
                        .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                wifiService.stopAnddeleteDownload();
                            }
                        })
                        .setPositiveButton(R.string.pause, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                wifiService.stopNfsDownload();
                            }
                        })
                        .create()
                        .show();
            }
            else finish();

        }else {
            // Other keys keep the default handling and its return value.
            isUp=super.onKeyUp(keyCode,event);
        }
        return isUp;
    }
}

/*
 * Drives a USB preview screen. It binds to USBConnetService, passes the undecoded frames the
 * service delivers into PreviewFragment, and mirrors channel and battery reports onto the overlay
 * controls. The switch sets cameraTag, so the camera button either captures a still from the
 * fragment and animates it into the pic_1 thumbnail, or toggles recording through getVersion. A
 * BigImageFragment sits hidden over the preview in the same container; showing or hiding it also
 * hides or shows the overlay, and isParamsShow tracks that overlay state. The channel, battery and
 * record-time callbacks post their view changes through runOnUiThread.
 */
package com.ixberel.usbdevice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixberel.base.BaseActivity;
import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.detrumdata.newd.DFrame;
import com.ixberel.detrumdata.newd.DFrameEntity;
import com.ixberel.detrumdata.newd.DFrameType;
import com.ixberel.detrumdata.newd.DProtocolType;
import com.ixberel.detrumdata.service.USBConnetService;
import com.ixberel.detrumdata.service.UsbServiceCall1;
import com.ixberel.detrumdata.service.UsbServiceCall2;
import com.ixberel.fragment.BigImageFragment;
import com.ixberel.usbdevice.customview.ChannelPopupCall;
import com.ixberel.usbdevice.customview.ChannelSelectPopup;
import com.ixberel.usbdevice.fragment.PreviewFragment;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.PermissionCall;
import com.ixberel.utils.PermissionRegister;

import java.io.ByteArrayOutputStream;

public class MSPreviewActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,PermissionCall,PreviewFragment.OnFragmentInteractionListener,BigImageFragment.OnFragmentInteractionListener{

    private FrameLayout params_fl_2;
    private ImageView battery_state_iv;
    private View media_control;
    private ImageView photo_iv;
    private ImageView video_iv;
    private ImageView camera_iv;
    private ImageView pic_1;
    private TextView channel_current;
    private TextView video_time;
    /**
     * Last channel reported by the service. It is shown in channel_current and handed to the popup
     * as the selected channel, and it keeps its initial 11 until onChannel reports.
     */
    private int currentchannel=11;
    /**
     * True while the overlay controls are visible; onClick() picks hideAll or showAll from it.
     */
    private boolean isParamsShow;
    private Switch switch_btn;
    /**
     * 0 makes the camera button take a still capture; 1 makes it toggle recording. It is set only
     * by onCheckedChanged.
     */
    private int cameraTag;
    /**
     * Wall-clock start of recording in ms, set in startRecord and zeroed in stopRecord.
     */
    private long time;
    /**
     * True between startRecord and stopRecord; it gates the record-time display, the low-battery
     * stop and which branch getVersion takes.
     */
    private boolean videoisStart;
    private UsbConn usbConn;
    private Intent usbIntent;
    private USBConnetService usbService;
    private PermissionRegister permissionRegister;
    private ChannelSelectPopup channelSelectPopup;
    /**
     * Channel labels "1" to "9", filled in initView and passed to the popup each time it opens.
     */
    private String[] strs=new String[9];
    private TextView showText;
    /**
     * Debounce flag, so a search sends at most one order per 2-second window.
     */
    private boolean isStartSearch;
    /**
     * Main-looper handler used only to clear isStartSearch after the delay.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private PreviewFragment previewFragment;
    private BigImageFragment bigImageFragment;
    private FragmentManager fragmentManager;
    /**
     * Reassigned for every show or hide; each user begins and commits its own transaction.
     */
    private FragmentTransaction fragmentTransaction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mspreview);
        isParamsShow=true;
        initView();
        initFragment();
        // usbIntent and usbConn must exist before onResume calls bindService, which is why this
        // runs in onCreate.
        initService();
    }

    private boolean isResume;
    @Override
    protected void onResume() {
        super.onResume();
        isResume=true;
        // Binds on every resume with auto-create; UsbConn.onServiceConnected then stores the
        // service and installs the callbacks.
        bindService(usbIntent, usbConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reception is stopped only if a connection was made; usbService stays null until
        // onServiceConnected runs.
        if(usbService!=null){
            usbService.stopReceive();
        }
        unbindService(usbConn);
    }

    private void initView() {
        params_fl_2=(FrameLayout) findViewById(R.id.fl_control_fragments_content);
        battery_state_iv=(ImageView) findViewById(R.id.battery_state_iv);
        media_control=findViewById(R.id.media_control);
        photo_iv=(ImageView) findViewById(R.id.photo_iv);
        video_iv=(ImageView) findViewById(R.id.video_iv);
        camera_iv=(ImageView) findViewById(R.id.camera_iv);
        pic_1=(ImageView) findViewById(R.id.pic_1);
        channel_current=(TextView) findViewById(R.id.channel_current);
        switch_btn=(Switch) findViewById(R.id.switch_btn);
        video_time=(TextView) findViewById(R.id.video_time);
        switch_btn.setOnCheckedChangeListener(this);
        camera_iv.setOnClickListener(this);
        pic_1.setOnClickListener(this);
        channel_current.setOnClickListener(this);
        permissionRegister=new PermissionRegister(this);
        channelSelectPopup=new ChannelSelectPopup(new ChannelPopupCall() {
            @Override
            public void Select(String first, String second) {
                sendOrder(first,second);
            }
            @Override
            public void Search(TextView textView) {//开始搜索
                // Keeps the popup's text view so onChannel can also write the reported channel
                // into it.
                showText=textView;
                if(!isStartSearch){
                    isStartSearch=true;
                    // Through sendOrder, "0","0" gives channel 0 (0*10+0), which is sent as the
                    // search order.
                    sendOrder("0","0");
                    // Clears the flag after 2000 ms, so further taps inside that window send
                    // nothing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isStartSearch=false;
                        }
                    },2000);
                }
            }
        });

        for(int i=0;i<9;i++){
            strs[i]=""+(i+1);
        }
    }
    /**
     * Both fragments are added to the same container in one transaction, with the big-image one
     * hidden, so the preview is what shows first.
     */
    private void initFragment() {
        fragmentManager=getSupportFragmentManager();
        previewFragment=PreviewFragment.newInstance();
        bigImageFragment=BigImageFragment.newInstance();
        fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_control_fragments_content,previewFragment);
        fragmentTransaction.add(R.id.fl_control_fragments_content,bigImageFragment);
        fragmentTransaction.hide(bigImageFragment);
        fragmentTransaction.commit();
    }

    private void initService() {
        usbIntent=new Intent(this, USBConnetService.class);
        usbConn=new UsbConn();
    }

    @Override
    public void ScanWifi() {

    }

    @Override
    public void startUsbPreview() {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void getVersion(VerFlag flag) {
        if(!videoisStart){
            startRecord();
        }else{
            stopRecord();
        }
    }

    @Override
    public void Cancel() {
    }

    /**
     * Channel is first*10+second, e.g. "3","5" gives 35. Non-numeric input throws
     * NumberFormatException.
     */
    private void sendOrder(String first,String second){//设置信道
        int channel=Integer.parseInt(first)*10+Integer.parseInt(second);
        // The payload occupies indices 8 to 10: a zero byte, the channel-set command and the
        // channel. The whole 11-byte array then goes to DFrame.genDFrameHeader. With two single
        // digits the channel is at most 99, so the low byte holds it whole.
        byte[] bytes=new byte[11];
        bytes[8]= (byte) 0;
        bytes[9]= (byte) DProtocolType.D_FRAME_IWS_CHANNEL_SET;
        bytes[10]= (byte) (channel&0xff);
        DFrame.genDFrameHeader(bytes,bytes.length,DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
                DFrameEntity.DFRAME_ENTITY_IWT_GS,DFrameType.DFRAME_TYPE_DPROTOCOL,3);
        // If the service is not bound yet, the frame is built and then dropped.
        if(usbService!=null){
            BaseStatic.savaInfoToSD("send channel==="+channel+"  发送信道");
            usbService.SendToUsb(bytes, 0, 11);
        }
    }

    @Override
    public void close() {
        // Hides the big image, and hideFragment also restores the overlay controls.
        hideFragment(bigImageFragment);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick() {
        if(isParamsShow){
            hideAll();
        }else{
            showAll();
            hideFragment(bigImageFragment);
        }
    }

    @Override
    public void StartReceive() {
        if(usbService!=null){
            usbService.startReceive();
        }
    }

    private class UsbConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to USBConnetService.UsbBinder to reach the service instance
            // directly; both callback sets are installed on every connection.
            usbService=((USBConnetService.UsbBinder)service).getService();
            usbService.setUsbServiceCall1(new UsbServiceCall1() {
                @Override
                public void connect() {}
                @Override
                public void disconnect() {
                    // A USB disconnect closes this activity.
                    finish();
                }
                @Override
                public void onVersion(boolean isSuccess) {
                }
            });
            usbService.setUsbServiceCall2(new UsbServiceCall2() {
                @Override
                public void onUndecodeframeget( byte[] bytes, int start, int length) {
                    // Frames are handed to the fragment on the calling thread, with no hop to the
                    // UI thread.
                    if(previewFragment!=null){
                        previewFragment.setData(bytes,start,length);
                    }
                }

                @Override
                public void onChannel(final int channel) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentchannel=channel;
                            channel_current.setText(""+currentchannel);
                            if(showText!=null){
                                showText.setText(""+currentchannel);
                            }
                        }
                    });
                }

                @Override
                public void onBattery(final int battery) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Thresholds are strict, so boundary values fall into the lower
                            // bucket: 85 gives index 4, 61 gives 3, 60 gives 2, and 20 gives 0.
                            if(battery>80){
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[4]);
                            }else if(battery>60){
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[3]);
                            }else if(battery>40){
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[2]);
                            }else if(battery>20){
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[1]);
                            }else{
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[0]);
                                // At 20 or below, a running recording is stopped and a low-battery
                                // dialog is shown.
                                if(videoisStart){
                                    stopRecord();
                                    MyMethod.ShowDialog(MSPreviewActivity.this,R.string.battery_low);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onRecordTime(final int frameCount) {
                    // Elapsed ms is frameCount*1000/recordFps, e.g. 300 at 30 fps gives 10000 ms,
                    // shown "00:10". The long cast keeps frameCount*1000 from overflowing int. A
                    // recordFps of zero throws ArithmeticException.
                    if(videoisStart){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Even and odd frame counts swap between two icons, so the timer
                                // icon alternates on each callback while the text keeps updating.
                                if(frameCount%2==0){
                                    Drawable icon=getResources().getDrawable(R.mipmap.video_time);
                                    icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
                                    video_time.setCompoundDrawables(icon, null, null, null);
                                    video_time.setCompoundDrawablePadding(10);
                                    video_time.setText(MyMethod.getDateTimeByMillisecond((long)frameCount * 1000 / ServiceStatic.recordFps,"mm:ss"));
                                }else{
                                    Drawable icon=getResources().getDrawable(R.mipmap.video_time_hide);
                                    icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
                                    video_time.setCompoundDrawablePadding(10);
                                    video_time.setCompoundDrawables(icon, null, null,null);
                                    video_time.setText(MyMethod.getDateTimeByMillisecond((long)frameCount * 1000 / ServiceStatic.recordFps,"mm:ss"));
                                }
                            }
                        });
                    }
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
    @Override
    public void onClick(View view) {
        if(view==camera_iv){
            // In photo mode a null capture does nothing; a non-null one starts the
            // fly-to-thumbnail animation and its PNG encoding.
            if(cameraTag==0){
                if(previewFragment!=null){
                    Bitmap bitmap=previewFragment.getCapture();
                    if(bitmap!=null){
                        LogUtils.e("bitmap = "+bitmap.getByteCount());
                        startAnimation(bitmap);
                    }
                }
            }else if(cameraTag==1){
                // From API 23, storage permission is requested through permissionRegister with
                // this activity as the callback; below that, recording toggles at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,R.string.video_msg,1,this);
                }else{
                    getVersion(VerFlag.MAIN);
                }
            }
        }else if(view==pic_1){
            // bytes stays null until a capture has been compressed in startAnimation, so a tap on
            // the thumbnail before then does nothing.
            if(bytes!=null){
                if(bigImageFragment==null){
                    bigImageFragment=BigImageFragment.newInstance();
                }
                bigImageFragment.setBytes(bytes);
                showFragment(bigImageFragment);
            }
        }else if(view==channel_current){
            // Labels and the current channel are pushed into the popup before init, so it opens
            // showing the latest reported channel.
            channelSelectPopup.setStrs(strs);
            channelSelectPopup.setChannel(currentchannel);
            channelSelectPopup.init(this);
        }
    }

    /**
     * PNG of the most recent capture, written on the worker thread in startAnimation and read on
     * the main thread when pic_1 is clicked.
     */
    private byte[] bytes;
    /**
     * Reads both views' screen positions and their size ratios on a worker thread, posts the
     * visual part to the UI thread, then encodes the bitmap. For example, a 200 px thumbnail over
     * a 1000 px preview gives fx 0.2.
     */
    private void startAnimation(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable=new BitmapDrawable(bitmap);
                int[] location=new int[2];
                int[] location2=new int[2];
                params_fl_2.getLocationOnScreen(location);
                final int x1=location[0];
                final int y1=location[1];
                pic_1.getLocationOnScreen(location2);
                final int x2=location2[0];
                final int y2=location2[1];

                final float fx = (float)pic_1.getWidth()*1f/(float)params_fl_2.getWidth();//缩略图与预览区的宽度比
                final float fy =(float)pic_1.getHeight()*1f/(float)params_fl_2.getHeight();//缩略图与预览区的高度比

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The captured frame becomes the container background so a frozen image is
                        // what shrinks. A click sound plays, then the animation starts.
                        params_fl_2.setBackground(drawable);
                        Uri uri =Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.camera_click);
                        Ringtone r=RingtoneManager.getRingtone(MSPreviewActivity.this, uri);
                        r.play();
                        // The offset runs from the container's origin to the thumbnail's origin. A
                        // container at (0,100) and a thumbnail at (40,900) give a move of
                        // (40,800).
                        startAnimationSet(fx,fy,x2-x1,y2-y1,bitmap);
                    }
                });
                // Encoding runs on the worker after the UI work is posted, so the main thread does
                // not wait for it.
                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bytes = baos.toByteArray();
            }
        }).start();
    }
    /**
     * Scales the container from full size to fx, fy while translating it by x, y. ScaleAnimation
     * with no pivot scales about the view's top-left, so the shrunken image's corner follows the
     * translation onto the thumbnail's corner.
     */
    public void startAnimationSet(float fx,float fy,int x,int y,final Bitmap bitmap) {
        AnimationSet as=new AnimationSet(true); //动画是共有的
        TranslateAnimation mytranslateanimaXY = new TranslateAnimation(0,x,0,y);	//平移动画效果
        ScaleAnimation scaleAnimation=new ScaleAnimation(1f,fx,1f,fy);
        as.addAnimation(scaleAnimation);
        as.addAnimation(mytranslateanimaXY);
        as.setInterpolator(new LinearInterpolator());       //不停顿
        as.setDuration(500);  	                            //动画时间 毫秒为单位
        as.setFillAfter(false);	                            //不保持动画结束时的状态
        as.setFillBefore(true);                             //动画开始前保持起始状态
        as.setRepeatMode(Animation.REVERSE);	            //重复执行的动画方式
        as.setRepeatCount(-1);                     		    //无限重复
        as.setStartOffset(100);                             //执行前的等待时间100毫秒

        params_fl_2.startAnimation(as);	                    //开始动画

        // When the animation ends, the frozen background is cleared and the capture is put into
        // the thumbnail.
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                params_fl_2.setBackgroundResource(0);
                pic_1.setImageBitmap(bitmap);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Showing a fragment always hides the overlay, and hideFragment always shows it, which keeps
     * isParamsShow in step with what is on screen.
     */
    private void showFragment(Fragment fragment){
        fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        hideAll();
    }
    private void hideFragment(Fragment fragment){
        fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commit();
        showAll();
    }
    private void showAll(){
        media_control.setVisibility(View.VISIBLE);
        channel_current.setVisibility(View.VISIBLE);
        battery_state_iv.setVisibility(View.VISIBLE);
        isParamsShow=true;
    }
    private void hideAll(){
        media_control.setVisibility(View.GONE);
        channel_current.setVisibility(View.GONE);
        battery_state_iv.setVisibility(View.GONE);
        isParamsShow=false;
    }
    /**
     * Checked selects video mode (cameraTag 1), unchecked selects photo mode (0); the three icons
     * are swapped to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            cameraTag=1;
            camera_iv.setImageResource(R.mipmap.camera_btn2);
            photo_iv.setImageResource(R.mipmap.photo1);
            video_iv.setImageResource(R.mipmap.video2);
        }else{
            cameraTag=0;
            camera_iv.setImageResource(R.mipmap.camera_btn1);
            photo_iv.setImageResource(R.mipmap.photo2);
            video_iv.setImageResource(R.mipmap.video1);
        }
    }

    /**
     * Shows the timer with the recording icon, notes the start time and tells the service to
     * record if it is bound. It then clears ServiceStatic.videoisEnd, sets
     * BaseStatic.videoisLaunch and disables the switch, so the mode cannot change mid-recording.
     */
    private void startRecord() {
        video_time.setVisibility(View.VISIBLE);
        Drawable icon=getResources().getDrawable(R.mipmap.oval);
        icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
        video_time.setCompoundDrawables(icon, null, null, null);
        time=System.currentTimeMillis();
        videoisStart=true;
        if(usbService!=null){
            usbService.startRecord();
        }
        ServiceStatic.videoisEnd=false;
        BaseStatic.videoisLaunch=true;
        switch_btn.setEnabled(false);
        BaseStatic.savaInfoToSD("startRecord");
    }
    /**
     * Undoes startRecord: it hides the timer, clears the state, tells a bound service to stop,
     * sets ServiceStatic.videoisEnd and re-enables the mode switch. BaseStatic.videoisLaunch is
     * left as it is.
     */
    private void stopRecord() {
        video_time.setVisibility(View.GONE);
        videoisStart=false;
        time=0;
        if(usbService!=null){
            usbService.stopRecord();
        }
        ServiceStatic.videoisEnd=true;
        switch_btn.setEnabled(true);
        BaseStatic.savaInfoToSD("stopRecord");
    }
}

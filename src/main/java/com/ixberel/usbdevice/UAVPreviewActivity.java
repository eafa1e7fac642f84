/*
 * Shows a live preview fed by a USB service and lays control overlays over it for channel, screen
 * capture, recording time and battery. onCreate builds the views, the two fragments and the
 * service intent, and onResume binds the service. Once bound, UsbConn registers callbacks that
 * pass raw frames to PreviewFragment and push channel, battery and record-time updates onto the
 * views. A channel picked in the popup goes through sendOrder, which builds a frame and sends it
 * through the service. The lock icon and a five-second timer show and hide the SelectFragment
 * panel, whose checkboxes choose which overlays appear and save that choice.
 */
package com.ixberel.usbdevice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.ixberel.usbdevice.customview.ChannelPopupCall;
import com.ixberel.usbdevice.customview.ChannelSelectPopup;
import com.ixberel.usbdevice.fragment.PreviewFragment;
import com.ixberel.usbdevice.fragment.SelectFragment;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.PermissionCall;
import com.ixberel.utils.PermissionRegister;

//航拍页面
public class UAVPreviewActivity extends BaseActivity implements View.OnClickListener, PreviewFragment.OnFragmentInteractionListener
        , SelectFragment.OnFragmentInteractionListener, PermissionCall {
    /**
     * Starts locked. While locked, tapping the preview only brings back the lock icon; the select
     * panel opens only after the lock is tapped open.
     */
    private boolean isLock = true;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private PreviewFragment previewFragment;
    private SelectFragment selectFragment;
    private Context context;
    /**
     * Tracks whether selectFragment is currently shown. It stays correct only because selectShow
     * and selectHide are the only places that show or hide that fragment.
     */
    private boolean itemFragmentShow;
    private TextView channel_current;
    private TextView capture;
    private TextView video_state;
    private ChannelSelectPopup channelSelectPopup;//选取信道的pop
    private Intent usbIntent;
    private USBConnetService usbService;
    private UsbConn usbConn;
    /**
     * Filled with "1" to "9" in initView and handed to the channel popup each time it opens.
     */
    private String[] strs = new String[9];
    private CountDownTimer countDownTimer;//lock 定时器
    private boolean videoisStart;
    private TextView battery_state;
    private ImageView battery_state_iv;
    private TextView showText;
    /**
     * Blocks repeat searches: it is set when a search frame is sent and cleared by a handler post
     * two seconds later.
     */
    private boolean isStartSearch;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by the countdown timer so the overlays are not hidden while the activity is paused.
     */
    private boolean isResume;
    private ImageView lock_iv;
    private long time;
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (videoisStart) {
                long l = System.currentTimeMillis() - time;
                String dateTimeByMillisecond = MyMethod.getDateTimeByMillisecond(l, "mm:ss");
                video_state.setText(dateTimeByMillisecond);
                handler.postDelayed(run, 1000);
            }
        }
    };
    /**
     * Passed to the popup as the current channel. It starts at 11 and is replaced by each
     * onChannel report from the service.
     */
    private int currentchannel = 11;
    private PermissionRegister permissionRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uavpreview);
        context = this;
        initView();
        initFragment();
        initService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Binds on every resume with BIND_AUTO_CREATE. usbService stays null until
        // UsbConn.onServiceConnected runs, so every use of it checks for null first.
        bindService(usbIntent, usbConn, Context.BIND_AUTO_CREATE);
        // The result lines up with the key array: index 0 is battery, 1 channel, 2 video and 3
        // capture. Only the VISIBLE case is handled, so a view hidden elsewhere keeps its current
        // state when its flag is false.
        boolean[] selectItem = MyMethod.getSelectItem(context, new String[]{"battery", "channel", "video", "capture"});
        if (selectItem[0]) {
            battery_state_iv.setVisibility(View.VISIBLE);
        }
        if (selectItem[1]) {
            channel_current.setVisibility(View.VISIBLE);
        }
        if (selectItem[2]) {
            video_state.setVisibility(View.VISIBLE);
        }
        if (selectItem[3]) {
            capture.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here means onFinish cannot fire and hide the lock icon or panel while the
        // activity is stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receiving is stopped before the unbind, while the service reference is still usable.
        if (usbService != null) {
            usbService.stopReceive();
        }
        unbindService(usbConn);
    }

    private void initView() {
        channel_current = findViewById(R.id.channel_current);
        capture = findViewById(R.id.capture);
        video_state = findViewById(R.id.video_state);
        battery_state = findViewById(R.id.battery_state);
        battery_state_iv = findViewById(R.id.battery_state_iv);
        lock_iv = findViewById(R.id.lock_iv);
        channel_current.setOnClickListener(this);
        capture.setOnClickListener(this);
        video_state.setOnClickListener(this);
        lock_iv.setOnClickListener(this);
        permissionRegister = new PermissionRegister(this);

        // The popup reports back in two ways: Select sends a chosen digit pair as a channel, and
        // Search sends the pair "0","0".
        channelSelectPopup = new ChannelSelectPopup(new ChannelPopupCall() {
            @Override
            public void Select(String first, String second) {
                sendOrder(first, second);
            }

            @Override
            public void Search(TextView textView) {
                // Keeps the popup's text view so that onChannel can also write the reported
                // channel into the open popup.
                showText = textView;
                if (!isStartSearch) {
                    isStartSearch = true;
                    sendOrder("0", "0");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isStartSearch = false;
                        }
                    }, 2000);
                }
            }
        });
        // Builds the popup's labels "1" to "9", one for each index 0 to 8.
        for (int i = 0; i < 9; i++) {
            strs[i] = (i + 1) + "";
        }
    }

    private void sendOrder(String first, String second) {
        // Packs the pair into one number as first * 10 + second, so "1" and "3" give 13 and a search
        // gives 0. Both must be decimal digits in string form, or parseInt throws
        // NumberFormatException.
        int channel = Integer.parseInt(first) * 10 + Integer.parseInt(second);
        // Only indexes 8 to 10 are set here. The other bytes are passed, with the rest of the
        // array, to genDFrameHeader along with the array's length of 11.
        byte[] orders = new byte[11];
        orders[8] = 0;
        orders[9] = DProtocolType.D_FRAME_IWS_CHANNEL_SET;
        // Two decimal digits give at most 99, so the low byte holds the whole value. For example,
        // channel 13 is stored as the byte 13.
        orders[10] = (byte) (channel & 0xff);
        DFrame.genDFrameHeader(orders, orders.length, DFrameEntity.DFRAME_ENTITY_MOBILE_DEVICE,
                DFrameEntity.DFRAME_ENTITY_IWT_GS, DFrameType.DFRAME_TYPE_DPROTOCOL, 3);
        // With no bound service the frame is built but silently dropped.
        if (usbService != null) {
            BaseStatic.savaInfoToSD("send channel===" + channel + "  发送信道");
            usbService.SendToUsb(orders, 0, orders.length);
        }
    }


    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        previewFragment = PreviewFragment.newInstance();
        selectFragment = SelectFragment.newInstance();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The preview goes into one container and the select panel into another. The panel is
        // added hidden, matching the initial false value of itemFragmentShow.
        fragmentTransaction.add(R.id.fl_control_fragments_content, previewFragment);
        fragmentTransaction.add(R.id.frame_layout, selectFragment);
        fragmentTransaction.hide(selectFragment);
        fragmentTransaction.commit();
    }

    private void initService() {
        usbIntent = new Intent(this, USBConnetService.class);
        usbConn = new UsbConn();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        // For the channel, capture and video overlays, a tap while the select panel is open only
        // closes the panel and does not run that overlay's action.
        if (v == channel_current) {
            if (itemFragmentShow) {
                selectHide();
            } else {
                channelSelectPopup.setStrs(strs);
                channelSelectPopup.setChannel(currentchannel);
                channelSelectPopup.init(context);
            }
        } else if (v == capture) {
            if (itemFragmentShow) {
                selectHide();
            } else {
                if (previewFragment != null) {
                    previewFragment.setCapture();
                }
            }
        } else if (v == video_state) {
            if (itemFragmentShow) {
                selectHide();
            } else {
                // On Android 6.0 and later, storage permission is requested with request code 1,
                // and the PermissionCall callbacks on this activity continue the flow. Older
                // versions skip the check and call getVersion directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.video_msg, 1, this);
                } else {
                    getVersion(VerFlag.MAIN);
                }
            }
        } else if (v == lock_iv) {

            // Unlocking shows the panel and starts the auto-hide timer. Locking hides the panel at
            // once and does not start a timer.
            if (isLock) {
                lock_iv.setImageResource(R.mipmap.unlock);
                isLock = false;
                if (!itemFragmentShow) {
                    selectShow();
                }
                startCountDownTimer2();
            } else {
                lock_iv.setImageResource(R.mipmap.lock);
                isLock = true;
                selectHide();
            }
        }
    }

    /**
     * Any running timer is cancelled first, so repeated taps restart the five-second window
     * instead of stacking timers. Ticks are ignored; only onFinish acts.
     */
    private void startCountDownTimer2() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // When the timer runs out while the activity is resumed, both the lock icon and
                // the panel are hidden.
                if (isResume) {
                    lock_iv.setVisibility(View.GONE);
                    selectHide();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick() {

        if (!isLock) {
            lock_iv.setVisibility(View.VISIBLE);
            if (!itemFragmentShow) {
                selectShow();
            } else {
                selectHide();
                lock_iv.setVisibility(View.GONE);
            }
            startCountDownTimer2();
        } else {
            lock_iv.setVisibility(View.VISIBLE);
            startCountDownTimer2();
        }
    }

    @Override
    public void StartReceive() {
        if (usbService != null) {
            usbService.startReceive();
        }
    }

    @Override
    public void onFragmentClick(CompoundButton button, boolean isChecked) {
        // Each checkbox shows or hides its overlay and saves the flag under the same key that
        // onResume reads. The capture overlay is tied to the checkbox with id jieping_cb.
        int id = button.getId();
        if (id == R.id.battery_cb) {
            if (isChecked) {
                battery_state_iv.setVisibility(View.VISIBLE);
                MyMethod.saveSelectItem(context, new String[]{"battery"}, new boolean[]{true});
            } else {
                battery_state_iv.setVisibility(View.GONE);
                MyMethod.saveSelectItem(context, new String[]{"battery"}, new boolean[]{false});
            }
        } else if (id == R.id.channel_cb) {
            if (isChecked) {
                channel_current.setVisibility(View.VISIBLE);
                MyMethod.saveSelectItem(context, new String[]{"channel"}, new boolean[]{true});
            } else {
                channel_current.setVisibility(View.GONE);
                MyMethod.saveSelectItem(context, new String[]{"channel"}, new boolean[]{false});
            }
        } else if (id == R.id.video_cb) {
            if (isChecked) {
                video_state.setVisibility(View.VISIBLE);
                MyMethod.saveSelectItem(context, new String[]{"video"}, new boolean[]{true});
            } else {
                video_state.setVisibility(View.GONE);
                MyMethod.saveSelectItem(context, new String[]{"video"}, new boolean[]{false});

            }
        } else if (id == R.id.jieping_cb) {
            if (isChecked) {
                capture.setVisibility(View.VISIBLE);
                MyMethod.saveSelectItem(context, new String[]{"capture"}, new boolean[]{true});
            } else {
                capture.setVisibility(View.GONE);
                MyMethod.saveSelectItem(context, new String[]{"capture"}, new boolean[]{false});
            }
        }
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

    private void selectHide() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(selectFragment);
        fragmentTransaction.commit();
        itemFragmentShow = false;
    }

    private void selectShow() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(selectFragment);
        fragmentTransaction.commit();
        itemFragmentShow = true;
    }

    @Override
    public void getVersion(VerFlag flag) {
        if (!videoisStart) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    @Override
    public void Cancel() {

    }

    private void startRecord() {
        // Swaps the overlay's left icon to show that recording is active. The displayed time is
        // then updated by onRecordTime.
        Drawable videoDrawable = getResources().getDrawable(R.mipmap.oval);
        video_state.setCompoundDrawablesWithIntrinsicBounds(videoDrawable, null, null, null);
        // Stores the start time and sets videoisStart before the service call, so record-time
        // callbacks that arrive right away are not discarded.
        time = System.currentTimeMillis();
        videoisStart = true;
        if (usbService != null) {
            usbService.startRecord();
        }
        // The button is disabled for one second after each toggle so that a quick second tap
        // cannot stop a recording it just started, or the reverse.
        video_state.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                video_state.setEnabled(true);
            }
        }, 1000);
        // Static flags shared with other code. They are set after the service call and cleared or
        // flipped again in stopRecord.
        ServiceStatic.videoisEnd = false;
        BaseStatic.videoisLaunch = true;
        BaseStatic.savaInfoToSD("startRecord");
    }


    private void stopRecord() {
        Drawable videoDrawable = getResources().getDrawable(R.mipmap.video);
        video_state.setCompoundDrawablesWithIntrinsicBounds(videoDrawable, null, null, null);
        // Restores the plain label in place of the elapsed time and clears the start time.
        video_state.setText(R.string.video);
        videoisStart = false;
        time = 0;
        if (usbService != null) {
            usbService.stopRecord();
        }
        video_state.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                video_state.setEnabled(true);
            }
        }, 1000);
        // Only videoisEnd is reset here; BaseStatic.videoisLaunch keeps the value startRecord gave
        // it.
        ServiceStatic.videoisEnd = true;
        BaseStatic.savaInfoToSD("stopRecord");
    }


    private class UsbConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, so this works only for this
            // in-process service.
            usbService = ((USBConnetService.UsbBinder) service).getService();
            usbService.setUsbServiceCall1(new UsbServiceCall1() {

                @Override
                public void connect() {

                }

                @Override
                public void disconnect() {
                    // The service reporting a disconnect closes this screen.
                    finish();

                }

                @Override
                public void onVersion(boolean isget) {

                }
            });
            usbService.setUsbServiceCall2(new UsbServiceCall2() {
                @Override
                public void onUndecodeframeget(byte[] bs_frame, int offset, int lenth) {
                    // Frames are passed on the thread the service calls from, without switching to
                    // the UI thread. The offset and length mark the valid part of the array.
                    if (previewFragment != null) {
                        previewFragment.setData(bs_frame, offset, lenth);
                    }
                }

                @Override
                public void onChannel(final int channel) {
                    // Both the field and the views are updated on the UI thread, so onClick always
                    // reads currentchannel from that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentchannel = channel;
                            channel_current.setText(currentchannel + "");
                            if (showText != null) {
                                showText.setText(currentchannel + "");
                            }
                        }
                    });
                }

                @Override
                public void onBattery(final int battery) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each step covers 20 points and each lower bound is exclusive. For
                            // example, 75 maps to batteryIds[3] and exactly 80 also maps to
                            // batteryIds[3]. At 20 or below, batteryIds[0] is shown.
                            if (battery > 80) {
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[4]);
                            } else if (battery > 60) {
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[3]);
                            } else if (battery > 40) {
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[2]);
                            } else if (battery > 20) {
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[1]);
                            } else {
                                battery_state_iv.setImageResource(BaseFinal.batteryIds[0]);
                                // At low battery an active recording is stopped and a dialog is
                                // shown. This happens on every such report that arrives while
                                // recording.
                                if (videoisStart) {
                                    stopRecord();
                                    MyMethod.ShowDialog(context, R.string.battery_low);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onRecordTime(final int frameCount) {
                    // Counts that arrive when no recording is active are dropped before any UI
                    // work is posted.
                    if (videoisStart) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The service reports a frame count. It is turned into
                                // milliseconds as frameCount * 1000 / recordFps, so 750 frames at
                                // 25 fps gives 30000 ms, shown as "00:30". The cast to long comes before
                                // the multiply so a large count cannot overflow int. recordFps
                                // must be non-zero.
                                video_state.setText(MyMethod.getDateTimeByMillisecond((long) frameCount * 1000 / ServiceStatic.recordFps, "mm:ss"));
                            }
                        });
                    }

                }
            });
        }

        /**
         * Nothing is cleared here, so usbService keeps its last value after an unexpected
         * disconnect.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}

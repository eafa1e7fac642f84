/*
 * Shows a live H.264 preview streamed from a camera device over a bound WifiService, decodes it
 * onto a TextureView, and drives photo capture, video recording and the device's settings panels.
 * Once the activity is resumed and the texture is available, a decoder is built and the service is
 * bound; the connection registers the callback, asks for the loop, OSD and TV states and starts
 * the preview. Preview frames reach the callback off the main thread and are posted to the main
 * thread before decoding, where onPause also releases the decoder. Settings panels report taps to
 * this activity, which sends commands to the service, and the service's replies return through the
 * same callback. The integer showFlag records which panel is on screen, so replies and the back
 * key act only on that panel.
 */
package com.ixberel.sportcamera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixberel.base.BaseActivity;
import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.costomview.SaveView;
import com.ixberel.fragment.BigImageFragment;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sportcamera.finals.WifiFinal;
import com.ixberel.sportcamera.fragment.CodeRateFragment;
import com.ixberel.sportcamera.fragment.CutDownFragment;
import com.ixberel.sportcamera.fragment.ExposureFragment;
import com.ixberel.sportcamera.fragment.ParamsFragment;
import com.ixberel.sportcamera.fragment.RatiosFragment;
import com.ixberel.sportcamera.fragment.WBFragment;
import com.ixberel.sportcamera.popupwindow.ParamsPopup;
import com.ixberel.sportcamera.service.WifiService;
import com.ixberel.sportcamera.service.WifiServiceCallback3;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Acts as the texture listener, the click listener and the listener for every settings fragment,
 * so the fragments call close, onFragmentClick and selectItem back on this activity.
 */
public class PreviewActivity2 extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, WBFragment.OnFragmentInteractionListener, ExposureFragment.OnFragmentInteractionListener, RatiosFragment.OnFragmentInteractionListener, BigImageFragment.OnFragmentInteractionListener, CodeRateFragment.OnFragmentInteractionListener, CutDownFragment.OnFragmentInteractionListener, ParamsFragment.OnFragmentInteractionListener
{
    private ImageView battery_iv, camera_iv;
    private SaveView space_iv;
    private ImageView pic_1, photo_iv, video_iv;
    private TextureView textureView;
    private TextView video_time;
    private Switch switch_btn;
    private FrameLayout params_fl, params_fl_2;
    private View media_control;
    /**
     * 1 means video mode and 0 means photo mode; the switch sets it, and PZorSX and the delayed
     * shutter-icon updates read it.
     */
    private int cameraTag;
    /**
     * Wall-clock milliseconds at which recording began on this screen; TimeRunnable subtracts it
     * to get the elapsed time, and stopVideo resets it to zero.
     */
    private long currentTime;
    private TimeRunnable timeRunnable;
    /**
     * isCreateView is true from CreateVideo until releaseCodec, which keeps a second decoder from
     * being built. videoStart is true while the device reports that it is recording. isResume is
     * true between onResume and onPause.
     */
    private boolean isCreateView, videoStart, fragmentShow, isResume;
    private Surface mSurface;
    private SurfaceTexture surfaceTexture;
    private MediaCodec videoCodec, audioCodec;
    private WifiConn wifiConn;
    private Intent wifiIntent;
    private WifiService wifiService;
    private WBFragment wbFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private CutDownFragment cutDownFragment;
    private CodeRateFragment codeRateFragment;
    private RatiosFragment ratiosFragment;
    private ExposureFragment exposureFragment;
    private BigImageFragment bigImageFragment;
    private ParamsFragment paramsFragment;
    private ParamsPopup paramsPopup;
    private boolean isPopupShow;
    private ImageView gengduo_iv;
    private Animator hideAnimator, showAnimator;
    private TextView djs_tv;
    /**
     * PNG bytes of the last frame grabbed by captureResponse. A background thread fills them in,
     * and the thumbnail uses them when no photoPath is set.
     */
    private byte[] bytes = null;
    /**
     * Maps the stored countdown mode index to a delay in seconds.
     */
    private HashMap<Integer, Integer> cutDownMap = new HashMap<>();
    /**
     * Set once the timeout dialog has been shown, so any later failure reports are ignored.
     */
    private boolean isFail;
    //当前显示的界面：0白平衡 1曝光 2比例 3大图 4码率 5倒计时 6参数
    private int showFlag = Integer.MAX_VALUE;
    /**
     * Each holds the device state last reported as 0 or 1. The toggles in onFragmentClick send the
     * opposite value, and the panel's switches are preset from these fields.
     */
    private int cutDownMode, curOsdMode, curLoopMode, curTvMode;
    private String photoPath;
    /**
     * Counts how many resize passes the global-layout listener has made since the last onResume,
     * so the panel is sized only once per resume.
     */
    private int layoutPasses;
    /**
     * Battery level and storage percentage as last reported by the device. Both start at 0, so the
     * shutter shows the storage dialog until the first SDSurplus report arrives.
     */
    private int currentBattery, currentPencent;

    /**
     * Formats a duration as minutes:seconds in UTC so the local offset does not shift it; 65000 ms
     * gives "01:05". Hours are dropped, so 3665000 ms also gives "01:05".
     */
    private String paserTime(long milliseconds)
    {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milliseconds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview2);
        initView();
        //延迟拍摄倒计时设置
        cutDownMap.put(0, 0);
        cutDownMap.put(1, 5);
        cutDownMap.put(2, 10);
        cutDownMap.put(3, 15);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reset on each resume so that the listener added below resizes the panel once more.
        layoutPasses = 0;
        isResume = true;
        LogUtils.e("onResume-------------------");
        ViewTreeObserver vto = params_fl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Global layout fires on every layout pass; the counter limits the resize to the
                // first pass.
                if (layoutPasses < 1)
                {
                    layoutPasses++;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(params_fl.getLayoutParams());
                            // Sizes the panel from the static screen dimensions, using
                            // SCREEN_HEIGHT for the width. With SCREEN_HEIGHT 1920 and
                            // SCREEN_WIDTH 1080, the width is 1536, the height 768, the top margin
                            // (1080-768)/2 = 156 and the left margin 192.
                            int width = BaseStatic.SCREEN_HEIGHT * 4 / 5;
                            LogUtils.e("onResume--------width------" + width);
                            params.width = width;
                            params.height = width / 2;
                            params.topMargin = (BaseStatic.SCREEN_WIDTH - width / 2) / 2;
                            params.leftMargin = width / 8;
                            LogUtils.e("onResume--------height------");
                            params_fl.setLayoutParams(params);
                            LogUtils.e("onResume--------params_fl------setLayoutParams");
                        }
                    });
                }
            }
        });

        // finish does not return, so the rest of onResume still runs when no device is connected.
        if (!ServiceStatic.isWifiDeviceConnect)
        {
            finish();
        }

        textureView.setSurfaceTextureListener(this);
        // A pause that kept the surface (a dialog activity over this one, or a stop) brings no new
        // onSurfaceTextureAvailable, so the decoder released in onPause is built again here.
        if (textureView.isAvailable())
        {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        // The recording timer stops while paused; it runs on from here.
        if (videoStart)
        {
            handler.removeCallbacks(timeRunnable);
            handler.post(timeRunnable);
        }
        //延迟拍摄时间获取
        cutDownMode = MyMethod.getNum(this, "DCAM_SET", "cutDown");

        // Three seconds after resuming, hides each indicator that is not in a warning state. The
        // thresholds are the same as in hideAll: the battery hides above 30, and storage hides
        // when it is below 90 and not 0.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (currentBattery > 30)
                {
                    battery_iv.setVisibility(View.INVISIBLE);
                }
                if (currentPencent < 90 && currentPencent != 0)
                {
                    space_iv.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtils.e("onPause-------------------");
        isResume = false;
        // Only the decoder is dropped; frames that arrive while paused are skipped by the null
        // check in receivePreview until onResume rebuilds the decoder.
        releaseCodec();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtils.e("PreviewActivity onDestroy");
        // The callback is cleared and the service unbound only when the connection actually
        // completed, since wifiService is set only in onServiceConnected.
        if (wifiService != null)
        {
            wifiService.setWifiServiceCallback3(null);
            unbindService(wifiConn);
            wifiConn = null;
        }
    }

    /**
     * Builds an H.264 decoder that renders straight to mSurface, so mSurface must already exist.
     * The format uses the static screen dimensions with height and width swapped, plus a 25 fps
     * hint. If an IOException is thrown, it is only printed, and isCreateView has already been
     * set.
     */
    private void CreateVideo()
    {
        // Set first so that a later onSurfaceTextureAvailable or onResume does not build a second
        // decoder.
        isCreateView = true;
        try
        {
            videoCodec = MediaCodec.createDecoderByType("video/avc");
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", BaseStatic.SCREEN_HEIGHT, BaseStatic.SCREEN_WIDTH);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            videoCodec.configure(mediaFormat, mSurface, null, 0);
            videoCodec.start();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pulls every output buffer that is ready, with a zero timeout, and renders to the surface
     * those that hold data. It then feeds this frame into one free input buffer. If no input
     * buffer is free at that moment, the frame is dropped rather than waited on.
     */
    private void decodeVideo(byte[] bytes, int length)
    {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufferIndex >= 0)
        {
            if (bufferInfo.size > 0)
            {
                // Passing true renders the decoded buffer to the configured surface; an empty
                // buffer is only handed back.
                videoCodec.releaseOutputBuffer(outputBufferIndex, true);
            } else
            {
                videoCodec.releaseOutputBuffer(outputBufferIndex, false);
            }
            outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

        ByteBuffer[] inputBuffers = videoCodec.getInputBuffers();
        int inputBufferIndex = videoCodec.dequeueInputBuffer(0);
        if (inputBufferIndex >= 0)
        {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            // length must fit the buffer's capacity; an overflow would throw, and the caller in
            // receivePreview catches it and logs it.
            inputBuffer.put(bytes, 0, length);
            // Every frame is queued with timestamp 0 and no flags, so the decoder renders frames
            // in the order they arrive.
            videoCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        }
    }

    private void releaseCodec()
    {
        // Cleared so the next surface-available path or onResume builds a fresh decoder.
        isCreateView = false;
        if (videoCodec != null)
        {
            videoCodec.release();
            videoCodec = null;
        }
    }

    /**
     * Bound to the main looper, so the recording timer and the delayed icon and visibility changes
     * all run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //绑定WifiService回调获取数据
    private WifiServiceCallback3 wifiServiceCallback3 = new WifiServiceCallback3()
    {
        @Override
        public void receivePreview(final byte[] bytes, final int length)
        {
            if (bytes != null)
            {
                // Decoding is moved to the main thread, where releaseCodec also runs, so the null
                // check and decodeVideo cannot interleave with a release.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (videoCodec != null)
                        {
                            try
                            {
                                decodeVideo(bytes, length);
                            } catch (Exception e)
                            {
                                LogUtils.e("Exception = ");
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void previewFail(int type)
        {
            LogUtils.i("type = " + type + "   isResume = " + isResume);
            // A timeout while resumed shows the dialog once and sets isFail. An IOException does
            // not set isFail, so it can show its dialog again on each report.
            if (!isFail)
            {
                if (type == WifiFinal.PreviewSocketTimeout)
                {
                    if (isResume)
                    {
                        isFail = true;
                        MyMethod.ShowDiaLogFinish(PreviewActivity2.this, R.string.connect_timeout);
                    }
                    // After a timeout, logs out and marks the device as disconnected, so the next
                    // onResume finishes this activity.
                    if (SportStatic.isLoginPre)
                    {
                        if (wifiService != null)
                        {
                            wifiService.LogoutDevice();
                        }
                        SportStatic.isLoginPre = false;
                        ServiceStatic.isWifiDeviceConnect = false;
                    }
                } else if (type == WifiFinal.PreviewSocketIOException)
                {
                    if (isResume)
                    {
                        MyMethod.ShowDiaLogFinish(PreviewActivity2.this, R.string.data_exception);
                    }
                }
            }
        }

        // Each get reply from the device follows the same pattern. It creates the matching
        // fragment lazily, gives it the current value, shows it and notifies the popup if there is
        // one. It then sets showFlag so that later set replies reach this fragment.
        @Override
        public void getCodeRate(int Rate)
        {
            LogUtils.e("PreviewActivity getCodeRate = " + Rate);
            if (codeRateFragment == null)
            {
                codeRateFragment = CodeRateFragment.newInstance();
            }
            codeRateFragment.setmParam1(Rate);
            showFragment(codeRateFragment);
            if (paramsPopup != null)
            {
                paramsPopup.getCodeRate();
            }
            showFlag = 4;
        }

        @Override
        public void getWB(int wbMode)
        {
            if (wbFragment == null)
            {
                wbFragment = WBFragment.newInstance();
            }
            wbFragment.setmParam1(wbMode);
            showFragment(wbFragment);
            if (paramsPopup != null)
            {
                paramsPopup.getWB();
            }
            showFlag = 0;
        }

        @Override
        public void getExposure(int exposureMode)
        {
            LogUtils.i("exposureMode = " + exposureMode);
            if (exposureFragment == null)
            {
                exposureFragment = ExposureFragment.newInstance();
            }
            exposureFragment.setmParam1(exposureMode);
            showFragment(exposureFragment);
            if (paramsPopup != null)
            {
                paramsPopup.getExposure();
            }
            showFlag = 1;
        }

        @Override
        public void getRatios(int ratiosMode)
        {
            LogUtils.e("PreviewActivity getRatios ratiosMode = " + ratiosMode);
            if (ratiosFragment == null)
            {
                ratiosFragment = RatiosFragment.newInstance();
            }
            ratiosFragment.setmParam1(ratiosMode);
            showFragment(ratiosFragment);
            if (paramsPopup != null)
            {
                paramsPopup.getRatios();
            }
            showFlag = 2;
        }

        // The loop, OSD and TV replies only record their state; they are used to preset the
        // switches in the parameter panel.
        @Override
        public void getLoop(int loopMode)
        {
            curLoopMode = loopMode;
        }

        @Override
        public void getOSD(int osdMode)
        {
            curOsdMode = osdMode;
        }

        @Override
        public void getTV(int tvMode)
        {
            curTvMode = tvMode;
        }

        @Override
        public void setCodeRate(int rate)
        {
            LogUtils.e("PreviewActivity setCodeRate = " + rate);
            // A confirmation is forwarded only when its fragment is the one on screen; otherwise
            // it is dropped.
            if (showFlag == 4)
            {
                codeRateFragment.setParamsSuccess(rate);
            }
        }

        @Override
        public void setWB(int wbMode)
        {
            if (showFlag == 0)
            {
                wbFragment.setParamsSuccess(wbMode);
            }
        }

        @Override
        public void setRatios(int ratiosMode)
        {
            LogUtils.e("PreviewActivity ratiosMode = " + ratiosMode);
            if (showFlag == 2)
            {
                ratiosFragment.setParamsSuccess(ratiosMode);
            }
        }

        @Override
        public void setExposure(int exposureMode)
        {
            // Exposure confirmations update the fragment's progress rather than a selected item.
            if (showFlag == 1)
            {
                exposureFragment.setProgress(exposureMode);
            }
        }

        @Override
        public void setLoop(int loopMode)
        {
            curLoopMode = loopMode;
            if (paramsFragment != null)
            {
                // Index 1 of the parameter panel is the loop switch, matching the {1, 2, 6} order
                // used when the panel is opened.
                if (loopMode == 1)
                {
                    paramsFragment.setImageView(1, true);
                } else if (loopMode == 0)
                {
                    paramsFragment.setImageView(1, false);
                }
            }
        }

        @Override
        public void setOSD(int osdMode)
        {
            // Nothing, including curOsdMode, is updated until the parameter panel has been created
            // at least once. The value 2 shows the version_lower dialog and keeps the old mode.
            if (paramsFragment != null)
            {
                if (osdMode == 1)
                {
                    curOsdMode = osdMode;
                    paramsFragment.setImageView(6, true);
                } else if (osdMode == 0)
                {
                    curOsdMode = osdMode;
                    paramsFragment.setImageView(6, false);
                } else if (osdMode == 2)
                {
                    MyMethod.ShowDialog(PreviewActivity2.this, R.string.version_lower);
                }
            }
        }

        @Override
        public void setTV(int tvMode)
        {
            if (paramsFragment != null)
            {
                // Index 2 of the panel is the TV switch; the handling of 0, 1 and 2 is the same as
                // for OSD.
                if (tvMode == 1)
                {
                    curTvMode = tvMode;
                    paramsFragment.setImageView(2, true);
                } else if (tvMode == 0)
                {
                    curTvMode = tvMode;
                    paramsFragment.setImageView(2, false);
                } else if (tvMode == 2)
                {
                    MyMethod.ShowDialog(PreviewActivity2.this, R.string.version_lower);
                }
            }
        }

        @Override
        public void startVideo(boolean type, final int duration)
        {
            LogUtils.i("duration = " + duration);
            // false means the device refused to start, and the storage-full dialog is shown. In
            // both cases the shutter is enabled again, since PZorSX disabled it while it waited
            // for this reply.
            if (type)
            {
                videoStart = true;
                handler.removeCallbacks(timeRunnable);
                // duration is the number of seconds the device reports as already recorded; the
                // timer adds it to the elapsed time.
                timeRunnable = new TimeRunnable(duration);//录像计时
                currentTime = System.currentTimeMillis();
                video_time.setVisibility(View.VISIBLE);
                // Forces video mode and locks the switch while recording. The parameter popup and
                // the more button are hidden, and the thumbnail is disabled.
                switch_btn.setChecked(true);
                cameraTag = 1;
                switch_btn.setEnabled(false);
                if (isPopupShow)
                {
                    paramsPopup.HideParams();
                    isPopupShow = false;
                }
                gengduo_iv.setVisibility(View.GONE);
                pic_1.setEnabled(false);
                photo_iv.setImageResource(R.mipmap.photo1);
                video_iv.setImageResource(R.mipmap.video2);
                camera_iv.setImageResource(R.mipmap.camera_btn3);
                // The shutter shows camera_btn3 for 200 ms before it returns to the icon for the
                // current mode.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (cameraTag == 1)
                        {
                            camera_iv.setImageResource(R.mipmap.camera_btn2);
                        } else if (cameraTag == 0)
                        {
                            camera_iv.setImageResource(R.mipmap.camera_btn1);
                        }
                    }
                }, 200);
                // The first timer tick comes after one second; later ticks are rescheduled by
                // TimeRunnable itself.
                handler.postDelayed(timeRunnable, 1000);//录像计时
            } else
            {
                MyMethod.ShowDialog(PreviewActivity2.this, R.string.device_save_full);
            }
            camera_iv.setEnabled(true);
        }

        @Override
        public void stopVideo()
        {
            // The timer callback is not removed here; clearing videoStart makes TimeRunnable stop
            // rescheduling itself on its next run.
            videoStart = false;
            currentTime = 0;
            video_time.setText("");
            video_time.setVisibility(View.GONE);
            camera_iv.setImageResource(R.mipmap.camera_btn3);
            switch_btn.setEnabled(true);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (cameraTag == 1)
                    {
                        camera_iv.setImageResource(R.mipmap.camera_btn2);
                    } else if (cameraTag == 0)
                    {
                        camera_iv.setImageResource(R.mipmap.camera_btn1);
                    }
                }
            }, 200);
            camera_iv.setEnabled(true);
            gengduo_iv.setVisibility(View.VISIBLE);
            pic_1.setEnabled(true);
        }

        @Override
        public void takePhoto(final File cacheFile)
        {
            if (isResume)
            {
                // The path is kept only while resumed and only for a non-empty file; a tap on the
                // thumbnail prefers this path over the captured frame bytes.
                if (cacheFile != null && cacheFile.length() != 0)
                {
                    photoPath = cacheFile.getPath();
                }
            }
        }

        @Override
        public void captureResponse()
        {
            // Grabs the frame currently on the texture and places it as the background of
            // params_fl_2 for the shrink animation.
            final Bitmap bitmap = textureView.getBitmap();
            Drawable drawable = new BitmapDrawable(bitmap);
            int[] location = new int[2];
            int[] location2 = new int[2];
            params_fl_2.getLocationOnScreen(location);
            //获取在屏幕上的绝对坐标
            int x = location[0];
            int y = location[1];
            pic_1.getLocationOnScreen(location2);
            int x2 = location2[0];
            int y2 = location2[1];
            // The scale factors are the ratio of the thumbnail's size to the frame's size; a
            // 200x150 thumbnail over a 1000x750 frame gives 0.2 and 0.2. The offsets are the
            // distance between the two views' top-left corners on screen.
            float fx = pic_1.getWidth() * 1f / params_fl_2.getWidth();
            float fy = pic_1.getHeight() * 1f / params_fl_2.getHeight();
            params_fl_2.setBackground(drawable);
            startAnimationSet(fx, fy, (x2 - x), (y2 - y), bitmap);
            // PNG compression runs off the main thread, so bytes stays null, or holds the previous
            // frame, until this thread finishes.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    bytes = baos.toByteArray();
                }
            }).start();
        }

        @Override
        public void battery(final int battery)
        {
            currentBattery = battery;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Picks an icon bucket: a level above 80 uses index 4, above 60 index 3, above
                    // 40 index 2, above 20 index 1, and anything else index 0. A level of 55 maps
                    // to index 2.
                    if (battery > 80)
                    {
                        battery_iv.setImageResource(BaseFinal.batteryIds[4]);
                    } else if (battery > 60)
                    {
                        battery_iv.setImageResource(BaseFinal.batteryIds[3]);
                    } else if (battery > 40)
                    {
                        battery_iv.setImageResource(BaseFinal.batteryIds[2]);
                    } else if (battery > 20)
                    {
                        battery_iv.setImageResource(BaseFinal.batteryIds[1]);
                    } else
                    {
                        battery_iv.setImageResource(BaseFinal.batteryIds[0]);
                    }
                    // Below 30 the indicator stays visible, and from 20 to 29 it is replaced by
                    // the red icon. A level of 25 first gets index 1 and then the red icon. At 30
                    // or more, the indicator hides after 1.5 s.
                    if (battery < 30)
                    {
                        battery_iv.setVisibility(View.VISIBLE);
                        if (battery < 20)
                        {

                        } else if (battery < 30)
                        {
                            battery_iv.setImageResource(R.mipmap.battery_40_red);
                        }
                    } else
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                battery_iv.setVisibility(View.INVISIBLE);
                            }
                        }, 1500);
                    }
                }
            });
        }

        @Override
        public void SDSurplus(final int percent)
        {
            currentPencent = percent;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    space_iv.Percent(percent);
                    // A value of 0 shows the empty-storage dialog and a value of 90 or more keeps
                    // the indicator visible. Values in between leave the visibility to hideAll and
                    // the delayed hide tasks.
                    if (percent == 0)
                    {
                        MyMethod.ShowDialog(PreviewActivity2.this, R.string.device_save_null);
                        space_iv.setVisibility(View.VISIBLE);
                    } else if (percent >= 90)
                    {
                        space_iv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Looks up the views and loads the two animators for the more button, which both play on that
     * button. It also wires the click and switch listeners. It must run before onResume, because
     * that method uses params_fl and textureView.
     */
    private void initView()
    {
        //Fragment管理器
        fragmentManager = getSupportFragmentManager();
        //绑定服务用的Intent
        wifiIntent
                = new Intent(PreviewActivity2.this, WifiService.class);

        textureView = (TextureView) findViewById(R.id.textureView);
        battery_iv = (ImageView) findViewById(R.id.battery_iv);
        space_iv = (SaveView) findViewById(R.id.space_iv);
        camera_iv = (ImageView) findViewById(R.id.camera_iv);
        djs_tv = (TextView) findViewById(R.id.djs_tv);
        media_control = findViewById(R.id.media_control);
        video_time = (TextView) findViewById(R.id.video_time);
        switch_btn = (Switch) findViewById(R.id.switch_btn);
        pic_1 = (ImageView) findViewById(R.id.pic_1);
        params_fl_2 = (FrameLayout) findViewById(R.id.params_fl_2);
        params_fl = (FrameLayout) findViewById(R.id.params_fl);
        photo_iv = (ImageView) findViewById(R.id.photo_iv);
        video_iv = (ImageView) findViewById(R.id.video_iv);
        gengduo_iv = (ImageView) findViewById(R.id.gengduo_iv);
        showAnimator = AnimatorInflater.loadAnimator(PreviewActivity2.this,
                R.animator.jiahao);
        hideAnimator = AnimatorInflater.loadAnimator(PreviewActivity2.this,
                R.animator.jiahao2);
        showAnimator.setTarget(gengduo_iv);
        hideAnimator.setTarget(gengduo_iv);

        gengduo_iv.setOnClickListener(this);
        // Each animator disables the more button while it runs, so a second tap cannot start an
        // overlapping animation.
        showAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                gengduo_iv.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                gengduo_iv.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                gengduo_iv.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                gengduo_iv.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        camera_iv.setOnClickListener(this);
        textureView.setOnClickListener(this);
        pic_1.setOnClickListener(this);
        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checked means video mode: the tag is set to 1, and the shutter, photo and video
                // icons switch to their video-mode images.
                if (isChecked)
                {
                    cameraTag = 1;
                    camera_iv.setImageResource(R.mipmap.camera_btn2);
                    photo_iv.setImageResource(R.mipmap.photo1);
                    video_iv.setImageResource(R.mipmap.video2);
                } else
                {
                    cameraTag = 0;
                    camera_iv.setImageResource(R.mipmap.camera_btn1);
                    photo_iv.setImageResource(R.mipmap.photo2);
                    video_iv.setImageResource(R.mipmap.video1);
                }
            }
        });
    }

    /**
     * 缩小屏幕尺寸
     */
    public void startAnimationSet(float fromX, float fromY, int toX, int toY, final Bitmap bitmap)
    {
        // true makes both animations share the linear interpolator set below.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                toX, 0, toY);//移动到缩略图位置
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, fromX, 1,
                fromY);//缩小
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(500);
        animationSet.setFillAfter(false);
        animationSet.setFillBefore(true);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setRepeatCount(Animation.INFINITE);
        animationSet.setStartOffset(100);
        params_fl_2.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // On end, the frozen frame is cleared from the container, the bitmap becomes the
                // thumbnail and the more button is shown again.
                params_fl_2.setBackgroundResource(0);
                pic_1.setImageBitmap(bitmap);
                gengduo_iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height)
    {
        // A new Surface is wrapped on every call. The decoder is built only while resumed and only
        // if it does not already exist.
        surfaceTexture = surface;
        mSurface = new Surface(surfaceTexture);
        if (isResume && !isCreateView)
        {
            CreateVideo();
            //绑定WIFI服务
            if (wifiConn == null)
            {
                wifiConn = new WifiConn();
                bindService(wifiIntent, wifiConn, BIND_AUTO_CREATE);
            } else
            {
                LogUtils.e("onSurfaceTextureAvailable = getPreviewData");
                wifiService.getPreviewData();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height)
    {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        LogUtils.e("StopPreview");
        if (wifiService != null)
        {
            // Stops the device stream when the surface goes away. Returning false tells the
            // TextureView not to release the SurfaceTexture itself.
            wifiService.StopPreview();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    @Override
    public void onClick(View v)
    {
        // The shutter and the more button respond only once the service is bound; the thumbnail
        // tap below works without it.
        if (wifiService != null)
        {
            if (v == camera_iv)
            {
                if (currentPencent == 0)
                {
                    MyMethod.ShowDialog(PreviewActivity2.this, R.string.device_save_null);
                } else
                {
                    // cutDownMode must be one of the keys 0–3 put into the map in onCreate.
                    final int time = cutDownMap.get(cutDownMode);
                    if (time == 0)
                    {
                        PZorSX();
                    } else
                    {
                        // Stopping a recording that is already running never waits for the
                        // countdown.
                        if (cameraTag == 1 && videoStart)
                        {
                            PZorSX();
                        } else
                        {
                            // Counts down for the full delay and shows the whole seconds left,
                            // truncated, on each tick. The more button is hidden and the shutter
                            // disabled until onFinish.
                            CountDownTimer countDownTimer = new CountDownTimer(time * 1000, 1000)
                            {
                                @Override
                                public void onTick(long millisUntilFinished)
                                {
                                    if (djs_tv != null)
                                    {
                                        if (djs_tv.getVisibility() != View.VISIBLE)
                                        {
                                            djs_tv.setVisibility(View.VISIBLE);
                                        }
                                        int seconds = (int) (millisUntilFinished / 1000);
                                        djs_tv.setText(seconds + "");
                                    } else
                                    {
                                        cancel();
                                    }
                                }

                                @Override
                                public void onFinish()
                                {
                                    // The capture fires only if the activity is still resumed when
                                    // the countdown ends; the countdown and the buttons come back
                                    // either way.
                                    if (isResume)
                                    {
                                        PZorSX();
                                    } else
                                    {
                                        gengduo_iv.setVisibility(View.VISIBLE);
                                    }
                                    djs_tv.setVisibility(View.GONE);
                                    camera_iv.setEnabled(true);
                                }
                            };
                            countDownTimer.start();
                            gengduo_iv.setVisibility(View.GONE);
                            camera_iv.setEnabled(false);
                        }
                    }
                }
            } else if (v == textureView)
            {

            } else if (v == gengduo_iv)
            {
                // The same button toggles the parameter panel: hideAnimator plays on close and
                // showAnimator on open.
                if (showFlag == 6)
                {
                    removeFragment();
                    hideAnimator.start();
                } else
                {
                    if (paramsFragment == null)
                    {
                        paramsFragment = ParamsFragment.newInstance();
                    }
                    paramsFragment.setImageAll(new int[]{1, 2, 6}, new int[]{curLoopMode, curTvMode, curOsdMode});
                    showFlag = 6;
                    showFragment(paramsFragment);
                    showAnimator.start();
                }
            }
        }
        if (v == pic_1)
        {
            // Opens the big image view in params_fl_2. It prefers the photo file the device sent
            // back and falls back to the PNG of the captured frame; if neither exists, nothing
            // happens.
            if (photoPath != null)
            {
                //打开大图界面
                if (bigImageFragment == null)
                {
                    bigImageFragment = BigImageFragment.newInstance();
                }
                bigImageFragment.setmParam1(photoPath);
                showFlag = 3;
                showFragment(bigImageFragment);
            } else if (bytes != null)
            {
                if (bigImageFragment == null)
                {
                    bigImageFragment = BigImageFragment.newInstance();
                }
                bigImageFragment.setBytes(bytes);
                showFlag = 3;
                showFragment(bigImageFragment);
            }
        }
    }

    //拍照录像方法
    private void PZorSX()
    {
        if (cameraTag == 1)
        {
            if (!videoStart)
            {
                wifiService.startVideo();
                camera_iv.setEnabled(false);
            } else
            {
                wifiService.stopVideo();
                camera_iv.setEnabled(false);
            }
        } else if (cameraTag == 0)
        {
            wifiService.takePicture();
        }
    }

    /**
     * Hides the media controls, and hides each indicator unless it is in a warning state: battery
     * at 30 or below, or storage at 0 or at 90 and above.
     */
    private void hideAll()
    {
        media_control.setVisibility(View.GONE);
        if (currentPencent < 90 && currentPencent != 0)
        {
            space_iv.setVisibility(View.INVISIBLE);
        }
        if (currentBattery > 30)
        {
            battery_iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows all controls and indicators, then after 2 s hides again the indicators that are not
     * warnings, using the same thresholds as hideAll.
     */
    private void showAll()
    {
        media_control.setVisibility(View.VISIBLE);
        space_iv.setVisibility(View.VISIBLE);
        battery_iv.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (currentBattery > 30)
                {
                    battery_iv.setVisibility(View.INVISIBLE);
                }
                if (currentPencent < 90 && currentPencent != 0)
                {
                    space_iv.setVisibility(View.INVISIBLE);
                }
            }
        }, 2000);
    }

    @Override
    public void close()
    {
        // Closing the parameter panel or the big image returns to the bare preview. Closing a
        // single setting (flags 0, 1, 2, 4 or 5) goes back to the parameter panel.
        if (showFlag == 6 || showFlag == 3)
        {
            removeFragment();
            showAll();
        } else
        {
            showParams();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }

    @Override
    public void onFragmentClick(View view)
    {
        // The toggles send the opposite of the last known state. The device's set reply then
        // updates the field and the switch, so a state other than 0 or 1 sends nothing.
        if (view.getId() == R.id.loop_video)
        {
            if (curLoopMode == 0)
            {
                wifiService.setRecordPolicy(1);
            } else if (curLoopMode == 1)
            {
                wifiService.setRecordPolicy(0);
            }
        } else if (view.getId() == R.id.djs_tv)
        {
            gengduo_iv.setVisibility(View.GONE);
            if (cutDownFragment == null)
            {
                cutDownFragment = CutDownFragment.newInstance();
            }
            cutDownFragment.setmParam1(cutDownMode);
            showFragment(cutDownFragment);
            showFlag = 5;
        } else if (view.getId() == R.id.ratios_tv)
        {
            gengduo_iv.setVisibility(View.GONE);
            wifiService.getRatios();
        } else if (view.getId() == R.id.exposure_tv)
        {
            gengduo_iv.setVisibility(View.GONE);
            wifiService.getExposure();
        } else if (view.getId() == R.id.wb_tv)
        {
            gengduo_iv.setVisibility(View.GONE);
            wifiService.getWB();
        } else if (view.getId() == R.id.rate_tv)
        {
            gengduo_iv.setVisibility(View.GONE);
            wifiService.getCodeRate();
        } else if (view.getId() == R.id.osd_tv)
        {
            if (curOsdMode == 0)
            {
                wifiService.setOSD(1);
            } else if (curOsdMode == 1)
            {
                wifiService.setOSD(0);
            }
        } else if (view.getId() == R.id.std_tv)
        {
            if (curTvMode == 0)
            {
                wifiService.setTVMode(1);
            } else if (curTvMode == 1)
            {
                wifiService.setTVMode(0);
            }
        }
    }

    /**
     * flag follows the same numbering as showFlag. Flags 0, 1, 2 and 4 go to the device and are
     * confirmed by its set replies. Flag 5 is saved locally and confirmed at once, and flag 3 does
     * nothing.
     */
    @Override
    public void selectItem(int flag, int num)
    {
        if (wifiService != null)
        {
            if (flag == 0)
            {
                wifiService.setWB(num);
            } else if (flag == 1)
            {
                wifiService.setExposure(num);
            } else if (flag == 2)
            {
                wifiService.setRatios(num);
            } else if (flag == 4)
            {
                wifiService.setCodeRate(num);
            } else if (flag == 5)
            {
                MyMethod.saveSingleValue(PreviewActivity2.this, "DCAM_SET", "cutDown", num);
                cutDownMode = num;
                if (cutDownFragment != null)
                {
                    cutDownFragment.setParamsSuccess(cutDownMode);
                }
            }
        }
    }

    /**
     * 展示界面
     */
    private void showFragment(Fragment fragment)
    {
        fragmentShow = true;
        fragmentTransaction = fragmentManager.beginTransaction();
        if (showFlag == 3)
        {
            fragmentTransaction.replace(R.id.params_fl_2, fragment);
        } else
        {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            fragmentTransaction.replace(R.id.params_fl, fragment);
        }
        fragmentTransaction.commit();
        media_control.setVisibility(View.GONE);
        hideAll();
    }

    /**
     * 隐藏界面
     */
    private void removeFragment()
    {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (showFlag == 0)
        {
            fragmentTransaction.remove(wbFragment);
        } else if (showFlag == 1)
        {
            fragmentTransaction.remove(exposureFragment);
        } else if (showFlag == 2)
        {
            fragmentTransaction.remove(ratiosFragment);
        } else if (showFlag == 3)
        {
            fragmentTransaction.remove(bigImageFragment);
        } else if (showFlag == 4)
        {
            fragmentTransaction.remove(codeRateFragment);
        } else if (showFlag == 5)
        {
            fragmentTransaction.remove(cutDownFragment);
        } else if (showFlag == 6)
        {
            fragmentTransaction.remove(paramsFragment);
        }
        fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        fragmentTransaction.commit();
        showFlag = Integer.MAX_VALUE;
        fragmentShow = false;
        media_control.setVisibility(View.VISIBLE);
    }

    /**
     * Returns from a single setting to the parameter panel and refreshes its switches from the
     * last known states. paramsFragment must already exist, which holds because single settings
     * are reached through the panel.
     */
    private void showParams()
    {
        paramsFragment.setImageAll(new int[]{1, 2, 6}, new int[]{curLoopMode, curTvMode, curOsdMode});
        showFlag = 6;
        showFragment(paramsFragment);
        gengduo_iv.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        LogUtils.i("keyCode  =  " + keyCode);
        LogUtils.i("videoStart  =  " + videoStart);
        // Back is always consumed here and returns true, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (videoStart)
            {
                // While recording, the dialog's positive button, labelled with the cancel string,
                // closes the big image or leaves the screen without stopping. The negative button,
                // labelled with the confirm string, stops the recording.
                new AlertDialog.Builder(this).setMessage(R.string.stop_video).setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                if (showFlag == 3)
                                {
                                    removeFragment();
                                } else
                                {
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        wifiService.stopVideo();
                        videoStart = false;
                    }
                }).create().show();
            } else
            {
                // With nothing recording, back follows close(): it goes from a single setting to
                // the panel, from the panel or big image to the preview, and from the preview it
                // finishes the activity.
                if (showFlag != Integer.MAX_VALUE)
                {
                    if (showFlag == 6 || showFlag == 3)
                    {
                        hideAnimator.start();
                        removeFragment();
                        showAll();
                    } else
                    {
                        showParams();
                    }
                } else
                {
                    finish();
                }
            }
            handled = true;
        }
        return handled;
    }

    //录像时间计时
    private class TimeRunnable implements Runnable
    {
        /**
         * Seconds already recorded, as the device reported when recording started.
         */
        private int duration;

        public TimeRunnable(int duration)
        {
            this.duration = duration;
        }

        @Override
        public void run()
        {
            // Reschedules itself each second only while recording and resumed. Once it stops,
            // onResume posts it again; a new startVideo callback replaces it.
            if (videoStart)
            {
                long time = System.currentTimeMillis() - currentTime;
                Drawable drawable;
                if (time / 1000 % 2 == 0)
                {
                    drawable = getResources().getDrawable(R.mipmap.video_time_hide);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                } else
                {
                    drawable = getResources().getDrawable(R.mipmap.video_time);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                if (isResume)
                {
                    video_time.setCompoundDrawables(drawable, null, null, null);
                    // The shown time is the device's offset plus the local elapsed time. With
                    // duration 30 and 65000 ms elapsed, 95000 ms gives "01:35".
                    video_time.setText(paserTime(duration * 1000L + time));
                    handler.postDelayed(this, 1000);
                }
            }
        }
    }

    private class WifiConn implements ServiceConnection
    {
        /**
         * Registers the callback before any request, so that no reply is missed. It then asks for
         * the loop, OSD and TV states, whose answers arrive in getLoop, getOSD and getTV, and
         * finally starts the preview stream.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            wifiService = ((WifiService.WifiBinder) service).getService();
            wifiService.setWifiServiceCallback3(wifiServiceCallback3);
            LogUtils.e("WifiConn = getPreviewData");
            wifiService.getRecordPolicy();
            wifiService.getOSD();
            wifiService.getTVMode();
            wifiService.getPreviewData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }
    }
}

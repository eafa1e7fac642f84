/*
 * Runs the capture preview screen: a shutter button with a countdown, a plus button that rotates
 * and toggles a settings popup, settings pages opened from that popup, and a thumbnail that opens
 * a full-size image. All of these share state kept in fields: showFlag holds which page is on
 * screen, isPopupShow holds whether the popup is open, videoStart holds whether recording runs,
 * and cameraTag holds photo or video mode. onCreate finds the views and fills the countdown table.
 * onResume sizes the settings container after the first layout pass and reloads the saved
 * countdown mode. The back key closes this state in a fixed order.
 */
package com.ixberel.sportcamera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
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
import com.ixberel.base.BaseStatic;
import com.ixberel.costomview.SaveView;
import com.ixberel.fragment.BigImageFragment;
import com.ixberel.sportcamera.fragment.CodeRateFragment;
import com.ixberel.sportcamera.fragment.CutDownFragment;
import com.ixberel.sportcamera.fragment.ExposureFragment;
import com.ixberel.sportcamera.fragment.OSDFragment;
import com.ixberel.sportcamera.fragment.RatiosFragment;
import com.ixberel.sportcamera.fragment.TVFragment;
import com.ixberel.sportcamera.fragment.WBFragment;
import com.ixberel.sportcamera.fragment.XunhuanFragment;
import com.ixberel.sportcamera.popupwindow.ParamsPopup;
import com.ixberel.sportcamera.popupwindow.PopupCallBack;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 拍摄预览的窗口
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, WBFragment.OnFragmentInteractionListener, ExposureFragment.OnFragmentInteractionListener, RatiosFragment.OnFragmentInteractionListener, BigImageFragment.OnFragmentInteractionListener, CodeRateFragment.OnFragmentInteractionListener, CutDownFragment.OnFragmentInteractionListener, XunhuanFragment.OnFragmentInteractionListener, OSDFragment.OnFragmentInteractionListener, TVFragment.OnFragmentInteractionListener {

    //镜头
    private TextureView textureView;

    //电池图标
    private ImageView battery_iv;

    //空间
    private SaveView space_iv;

    //拍摄图标
    private ImageView camera_iv;

    //照相、录影图标
    private ImageView photo_iv,video_iv;

    //倒计时
    private TextView djs_tv;

    //视屏时间
    private TextView video_time;

    //录制、照相的开关
    private Switch switch_btn;

    //加号
    private ImageView gengduo_iv;

    //左下角显示图片
    private ImageView pic_1;

    //fragment容器
    private FrameLayout params_fl_2, params_fl;

    //弹出框
    private ParamsPopup paramsPopup;

    //fragment
    private WBFragment wbFragment;
    /**
     * Each settings page is created on first use and reused after that. showFlag codes the page on
     * screen: 0 white balance, 1 exposure, 2 ratios, 3 big image, 4 code rate, 5 countdown, 6
     * XunhuanFragment, 7 OSD, 8 TV, and Integer.MAX_VALUE for none.
     */
    private ExposureFragment exposureFragment;
    private RatiosFragment ratiosFragment;
    private BigImageFragment bigImageFragment;
    private CodeRateFragment codeRateFragment;
    private CutDownFragment cutDownFragment;
    private XunhuanFragment xunhuanFragment;
    private OSDFragment osdFragment;
    private TVFragment tvFragment;

    //加号的两个方向的动画
    private Animator showAnimator,hideAnimator;

    //底部控制栏
    private View media_control;

    //拍摄图片的路径
    private String photoPath;

    //倒计时模式对应的秒数
    private HashMap<Integer, Integer> cutDownMap = new HashMap<>();

    //fragment控制器
    private FragmentManager fragmentManager;
    /**
     * A new transaction is begun for every show or remove, because a committed FragmentTransaction
     * cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    //显示的fragment的tag
    private int showFlag = Integer.MAX_VALUE;

    //view是否加载出的标志
    private int layoutPasses;

    //拍摄类型，0照相，1录像
    private int cameraTag;

    /**
     * Compared with 30 in showAll: the battery icon stays visible only at 30 or below.
     */
    private int currentBattery;
    /**
     * Compared with 90 in showAll: the space icon stays visible only at 90 or above.
     */
    private int currentPencent;

    //是否有弹出框
    private boolean isPopupShow;

    //是否显示了fragment
    boolean fragmentShow;

    //handler
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set true in onResume. The countdown's onFinish and TimeRunnable touch views only while it is
     * true.
     */
    private boolean isResume;

    //是否正在录像
    private boolean videoStart;

    /**
     * Reloaded from the "DCAM_SET"/"cutDown" setting on every resume. It is used as the key into
     * cutDownMap, so it must be 0 to 3. Any other value gives null, and intValue() then throws in
     * onClick.
     */
    private int cutDownMode;

    /**
     * Image data that the thumbnail opens when photoPath is null.
     */
    byte[] bytes = null;
    /**
     * Start time of the recording in milliseconds. TimeRunnable subtracts it from the current
     * clock.
     */
    private long currentTime;

    /**
     * The format is pinned to UTC so the local time-zone offset does not move the minutes. For
     * example, 75,000 ms gives "01:15". Minutes wrap at one hour, so 3,600,000 ms gives "00:00".
     */
    private String paserTime(long milliseconds) {

        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milliseconds));
    }

    /**
     * These listener callbacks have empty bodies, so choices reported by the fragments through
     * them change nothing on this screen.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onCheckChanged(int flag, int mode) {

    }

    /**
     * Fragments call this to close themselves. It removes whichever page showFlag names.
     */
    @Override
    public void close() {
        removeFragment();
    }

    @Override
    public void selectItem(int flag, int num) {

    }

    //显示fragment
    private void showFragment(Fragment fragment) {

        // Callers must set showFlag to 3 before this call to send the page to params_fl_2 without
        // an animation. Any other value puts it in params_fl with enter and exit animations.
        fragmentShow = true;
        fragmentTransaction = fragmentManager.beginTransaction();
        if (showFlag == 3) {
            fragmentTransaction.replace(R.id.params_fl_2, fragment);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            fragmentTransaction.replace(R.id.params_fl, fragment);
        }

        fragmentTransaction.commit();
        // The bottom bar is hidden while any page is shown. removeFragment makes it visible again.
        media_control.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is consumed (true). Other keys return false so default handling still
        // runs.
        boolean flag = false;
        LogUtils.i("keyCode  =  " + keyCode);
        LogUtils.i("videoStart  =  " + videoStart);
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果正在录制，让其停止
            if (videoStart) {
                // While recording, back asks first. The positive button (labelled with the cancel
                // string) closes the big image if showFlag is 3, and otherwise finishes the
                // activity.
                new AlertDialog.Builder(this).setMessage(R.string.stop_video).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (showFlag == 3) {
                            removeFragment();
                        } else {
                            finish();
                        }
                    }
                }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    // The negative button (labelled with the confirm string) only clears
                    // videoStart and stays on this screen. That also stops a running TimeRunnable
                    // at its next tick.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        videoStart = false;
                    }
                }).create().show();

            } else if (isPopupShow) {
                hideAnimator.start();
                paramsPopup.HideParams();
                isPopupShow = false;
            } else if (showFlag == 3) {
                removeFragment();
            } else {
                finish();
            }
            flag = true;
        }
        return flag;
    }

    //移除当前显示的fragment，显示底部控制栏
    private void removeFragment() {

        // Removes the fragment whose code is in showFlag. With MAX_VALUE, no branch matches and an
        // empty transaction is committed.
        fragmentTransaction = fragmentManager.beginTransaction();

        if (showFlag == 0) {
            fragmentTransaction.remove(wbFragment);
        } else if (showFlag == 1) {
            fragmentTransaction.remove(exposureFragment);
        } else if (showFlag == 2) {
            fragmentTransaction.remove(ratiosFragment);
        } else if (showFlag == 3) {
            fragmentTransaction.remove(bigImageFragment);
            // The photo path's big image hid the space and battery indicators too.
            showAll();
        }else if (showFlag == 4) {
            fragmentTransaction.remove(codeRateFragment);
        }else if (showFlag == 5) {
            fragmentTransaction.remove(cutDownFragment);
        } else if (showFlag == 6) {
            fragmentTransaction.remove(xunhuanFragment);
        } else if (showFlag == 7) {
            fragmentTransaction.remove(osdFragment);
        }else if (showFlag == 8) {
            fragmentTransaction.remove(tvFragment);
        }

        fragmentTransaction.commit();
        // With the popup still open, it is told to release its image as the page closes.
        if (isPopupShow)
            paramsPopup.imageRelease();
        // Resetting to MAX_VALUE means a later showFragment will use params_fl unless a caller
        // sets 3 again.
        showFlag = Integer.MAX_VALUE;
        fragmentShow = false;
        media_control.setVisibility(View.VISIBLE);
    }

    //点击事件，拍摄、查看图片
    @Override
    public void onClick(View view) {

        if (view == camera_iv) {
            // The table maps mode 0 to 0 s, 1 to 5 s, 2 to 10 s and 3 to 15 s.
            int time = cutDownMap.get(cutDownMode).intValue();
            // The popup is closed on every shutter tap, even when the tap then does nothing.
            if (isPopupShow) {
                hideAnimator.start();
                paramsPopup.HideParams();
                isPopupShow = false;
            }
            // Mode 0 (0 s) returns here without starting a countdown.
            if (time == 0) {
                return;
            } else {
                //当时录像的时候不能自己拍 ，必须等其停止
                if (cameraTag == 1 && videoStart) {

                    return;
                }

                //倒计时
                CountDownTimer countDownTimer = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (djs_tv != null) {
                            if (djs_tv.getVisibility() != View.VISIBLE)
                                djs_tv.setVisibility(View.VISIBLE);
                            // millisUntilFinished is the remaining time in ms; integer division
                            // truncates, so 4,999 ms shows 4.
                            int seconds = (int) (millisUntilFinished / 1000);
                            djs_tv.setText(seconds + "");
                        } else {
                            // With no countdown view left, the timer stops itself instead of
                            // writing to null.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The countdown is hidden and the shutter re-enabled only while isResume
                        // is true.
                        if (isResume) {
                            djs_tv.setVisibility(View.GONE);
                            camera_iv.setEnabled(true);
                        }
                    }
                };
                countDownTimer.start();
                // Disabled right after start() so a second tap cannot stack another timer.
                camera_iv.setEnabled(false);
            }

        } else if (view == textureView) {

        } else if (view == gengduo_iv) {
            //加号旋转
            if (isPopupShow) {
                hideAnimator.start();
                paramsPopup.HideParams();
                isPopupShow = false;
            } else {
                showAnimator.start();
                // Offsets are given in dp and converted with density. At density 2.0 they become
                // 40 px and 120 px.
                paramsPopup.ShowParams(gengduo_iv, (int) (20 * BaseStatic.density), (int) (60 * BaseStatic.density));
                isPopupShow = true;
            }

        }

        //大图
        if (view == pic_1) {
            // photoPath wins over bytes. Only this branch calls hideAll, so only here are the
            // space and battery icons hidden with the bar.
            if (photoPath != null) {
                if (bigImageFragment == null) {
                    bigImageFragment = BigImageFragment.newInstance();
                }
                bigImageFragment.setmParam1(photoPath);
                showFlag = 3;
                showFragment(bigImageFragment);
                hideAll();
            } else if (bytes != null) {
                if (bigImageFragment == null) {
                    bigImageFragment = BigImageFragment.newInstance();
                }
                bigImageFragment.setBytes(bytes);
                showFlag = 3;
                showFragment(bigImageFragment);
            }
        }
    }

    /**
     * Space and battery icons use INVISIBLE, so they keep their layout slots. The bottom bar uses
     * GONE.
     */
    private void hideAll() {

        media_control.setVisibility(View.GONE);
        space_iv.setVisibility(View.INVISIBLE);
        battery_iv.setVisibility(View.INVISIBLE);
    }

    /**
     * All three are made visible at once. After 2 s, the battery icon is hidden again above 30 and
     * the space icon below 90. For example, battery 25 and space 95 leave both showing.
     */
    private void showAll() {

        media_control.setVisibility(View.VISIBLE);
        space_iv.setVisibility(View.VISIBLE);
        battery_iv.setVisibility(View.VISIBLE);

        // The handler runs on the main looper, so the delayed step may touch views directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentBattery > 30) {
                    battery_iv.setVisibility(View.INVISIBLE);
                }
                if (currentPencent < 90) {
                    space_iv.setVisibility(View.INVISIBLE);
                }
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initView();
        // Countdown seconds per mode. onClick reads them with cutDownMode as the key.
        cutDownMap.put(0, 0);
        cutDownMap.put(1, 5);
        cutDownMap.put(2, 10);
        cutDownMap.put(3, 15);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume so the layout listener resizes params_fl once more after that
        // resume.
        layoutPasses = 0;
        isResume = true;
        LogUtils.e("onResume-------------------");
        ViewTreeObserver vto = params_fl.getViewTreeObserver();
        // The listener stays attached, so it runs on every later layout. The layoutPasses guard
        // limits the resize to the first pass after a resume.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (layoutPasses < 1) {
                    layoutPasses++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(params_fl.getLayoutParams());
                            // With SCREEN_HEIGHT 1080 and SCREEN_WIDTH 1920, width is 864, height
                            // is 432, topMargin is (1920 − 432) / 2 = 744 and leftMargin is 108.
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
        // Read after the layout setup. A setting changed on another screen takes effect here on
        // return.
        cutDownMode = MyMethod.getNum(this, "DCAM_SET", "cutDown");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //初始化各个view
    private void initView() {

        fragmentManager = getSupportFragmentManager();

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
        // Two animators turn the plus icon one way or the other. Both target the same view.
        showAnimator = AnimatorInflater.loadAnimator(this, R.animator.jiahao);
        hideAnimator = AnimatorInflater.loadAnimator(this, R.animator.jiahao2);
        showAnimator.setTarget(gengduo_iv);
        hideAnimator.setTarget(gengduo_iv);
        gengduo_iv.setOnClickListener(this);

        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Disabled for the length of the animation so a tap cannot start the opposite
                // animator halfway through.
                gengduo_iv.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gengduo_iv.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                gengduo_iv.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gengduo_iv.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Each popup item lazily creates its page, passes it a start value, and shows it. The
        // popup is then asked to update itself, and showFlag is set so removeFragment and the back
        // key know which page to close.
        paramsPopup = new ParamsPopup(PreviewActivity.this, new PopupCallBack() {
            @Override
            public void Click(View view) {
                //循环录像
                if (view.getId() == R.id.loop_video) {
                    if (xunhuanFragment == null) {
                        xunhuanFragment = XunhuanFragment.newInstance();
                    }
                    // showFlag is set only after showFragment, so the container is chosen from the
                    // value showFlag had before this tap.
                    xunhuanFragment.setLoop_rg(1);
                    showFragment(xunhuanFragment);
                    if (paramsPopup != null) paramsPopup.getLoop();
                    showFlag = 6;

                    //倒计时
                } else if (view.getId() == R.id.djs_iv) {
                    if (cutDownFragment == null) {
                        cutDownFragment = CutDownFragment.newInstance();
                    }
                    // The countdown page starts from the mode loaded in onResume.
                    cutDownFragment.setmParam1(cutDownMode);
                    showFragment(cutDownFragment);
                    if (paramsPopup != null)
                        paramsPopup.getDJS();
                    showFlag = 5;

                    //分辨率
                } else if (view.getId() == R.id.ratios_iv) {
                    if (ratiosFragment == null) {
                        ratiosFragment = RatiosFragment.newInstance();
                    }
                    ratiosFragment.setmParam1(1);
                    showFragment(ratiosFragment);
                    if (paramsPopup != null) paramsPopup.getRatios();
                    showFlag = 2;

                    //曝光
                } else if (view.getId() == R.id.exposure_iv) {
                    if (exposureFragment == null) {
                        exposureFragment = ExposureFragment.newInstance();
                    }
                    exposureFragment.setmParam1(1);
                    showFragment(exposureFragment);
                    if (paramsPopup != null) paramsPopup.getExposure();
                    showFlag = 1;

                    //白平衡
                } else if (view.getId() == R.id.wb_iv) {
                    if (wbFragment == null) {
                        wbFragment = WBFragment.newInstance();
                    }
                    wbFragment.setmParam1(1);
                    showFragment(wbFragment);
                    if (paramsPopup != null) paramsPopup.getWB();
                    showFlag = 0;

                    //码率
                } else if (view.getId() == R.id.rate_iv) {
                    if (codeRateFragment == null) {
                        codeRateFragment = CodeRateFragment.newInstance();
                    }
                    codeRateFragment.setmParam1(1);
                    showFragment(codeRateFragment);
                    if (paramsPopup != null) paramsPopup.getCodeRate();
                    showFlag = 4;

                    //osd
                } else if (view.getId() == R.id.osd_iv) {
                    if (osdFragment == null) {
                        osdFragment = OSDFragment.newInstance();
                    }
                    osdFragment.setOsd_rg(1);
                    showFragment(osdFragment);
                    if (paramsPopup != null) paramsPopup.getOSD();
                    showFlag = 7;

                    //制式
                } else if (view.getId() == R.id.std_iv) {
                    if (tvFragment == null) {
                        tvFragment = TVFragment.newInstance();
                    }
                    tvFragment.setStd_rg(1);
                    showFragment(tvFragment);
                    if (paramsPopup != null) paramsPopup.getTV();
                    showFlag = 8;
                }

            }
        });

        camera_iv.setOnClickListener(this);
        textureView.setOnClickListener(this);
        pic_1.setOnClickListener(this);

        //照相还是录像切换
        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // Checked means video: cameraTag 1 is the mode that onClick checks with
                // videoStart. Unchecked means photo, cameraTag 0.
                if (checked) {
                    cameraTag = 1;
                    camera_iv.setImageResource(R.mipmap.camera_btn2);
                    photo_iv.setImageResource(R.mipmap.photo1);
                    video_iv.setImageResource(R.mipmap.video2);

                } else {
                    cameraTag = 0;
                    camera_iv.setImageResource(R.mipmap.camera_btn1);
                    photo_iv.setImageResource(R.mipmap.photo2);
                    video_iv.setImageResource(R.mipmap.video1);
                }
            }
        });
    }

    //底部 制作了一个缩小动画
    public void startAnimationSet(float fx, float fy, int x, int y, final Bitmap bitmap) {

        // Moves and shrinks params_fl_2 toward (x, y) at scale (fx, fy) over 500 ms, starting
        // after a 100 ms offset. At the end, the thumbnail shows the captured bitmap. The true
        // argument makes the children share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, fx, 1, fy);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(500);

        //设置动画播放完后恢复原始状态（不设置默认保持播放完后的状态）
        animationSet.setFillAfter(false);
        // With fillAfter false and fillBefore true, the container snaps back to full size when the
        // set ends.
        animationSet.setFillBefore(true);
        animationSet.setRepeatMode(Animation.REVERSE); //反向执行
        // An AnimationSet passes no repeat count to its children, so the shrink still plays once
        // and the end listener runs.
        animationSet.setRepeatCount(Animation.INFINITE);    //无限重复
        animationSet.setStartOffset(100);
        // The listener is attached after startAnimation. This still works because the animation
        // begins on a later frame drawn on this same thread.
        params_fl_2.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the container background before the captured bitmap moves into the
                // thumbnail.
                params_fl_2.setBackgroundResource(0);
                pic_1.setImageBitmap(bitmap);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //定时任务
    private class TimeRunnable implements Runnable {
        /**
         * Seconds already recorded before currentTime, added to the elapsed time so the shown
         * clock continues from them.
         */
        private int duration;

        public TimeRunnable(int duration) {
            this.duration = duration;
        }

        @Override
        public void run() {
            // The runnable posts itself once a second. It stops when videoStart or isResume is
            // false, because then nothing reposts it.
            if (videoStart) {
                long time = System.currentTimeMillis() - currentTime;
                Drawable drawable;
                // The icon blinks by whole elapsed seconds. At 3,500 ms, 3 is odd and the visible
                // icon shows. At 4,200 ms, the hidden one shows.
                if ((time / 1000) % 2 == 0) {
                    drawable = getResources().getDrawable(R.mipmap.video_time_hide);
                    // Bounds must be set here, because setCompoundDrawables draws only within the
                    // bounds it is given.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                } else {
                    drawable = getResources().getDrawable(R.mipmap.video_time);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                if (isResume) {
                    video_time.setCompoundDrawables(drawable, null, null, null);
                    // With duration 10 and 3,500 ms elapsed, 13,500 ms is formatted as "00:13".
                    video_time.setText(paserTime(duration * 1000L + time));
                    handler.postDelayed(this, 1000);
                }
            }
        }
    }
}

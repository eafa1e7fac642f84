/*
 * Shows a splash image with an animation, then opens MainActivity once the animation has ended and
 * the screen is in the foreground. onCreate first stops the USB service if a static flag says it
 * runs, or else jumps straight to MainActivity when another static flag says it was launched
 * before. The isEnd and isPause flags are shared by the animation listener, onPause and onResume.
 * They decide whether the end callback or onResume starts MainActivity, so a user who leaves
 * during the animation goes on to MainActivity on return.
 */
package com.ixberel.detrumdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.detrumdata.service.USBConnetService;
import com.ixberel.detrumdx.R;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;

/**
 * Describe:欢迎启动页面
 */
public class WelcomeActivity extends AppCompatActivity {
    private final String TAG = "WelcomeActivity";
    private Context mContext;
    private ImageView ivWelcomeBg;
    private Animation animation;
    private boolean isEnd;
    private boolean isPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ServiceStatic.isLaunchUsbService) {
            //如果UsbService已启动,则先停止它
            Intent intent = new Intent(this, USBConnetService.class);
            stopService(intent);
        } else if (BaseStatic.isMainLaunch) {
            //MainActivity已启动过,直接跳转到MainActivity
            MyMethod.toActivity(this, MainActivity.class,
                    new String[]{"flag"}, new String[]{"welcome"});
            finish();
        }
        setContentView(R.layout.activity_welcome);
        mContext = this;
        initView();
    }

    private void initView() {
        ivWelcomeBg = (ImageView) findViewById(R.id.iv_welcome_bg);
        //设置动画
        animation = AnimationUtils.loadAnimation(this, R.anim.welcome_bg);
        //设置  Android:fillAfter="true" ,否则动画执行完毕后会消失
        animation.setFillAfter(true);
        //设置动画停顿时间
        animation.setStartOffset(500);
        //设置动画的一些监听
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.i(TAG + "  onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.i(TAG + "   onAnimationEnd");
                isEnd = true;
                // Cancelled by onPause: the user left, and onResume goes on when they return.
                if (isPause) {
                    return;
                }
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivWelcomeBg.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        // True when the animation ended while paused, including the end fired by the cancel in
        // onPause, so returning skips the rest of the splash.
        if (isEnd) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation is cancelled whenever the screen leaves the foreground; its end then only
        // marks isEnd.
        isPause = true;
        animation.cancel();
    }
}

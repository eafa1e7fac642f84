/*
 * Plays a single video file described by a JSON FileBean passed in the intent. The cached local
 * copy is used unless it is missing or is an image, in which case an NFS URL is built from the
 * server IP and the bean's NFS path. initView wires the overlay image into MyController before the
 * video view is set up and started, so the controller is ready when it is attached. Tapping the
 * overlay toggles play and pause through the controller. onStop pauses and backgrounds playback
 * and, when leaving for good, also releases it.
 */
package com.ixberel.myijkplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.myijkplayer.widget.media.MyController;
import com.ixberel.myijkplayer.widget.media.MyVideoView;
import com.ixberel.sportcamera.R;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.NfsUtil;
import com.google.gson.Gson;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG="VideoActivity";
    /**
     * Either the bean's cache path or the NFS URL built in onCreate.
     */
    private String mVideoPath;

    private MyVideoView myVideoView;
    private ImageView video_iv;
    private MyController myController;
    /**
     * Set only by onBackPressed and read in onStop to decide whether playback is released.
     */
    private boolean mBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initView();
        // The intent must carry a "json" extra holding a FileBean; without it, fileBean is null and
        // the next line throws.
        String json = getIntent().getStringExtra("json");
        Gson gson = new Gson();
        FileBean fileBean = gson.fromJson(json, FileBean.class);
        mVideoPath = fileBean.getCachePath();
        // A cache path naming an image file is discarded so the NFS fallback below is used
        // instead.
        if (mVideoPath != null && NfsUtil.isImageFile(mVideoPath)) {
            mVideoPath=null;
        }
        if (mVideoPath == null) {
            mVideoPath = "nfs://" + BaseStatic.DHCP_SERVICE_IP + "/sdcard?" + fileBean.getNfsPath();
        }
        LogUtils.e("VideoActivity mVideoPath = " + mVideoPath);
        //加载so
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in onStop.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        myVideoView = (MyVideoView) findViewById(R.id.myVideoView);
        //监听播放完成
        myVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {

            }

            // Any playback error closes the activity.
            @Override
            public void onError() {
                finish();
            }
        });
        //关联controller；
        myVideoView.setController(myController);
        if (mVideoPath != null) {
            myVideoView.setVideoPath(mVideoPath);
            myVideoView.start(1);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
        }
    }

    /**
     * Gives the controller the overlay image so its show, hide and setEnable calls can toggle it.
     */
    private void initView() {
        video_iv = (ImageView) findViewById(R.id.video_iv);
        myController = (MyController) findViewById(R.id.my_controller);
        myController.setImageView(video_iv);
        video_iv.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("VideoActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("VideoActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A back press or any other finish fully stops and releases playback; otherwise the view
        // is just paused and sent to the background so it can resume.
        if (mBackPressed || isFinishing()) {
            myVideoView.stopPlayback();
            myVideoView.release(true);
            myVideoView.stopBackgroundPlay();
        }
        // Runs on every stop, including right after a release above.
        myVideoView.pause();
        myVideoView.enterBackground();
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onClick(View v) {
        // While playing, a tap pauses and shows the play icon; otherwise it resumes and hides the
        // overlay.
        if (v == video_iv) {
            if (myController.isPlaying()) {
                myController.pause();
                video_iv.setImageResource(R.mipmap.video_play);
            } else {
                myController.start();
                video_iv.setVisibility(View.GONE);
            }
        }
    }
}

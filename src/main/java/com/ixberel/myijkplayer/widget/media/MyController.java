/*
 * A playback control bar inflated from my_controller, with total and current time labels, a seek
 * bar and a capture button. It talks to the player only through MyPlayerControl, which is supplied
 * by setVideoView. Every method that reads the player (setTime, start, pause, isPlaying, show,
 * seeking and capture) therefore needs setVideoView to have run first. The seek bar works on a 0
 * to 1000 scale, and positions are converted to and from milliseconds using the player's duration.
 * The overlay image from setImageView is shown or hidden together with the bar.
 */
package com.ixberel.myijkplayer.widget.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixberel.sportcamera.R;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;

import java.util.Formatter;
import java.util.Locale;

public class MyController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MyVideoCall {
    private Context context;
    private LayoutInflater layoutInflater;
    private TextView total_time;
    private TextView current_time;
    private SeekBar seekBar;
    private MyPlayerControl mPlayer;
    private Button capture;
    /**
     * Bound to the main looper so the capture callback can post UI work from whatever thread it
     * arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isShowing;
    private ImageView videoPlay;
    private StringBuilder mFormatBuilder;
    /**
     * Reused by stringForTime; the builder is cleared before each format because Formatter appends
     * to it.
     */
    private Formatter mFormatter;

    public MyController(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MyController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by every constructor; the layout is attached to this view, and its children are
     * looked up later in onFinishInflate.
     */
    private void initView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.my_controller, this, true);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * The framework calls this after the controller is inflated from XML; if the controller is
     * built in code, these fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        total_time = (TextView) this.findViewById(R.id.total_time);
        current_time = (TextView) this.findViewById(R.id.current_time);
        seekBar = (SeekBar) this.findViewById(R.id.progress_sb);
        capture = (Button) this.findViewById(R.id.capture);
        capture.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setImageView(ImageView video_iv) {
        videoPlay = video_iv;
    }

    public void setTotal_time() {
        total_time.setText(stringForTime(mPlayer.getDuration()));
    }

    public void setCurrent_time() {
        current_time.setText(stringForTime(mPlayer.getCurrentPosition()));
    }

    /**
     * Buffer percentage 0 to 100 is scaled by 10 to the 0 to 1000 bar range. Position is widened
     * to long before multiplying, so a position of 3,000,000 ms times 1000 does not overflow an
     * int. For example, position 30000 of duration 120000 gives 250.
     */
    public void setProgress() {
        seekBar.setSecondaryProgress((mPlayer.getBufferPercentage() * 10));
        int duration = mPlayer.getDuration();
        int position = mPlayer.getCurrentPosition();
        seekBar.setProgress((int) (1000 * (long) position / duration));
        LogUtils.e("position = " + position + " =============== duration = " + duration);
    }

    @Override
    public void onClick(View v) {
        // The capture callback may not be on the UI thread, so the success dialog is posted
        // through the main-looper handler.
        if (v == capture) {
            mPlayer.capture("Controller", new CaptureCall() {
                @Override
                public void capturePath(String path) {
                    LogUtils.e("截屏成功");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyMethod.ShowDialog(context, R.string.captureSuccess);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so programmatic updates from setProgress do not loop back into
        // seekTo. For example, progress 250 with duration 120000 seeks to 30000 ms, shown as
        // 00:30.
        if (fromUser) {
            long duration = mPlayer.getDuration();
            long now = progress * duration / 1000;
            mPlayer.seekTo((int) now);
            if (current_time != null) {
                current_time.setText(stringForTime((int) now));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Converts milliseconds to a clock string, adding hours only when non-zero. For example,
     * 3725000 gives 1:02:05 and 65000 gives 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void start() {
        // Passes 0, whereas VideoActivity starts playback with 1.
        mPlayer.start(0);
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Hides the overlay along with the bar and records the state for isShowing.
     */
    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (videoPlay != null) {
            videoPlay.setVisibility(View.GONE);
        }
        isShowing = false;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        // The overlay play image reappears only while playback is paused.
        if (videoPlay != null && !mPlayer.isPlaying()) {
            videoPlay.setVisibility(View.VISIBLE);
        }
        isShowing = true;
    }

    @Override
    public void show(int timeout) {

    }

    @Override
    public void setVideoView(MyPlayerControl view) {
        mPlayer = view;
    }

    /**
     * True hides the overlay and false shows it; setImageView must have been called first, since
     * videoPlay is used without a null check.
     */
    @Override
    public void setEnable(boolean isEnable) {
        if (isEnable) {
            videoPlay.setVisibility(View.GONE);
        } else {
            videoPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes both labels and the seek bar from the player's current duration and position.
     */
    @Override
    public void setTime() {
        setTotal_time();
        setCurrent_time();
        setProgress();
    }


    /**
     * Player side of the controller link: playback, position, buffering, and frame capture
     * reported through CaptureCall.
     */
    public interface MyPlayerControl {
        void start(int skipVideo);

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        int getAudioSessionId();

        void capture(String tag, CaptureCall captureCall);
    }
}

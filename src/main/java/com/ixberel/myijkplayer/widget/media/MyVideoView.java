/*
 * Plays a video into a TextureView in three steps. setVideoPath creates an IjkMediaPlayer and
 * prepares it asynchronously. onPrepared then sets prepared and applies any seek or start asked
 * for earlier. start begins playback and posts a one-second refresh loop on the main handler. The
 * surface and the player may appear in either order, and whichever comes second attaches the
 * surface. In thumbnail mode, onPrepared arms waitFirstFrame and the first texture update saves
 * that frame. release resets prepared and waitFirstFrame, and optionally also the pending start
 * and seek.
 */
package com.ixberel.myijkplayer.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ixberel.base.BaseStatic;
import com.ixberel.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view: a TextureView played by an IjkMediaPlayer. It drives its controller (MyVideoCall),
 * saves the shown frame on capture, and in thumbnail mode (a CaptureComplete set) saves the first
 * shown frame as ThumbPath/&lt;video name&gt;.jpg and reports it.
 */
public class MyVideoView extends FrameLayout implements MyController.MyPlayerControl, TextureView.SurfaceTextureListener {
    private TextureView textureView;
    /**
     * This is null until the texture is available and again after it is destroyed. setVideoPath
     * hands the new player whatever it holds, even null.
     */
    private Surface surface;
    private IMediaPlayer mediaPlayer;
    private String videoPath;
    /**
     * True only between onPrepared and the next release. Every query on mediaPlayer checks it
     * first, so before preparation the queries return 0 or false.
     */
    private boolean prepared;
    /**
     * A pending play request. start sets it, pause and release(true) clear it, and onPrepared
     * replays it.
     */
    private boolean playWhenPrepared;
    /**
     * A pending seek in milliseconds, where 0 means none. onPrepared applies a positive value once
     * and then clears it.
     */
    private int seekWhenPrepared;
    /**
     * The next onSurfaceTextureUpdated clears this and saves that frame, so only one thumbnail is
     * taken per prepare.
     */
    private boolean waitFirstFrame;
    private MyVideoCall controller;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private CaptureComplete captureComplete;
    /**
     * Bound to the main looper, so the refresh loop and thumbnail results run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Refreshes the controller's times every second while playing, once the duration is known.
     */
    private Runnable refreshTime = new Runnable() {
        @Override
        public void run() {
            // getDuration is 0 before preparation, and the controller's times are left alone then.
            if (controller != null && getDuration() > 0) {
                controller.setTime();
            }
            // The loop ends itself once playback stops; start and onPrepared post it again.
            if (isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private PlayerListener playerListener = new PlayerListener();

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(MyVideoCall controller) {
        this.controller = controller;
        controller.setVideoView(this);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setCaptureComplete(CaptureComplete captureComplete) {
        this.captureComplete = captureComplete;
    }

    /**
     * Opens a local file or an nfs:// URL, dropping the player opened before.
     */
    public void setVideoPath(String path) {
        // release(false) keeps a start or seek that was already requested, so it applies to the
        // new video once it is prepared.
        release(false);
        videoPath = path;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(playerListener);
        mediaPlayer.setOnCompletionListener(playerListener);
        try {
            mediaPlayer.setDataSource(path);
            // surface may still be null here; onSurfaceTextureAvailable attaches it later if so.
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened is handled like a playback error. The player is
            // released, and the listeners get onError and fail.
            playerListener.onError();
        }
    }

    /**
     * Plays now, or once the opened video is prepared. The screens pass 1 right after setVideoPath,
     * the controller 0 to resume; both play.
     */
    @Override
    public void start(int skipVideo) {
        playWhenPrepared = true;
        // Before preparation only the flag is set, and onPrepared later calls start(0). The
        // isPlaying check keeps a repeated call from showing the controller again.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (controller != null) {
                controller.show();
                controller.setEnable(true);
            }
            // Removing the callback first keeps a single refresh chain running.
            handler.removeCallbacks(refreshTime);
            handler.post(refreshTime);
        }
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        handler.removeCallbacks(refreshTime);
        // With no player open, only the pending start and the refresh loop are dropped.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (controller != null) {
                controller.setEnable(false);
            }
        }
    }

    @Override
    public int getDuration() {
        // The millisecond long is cast to int, which holds up to 2147483647 ms, about 24.8 days.
        return prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        // Before preparation the position is kept for onPrepared, and a later call replaces an
        // earlier one.
        if (prepared) {
            mediaPlayer.seekTo(pos);
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is tracked, so a prepared video reports 100.
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Saves the shown frame as MediaPath/yyyy-MM-dd-HH-mm-ss.jpg on a worker thread, then hands
     * the path to captureCall from that thread. Nothing is reported when no frame is shown.
     */
    @Override
    public void capture(final String tag, final CaptureCall captureCall) {
        // getBitmap copies the texture's current contents at the view's size, and returns null
        // when the texture is not available.
        final Bitmap bitmap = textureView.getBitmap();
        if (bitmap == null) {
            LogUtils.e(tag + " capture: no frame shown");
            return;
        }
        // The name only goes down to the second, so two captures in the same second write the same
        // file.
        final String path = BaseStatic.MediaPath + "/"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
        // JPEG compression and the disk write stay off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (savePicture(bitmap, path)) {
                    captureCall.capturePath(path);
                }
            }
        }).start();
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * Frees the player; clearTargetState also forgets a pending start and seek.
     */
    public void release(boolean clearTargetState) {
        handler.removeCallbacks(refreshTime);
        if (mediaPlayer != null) {
            // The reference is cleared so later calls see no player rather than a released one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // Clearing this keeps a late texture update from saving a thumbnail for a player that was
        // released.
        waitFirstFrame = false;
        if (clearTargetState) {
            playWhenPrepared = false;
            seekWhenPrepared = 0;
        }
    }

    /**
     * While the screen is away the player stays open (paused by the screen); only the controller's
     * refresh stops.
     */
    public void enterBackground() {
        handler.removeCallbacks(refreshTime);
    }

    /**
     * Nothing plays in the background: drops whatever is still posted for this view.
     */
    public void stopBackgroundPlay() {
        // Also drops a thumbnail result already posted, so that complete or fail never arrives.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A tap hides a shown controller, or shows it with the play icon, which then pauses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift acts. Returning true for every event keeps receiving the gesture
        // after ACTION_DOWN, so ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP && controller != null) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
                controller.setEnable(false);
            }
        }
        return true;
    }

    private boolean savePicture(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates MediaPath or ThumbPath if missing. The mkdirs result is ignored, and a failure
        // shows up as the stream's IOException.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 90 of 100. If encoding fails, compress returns false and no callback
            // follows.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            LogUtils.e("MyVideoView save " + path + " failed: " + e);
            return false;
        }
    }

    /**
     * Thumbnail mode: the first frame shown is saved on a worker thread; complete or fail comes
     * back on the UI thread.
     */
    private void saveThumb() {
        final Bitmap bitmap = textureView.getBitmap();
        // The listener is captured now, so a later setCaptureComplete does not receive this
        // result.
        final CaptureComplete call = captureComplete;
        // Example: for /sdcard/v/clip.mp4, name is clip.mp4 and the thumbnail is
        // ThumbPath/clip.jpg. dot > 0 keeps a name like .mp4 whole, giving .mp4.jpg.
        String name = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        final String path = BaseStatic.ThumbPath + "/" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null frame counts as a failure here, whereas capture reports nothing for one.
                final boolean saved = bitmap != null && savePicture(bitmap, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            call.complete(path);
                        } else {
                            call.fail();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If the player was opened first, it gets the surface here; otherwise setVideoPath passes
        // it later.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (waitFirstFrame) {
            waitFirstFrame = false;
            saveThumb();
        }
    }

    private class PlayerListener implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            prepared = true;
            // The seek comes before start, so playback begins at the saved position.
            if (seekWhenPrepared > 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (playWhenPrepared) {
                start(0);
            }
            // Without a shown surface no frame can be grabbed.
            if (captureComplete != null) {
                if (textureView.isAvailable()) {
                    waitFirstFrame = true;
                } else {
                    captureComplete.fail();
                }
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            handler.removeCallbacks(refreshTime);
            if (controller != null) {
                // The times are refreshed once more, so the controller shows where playback ended
                // before it is disabled.
                if (getDuration() > 0) {
                    controller.setTime();
                }
                controller.setEnable(false);
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public void onError() {
            LogUtils.e("MyVideoView can not play " + videoPath);
            // release(false) keeps the pending start, so a later setVideoPath with a playable
            // source still begins at once.
            release(false);
            if (onCompletionListener != null) {
                onCompletionListener.onError();
            }
            if (captureComplete != null) {
                captureComplete.fail();
            }
        }
    }

    /**
     * complete arrives only through the main handler from saveThumb. fail can also come directly
     * from onPrepared or onError.
     */
    public interface CaptureComplete {
        void complete(String url);

        void fail();
    }
}

/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, native, served by no
 * repository). A clock, not a renderer: it keeps the player state (prepared, playing, a position
 * that moves with time while playing, seek) and reports completion at the end. The duration of a
 * local file is read with jcodec; an nfs:// source has an unknown duration (0) and never ends; a
 * file that cannot be read reports onError(). Callbacks come on the main looper. The static
 * native hooks do nothing.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean prepared;
    private long duration;
    private long position;
    /** Uptime when playing (re)started; -1 while not playing. */
    private long startedAt = -1;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    @Override
    public void setSurface(Surface surface) {
        // nothing is drawn
    }

    @Override
    public void prepareAsync() {
        boolean ok = true;
        duration = 0;
        if (!path.startsWith("nfs://")) {
            try (FileChannelWrapper channel = NIOUtils.readableChannel(new File(path))) {
                duration = (long) (MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta().getTotalDuration() * 1000);
            } catch (IOException | RuntimeException e) {
                ok = false;
            }
        }
        final boolean playable = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = playable;
                if (playable && onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                } else if (!playable && onCompletionListener != null) {
                    onCompletionListener.onError();
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || startedAt >= 0) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        play();
    }

    private void play() {
        startedAt = SystemClock.uptimeMillis();
        if (duration > 0) {
            handler.postDelayed(end, duration - position);
        }
    }

    @Override
    public void pause() {
        if (startedAt >= 0) {
            position = getCurrentPosition();
            startedAt = -1;
            handler.removeCallbacks(end);
        }
    }

    @Override
    public void seekTo(long msec) {
        boolean playing = isPlaying();
        pause();
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playing) {
            play();
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (startedAt < 0) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public boolean isPlaying() {
        return startedAt >= 0;
    }

    @Override
    public void release() {
        pause();
        prepared = false;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}

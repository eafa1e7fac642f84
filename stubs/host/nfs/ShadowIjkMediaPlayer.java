/*
 * Stands in for what ijkplayer does beyond the player stand-in's clock: it opens the camera's
 * nfs://<camera>/sdcard?<path> addresses from the camera's export (ShadowNFSVideo's folder), and once playing
 * it renders the first frame (decoded with jcodec) into its surface.
 */
package com.ixberel.stub.nfs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ixberel.host.HostTextureView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = IjkMediaPlayer.class, isInAndroidSdk = false)
public class ShadowIjkMediaPlayer {
    @RealObject
    private IjkMediaPlayer player;
    private File file;
    private Surface surface;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        file = path.startsWith("nfs://") ? ShadowNFSVideo.url(path) : new File(path);
        reflector(Real.class, player).setDataSource(file == null ? path : file.getPath());
    }

    @Implementation
    protected void setSurface(Surface surface) {
        this.surface = surface;
        reflector(Real.class, player).setSurface(surface);
    }

    @Implementation
    protected void start() {
        reflector(Real.class, player).start();
        // Unlike ijkplayer, which keeps drawing decoded frames into its surface while it plays,
        // this stub draws one still picture, the file's first frame, once, on the main looper
        // after start, and only if a surface is set and the player still reports playing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (surface != null && player.isPlaying()) {
                    HostTextureView.render(surface, firstFrame());
                }
            }
        });
    }

    private Bitmap firstFrame() {
        try {
            Picture yuv = FrameGrab.getFrameFromFile(file, 0);
            Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[yuv.getWidth() * yuv.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            }
            return Bitmap.createBitmap(pixels, yuv.getWidth(), yuv.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    @ForType(IjkMediaPlayer.class)
    interface Real {
        @Direct
        void setDataSource(String path) throws IOException;

        @Direct
        void setSurface(Surface surface);

        @Direct
        void start();
    }
}

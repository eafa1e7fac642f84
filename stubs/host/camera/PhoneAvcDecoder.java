/*
 * Stands in for the phone's H.264 decoder behind MediaCodec "video/avc" (Robolectric's MediaCodec only copies
 * buffers): each queued access unit (Annex-B, SPS/PPS in band) is decoded with jcodec; the picture's luma is the
 * output and, in grey, what the configured Surface shows. Counts the decoded pictures, keeps the last one's size.
 */
package com.ixberel.stub.camera;

import android.graphics.Bitmap;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.ixberel.host.HostTextureView;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class PhoneAvcDecoder implements ShadowMediaCodec.CodecConfig.Codec {
    public static final AtomicInteger pictures = new AtomicInteger();
    public static volatile String size;
    private final byte[][] planes = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
    private H264Decoder decoder = new H264Decoder();
    private Surface surface;

    /** Makes the decoder the one MediaCodec.createDecoderByType("video/avc") gives. */
    public static void register() {
        pictures.set(0);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 18, 1 << 18, new PhoneAvcDecoder()));
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        decoder = new H264Decoder();
        this.surface = surface;
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        ByteBuffer data = ByteBuffer.allocate(in.remaining());
        data.put(in).flip();
        Picture picture = decoder.decodeFrame(data, planes);
        if (picture != null) {
            pictures.incrementAndGet();
            size = picture.getWidth() + "x" + picture.getHeight();
            int[] grey = new int[picture.getWidth() * picture.getHeight()];
            for (int i = 0; i < grey.length; i++) {
                grey[i] = 0xFF000000 | ((picture.getPlaneData(0)[i] + 128) & 0xFF) * 0x10101;
            }
            out.put(picture.getPlaneData(0), 0, grey.length);
            HostTextureView.render(surface, Bitmap.createBitmap(grey, picture.getWidth(), picture.getHeight(),
                    Bitmap.Config.ARGB_8888));
        }
    }
}

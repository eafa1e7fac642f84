package com.ixberel.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part for TextureView, which needs the hardware-accelerated window Robolectric does not have: once
 * attached it gets its SurfaceTexture (onSurfaceTextureAvailable), and what a player renders into a Surface made
 * from that texture (render) becomes its content (onSurfaceTextureUpdated, getBitmap at the view's size).
 */
@Implements(TextureView.class)
public class HostTextureView extends ShadowView {
    private static final Map<SurfaceTexture, HostTextureView> shown = new HashMap<>();
    @RealObject
    private TextureView view;
    private Bitmap content;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(Real.class, view).onAttachedToWindow();
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        shown.put(texture, this);
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    protected Bitmap getBitmap() {
        return content == null ? null : getBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
    }

    @Implementation
    protected Bitmap getBitmap(int width, int height) {
        return content == null ? null : Bitmap.createScaledBitmap(content, width, height, true);
    }

    /** A frame rendered into the surface; shown by the TextureView whose texture the surface was made from. */
    public static void render(Surface surface, Bitmap frame) {
        Object shadow = Shadow.extract(surface);
        HostTextureView target = shadow instanceof ShadowSurface
                ? shown.get(((ShadowSurface) shadow).getSurfaceTexture()) : named(surface);
        if (target != null && target.view.getSurfaceTextureListener() != null) {
            target.content = frame;
            target.view.getSurfaceTextureListener().onSurfaceTextureUpdated(target.view.getSurfaceTexture());
        }
    }

    /** Under native graphics a surface keeps only the name of the texture it was made from. */
    private static HostTextureView named(Surface surface) {
        for (Map.Entry<SurfaceTexture, HostTextureView> entry : shown.entrySet()) {
            String name = "Surface(name=" + entry.getKey();
            if (surface.toString().startsWith(name + ")") || surface.toString().startsWith(name + " ")) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Resetter
    public static void reset() {
        shown.clear();
    }

    @ForType(TextureView.class)
    interface Real {
        @Direct
        void onAttachedToWindow();
    }
}

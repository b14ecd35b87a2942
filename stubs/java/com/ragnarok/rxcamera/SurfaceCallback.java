package com.ragnarok.rxcamera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.SurfaceCallback: the TextureView listener RxCamera
 * installs when it binds a texture. It passes every call on to the listener the view had before and
 * tells its SurfaceListeners when the surface becomes available or goes away.
 */
public class SurfaceCallback implements TextureView.SurfaceTextureListener {

    /**
     * Told when the preview surface is available and when it is destroyed.
     */
    public interface SurfaceListener {

        void onSurfaceAvailable();

        void onSurfaceDestroy();
    }

    private final TextureView.SurfaceTextureListener previous;
    private final List<SurfaceListener> listeners = new CopyOnWriteArrayList<>();

    SurfaceCallback(TextureView.SurfaceTextureListener previous) {
        // a callback installed earlier by RxCamera is replaced, not wrapped
        this.previous = previous instanceof SurfaceCallback ? ((SurfaceCallback) previous).previous : previous;
    }

    void addListener(SurfaceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (previous != null) {
            previous.onSurfaceTextureAvailable(surface, width, height);
        }
        for (SurfaceListener listener : listeners) {
            listener.onSurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (previous != null) {
            previous.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (SurfaceListener listener : listeners) {
            listener.onSurfaceDestroy();
        }
        return previous == null || previous.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (previous != null) {
            previous.onSurfaceTextureUpdated(surface);
        }
    }
}

package com.ragnarok.rxcamera.config;

import android.graphics.Point;

import com.ragnarok.rxcamera.SurfaceCallback;

import java.io.File;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.config.RxCameraConfigChooser: builds a
 * RxCameraConfig (the back camera unless told otherwise).
 */
public class RxCameraConfigChooser {

    private final RxCameraConfig config = new RxCameraConfig();

    private RxCameraConfigChooser() {
        useBackCamera();
    }

    public static RxCameraConfigChooser obtain() {
        return new RxCameraConfigChooser();
    }

    public RxCameraConfigChooser useFrontCamera() {
        config.currentCameraId = CameraUtil.getFrontCameraId();
        config.isFaceCamera = true;
        return this;
    }

    public RxCameraConfigChooser useBackCamera() {
        config.currentCameraId = CameraUtil.getBackCameraId();
        config.isFaceCamera = false;
        return this;
    }

    public RxCameraConfigChooser setAutoFocus(boolean autoFocus) {
        config.isAutoFocus = autoFocus;
        return this;
    }

    public RxCameraConfigChooser allowVideoRecording(boolean allow) {
        config.allowVideoRecording = allow;
        return this;
    }

    /** frames per second (not the ×1000 units of Camera.Parameters) */
    public RxCameraConfigChooser setPreferPreviewFrameRate(int minFrameRate, int maxFrameRate) {
        config.minPreferPreviewFrameRate = minFrameRate;
        config.maxPreferPreviewFrameRate = maxFrameRate;
        return this;
    }

    public RxCameraConfigChooser setPreferPreviewSize(Point size, boolean acceptSquarePreview) {
        config.preferPreviewSize = size;
        config.acceptSquarePreview = acceptSquarePreview;
        return this;
    }

    public RxCameraConfigChooser setHandleSurfaceEvent(boolean handle) {
        config.handleSurfaceEvent = handle;
        return this;
    }

    public RxCameraConfigChooser setVideoRecorginDir(File dir) {
        config.videoRecordingDir = dir;
        return this;
    }

    public RxCameraConfigChooser setSurfaceListener(SurfaceCallback.SurfaceListener listener) {
        config.surfaceListener = listener;
        return this;
    }

    public RxCameraConfig get() {
        return config;
    }
}

package com.ragnarok.rxcamera.config;

import android.graphics.Point;

import com.ragnarok.rxcamera.SurfaceCallback;

import java.io.File;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.config.RxCameraConfig: the settings a camera is
 * opened with (made by RxCameraConfigChooser).
 */
public class RxCameraConfig {

    public int currentCameraId;
    public boolean isFaceCamera;
    public boolean isAutoFocus;
    public boolean acceptSquarePreview;
    public boolean allowVideoRecording;
    public boolean handleSurfaceEvent;
    public Point preferPreviewSize;
    public int minPreferPreviewFrameRate = -1;
    public int maxPreferPreviewFrameRate = -1;
    public File videoRecordingDir;
    public SurfaceCallback.SurfaceListener surfaceListener;

    @Override
    public String toString() {
        return "RxCameraConfig{cameraId=" + currentCameraId + ", face=" + isFaceCamera
                + ", autoFocus=" + isAutoFocus + ", video=" + allowVideoRecording
                + ", previewSize=" + preferPreviewSize + ", fps=" + minPreferPreviewFrameRate + "-" + maxPreferPreviewFrameRate
                + ", videoDir=" + videoRecordingDir + "}";
    }
}

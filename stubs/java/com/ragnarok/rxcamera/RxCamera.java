package com.ragnarok.rxcamera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.ragnarok.rxcamera.action.RxCameraActionBuilder;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.request.RxCameraRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.RxCamera: a camera device (android.hardware.Camera)
 * driven through RxJava 1. open picks the configured camera and sets the supported preview size
 * nearest to the preferred one, the frame rate range holding the preferred rate, continuous focus
 * (autofocus) and the display orientation; bindTexture shows the preview in a TextureView (at
 * once, or when its surface becomes available); startPreview starts it. Pictures come from
 * request(), focus and metering from action(); video is recorded with a MediaRecorder to an .mp4
 * file in the configured directory (the app's external files directory without one).
 */
public class RxCamera {

    private static final String TAG = "RxCamera";

    private final Context context;
    private final RxCameraConfig config;
    private Camera camera;
    private Point finalPreviewSize;
    private int displayOrientation;
    private boolean bindSurface;
    private MediaRecorder mediaRecorder;
    private String videoPath;

    private RxCamera(Context context, RxCameraConfig config) {
        this.context = context;
        this.config = config;
    }

    public static Observable<RxCamera> open(Context context, RxCameraConfig config) {
        return Observable.fromCallable(() -> {
            RxCamera rxCamera = new RxCamera(context, config);
            rxCamera.openCamera();
            return rxCamera;
        });
    }

    private void openCamera() {
        camera = Camera.open(config.currentCameraId);
        Camera.Parameters parameters = camera.getParameters();
        Point prefer = config.preferPreviewSize;
        Camera.Size size = RxCameraRequestBuilder.nearest(parameters.getSupportedPreviewSizes(),
                prefer == null ? 1280 : prefer.x, prefer == null ? 720 : prefer.y);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        if (config.minPreferPreviewFrameRate > 0) {
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                if (range[0] <= config.minPreferPreviewFrameRate * 1000 && range[1] >= config.maxPreferPreviewFrameRate * 1000) {
                    parameters.setPreviewFpsRange(range[0], range[1]);
                    break;
                }
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        String focusMode = config.allowVideoRecording ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (config.isAutoFocus && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (config.allowVideoRecording) {
            parameters.setRecordingHint(true);
        }
        camera.setParameters(parameters);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        finalPreviewSize = new Point(preview.width, preview.height);
        displayOrientation = computeDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);
    }

    /** the clockwise turn of the camera image that shows it upright on the display */
    private int computeDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(config.currentCameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public Observable<RxCamera> bindTexture(TextureView textureView) {
        return Observable.create(emitter -> {
            SurfaceCallback callback = new SurfaceCallback(textureView.getSurfaceTextureListener());
            if (config.handleSurfaceEvent && config.surfaceListener != null) {
                callback.addListener(config.surfaceListener);
            }
            textureView.setSurfaceTextureListener(callback);
            if (textureView.isAvailable()) {
                bind(textureView, emitter);
            } else {
                callback.addListener(new SurfaceCallback.SurfaceListener() {
                    @Override
                    public void onSurfaceAvailable() {
                        bind(textureView, emitter);
                    }

                    @Override
                    public void onSurfaceDestroy() {
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private void bind(TextureView textureView, Emitter<RxCamera> emitter) {
        if (camera == null) {
            emitter.onError(new IllegalStateException("camera is closed"));
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            bindSurface = true;
            emitter.onNext(this);
            emitter.onCompleted();
        } catch (IOException | RuntimeException e) {
            emitter.onError(e);
        }
    }

    public Observable<RxCamera> startPreview() {
        return Observable.fromCallable(() -> {
            camera.startPreview();
            return this;
        });
    }

    public boolean isOpenCamera() {
        return camera != null;
    }

    public boolean isBindSurface() {
        return bindSurface;
    }

    public RxCameraConfig getConfig() {
        return config;
    }

    /** the preview size in the camera's own (landscape) orientation */
    public Point getFinalPreviewSize() {
        return finalPreviewSize;
    }

    public Camera getNativeCamera() {
        return camera;
    }

    /** turns a decoded picture upright for the display (mirrored for the front camera) */
    public Matrix getRotateMatrix() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(config.currentCameraId, info);
        Matrix matrix = new Matrix();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postRotate((360 - displayOrientation) % 360);
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate(displayOrientation);
        }
        return matrix;
    }

    public RxCameraRequestBuilder request() {
        return new RxCameraRequestBuilder(this);
    }

    public RxCameraActionBuilder action() {
        return new RxCameraActionBuilder(this);
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * Starts recording camera video and microphone sound; false when it could not start.
     */
    public boolean startVideoRecording() {
        if (camera == null || mediaRecorder != null) {
            return false;
        }
        File dir = config.videoRecordingDir != null ? config.videoRecordingDir : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        videoPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            int quality = CamcorderProfile.hasProfile(config.currentCameraId, CamcorderProfile.QUALITY_720P)
                    ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_HIGH;
            recorder.setProfile(CamcorderProfile.get(config.currentCameraId, quality));
            recorder.setOutputFile(videoPath);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(config.currentCameraId, info);
            recorder.setOrientationHint(info.orientation);
            recorder.prepare();
            recorder.start();
            mediaRecorder = recorder;
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "could not start video recording", e);
            recorder.release();
            camera.lock();
            return false;
        }
    }

    /**
     * Stops recording; the path of the video file (null when nothing was recorded).
     */
    public String stopVideoRecording() {
        if (mediaRecorder == null) {
            return null;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "video recording stopped too early", e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            camera.lock();
        }
        return videoPath;
    }

    /**
     * Stops any recording and the preview and releases the camera.
     */
    public boolean closeCamera() {
        if (camera == null) {
            return false;
        }
        stopVideoRecording();
        camera.stopPreview();
        camera.release();
        camera = null;
        bindSurface = false;
        return true;
    }
}

package com.ragnarok.rxcamera.request;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;

import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.request.RxCameraRequestBuilder: camera requests
 * answered through Observables.
 */
public class RxCameraRequestBuilder {

    private final RxCamera rxCamera;

    public RxCameraRequestBuilder(RxCamera rxCamera) {
        this.rxCamera = rxCamera;
    }

    /**
     * Takes one JPEG picture at the supported size nearest to the one asked for, with the flash
     * mode given (a Camera.Parameters FLASH_MODE_* value, used when the camera supports it). The
     * shutter action runs at the shutter; the preview restarts afterwards when isContinuePreview.
     */
    public Observable<RxCameraData> takePictureRequest(boolean isContinuePreview, Func shutterAction,
                                                       int pictureWidth, int pictureHeight, String flashMode) {
        return Observable.create(emitter -> {
            Camera camera = rxCamera.getNativeCamera();
            if (camera == null) {
                emitter.onError(new IllegalStateException("camera is not open"));
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = nearest(parameters.getSupportedPictureSizes(), pictureWidth, pictureHeight);
                if (size != null) {
                    parameters.setPictureSize(size.width, size.height);
                }
                parameters.setPictureFormat(ImageFormat.JPEG);
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
                    parameters.setFlashMode(flashMode);
                }
                camera.setParameters(parameters);
                camera.takePicture(() -> {
                    if (shutterAction != null) {
                        shutterAction.call();
                    }
                }, null, (data, taken) -> {
                    if (isContinuePreview) {
                        taken.startPreview();
                    }
                    RxCameraData result = new RxCameraData();
                    result.cameraData = data;
                    result.rotateMatrix = rxCamera.getRotateMatrix();
                    emitter.onNext(result);
                    emitter.onCompleted();
                });
            } catch (RuntimeException e) {
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /** the size whose area is nearest to width x height */
    public static Camera.Size nearest(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long target = (long) width * height;
        for (Camera.Size size : sizes == null ? java.util.Collections.<Camera.Size>emptyList() : sizes) {
            if (best == null || Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }
}

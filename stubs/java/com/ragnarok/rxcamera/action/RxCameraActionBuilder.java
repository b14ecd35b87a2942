package com.ragnarok.rxcamera.action;

import android.hardware.Camera;

import com.ragnarok.rxcamera.RxCamera;

import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.action.RxCameraActionBuilder: camera actions
 * answered through Observables (an error when the camera can't do them).
 */
public class RxCameraActionBuilder {

    private final RxCamera rxCamera;

    public RxCameraActionBuilder(RxCamera rxCamera) {
        this.rxCamera = rxCamera;
    }

    /**
     * Focuses on the areas (auto focus); emits the camera when the focus succeeded.
     */
    public Observable<RxCamera> areaFocusAction(List<Camera.Area> focusAreas) {
        return Observable.create(emitter -> {
            Camera camera = rxCamera.getNativeCamera();
            try {
                Camera.Parameters parameters = camera == null ? null : camera.getParameters();
                if (parameters == null || parameters.getMaxNumFocusAreas() <= 0
                        || !parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    emitter.onError(new UnsupportedOperationException("area focus is not supported"));
                    return;
                }
                camera.cancelAutoFocus();
                parameters.setFocusAreas(focusAreas);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                camera.autoFocus((success, focused) -> {
                    if (success) {
                        emitter.onNext(rxCamera);
                        emitter.onCompleted();
                    } else {
                        emitter.onError(new IllegalStateException("auto focus failed"));
                    }
                });
            } catch (RuntimeException e) {
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Meters exposure on the areas; emits the camera once they are set.
     */
    public Observable<RxCamera> areaMeterAction(List<Camera.Area> meterAreas) {
        return Observable.create(emitter -> {
            Camera camera = rxCamera.getNativeCamera();
            try {
                Camera.Parameters parameters = camera == null ? null : camera.getParameters();
                if (parameters == null || parameters.getMaxNumMeteringAreas() <= 0) {
                    emitter.onError(new UnsupportedOperationException("metering areas are not supported"));
                    return;
                }
                parameters.setMeteringAreas(meterAreas);
                camera.setParameters(parameters);
                emitter.onNext(rxCamera);
                emitter.onCompleted();
            } catch (RuntimeException e) {
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}

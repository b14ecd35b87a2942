package com.ragnarok.rxcamera.request;

/**
 * Stand-in for RxCamera's no-argument callback (the shutter action of takePictureRequest).
 */
public interface Func {

    void call();
}

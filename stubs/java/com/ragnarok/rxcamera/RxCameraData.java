package com.ragnarok.rxcamera;

import android.graphics.Matrix;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.RxCameraData: a taken picture (JPEG bytes) and the
 * matrix that turns its decoded bitmap upright for the screen (mirrored for the front camera).
 */
public class RxCameraData {

    public byte[] cameraData;
    public Matrix rotateMatrix;
}

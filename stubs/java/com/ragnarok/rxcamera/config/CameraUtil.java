package com.ragnarok.rxcamera.config;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Stand-in for RxCamera's com.ragnarok.rxcamera.config.CameraUtil: camera ids by facing, and the
 * mapping of a point on the preview view to a camera focus/metering area.
 */
public class CameraUtil {

    public static int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** the first camera facing that way, or -1 */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The square of the given size (in camera area units, -1000..1000 on both axes) centred on
     * the point, for a point inside a view of outerSize, kept inside the camera area.
     */
    public static Rect transferCameraAreaFromOuterSize(Point center, Point outerSize, int size) {
        int x = center.x * 2000 / Math.max(1, outerSize.x) - 1000;
        int y = center.y * 2000 / Math.max(1, outerSize.y) - 1000;
        int half = size / 2;
        int left = clamp(x - half, -1000, 1000 - size);
        int top = clamp(y - half, -1000, 1000 - size);
        return new Rect(left, top, left + size, top + size);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

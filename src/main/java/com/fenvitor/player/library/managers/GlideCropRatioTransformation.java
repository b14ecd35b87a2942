package com.fenvitor.player.library.managers;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops a bitmap to a region given in fractions of its size: left, top, width, height
 * (e.g. 0.25, 0.25, 0.5, 0.5 keeps the middle quarter).
 */
public class GlideCropRatioTransformation extends BitmapTransformation {

    private static final String ID = "com.fenvitor.player.library.managers.GlideCropRatioTransformation";

    private final float left, top, width, height;

    public GlideCropRatioTransformation(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int x = Math.round(toTransform.getWidth() * left);
        int y = Math.round(toTransform.getHeight() * top);
        int w = Math.max(1, Math.min(toTransform.getWidth() - x, Math.round(toTransform.getWidth() * width)));
        int h = Math.max(1, Math.min(toTransform.getHeight() - y, Math.round(toTransform.getHeight() * height)));
        return Bitmap.createBitmap(toTransform, x, y, w, h);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideCropRatioTransformation)) return false;
        GlideCropRatioTransformation other = (GlideCropRatioTransformation) o;
        return left == other.left && top == other.top && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return (ID + left + top + width + height).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(16).putFloat(left).putFloat(top).putFloat(width).putFloat(height).array());
    }
}

package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.PlayerApplication;

/**
 * Entry point of image loading: Glide requests for URLs, resources and content URIs, and the
 * app's launcher icon as a bitmap drawable (the fallback image).
 */
public class GlideManager {

    private static Context context;
    private static Drawable launcherIcon;

    public static void initialize(Context context) {
        GlideManager.context = context.getApplicationContext();
    }

    public static GlideRequest<Drawable> getGlide(Context context, String url) {
        return GlideApp.with(context).load(url);
    }

    /**
     * Shows the given drawable while loading and when loading fails.
     */
    public static GlideRequest<Drawable> getGlide(Context context, String url, Drawable fallback) {
        return GlideApp.with(context).load(url).placeholder(fallback).error(fallback);
    }

    public static GlideRequest<Drawable> getGlide(Context context, int drawableRes) {
        return GlideApp.with(context).load(drawableRes);
    }

    public static GlideRequest<Drawable> getGlide(Context context, Uri uri) {
        return GlideApp.with(context).load(uri);
    }

    public static GlideRequest<Bitmap> getGlideAsBitmap(Context context, String url) {
        return GlideApp.with(context).asBitmap().load(url);
    }

    /**
     * The application icon drawn into a bitmap (adaptive icons included); built once.
     */
    public static synchronized Drawable getLauncherIcon() {
        if (launcherIcon == null) {
            Context context = GlideManager.context != null ? GlideManager.context : PlayerApplication.getInstance();
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            launcherIcon = new BitmapDrawable(context.getResources(), bitmap);
        }
        return launcherIcon;
    }
}

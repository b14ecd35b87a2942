package com.fenvitor.player.library.auto;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

/**
 * Downloads album art for the media session and keeps the latest ones in memory: a large bitmap
 * for the car's screen and a small icon.
 */
public class AlbumArtCache {

    private static final String TAG = AlbumArtCache.class.getSimpleName();

    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ART_HEIGHT = 480;
    private static final int ICON_SIZE = 128;
    private static final int MAX_CACHE_SIZE = 12 * 1024 * 1024;

    private static final AlbumArtCache instance = new AlbumArtCache();

    /**
     * Per url: the art bitmap and the icon bitmap.
     */
    private final LruCache<String, Bitmap[]> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on the main thread once the art of a url is ready.
     */
    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);
    }

    public static AlbumArtCache getInstance() {
        return instance;
    }

    private AlbumArtCache() {
        int maxSize = (int) Math.min(MAX_CACHE_SIZE, Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4));
        cache = new LruCache<String, Bitmap[]>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap[] value) {
                return value[0].getByteCount() + value[1].getByteCount();
            }
        };
    }

    public void fetch(final String artUrl, final FetchListener listener) {
        Bitmap[] bitmaps = cache.get(artUrl);
        if (bitmaps != null) {
            listener.onFetched(artUrl, bitmaps[0], bitmaps[1]);
            return;
        }
        new Thread(() -> {
            try {
                Bitmap bitmap = BitmapHelper.fetchAndRescaleBitmap(artUrl, MAX_ART_WIDTH, MAX_ART_HEIGHT);
                if (bitmap == null) {
                    Log.w(TAG, "could not decode " + artUrl);
                    return;
                }
                Bitmap art = BitmapHelper.scaleBitmap(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT);
                Bitmap icon = BitmapHelper.scaleBitmap(bitmap, ICON_SIZE, ICON_SIZE);
                Bitmap[] fetched = new Bitmap[]{art, icon};
                cache.put(artUrl, fetched);
                mainHandler.post(() -> listener.onFetched(artUrl, art, icon));
            } catch (Exception e) {
                Log.e(TAG, "could not fetch " + artUrl, e);
            }
        }, TAG).start();
    }
}

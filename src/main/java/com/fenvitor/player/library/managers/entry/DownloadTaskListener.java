package com.fenvitor.player.library.managers.entry;

import android.view.View;

/**
 * Told by DownloadManager how a download of a url into a local file goes. Failure and cancel
 * arrive on the main thread; progress is in percent.
 */
public interface DownloadTaskListener {

    void onDownloadSuccess(String url, String path);

    void onDownloadFailed(String url, String path, Exception e);

    void onDownloadCancel(String url, String path);

    /**
     * Progress is in percent, from 0 to 100; for example, 50 at half the file.
     */
    void onDownloadProgress(String url, String path, int progress);

    /**
     * The view that shows this download, if any.
     */
    void setView(View view);
}

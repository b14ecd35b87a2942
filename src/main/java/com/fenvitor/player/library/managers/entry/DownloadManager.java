package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fenvitor.player.library.ui.engine.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class that downloads urls to files
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    // minimum update interval for progress notifications (in milliseconds)
    private static final long MIN_UPDATE_INTERVAL = 100;
    // the listener map
    private Map<String, List<DownloadTaskListener>> listenersMap = new HashMap<>();
    // cancelled items set
    private Set<String> canceled = new HashSet<>();
    // map from url to download task
    private Map<String, AsyncTask> downloadTasks = new HashMap<>();
    // main-thread handler
    private Handler handler;

    // singleton management
    private static DownloadManager instance = null;

    // clears the singleton
    public static void clean() {
        instance = null;
    }

    // initializes the download manager singleton using the main context.
    public static void initialize(Context context) {
        instance = new DownloadManager(context);
    }

    // direct singleton reference
    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * hidden ctor; for singleton sanity.
     * \n
     * Please note the DownloadManager only stays alive with a reference
     * to the main thread at ctor time. This is only usable from the main thread.
     */
    private DownloadManager(Context context) {
        // The handler is bound to the main looper. Failure and cancel callbacks are posted to it.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Downloads the specified url contents into a file specified by localFile.
     *
     * @param url           the url from where you wish to download the contents
     * @param localFile     the FULL file path used to write the contents (including extension).
     * @param taskListeners a task listener.
     */
    public void downloadUrlToFileAsync(String url, String localFile, DownloadTaskListener taskListeners) {
        Log.d(TAG, "downloadUrlToFileAsync url=" + url + " file="
                + localFile);
        // make sure the directory where we need to store this exists
        File fl = new File(localFile);
        // Parent directories must exist before the temporary file is opened for writing.
        fl.getParentFile().mkdirs();

        // Having a listener list marks a download of this url as in progress. A repeat request
        // only adds its listener, and its localFile is not used.
        boolean existsAlready = listenersMap.get(url) != null;
        // also add any listeners
        addDownloadListener(url, taskListeners);

        // if there was an existing download, do not start a new one, just add the listener
        if (!existsAlready) {
            // A new task is made for each download. An AsyncTask instance can execute only once.
            AsyncTask<String, Integer, Boolean> downloadTask = createDownloadAsyncTask();
            downloadTasks.put(url, downloadTask);
            downloadTask.execute(url, localFile);
        }
    }

    synchronized public void cancelDownload(final String url) {
        // The flag is checked between reads and after the transfer. cancel(true) also interrupts
        // the task, and AsyncTask then skips onPostExecute.
        canceled.add(url);
        if (downloadTasks.get(url) != null) {
            downloadTasks.get(url).cancel(true);
        }
    }

    private AsyncTask<String, Integer, Boolean> createDownloadAsyncTask() {
        return new AsyncTask<String, Integer, Boolean>() {

            // these are class variable that will be used after the actual download has finished
            private String localFile;
            private String url;

            // used for avoiding too many notifications in a short amount of time for the same download progress
            private long lastProgressUpdate = 0;

            // set once the temporary file has been renamed to localFile
            private volatile boolean finished = false;

            @Override
            protected Boolean doInBackground(String... params) {
                url = params[0];
                localFile = params[1];

                try {
                    // Writes into localFile + ".temp". Only a completed, uncancelled transfer is
                    // renamed to localFile.
                    downloadContent();
                    // needs to be in a temporary file first and then renamed at the end,
                    // so that a downloaded file is always complete and ready
                    // to be used
                    String tmpfile = localFile + ".temp";
                    // On cancel the partial temp file is removed and listeners get a cancel, not a
                    // success.
                    if (canceled.contains(url)) {
                        try {
                            new File(tmpfile).delete();
                        } catch (Exception e) {
                            Log.e(TAG, "Could not delete temporary file:" + tmpfile, e);
                        }
                        sendDownloadCancel(url, localFile);
                        return true;
                    } else {
                        File oldFile = new File(tmpfile);
                        File newFile = new File(localFile);
                        oldFile.renameTo(newFile);
                        finished = true;
                    }
                } catch (Exception connEx) {
                    Log.w(TAG, "Exception occured while trying to download"
                            + " url:" + url + "into: " + localFile, connEx);
                    // An exception after cancelDownload is reported as a cancel rather than a
                    // failure.
                    if (canceled.contains(url)) {
                        sendDownloadCancel(url, localFile);
                    } else {
                        sendDownloadFailed(url, localFile, connEx);
                    }
                    return false;
                }

                return true;
            }

            // if the download was actually a success
            @Override
            protected void onPostExecute(Boolean result) {
                Log.d(TAG, "onPostExecute " + result);
                // Success is sent from onPostExecute, which runs on the main thread.
                if (result) {
                    sendDownloadSuccess(url, localFile);
                }
            }

            // cancelled after the transfer finished; onPostExecute is skipped in that case, and
            // the stop wins: the finished file is removed as a cancelled transfer's is
            @Override
            protected void onCancelled(Boolean result) {
                if (finished) {
                    new File(localFile).delete();
                    sendDownloadCancel(url, localFile);
                }
            }

            // sends a download progress, but with at most MIN_UPDATE_INTERVAL milliseconds
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                // Updates closer than 100 ms apart are dropped. The final percentage can be lost
                // this way, and success follows anyway.
                if (System.currentTimeMillis() - lastProgressUpdate > MIN_UPDATE_INTERVAL) {
                    int progress = values[0];
                    sendDownloadProgress(url, localFile, progress);

                    lastProgressUpdate = System.currentTimeMillis();
                }

            }

            // task implementation
            private void downloadContent() throws Exception {

                HttpURLConnection connection = null;
                InputStream input = null;
                OutputStream output = null;

                try {
                    URL encodedURL = new URL(Util.getEncodedUrl(url));

                    connection = (HttpURLConnection) encodedURL
                            .openConnection();
                    connection.connect();

                    // Any response other than 200 fails the download, including redirects and 204.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("html error code="
                                + connection.getResponseCode() + " message="
                                + connection.getResponseMessage());
                    }
                    // This is -1 when the server sends no length. No progress is published then.
                    int size = connection.getContentLength();
                    input = connection.getInputStream();

                    String tmpfile = localFile + ".temp";
                    // create an output stream into a the file
                    output = new FileOutputStream(tmpfile);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count = 0;

                    while ((count = input.read(data)) != -1) {
                        // Stops early and leaves a partial temp file. doInBackground deletes it.
                        if (canceled.contains(url)) {
                            break;
                        }
                        total += count;
                        if (size > 0) {
                            // Example: 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25. total is a
                            // long so total * 100 cannot overflow an int.
                            publishProgress((int) (total * 100 / size));
                        }
                        output.write(data, 0, count);
                    }

                } finally {
                    // Streams are closed before the connection is disconnected. A close failure is
                    // only logged.
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "Could not close input/output");
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
    }

    /**
     * implements any on download success listeners
     */
    synchronized private void sendDownloadSuccess(String url, String localFile) {
        List<DownloadTaskListener> listenerList = listenersMap.get(url);
        if (listenerList != null) {
            for (DownloadTaskListener l : listenerList) {
                l.onDownloadSuccess(url, localFile);
            }
        }
        endDownload(url);
    }


    /**
     * Implements any on download failure listeners on the main thread.
     */
    synchronized private void sendDownloadFailed(final String url, final String localFile,
                                                 final Exception exception) {
        // Listeners are called on the main thread, not on the background thread that failed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTaskListener> listenerList = listenersMap.get(url);

                if (listenerList != null) {
                    for (DownloadTaskListener l : listenerList) {
                        l.onDownloadFailed(url, localFile, exception);
                    }
                    listenersMap.remove(url);
                }
                endDownload(url);
            }
        });
    }

    /**
     * Implements any on download cancel listeners on the main thread.
     *
     * @param url
     * @param localFile the local file that was supposed to receive the downloaded content.
     */
    synchronized private void sendDownloadCancel(final String url, final String localFile) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                List<DownloadTaskListener> listenerList = listenersMap.get(url);

                if (listenerList != null) {
                    for (DownloadTaskListener l : listenerList) {
                        l.onDownloadCancel(url, localFile);
                    }
                    listenersMap.remove(url);
                }
                endDownload(url);
            }
        });
    }


    /**
     * removes all bookkeeping for the specified download.
     *
     * @param url
     */
    private void endDownload(String url) {
        // Clears the listeners, the cancel flag and the task, so a later request for the url
        // starts a fresh download.
        listenersMap.remove(url);
        canceled.remove(url);
        downloadTasks.remove(url);
    }

    /**
     * implements any on download progress listeners on the main thread.
     *
     * @param url
     * @param localFile
     * @param progress
     */
    synchronized private void sendDownloadProgress(String url, String localFile, int progress) {
        // Called from onProgressUpdate, so it already runs on the main thread.
        List<DownloadTaskListener> listenerList = listenersMap.get(url);
        if (listenerList != null) {
            for (DownloadTaskListener l : listenerList) {
                l.onDownloadProgress(url, localFile, progress);
            }
        }
    }

    /**
     * adds the specified task listener to the queue
     *
     * @param l a notifcation listener for receiving task notifications
     */
    synchronized private void addDownloadListener(String url, DownloadTaskListener l) {

        // save the listeners for this url
        List<DownloadTaskListener> list = listenersMap.get(url);

        // if there is no such list, create a new one and attach it to the map
        if (list == null) {
            // A LinkedList allows duplicates, so a listener added twice is notified twice.
            list = new LinkedList<>();
            listenersMap.put(url, list);
        }

        // add listener to list
        list.add(l);
    }

}

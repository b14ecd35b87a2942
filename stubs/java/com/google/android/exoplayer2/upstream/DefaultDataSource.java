// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.DefaultDataSource (exoplayer-core, not served
// in this shape).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a uri of any usual kind: local files through a FileDataSource, "asset:" uris from the
 * app's assets, "content:" and "android.resource:" uris through the content resolver, and
 * anything else (http, https) through a URL connection that asks for the requested range.
 */
public final class DefaultDataSource extends BaseDataSource {

    private final Context context;
    private final String userAgent;

    private FileDataSource fileDataSource;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public DefaultDataSource(Context context, String userAgent) {
        super(true);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            fileDataSource = new FileDataSource();
            return fileDataSource.open(dataSpec);
        }
        transferInitializing(dataSpec);
        long length;
        if ("asset".equals(scheme)) {
            String path = uri.getPath();
            inputStream = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
            skipFully(inputStream, dataSpec.position);
            length = C.LENGTH_UNSET;
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new IOException("cannot open " + uri);
            }
            skipFully(inputStream, dataSpec.position);
            length = C.LENGTH_UNSET;
        } else {
            // Every scheme not handled above, data: and rtmp: among them, goes to a URL connection
            // in this stub, whereas ExoPlayer's DefaultDataSource gives those two schemes their
            // own sources.
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            int code = connection.getResponseCode();
            // A status outside 2xx gives a plain IOException in this stub, whereas ExoPlayer's
            // HTTP source throws an InvalidResponseCodeException that carries the response code
            // and headers.
            if (code < 200 || code > 299) {
                connection.disconnect();
                connection = null;
                throw new IOException("Response code " + code + " for " + uri);
            }
            inputStream = connection.getInputStream();
            if (code == 200 && dataSpec.position != 0) {
                // the server ignored the range: skip to it
                skipFully(inputStream, dataSpec.position);
            }
            long contentLength = connection.getContentLengthLong();
            length = contentLength < 0 ? C.LENGTH_UNSET
                    : code == 200 ? contentLength - dataSpec.position : contentLength;
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            length = dataSpec.length;
        }
        bytesRemaining = length;
        opened = true;
        transferStarted(dataSpec);
        return length;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        byte[] skipBuffer = new byte[4096];
        while (count > 0) {
            int read = in.read(skipBuffer, 0, (int) Math.min(count, skipBuffer.length));
            if (read < 0) {
                throw new IOException("end of data before the requested position");
            }
            count -= read;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (fileDataSource != null) {
            return fileDataSource.read(buffer, offset, readLength);
        }
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
        int read = inputStream.read(buffer, offset, toRead);
        if (read < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (fileDataSource != null) {
            try {
                fileDataSource.close();
            } finally {
                fileDataSource = null;
            }
            return;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}

// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.FileDataSource (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a local file (a "file:" uri or a plain path).
 */
public final class FileDataSource extends BaseDataSource {

    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public FileDataSource() {
        super(false);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        // A uri with no path falls back to its whole string here; ExoPlayer's FileDataSource uses
        // only getPath().
        String path = uri.getPath() != null ? uri.getPath() : uri.toString();
        file = new RandomAccessFile(path, "r");
        file.seek(dataSpec.position);
        bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
        // A position past the end gives a plain IOException in this stub, where ExoPlayer throws
        // an EOFException wrapped in FileDataSourceException.
        if (bytesRemaining < 0) {
            throw new IOException("position " + dataSpec.position + " is past the end of " + path);
        }
        opened = true;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        if (read <= 0) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRemaining -= read;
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
        try {
            if (file != null) {
                file.close();
            }
        } finally {
            file = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}

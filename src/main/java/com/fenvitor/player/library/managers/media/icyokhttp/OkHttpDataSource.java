package com.fenvitor.player.library.managers.media.icyokhttp;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP data source over OkHttp that asks for the stream's ICY metadata ("Icy-MetaData: 1"). When
 * the server answers with "icy-metaint: N", a metadata block follows every N audio bytes (one
 * length byte counting 16-byte units, then the text, such as "StreamTitle='...';"). The blocks are
 * cut out, so the player only reads audio, and each key/value pair goes to the PlayerCallback.
 */
public class OkHttpDataSource extends BaseDataSource {

    private static final String TAG = "IcyOkHttpDataSource";
    /**
     * Lazy and DOTALL: a value may span lines and stops at the first quote followed by ';' or the
     * end. For example, StreamTitle='Rock 'n' Roll'; keeps the inner quotes.
     */
    private static final Pattern METADATA_PAIR = Pattern.compile("([A-Za-z0-9_]+)='(.*?)'(?:;|$)", Pattern.DOTALL);

    private final Call.Factory callFactory;
    private final String userAgent;
    private final PlayerCallback playerCallback;

    private Response response;
    private InputStream responseStream;
    private long bytesToRead;
    /**
     * Counts audio bytes only; metadata blocks are never counted. Reset to 0 after the initial
     * skip.
     */
    private long bytesRead;
    /**
     * Audio bytes between two metadata blocks; 0 when the stream carries no metadata.
     */
    private int metadataInterval;
    /**
     * Audio bytes left before the next block. At 0, the next read consumes a block first.
     */
    private int bytesUntilMetadata;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, PlayerCallback playerCallback) {
        // true marks this as a network source for the transfer listeners.
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.playerCallback = playerCallback;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        bytesRead = 0;
        Request.Builder builder = new Request.Builder()
                .url(dataSpec.uri.toString())
                .header("Icy-MetaData", "1");
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // Sent only when needed. Position 1000 with length 500 sends bytes=1000-1499; with no
        // length it sends bytes=1000-.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            builder.header("Range", range);
        }
        // Listeners must see initializing before the request and started only once it succeeded.
        transferInitializing(dataSpec);

        response = callFactory.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            int code = response.code();
            // The code is read first because closeConnection drops the response.
            closeConnection();
            throw new IOException("Response code " + code + " for " + dataSpec.uri);
        }
        responseStream = body.byteStream();

        metadataInterval = parseMetadataInterval(response.header("icy-metaint"));
        // The first block comes after a full interval of audio.
        bytesUntilMetadata = metadataInterval;

        // A server that ignores the range answers 200 from the start: skip up to the position.
        long bytesToSkip = response.code() == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else if (metadataInterval > 0 || body.contentLength() == -1) {
            // the content length counts the metadata blocks too, so the audio length is unknown
            bytesToRead = C.LENGTH_UNSET;
        } else {
            // For example, a content length of 5000 with 1000 skipped leaves 4000 to read.
            bytesToRead = body.contentLength() - bytesToSkip;
        }

        transferStarted(dataSpec);
        // Skipping goes through read(), so blocks inside the skipped part are still cut out and
        // reported.
        skip(bytesToSkip);
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length read returns 0 without touching the stream.
        if (readLength == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // The result fits in int because it is never above readLength.
            readLength = (int) Math.min(readLength, remaining);
        }
        if (metadataInterval > 0) {
            if (bytesUntilMetadata == 0) {
                // A stream that ends at or inside a block ends the input instead of failing.
                if (!readMetadata()) {
                    return C.RESULT_END_OF_INPUT;
                }
                bytesUntilMetadata = metadataInterval;
            }
            // never read past the next metadata block
            readLength = Math.min(readLength, bytesUntilMetadata);
        }

        int read = responseStream.read(buffer, offset, readLength);
        if (read == -1) {
            if (bytesToRead != C.LENGTH_UNSET) {
                // A known length cut short is an error. An open-ended stream just ends.
                throw new EOFException();
            }
            return C.RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        if (metadataInterval > 0) {
            bytesUntilMetadata -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        // The url of the request that was answered, or null when not open.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void close() throws IOException {
        // Ends the transfer once per open; closing when not open does nothing.
        if (response != null) {
            closeConnection();
            transferEnded();
        }
    }

    private void closeConnection() {
        // Clearing the fields makes a second close() do nothing.
        if (response.body() != null) {
            response.body().close();
        }
        response = null;
        responseStream = null;
    }

    private void skip(long bytesToSkip) throws IOException {
        // Lifts the length limit while skipping, because bytesToRead already leaves out the
        // skipped part. It is restored below.
        long toRead = bytesToRead;
        bytesToRead = C.LENGTH_UNSET;
        byte[] skipBuffer = new byte[4096];
        while (bytesToSkip > 0) {
            int read = read(skipBuffer, 0, (int) Math.min(bytesToSkip, skipBuffer.length));
            if (read == C.RESULT_END_OF_INPUT) {
                throw new EOFException();
            }
            bytesToSkip -= read;
        }
        bytesToRead = toRead;
        // Skipped bytes are not part of the data that open reported.
        bytesRead = 0;
    }

    /**
     * Reads one metadata block and hands its pairs on. Returns false at the end of the stream.
     */
    private boolean readMetadata() throws IOException {
        int lengthByte = responseStream.read();
        if (lengthByte == -1) {
            return false;
        }
        // A length byte of 3 gives a 48-byte block; the largest, 255, gives 4080.
        int length = lengthByte * 16;
        if (length == 0) {
            // an empty block: the metadata did not change
            return true;
        }
        byte[] metadata = new byte[length];
        int offset = 0;
        while (offset < length) {
            int read = responseStream.read(metadata, offset, length - offset);
            if (read == -1) {
                return false;
            }
            offset += read;
        }
        // the text is padded with zeros up to the block size
        int end = length;
        while (end > 0 && metadata[end - 1] == 0) {
            end--;
        }
        String text = decode(metadata, end);
        Log.d(TAG, "metadata: " + text);
        if (playerCallback != null) {
            Matcher matcher = METADATA_PAIR.matcher(text);
            // Pairs are reported in text order, on the thread that reads the stream.
            while (matcher.find()) {
                playerCallback.playerMetadata(matcher.group(1), matcher.group(2));
            }
        }
        return true;
    }

    /**
     * Stations send UTF-8 or Latin-1 without saying which: UTF-8 when the bytes are valid UTF-8.
     */
    private static String decode(byte[] bytes, int length) {
        try {
            // A fresh decoder reports malformed input as an exception instead of replacing it, and
            // that exception is what switches to Latin-1.
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes, 0, length)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, 0, length, Charset.forName("ISO-8859-1"));
        }
    }

    private static int parseMetadataInterval(String header) {
        if (header == null) {
            return 0;
        }
        try {
            // A negative value or a non-number means no metadata. Spaces are trimmed, so " 16000 "
            // gives 16000.
            return Math.max(0, Integer.parseInt(header.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

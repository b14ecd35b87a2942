// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.ExtractorMediaSource (exoplayer-core, not served
// in this shape).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * A progressive media file or stream (MP3, AAC, MP4 ...), read through its data source from start
 * to end. The source does not decode: it finds the first MPEG-audio or ADTS frame header in the
 * first bytes for the format (sample rate, channels, bitrate), times the bytes by that bitrate
 * (128 kbit/s, 44.1 kHz stereo when no header is found), and seeks by byte offset.
 */
public final class ExtractorMediaSource extends BaseMediaSource {

    /** How far into the media a frame header is looked for. */
    private static final int HEAD_SIZE = 64 * 1024;
    private static final int DEFAULT_BITRATE = 128000;

    /**
     * Makes ExtractorMediaSources that read through the given data source factory.
     */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;
        private ExtractorsFactory extractorsFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory,
                    extractorsFactory != null ? extractorsFactory : new DefaultExtractorsFactory());
        }
    }

    /**
     * Kept but never read here; ExoPlayer picks its extractors from this factory.
     */
    private final ExtractorsFactory extractorsFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        super(uri, dataSourceFactory);
        this.extractorsFactory = extractorsFactory;
    }

    /**
     * load is the stub's own; ExoPlayer's sources hand media out through createPeriod.
     */
    @Override
    public void load(long startPositionMs, Output output)
            throws IOException, InterruptedException, ExoPlaybackException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            long length = dataSource.open(new DataSpec(uri));

            // the first bytes, until a frame header shows the format
            byte[] head = new byte[HEAD_SIZE];
            int headLength = 0;
            Format format = null;
            boolean ended = false;
            while (format == null && headLength < head.length) {
                int read = dataSource.read(head, headLength, Math.min(CHUNK_SIZE, head.length - headLength));
                if (read == C.RESULT_END_OF_INPUT) {
                    ended = true;
                    break;
                }
                headLength += read;
                format = findFormat(head, headLength);
            }
            if (format == null) {
                format = new Format(null, null, DEFAULT_BITRATE, 2, 44100);
            }
            // ExoPlayer times samples from the container; here time is bytes over byte rate, e.g.
            // 128000 bit/s gives 16000 bytes/s, so 4096 bytes last 256 ms.
            long byteRate = (format.bitrate != Format.NO_VALUE ? format.bitrate : DEFAULT_BITRATE) / 8;
            if (length != C.LENGTH_UNSET) {
                // A 4000000-byte file at 16000 bytes/s gives 250000 ms; ExoPlayer reads the
                // duration from the container.
                output.duration(length * 1000 / byteRate);
            }
            output.format(format);

            // ExoPlayer seeks through the extractor's seek map; here 90000 ms at 16000 bytes/s
            // starts at byte 1440000.
            long startByte = startPositionMs * byteRate / 1000;
            if (length != C.LENGTH_UNSET) {
                startByte = Math.min(startByte, length);
            }
            long handed = startByte;
            if (startByte <= headLength) {
                for (int offset = (int) startByte; offset < headLength; offset += CHUNK_SIZE) {
                    int count = Math.min(CHUNK_SIZE, headLength - offset);
                    output.data(head, offset, count, handed * 1000000 / byteRate, count * 1000000L / byteRate);
                    handed += count;
                }
            } else {
                // seek: read again from the byte that matches the position
                dataSource.close();
                dataSource.open(new DataSpec(uri, startByte, C.LENGTH_UNSET, null));
                ended = false;
            }

            byte[] buffer = new byte[CHUNK_SIZE];
            while (!ended) {
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == C.RESULT_END_OF_INPUT) {
                    break;
                }
                if (read > 0) {
                    output.data(buffer, 0, read, handed * 1000000 / byteRate, read * 1000000L / byteRate);
                    handed += read;
                }
            }
        } finally {
            dataSource.close();
        }
    }

    private static final int[] MPEG1_RATES = {44100, 48000, 32000};
    private static final int[][] MPEG_BITRATES = {
            // MPEG-1 layer I, II, III; MPEG-2/2.5 layer I, II and III (kbit/s, index 1 to 14)
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    /**
     * Looks for the first MPEG-audio or ADTS frame header whose next frame also starts with a sync
     * word; returns its format, or null.
     */
    private static Format findFormat(byte[] data, int length) {
        for (int i = 0; i + 7 <= length; i++) {
            if ((data[i] & 0xFF) != 0xFF || (data[i + 1] & 0xE0) != 0xE0) {
                continue;
            }
            int b1 = data[i + 1] & 0xFF;
            int b2 = data[i + 2] & 0xFF;
            int b3 = data[i + 3] & 0xFF;
            int layer = (b1 >> 1) & 3;
            int sampleRate;
            int channels;
            int bitrate;
            int frameLength;
            String mimeType;
            if ((b1 & 0xF6) == 0xF0) {
                // ADTS (AAC)
                int rateIndex = (b2 >> 2) & 0xF;
                frameLength = ((b3 & 0x03) << 11) | ((data[i + 4] & 0xFF) << 3) | ((data[i + 5] & 0xFF) >> 5);
                if (rateIndex >= ADTS_RATES.length || frameLength < 7) {
                    continue;
                }
                sampleRate = ADTS_RATES[rateIndex];
                channels = ((b2 & 1) << 2) | (b3 >> 6);
                bitrate = (int) ((long) frameLength * 8 * sampleRate / 1024);
                mimeType = "audio/mp4a-latm";
            } else {
                // MPEG audio: version 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
                int version = (b1 >> 3) & 3;
                int bitrateIndex = b2 >> 4;
                int rateIndex = (b2 >> 2) & 3;
                if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    continue;
                }
                sampleRate = MPEG1_RATES[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
                int table = version == 3 ? 3 - layer : layer == 3 ? 3 : 4;
                bitrate = MPEG_BITRATES[table][bitrateIndex - 1] * 1000;
                channels = (b3 >> 6) == 3 ? 1 : 2;
                int padding = (b2 >> 1) & 1;
                if (layer == 3) {
                    frameLength = (12 * bitrate / sampleRate + padding) * 4;
                } else {
                    int samplesPerFrame = layer == 1 && version != 3 ? 576 : 1152;
                    frameLength = samplesPerFrame / 8 * bitrate / sampleRate + padding;
                }
                mimeType = layer == 1 ? "audio/mpeg" : "audio/mpeg-L" + (4 - layer);
            }
            int next = i + frameLength;
            if (next + 1 < length
                    && ((data[next] & 0xFF) != 0xFF || (data[next + 1] & 0xE0) != 0xE0)) {
                continue;
            }
            if (next + 1 >= length && length < HEAD_SIZE) {
                // wait for more bytes to check the next frame
                return null;
            }
            return new Format(null, mimeType, bitrate, channels == 0 ? 2 : channels, sampleRate);
        }
        return null;
    }
}

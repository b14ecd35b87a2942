// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.hls.HlsMediaSource (exoplayer-hls, not served in
// this shape).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An HLS stream. The source reads the playlist through its data source (taking the first variant
 * of a master playlist), then the segments in order, handing their bytes on undemuxed, each timed
 * by its #EXTINF duration. A live playlist (no #EXT-X-ENDLIST) starts three segments from its end
 * and is read again for new segments; a finished one gives the duration and starts at the segment
 * that holds the start position.
 */
public final class HlsMediaSource extends BaseMediaSource {

    private static final int LIVE_EDGE_SEGMENTS = 3;

    /**
     * Makes HlsMediaSources that read through the given data source factory.
     */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }

    private static final class Segment {
        final Uri uri;
        final long durationUs;

        Segment(Uri uri, long durationUs) {
            this.uri = uri;
            this.durationUs = durationUs;
        }
    }

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void load(long startPositionMs, Output output)
            throws IOException, InterruptedException, ExoPlaybackException {
        Uri playlistUri = uri;
        long nextSequence = -1;
        long timeUs = 0;
        // One fixed format is handed whatever the stream holds; ExoPlayer's HLS source reads each
        // track's format from the media.
        output.format(new Format(null, null, Format.NO_VALUE, 2, 44100));
        while (true) {
            String[] lines = new String(readFully(playlistUri), StandardCharsets.UTF_8).split("\r?\n");
            long targetDurationMs = 10000;
            long mediaSequence = 0;
            boolean endList = false;
            boolean variantNext = false;
            Uri variant = null;
            long segmentDurationUs = 0;
            List<Segment> segments = new ArrayList<>();
            // Tags not matched here, #EXT-X-KEY among them, are ignored; ExoPlayer decrypts
            // AES-128 segments.
            for (String rawLine : lines) {
                String line = rawLine.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetDurationMs = (long) (Double.parseDouble(line.substring(22)) * 1000);
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    mediaSequence = Long.parseLong(line.substring(22));
                } else if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    segmentDurationUs = (long) (Double.parseDouble(
                            line.substring(8, comma < 0 ? line.length() : comma)) * 1000000);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    endList = true;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    if (variantNext) {
                        variant = resolve(playlistUri, line);
                        // Always the first variant listed; ExoPlayer switches among variants as
                        // bandwidth allows.
                        break;
                    }
                    segments.add(new Segment(resolve(playlistUri, line), segmentDurationUs));
                }
            }
            if (variant != null) {
                playlistUri = variant;
                continue;
            }

            int first;
            if (nextSequence < 0) {
                if (endList) {
                    long totalUs = 0;
                    for (Segment segment : segments) {
                        totalUs += segment.durationUs;
                    }
                    output.duration(totalUs / 1000);
                    first = 0;
                    while (first < segments.size() - 1
                            && timeUs + segments.get(first).durationUs <= startPositionMs * 1000) {
                        timeUs += segments.get(first).durationUs;
                        first++;
                    }
                } else {
                    first = Math.max(0, segments.size() - LIVE_EDGE_SEGMENTS);
                }
            } else {
                // segments already read are skipped; if the window moved past the next one, go on
                // from its start
                first = (int) Math.max(0, nextSequence - mediaSequence);
            }

            for (int i = first; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                byte[] data = readFully(segment.uri);
                for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
                    int count = Math.min(CHUNK_SIZE, data.length - offset);
                    output.data(data, offset, count, timeUs + segment.durationUs * offset / data.length,
                            segment.durationUs * count / data.length);
                }
                timeUs += segment.durationUs;
                nextSequence = mediaSequence + i + 1;
            }
            if (endList) {
                return;
            }
            if (nextSequence < 0) {
                nextSequence = mediaSequence;
            }
            if (first >= segments.size()) {
                // no new segment yet
                Thread.sleep(targetDurationMs / 2);
            }
        }
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(URI.create(base.toString()).resolve(reference).toString());
    }
}

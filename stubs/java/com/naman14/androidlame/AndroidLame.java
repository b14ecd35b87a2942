package com.naman14.androidlame;

/**
 * Stand-in for AndroidLame's com.naman14.androidlame.AndroidLame (LAME MP3 encoder, native): it
 * encodes nothing. encode hands back the samples it is given, interleaved again as 16-bit
 * little-endian left/right pairs (as many whole pairs as fit in the buffer), so the bytes the app
 * split into channels come back as they were.
 */
public class AndroidLame {

    /**
     * @return the number of bytes written to mp3buf
     */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int pairs = Math.min(samples, mp3buf.length / 4);
        int n = 0;
        for (int i = 0; i < pairs; i++) {
            mp3buf[n++] = (byte) bufferLeft[i];
            mp3buf[n++] = (byte) (bufferLeft[i] >> 8);
            mp3buf[n++] = (byte) bufferRight[i];
            mp3buf[n++] = (byte) (bufferRight[i] >> 8);
        }
        return n;
    }
}

// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.drm.FrameworkMediaCrypto (exoplayer-core, not served in
// this shape): only the type.
package com.google.android.exoplayer2.drm;

/**
 * The media crypto of the framework's DRM.
 */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}

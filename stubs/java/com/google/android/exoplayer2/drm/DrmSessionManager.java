// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.drm.DrmSessionManager (exoplayer-core, not served in
// this shape): only the type, which the app passes as null.
package com.google.android.exoplayer2.drm;

/**
 * Opens DRM sessions for protected media. The stand-in player plays no protected media.
 */
public interface DrmSessionManager<T> {
}

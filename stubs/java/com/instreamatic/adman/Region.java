// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman;

/**
 * The ad server region a request goes to.
 */
public enum Region {
    GLOBAL
}

// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.module;

import com.instreamatic.adman.Adman;

/**
 * A part bound to an Adman (its view, its voice recognition ...).
 */
public interface IAdmanModule {

    /** The module's name, one per kind of module. */
    String getId();

    /** The module is bound to adman. */
    void bind(Adman adman);

    /** The module is no longer bound. */
    void unbind();
}

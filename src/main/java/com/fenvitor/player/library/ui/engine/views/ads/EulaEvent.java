/*
 * The two values sent on EulaBus, marking that the EULA was displayed or accepted.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

public enum EulaEvent {
    DISPLAYED, ACCEPTED
}

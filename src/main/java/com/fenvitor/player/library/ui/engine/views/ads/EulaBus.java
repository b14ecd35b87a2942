/*
 * A single shared bus, created eagerly, that carries EulaEvent values to every caller of
 * getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

public class EulaBus extends EventBus<EulaEvent> {

    private static final EulaBus instance = new EulaBus();

    public static EulaBus getInstance() {
        return instance;
    }
}

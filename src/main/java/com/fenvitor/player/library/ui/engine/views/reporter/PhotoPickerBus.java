package com.fenvitor.player.library.ui.engine.views.reporter;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of the reporter's gallery picker: a tapped picture posts its {@link Image},
 * a tapped folder its {@link Album}.
 */
public class PhotoPickerBus extends EventBus<Object> {

    /**
     * Eager single instance, so every poster and subscriber in the process shares one bus.
     */
    private static final PhotoPickerBus instance = new PhotoPickerBus();

    public static PhotoPickerBus getInstance() {
        return instance;
    }
}

package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.Channel;

/**
 * Process-wide bus for channel clicks in program lists; the screen showing the list opens the
 * channel named by the event.
 */
public class ProgramsListBus extends EventBus<ProgramsListBus.ProgramsListEvent> {

    /**
     * One eager instance serves all screens. Every subscriber sees every event and filters by
     * typename.
     */
    private static final ProgramsListBus instance = new ProgramsListBus();

    public static ProgramsListBus getInstance() {
        return instance;
    }

    /**
     * A channel clicked in a list, with the typename of the view that should open it.
     */
    public static class ProgramsListEvent {
        public final String typename;
        public final Channel channel;

        /**
         * The typename is compared with the TYPENAME of the view that should react.
         */
        public ProgramsListEvent(String typename, Channel channel) {
            this.typename = typename;
            this.channel = channel;
        }
    }
}

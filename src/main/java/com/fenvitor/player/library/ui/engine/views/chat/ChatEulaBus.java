package com.fenvitor.player.library.ui.engine.views.chat;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;

/**
 * Process-wide singleton bus of the chat EULA flow: opening the EULA from the chat list or preview,
 * and the user's agreement, which carries on with the pending login.
 */
public class ChatEulaBus extends EventBus<ChatEulaBus.ChatEulaEvent> {

    /**
     * Created with the class, so every opener and the terms page share one bus.
     */
    private static final ChatEulaBus instance = new ChatEulaBus();

    public static ChatEulaBus getInstance() {
        return instance;
    }

    public static class ChatEulaEvent {

        public enum Type {
            OPEN_FROM_LIST, OPEN_FROM_PREVIEW, AGREE_FROM_LIST, AGREE_FROM_PREVIEW
        }

        /**
         * Not final, so the same event, with its pending login listener, can be posted again under
         * another type.
         */
        private Type type;
        private final FacebookManagerChat.ChatLoginListener listener;

        public ChatEulaEvent(Type type, FacebookManagerChat.ChatLoginListener listener) {
            this.type = type;
            this.listener = listener;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public FacebookManagerChat.ChatLoginListener getListener() {
            return listener;
        }
    }
}

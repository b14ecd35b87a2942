package com.fenvitor.player.library.managers.ads;

/**
 * Ad event sent by AdsManager to the player UI (inline audio/video ads, companion ads, stream
 * changes).
 */
public class AdsEvent {

    public enum Type {
        CHANGE_STREAM, SHOW_INLINE_AUDIO, SHOW_INLINE_VIDEO, HIDE_INLINE_VIDEO, SHOW_COMPANION_AD, HIDE_PLAYER_ADS
    }

    /**
     * The type is the only payload, so the UI decides what to show or hide from it alone.
     */
    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdsEvent{" + type + "}";
    }
}

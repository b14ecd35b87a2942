package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Enums shared by the program list screens.
 */
public class ProgramsEnums {

    /**
     * What a program tab lists; the value is the lower-case name used in the "content_type"
     * attribute and by {@link ProgramsUtils}.
     */
    public enum ContentType {
        ALL, AUDIO, VIDEO, TAB_CHANNEL;

        public String getValue() {
            return name().toLowerCase(java.util.Locale.ENGLISH);
        }
    }
}

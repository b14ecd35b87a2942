package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Section title row, e.g. "Today", "Live" or "Podcasts".
 */
class StreamHeaderItem implements ProgramChannelItem {

    private final String title;

    StreamHeaderItem(String title) {
        // The title is shown exactly as given.
        this.title = title;
    }

    String getTitle() {
        return title;
    }
}

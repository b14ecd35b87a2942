/*
 * Wraps one Stream as a list row with an expanded flag that can change; description and channel
 * are read from the stream on each call, and collapsing is never disabled for these rows.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Row holding one stream (a live stream or a podcast episode) with its expandable description.
 */
class StreamItem implements ProgramChannelItem, ExpandableItem {

    private final Stream stream;
    /**
     * Starts from the constructor argument and changes only through setExpanded.
     */
    private boolean expanded;

    StreamItem(Stream stream, boolean expanded) {
        this.stream = stream;
        this.expanded = expanded;
    }

    Stream getStream() {
        return stream;
    }

    @Override
    public String getDescription() {
        return stream.getDescription();
    }

    @Override
    public boolean isCollapsedDisabled() {
        return false;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public Channel getChannel() {
        return stream.getChannel();
    }
}

/*
 * Wraps a channel as a program-list row that ExpandableItemUtil can expand and collapse, with its
 * expanded state stored on the item.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * Row holding a channel with several streams; a click opens the channel.
 */
class ChannelItem implements ProgramChannelItem, ExpandableItem {

    private final Channel channel;
    /**
     * Mutable through setExpanded, so the row's expand state lives on the item.
     */
    private boolean expanded;

    ChannelItem(Channel channel, boolean expanded) {
        this.channel = channel;
        this.expanded = expanded;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public String getDescription() {
        return channel.getDescription();
    }

    @Override
    public boolean isCollapsedDisabled() {
        // Channel descriptions may always be collapsed.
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
}

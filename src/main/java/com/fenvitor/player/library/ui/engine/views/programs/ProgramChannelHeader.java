package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * The header row on top of a channel's episode list: image, name, description and follow button.
 */
class ProgramChannelHeader extends ChannelItem {

    /**
     * Being a ChannelItem, it must be checked before ChannelItem when choosing a row type.
     */
    ProgramChannelHeader(Channel channel, boolean expandedHeader) {
        super(channel, expandedHeader);
    }
}

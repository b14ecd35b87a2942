package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Footer row shown while the next page of a channel loads.
 */
class LoadingItem implements ProgramChannelItem {
}

package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Row showing the program-list banner ad.
 */
class AdItem implements ProgramChannelItem {
}

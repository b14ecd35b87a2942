package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * One row of a program list shown by {@link ProgramChannelItemAdapter}: a stream, a channel, a
 * section header, the channel header, an ad or the loading footer.
 */
interface ProgramChannelItem {
}

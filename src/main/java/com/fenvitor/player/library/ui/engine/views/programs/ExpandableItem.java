package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * A list item with a description that {@link ExpandableItemUtil} can expand and collapse; it also
 * names the channel whose premium state the row shows.
 */
public interface ExpandableItem {

    String getDescription();

    /**
     * True when the description is always shown in full and cannot be collapsed.
     */
    boolean isCollapsedDisabled();

    boolean isExpanded();

    /**
     * The expanded state lives on the item, so recycled rows restore it.
     */
    void setExpanded(boolean expanded);

    Channel getChannel();
}

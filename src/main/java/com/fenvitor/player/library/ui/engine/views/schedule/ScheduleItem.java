/*
 * Wraps one ProgramSchedule as an expandable card model. Description and channel are read through
 * the show's stream and come back null when the schedule has no stream. The expanded flag is the
 * only state changed through the ExpandableItem methods, while the colours and station id are
 * plain fields set by whoever builds the card.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import com.fenvitor.player.library.ui.engine.views.programs.ExpandableItem;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ProgramSchedule;

/**
 * A schedule card: one show of the day with the card colours; its description (that of the
 * show's stream) can be expanded.
 */
public class ScheduleItem implements ExpandableItem {

    private final ProgramSchedule programSchedule;
    /**
     * Starts at the value given to the constructor and changes only through setExpanded.
     */
    private boolean expanded;
    /**
     * Each colour field holds a packed int colour and stays 0 until its setter is called, since
     * the constructor sets none of them.
     */
    private int cardBackgroundColor;
    private int descriptionTextColor;
    private int titleTextColor;
    private int headerTextColor;
    private int headerBackgroundColor;
    /**
     * Null until setStationId is called.
     */
    private String stationId;

    /**
     * programSchedule must be non-null, because getDescription and getChannel call getStream on it
     * without a check.
     */
    public ScheduleItem(ProgramSchedule programSchedule, boolean expanded) {
        this.programSchedule = programSchedule;
        this.expanded = expanded;
    }

    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }

    @Override
    public String getDescription() {
        // Returns null both when the schedule has no stream and when the stream's own description
        // is null, so callers cannot tell these two cases apart.
        return programSchedule.getStream() != null ? programSchedule.getStream().getDescription() : null;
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
        // Like getDescription, this returns null when there is no stream, so callers must handle a
        // null channel.
        return programSchedule.getStream() != null ? programSchedule.getStream().getChannel() : null;
    }

    public int getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    public void setCardBackgroundColor(int cardBackgroundColor) {
        this.cardBackgroundColor = cardBackgroundColor;
    }

    public void setDescriptionTextColor(int descriptionTextColor) {
        this.descriptionTextColor = descriptionTextColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}

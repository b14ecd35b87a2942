/*
 * Holds the six colours of the schedule pages and cards, set through chained Builder calls and
 * then read by the schedule views. The Builder writes into one instance and build returns it
 * without copying. A colour never set stays 0, which as an ARGB int is fully transparent.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

/**
 * Colours of the schedule pages and cards, built once by {@link ScheduleListView}.
 */
public class ScheduleCardParams {

    private int cardBackgroundColor;
    private int titleTextColor;
    private int descriptionTextColor;
    private int headerTextColor;
    private int headerBackgroundColor;
    private int backgroundColor;

    /**
     * Private, so instances come only from the Builder.
     */
    private ScheduleCardParams() {
    }

    public int getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public static class Builder {
        /**
         * Every with-method writes into this one object and returns the builder for chaining.
         */
        private final ScheduleCardParams params = new ScheduleCardParams();

        public Builder withCardBackgroundColor(int color) {
            params.cardBackgroundColor = color;
            return this;
        }

        public Builder withTitleTextColor(int color) {
            params.titleTextColor = color;
            return this;
        }

        public Builder withDescriptionTextColor(int color) {
            params.descriptionTextColor = color;
            return this;
        }

        public Builder withHeaderTextColor(int color) {
            params.headerTextColor = color;
            return this;
        }

        public Builder withHeaderBackgroundColor(int color) {
            params.headerBackgroundColor = color;
            return this;
        }

        public Builder withBackgroundColor(int color) {
            params.backgroundColor = color;
            return this;
        }

        public ScheduleCardParams build() {
            // Returns the same instance on each call, so later with-calls still change it.
            return params;
        }
    }
}

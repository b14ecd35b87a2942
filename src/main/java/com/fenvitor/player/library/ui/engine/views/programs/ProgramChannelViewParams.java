/*
 * Carries the colours and flags for the program list rows in one object that the Builder fills
 * field by field and then hands out. The getters only read fields, so a row sees exactly what the
 * builder set. Unset ints stay zero, unset booleans false and unset strings null, except the
 * channel target, which starts as the channel view's typename. build returns the very instance the
 * setters have been writing into, so setters called after build still change that object.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Colours and options of the program list rows, built once by the screen and shared by every
 * row of its {@link ProgramChannelItemAdapter}.
 */
class ProgramChannelViewParams {

    /**
     * Where a row's image sits: beside the text (the layout default) or above it.
     */
    enum Position {LEFT, TOP}

    private String imagePosition;
    private int channelHeaderColor;
    private int channelHeaderTextColor;
    private int channelContentTextColor;
    private int channelCardBackground;
    private int channelCardTextColor;
    private int accentBackgroundColor;
    private int ctaBackgroundColor;
    private int channelButtonTextColor;
    /**
     * Both flags start false when a screen never sets them.
     */
    private boolean hideFollowButton;
    private boolean showHeaderImage;
    private String adViewId;
    /**
     * Only a non-null argument replaces this starting value, so the builder can never leave the
     * target null.
     */
    private String channelTarget = ProgramChannelView.TYPENAME;
    private int mainTabPosition;

    /**
     * Private, so instances come only from the Builder below.
     */
    private ProgramChannelViewParams() {
    }

    boolean isImagePositionTop() {
        // equals is called on the constant, so a null position gives false rather than throwing.
        // The match is case-sensitive: ProgramChannelsListView upper-cases the attribute first, so
        // "top" becomes "TOP" and matches, while "Left", null or any other value counts as beside
        // the text.
        return Position.TOP.name().equals(imagePosition);
    }

    int getChannelHeaderColor() {
        return channelHeaderColor;
    }

    int getChannelHeaderTextColor() {
        return channelHeaderTextColor;
    }

    int getChannelContentTextColor() {
        return channelContentTextColor;
    }

    int getChannelCardBackground() {
        return channelCardBackground;
    }

    int getChannelCardTextColor() {
        return channelCardTextColor;
    }

    int getAccentBackgroundColor() {
        return accentBackgroundColor;
    }

    int getCtaBackgroundColor() {
        return ctaBackgroundColor;
    }

    /**
     * The playback seek bar takes the call-to-action colour; no screen configures its own.
     */
    int getProgressColor() {
        return ctaBackgroundColor;
    }

    int getChannelButtonTextColor() {
        return channelButtonTextColor;
    }

    boolean isHideFollowButton() {
        return hideFollowButton;
    }

    boolean isShowHeaderImage() {
        return showHeaderImage;
    }

    String getAdViewId() {
        return adViewId;
    }

    String getChannelTarget() {
        return channelTarget;
    }

    /**
     * Position of the screen's tab; the ad row runs its banner only while this tab is selected.
     */
    int getMainTabPosition() {
        return mainTabPosition;
    }

    static class Builder {
        /**
         * One params object is created with the builder, and every setter writes straight into it
         * and returns the builder for chaining.
         */
        private final ProgramChannelViewParams params = new ProgramChannelViewParams();

        Builder setImagePosition(String imagePosition) {
            params.imagePosition = imagePosition;
            return this;
        }

        Builder setChannelHeaderColor(int color) {
            params.channelHeaderColor = color;
            return this;
        }

        Builder setChannelHeaderTextColor(int color) {
            params.channelHeaderTextColor = color;
            return this;
        }

        Builder setChannelContentTextColor(int color) {
            params.channelContentTextColor = color;
            return this;
        }

        Builder setChannelCardBackground(int color) {
            params.channelCardBackground = color;
            return this;
        }

        Builder setChannelCardTextColor(int color) {
            params.channelCardTextColor = color;
            return this;
        }

        Builder setAccentBackgroundColor(int color) {
            params.accentBackgroundColor = color;
            return this;
        }

        Builder setCtaBackgroundColor(int color) {
            params.ctaBackgroundColor = color;
            return this;
        }

        Builder setChannelButtonTextColor(int color) {
            params.channelButtonTextColor = color;
            return this;
        }

        Builder setHideFollowButton(boolean hideFollowButton) {
            params.hideFollowButton = hideFollowButton;
            return this;
        }

        Builder setShowHeaderImage(boolean showHeaderImage) {
            params.showHeaderImage = showHeaderImage;
            return this;
        }

        Builder setAdViewId(String adViewId) {
            params.adViewId = adViewId;
            return this;
        }

        /**
         * A null target keeps the default, the channel view.
         */
        Builder setChannelTarget(String channelTarget) {
            if (channelTarget != null) {
                params.channelTarget = channelTarget;
            }
            return this;
        }

        Builder setMainTabPosition(int mainTabPosition) {
            params.mainTabPosition = mainTabPosition;
            return this;
        }

        ProgramChannelViewParams build() {
            // No copy is made, so a second build call returns the same object.
            return params;
        }
    }
}

package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * One row of a settings list: a text row (with an optional arrow) or a switch row, with an
 * optional icon given as a drawable resource or an image URI. Clicks on the row are posted on
 * SettingsEventBus, long clicks on SettingsLongClickEventBus.
 */
public class SettingsItem {

    public enum Type {
        TEXT,
        SWITCH
    }

    /**
     * Type has no setter, so it is fixed at construction.
     */
    private Type type;
    private String id;
    private String primaryText;
    private String secondaryText;
    /**
     * When both are set, imageRes wins over imageUri, because the adapter checks imageRes first.
     */
    private int imageRes;
    private String imageUri;
    private String urlString;
    /**
     * Only matters for TEXT rows; switch rows never show the arrow.
     */
    private boolean hideArrow;
    private boolean checked;

    /**
     * Only type and primaryText are set here. The other fields start as null, 0 or false.
     */
    public SettingsItem(Type type, String primaryText) {
        this.type = type;
        this.primaryText = primaryText;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    /**
     * Drawable resource of the icon, 0 for none
     */
    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public boolean isHideArrow() {
        return hideArrow;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }

    /**
     * State shown by a switch row
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

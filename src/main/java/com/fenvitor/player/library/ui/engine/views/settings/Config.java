package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * One section of the settings list: an optional title above the component built from the layout
 * object.
 */
public class Config {

    private final String title;
    private final UIObject uiObject;

    public Config(String title, UIObject uiObject) {
        this.title = title;
        this.uiObject = uiObject;
    }

    /**
     * Untitled section. SettingsAdapter hides the title view because the title is null.
     */
    public Config(UIObject uiObject) {
        this(null, uiObject);
    }

    public String getTitle() {
        return title;
    }

    public UIObject getUiObject() {
        return uiObject;
    }
}

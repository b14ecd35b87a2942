package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Application settings row that opens the Nielsen opt-out page; it is an application settings
 * item so the application settings view receives its clicks.
 */
public class NielsenSettingsItem extends ApplicationSettingsItem {

    public NielsenSettingsItem() {
        // Text row with the privacy icon. Because imageRes is non-zero, the adapter shows it in
        // preference to any image URI.
        super(Type.TEXT, StringsManager.getInstance().getString(R.string.an_nielsen_optout));
        setImageRes(R.drawable.an_ic_settings_privacy);
    }
}

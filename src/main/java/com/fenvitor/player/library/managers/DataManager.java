package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.managers.profile.ProfileManager;

/**
 * User data for analytics; the user id is the profile's uid (ProfileManager).
 */
public class DataManager {

    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * The profile's uid, or null before the profile exists.
     */
    public String getUserId() {
        return ProfileManager.getInstance() != null ? ProfileManager.getInstance().getUid() : null;
    }
}

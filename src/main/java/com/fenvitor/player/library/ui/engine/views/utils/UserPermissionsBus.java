package com.fenvitor.player.library.ui.engine.views.utils;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of permission request results, posted by the activity that got them.
 */
public class UserPermissionsBus extends EventBus<UserPermission> {

    /**
     * One instance made at class load, shared by every poster and subscriber.
     */
    private static final UserPermissionsBus instance = new UserPermissionsBus();

    public static UserPermissionsBus getInstance() {
        return instance;
    }
}

/*
 * Holds the request code, the permissions and the grant results of one permission request; the
 * arrays are stored and returned as given, matched index for index.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import java.util.Arrays;

/**
 * Result of a permission request, as the activity received it.
 */
public class UserPermission {

    public final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public UserPermission(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    @Override
    public String toString() {
        // Prints the code and the contents of both arrays, e.g. UserPermission{7
        // [android.permission.CAMERA] [0]}.
        return "UserPermission{" + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults) + "}";
    }
}

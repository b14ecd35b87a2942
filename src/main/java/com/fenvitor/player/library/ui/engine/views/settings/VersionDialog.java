/*
 * Builds an AlertDialog whose message lists the installed package's version name and code, the
 * application id from ApplicationManager and the user id from ProfileManager. The title and OK
 * button text come from StringsManager. The OK button has no listener, so it only dismisses the
 * dialog.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;

/**
 * Build details shown on a long press of the version row: version, application and user ids.
 */
public class VersionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String version;
        try {
            PackageInfo info = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            // Gives the version name followed by the version code in brackets.
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this app's own package, the text falls back to
            // "unknown" so the dialog still opens.
            version = "unknown";
        }
        String message = "Version: " + version
                + "\nApplication: " + ApplicationManager.getInstance().getAppId()
                + "\nUser: " + ProfileManager.getInstance().getUid();

        return new AlertDialog.Builder(requireContext())
                .setTitle(StringsManager.getInstance().getString(R.string.an_version))
                .setMessage(message)
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), null)
                .create();
    }
}

/*
 * Dialog that lists the application's localizations by name. Picking one stops playback, stores
 * the language, reports the change to analytics, resets and restarts Initializer, then closes the
 * current activity and opens SplashActivity.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.playerlibrary.model.Localization;

import java.util.List;

/**
 * Language selector dialog.
 */

public class LanguageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The names array below follows this list's order, so the click index maps straight back
        // to a Localization.
        final List<Localization> localizationList = ApplicationManager.getInstance().getApplication().getLocalizations();

        // transform list <Localization> into array <String> only with names
        int size = localizationList.size();

        String[] localizationArray = new String[size];

        // Entry i of the array is the name of localization i.
        for(int i = 0 ; i < size ; i++ ) {
            localizationArray[i] = localizationList.get(i).getName();
        }

        builder.setTitle(StringsManager.getInstance().getString(R.string.an_language))
               .setItems(localizationArray, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // stop stream
                       PlayerManager.getInstance().stop();

                       //set selected localization
                       LocalizationManager.getInstance().setLanguage(localizationList.get(which).getId());

                       AnalyticsManager.getInstance().trackChangeLanguageAction(localizationList.get(which).getId());

                       // Initializer state is cleared first, then initialization is run again.
                       Initializer.clean();
                       Initializer.getInstance().retryInitialization();

                       // The activity is finished, and the app reopens through SplashActivity.
                       getActivity().finish();
                       startActivity(new Intent(getActivity(), SplashActivity.class));
                   }
               });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);

        return builder.create();
    }
}

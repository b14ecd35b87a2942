package com.fenvitor.player.library.managers.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.playerlibrary.model.Localization;

import java.util.List;
import java.util.Locale;

/**
 * Keep & set the application string package, helper for overriding language
 */
public class LocalizationManager {

    /**
     * Null until initialize() runs; getInstance() returns whatever was last created and never
     * builds one itself.
     */
    private static LocalizationManager instance;

    /**
     * Used to get the instance of the LocalizationManager
     *
     * @return the LocalizationManager instance
     */
    public static LocalizationManager getInstance() {
        return instance;
    }

    private static final String TAG = "LocalizationManager";

    //SharedPreferences
    private static final String KEY_LANGUAGE = "language";
    private SharedPreferences sharedPreferences;

    private List<Localization> localizations;
    private Localization localization;

    private String language;

    /**
     * Initialize the LocalizationManager.
     *
     * @param context the application context
     */
    public static void initialize(Context context) {
        instance = new LocalizationManager(context);
    }

    private LocalizationManager(Context context) {
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // A stored choice wins over the device locale; only when nothing was saved is the ISO
        // 639-2 three-letter code of the default locale used.
        language = sharedPreferences.getString(KEY_LANGUAGE, null);

        if (language == null) {
            language = Locale.getDefault().getISO3Language();
        }
    }

    /**
     * Used to initialize client localizations.
     *
     * @param localizations the client's localizations
     */
    public void setLocalizations(List<Localization> localizations) {
        // An empty or null list leaves the previous list, selection and language untouched.
        if (localizations == null || localizations.size() == 0) {
            Log.d(TAG, "Localization to be set are null");
            return;
        }

        this.localizations = localizations;

        localization = null;

        // Ids are compared with the stored language ignoring case. When several ids match, the
        // last one wins.
        for (Localization localization : localizations) {
            if (localization.getId().equalsIgnoreCase(language)) {
                this.localization = localization;
            }
        }

        // With no match the first entry becomes the selection, and setLanguage below then persists
        // its id.
        if (localization == null) {
            localization = localizations.get(0);
        }

        // This overwrites the saved language with the chosen id, so later runs start from it.
        setLanguage(localization.getId());
    }

    /**
     * Used to set the language for localizations
     *
     * @param language the language
     */
    public void setLanguage(String language) {
        // The language is saved even if no localization matches it; the current selection then
        // stays as it was.
        this.language = language;

        if (localizations != null) {
            for (Localization localization : localizations) {
                if (localization.getId().equalsIgnoreCase(this.language)) {
                    this.localization = localization;
                }
            }
        }

        sharedPreferences.edit().putString(KEY_LANGUAGE, this.language).apply();
    }

    /**
     * Used to get the language of the localizations
     *
     * @return the language of the localization
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Used to get localizations texts
     *
     * @return the localizations texts
     */
    public Localization getLocalization() {
        return localization;
    }

}

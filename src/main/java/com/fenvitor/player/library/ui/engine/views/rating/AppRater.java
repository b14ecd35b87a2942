/*
 * Decides when to ask the user for a store rating and shows that dialog. init reads the thresholds
 * from integer resources and the saved counters from the default SharedPreferences into static
 * fields, then records the current launch. showRateDialogIfNeeded checks those fields, and the
 * dialog's buttons write the user's choice back to preferences. All state is static, so it is
 * shared by every activity in the process.
 */
package com.fenvitor.player.library.ui.engine.views.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * AppRater class  - helper class that shows an in-app store rating dialog
 * <p>
 * App's store page is fetched from ApplicationManager
 */
public class AppRater {

    /**
     * While it still refers to a live dialog, a second dialog is not shown; cleanDialog drops it.
     */
    private static WeakReference<AlertDialog> sDialogRef;

    /* preference keys */
    private static final String KEY_INSTALL_DATE = "apprater_install_date";
    private static final String KEY_LAUNCH_TIMES = "apprater_launch_times";
    private static final String KEY_ASK_LATER_DATE = "apprater_ask_later";
    private static final String KEY_DONT_SHOW_ANYMORE = "apprater_dont_show_anymore";
    private static final String KEY_ASK_LATER_TIMES = "apprater_ask_times";

    //rules
    private static int criteriaInstallDays = 3;
    /**
     * These defaults are replaced by resource values when init runs.
     */
    private static int criteriaLaunchTimes = 3;
    private static int criteriaAskLaterDays = 3;
    private static int criteriaAskLaterCounts = 2;

    //extracted details about installation and usage
    private static long installedMillis;
    /**
     * Zero is read by showRateDialogIfNeeded as "init not run yet". onShowLaterClicked also resets
     * it to zero, so the next check runs init again.
     */
    private static int launchTimes;
    /**
     * Zero means the user has never chosen "later".
     */
    private static long askLaterClickedMillis;
    private static boolean dontShowAnymore;
    private static int askLaterAskedTimes;

    /**
     * Initializes App Rater: loads the criteria from resources, reads the saved state
     * from shared preferences and counts this launch
     *
     * @param context to get related resources
     */
    public static void init(Context context) {

        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pre.edit();

        // get criteria from resources
        criteriaLaunchTimes = context.getResources().getInteger(R.integer.cfg_apprater_launch_times);
        criteriaInstallDays = context.getResources().getInteger(R.integer.cfg_apprater_install_days);
        criteriaAskLaterDays = context.getResources().getInteger(R.integer.cfg_apprater_ask_later_days);
        criteriaAskLaterCounts = context.getResources().getInteger(R.integer.cfg_apprater_ask_later_counts);

        // extract preferences
        installedMillis = pre.getLong(KEY_INSTALL_DATE, 0);
        launchTimes = pre.getInt(KEY_LAUNCH_TIMES, 0);
        // Counts this launch; the new total is saved below.
        launchTimes++;
        askLaterClickedMillis = pre.getLong(KEY_ASK_LATER_DATE, 0);
        dontShowAnymore = pre.getBoolean(KEY_DONT_SHOW_ANYMORE, false);
        askLaterAskedTimes = pre.getInt(KEY_ASK_LATER_TIMES, 0);

        // init value
        if (installedMillis == 0) {
            // On the first run, stores the package's first install time so later runs compare
            // against the same value.
            installedMillis = getInstallDate(context);
            editor.putLong(KEY_INSTALL_DATE, installedMillis);
        }

        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);

        // apply writes asynchronously, but the static fields already hold the new values.
        editor.apply();
    }

    /**
     * Show rate app dialog if needed
     *
     * @param activity current activity
     */
    public static boolean showRateDialogIfNeeded(Activity activity) {

        if (launchTimes == 0) {
            //init if not initialized yet
            init(activity);
        }

        if (shouldShowRateDialog()) {
            showRateDialog(activity);
            return true;
        } else {
            return false;
        }

    }

    private static boolean shouldShowRateDialog() {

        // With no rate URL or after an opt-out, the dialog is never shown.
        if (!(isAppRateUrlAvailable()) || dontShowAnymore)
            return false;

        // Both thresholds must be passed. Example with 3 launches and 3 days: the third launch,
        // four days after install, qualifies. If "later" was clicked, more than
        // criteriaAskLaterDays must also have passed since that click. The day comparisons are
        // strict.
        if (launchTimes >= criteriaLaunchTimes && System.currentTimeMillis() - installedMillis > TimeUnit.DAYS.toMillis(criteriaInstallDays)) {
            if (askLaterClickedMillis != 0) {
                return (System.currentTimeMillis() - askLaterClickedMillis > TimeUnit.DAYS.toMillis(criteriaAskLaterDays));
            } else {
                return true;
            }
        }
        return false;
    }

    private static boolean isAppRateUrlAvailable() {
        return ApplicationManager.getInstance().getAppRateUrl() != null && !ApplicationManager.getInstance().getAppRateUrl().isEmpty();
    }

    private static void showRateDialog(final Activity context) {

        // At most one dialog at a time through this class.
        if (sDialogRef != null && sDialogRef.get() != null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = context.getLayoutInflater().inflate(R.layout.apprater_dialog, null);
        ((TextView) view.findViewById(R.id.title_textView)).setText(StringsManager.getInstance().getString(R.string.an_store_feedback_title));
        ((TextView) view.findViewById(R.id.description_textView)).setText(StringsManager.getInstance().getString(R.string.an_store_feedback_desc));

        builder.setView(view);

        builder.setCancelable(true);
        // Rating disables future prompts before opening the store URL.
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_store_feedback_go), (dialog, which) -> {
            onRateUsClicked(context);
            cleanDialog();
        });
        // Both the negative button and back/outside cancel count as "ask later".
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_store_feedback_exit), (dialog, which) -> {
            onShowLaterClicked(context);
            cleanDialog();
        });
        builder.setOnCancelListener(dialog -> {
            onShowLaterClicked(context);
            cleanDialog();
        });

        // The dismiss listener exists only on API 17 and up; on older versions only the button and
        // cancel handlers clear the reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(dialog -> cleanDialog());
        }

        AlertDialog dialog = builder.show();

        sDialogRef = new WeakReference<>(dialog);

    }

    private static void cleanDialog() {

        if (sDialogRef != null) {
            sDialogRef.clear();
        }
        sDialogRef = null;
    }

    /**
     * Falls back to the current time if package info cannot be read, which restarts the
     * install-days wait.
     */
    private static long getInstallDate(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            return packageInfo.firstInstallTime;
        } catch (Throwable t) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Resets the launch count and stamps the time, so launches and days must both pass again. With
     * criteriaAskLaterCounts at 2, the third "later" makes the count 3, which exceeds 2 and turns
     * prompts off for good.
     */
    private static void onShowLaterClicked(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        launchTimes = 0;
        editor.putInt(KEY_ASK_LATER_TIMES, ++askLaterAskedTimes);
        editor.putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        editor.apply();
        if (askLaterAskedTimes > criteriaAskLaterCounts) {
            setDontShowAnymore(context, true);
        }

    }

    private static void onRateUsClicked(Context context) {
        setDontShowAnymore(context, true); //don't ask again once the user went to rate
        goToLink(context, ApplicationManager.getInstance().getAppRateUrl());
    }

    /**
     * Updates the static flag at once and saves it, so the current process and later launches both
     * see the opt-out.
     */
    private static void setDontShowAnymore(Context context, boolean dontShowAnymore) {
        AppRater.dontShowAnymore = dontShowAnymore;
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(KEY_DONT_SHOW_ANYMORE, AppRater.dontShowAnymore);
        editor.apply();
    }

    private static void goToLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}

/*
 * Runs the call-to-listen flow: a phone number is picked for a station, a confirmation dialog may
 * be shown, and the dialer is opened along with an analytics event. The main call method is the
 * hub; with no stream it asks ProfileManager for a server number within one second, caches it in
 * priorityPhoneMap, and on error falls back to that cache or the passed number. callCTL then dials
 * at once or shows CTLDialog, depending on isStation and a stored show-warning preference. Numbers
 * given to setPhone are also replayed to per-station subjects.
 */
package com.fenvitor.player.library.managers.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * CTL functionality handler
 */
public class CTLManager {

    /**
     * Preference key for showing CTLDialog before a station call; when the key is absent it reads
     * as true, so the dialog shows until the key is stored.
     */
    private static final String KEY_CTL_SHOW_WARNING = "show_warning";
    private static final String TAG = "CTLManager";

    // the singleton instance
    private final static CTLManager instance = new CTLManager();

    public static CTLManager getInstance() {
        return instance;
    }

    /**
     * Private preferences file named CTLManager, read in callCTL and written by setCTLSHOWWarning.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Maps a station id to the number last given to setPhone; getPhone, hasPhone and the stream
     * overload of call read it.
     */
    private HashMap<String, String> phoneMap = new HashMap<>();
    /**
     * Per-station subjects, created lazily in getPhoneSubject.
     */
    private HashMap<String, Subject<String, String>> phoneSubjects = new HashMap<>();
    private HashMap<String, Observable<String>> phoneObservables = new HashMap<>();
    /**
     * Maps a station id to the number the server last returned in call; after a failed or
     * timed-out lookup it is preferred over the passed number.
     */
    private HashMap<String, String> priorityPhoneMap = new HashMap<>();

    // ctor
    private CTLManager() {
    }

    // initializes the manager for the specified context
    public static void initialize(Context context) {
        // May be called more than once; each call replaces the reference on the shared instance
        // with the same named file.
        getInstance().sharedPreferences = context.getSharedPreferences("CTLManager", Context.MODE_PRIVATE);
    }

    /**
     * Returns the station's subject, creating it on first use; a ReplaySubject of size 1 replays
     * only the latest value, so after setPhone("s1", "123") a later subscriber still receives
     * "123".
     */
    public Subject<String, String> getPhoneSubject(String stationId) {
        Subject<String, String> phoneSubject = phoneSubjects.get(stationId);
        if (phoneSubject == null) {
            phoneSubject = ReplaySubject.createWithSize(1);
            Observable<String> observable = phoneSubject.observeOn(AndroidSchedulers.mainThread());
            phoneSubjects.put(stationId, phoneSubject);
            phoneObservables.put(stationId, observable);
        }
        return phoneSubject;
    }


    // The primary call method
    // if stream is null, the CTL number is first requested from the server, falling back to the known one
    public void call(final Context context, final FragmentManager fragmentManager, final Station station, final String phoneNumber, final String message, final Stream stream, final boolean isStation) {

        //ensure we have a reference to SharedPreferences... It could have been lost
        if (sharedPreferences == null) {
            // Rebuilds the preferences from this context so that callCTL can read the warning flag
            // even if initialize never ran.
            initialize(context);
        }

        // A null stream selects the server lookup; a non-null stream dials phoneNumber as given.
        if (stream == null) {

            // notifyCTLCall is subscribed on the io scheduler and delivers on the main thread; if
            // nothing arrives within one second, the timeout raises an error and the error branch
            // runs instead.
            ProfileManager.getInstance()
                    .notifyCTLCall(station.getId(), phoneNumber)
                    .timeout(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            callContext -> {
                                Log.d(TAG, "Call Context is:" + callContext);
                                Log.d(TAG, "Obtained following CTL number from server:" + callContext.getNumber() + "for station:" + station.getId());
                                // Caching the server number lets a later failed lookup for this
                                // station still use it.
                                priorityPhoneMap.put(station.getId(), callContext.getNumber());
                                // This callback runs on the main thread.
                                callCTL(context, fragmentManager, station, callContext.getNumber(), stream, message, isStation);
                            },
                            error -> {
                                // Fallback order is the cached server number for this station if
                                // there is one, otherwise the phoneNumber argument, which is null
                                // when the stream overload found no stored number.
                                Log.e(TAG, "Error or timeout occurred while trying to retrieve CTL number for station: " + station.getId(), error);
                                // we need a fallback here
                                callCTL(context, fragmentManager, station, priorityPhoneMap.containsKey(station.getId())?priorityPhoneMap.get(station.getId()):phoneNumber, stream, message, isStation);
                            }
                    );

        } else {
            // use the given number directly
            callCTL(context, fragmentManager, station, phoneNumber, stream, message, isStation);
        }
    }

    /**
     * Passes no message, no stream and isStation false, so it always does the server lookup and
     * then dials without a dialog.
     */
    public void call(Context context, FragmentManager fragmentManager, Station station, String phoneNumber) {
        call(context, fragmentManager, station, phoneNumber, null, null, false);
    }

    /**
     * Uses the number stored by setPhone and does nothing for a null station; the message is null,
     * so any dialog shows its default warning text.
     */
    public void call(Context context, FragmentManager fragmentManager, Station station, Stream stream, boolean isStation) {
        if (station != null) {
            call(context, fragmentManager, station, phoneMap.get(station.getId()), null, stream, isStation);
        }
    }

    // Allows disabling the CTL warning popup (external api use)
    public void setCTLSHOWWarning(boolean showWarning) {
        // commit writes synchronously on the calling thread; callCTL reads this key on each
        // station call.
        sharedPreferences.edit().putBoolean(KEY_CTL_SHOW_WARNING, false).commit();
    }

    public String getPhone(String stationId) {
        return phoneMap.get(stationId);
    }

    public boolean hasPhone(String stationId) {
        // True only when a stored number exists and StringUtil does not consider it empty.
        return !StringUtil.isStringEmpty(phoneMap.get(stationId));
    }

    // initiates the call
    private void openPhoneDialer(Context context, Station station, String phoneNumber, Stream stream) {
        // Tracking runs after the dialer request, with the same station, number and stream.
        Actions.openPhoneDialer(context, phoneNumber);
        trackCallAction(station, phoneNumber, stream);
    }

    // tracks a call - usually for CTL
    private void trackCallAction(Station station, String phoneNumber, Stream stream) {

        // do not send analytics events without station id
        if (station == null) {
            // Reached when CTLDialog could not resolve a station, which leaves it null.
            return;
        }

        AnalyticsManager.getInstance().trackCallAction(station, phoneNumber, stream);
    }

    // brings up the confirmation popup if needed
    private void callCTL(Context context, FragmentManager fragmentManager,
                         Station station, String phoneNumber, Stream stream,
                         String message, boolean isStation) {
        // Only station calls can show the confirmation dialog; any other call dials at once.
        if (isStation) {

            // Defaults to true, so station calls show the dialog until its call button stores the
            // key.
            boolean showWarning = sharedPreferences.getBoolean(KEY_CTL_SHOW_WARNING, true);

            if (!showWarning) {
                openPhoneDialer(context, station, phoneNumber, stream);
            } else {
                // A null station is passed as a null id, and CTLDialog then falls back to the last
                // played station.
                CTLDialog.newInstance(station != null ? station.getId() : null, phoneNumber, message).show(fragmentManager, "dialog");
            }
        } else {
            openPhoneDialer(context, station, phoneNumber, stream);
        }
    }

    /**
     * Stores the number and pushes it to the station's subject, creating that subject if needed,
     * so subscribers see every update.
     */
    public void setPhone(String id, String value) {
        phoneMap.put(id, value);
        Subject<String, String> phoneSubject = getPhoneSubject(id);
        phoneSubject.onNext(value);
    }

    /**
     * CTL Call Mechanism Confirmation Dialog
     * \n
     * Informs the user that they are listening to the
     * phone audio and shows a redial button
     */
    public static class CTLDialog extends DialogFragment {
        private static final String TAG = "CTLDialog";

        private final static String KEY_STATION = "station";
        private final static String KEY_PHONE = "phone";
        private final static String KEY_MESSAGE = "message";

        /**
         * Resolved in onCreateDialog and handed to the dialer for analytics; stays null if
         * StationManager has no instance or returns no station.
         */
        private Station station;

        // ctor
        public CTLDialog() {

        }

        /**
         * Leaves KEY_MESSAGE unset, so onCreateDialog shows the default listen warning.
         */
        public static CTLDialog newInstance(String stationId, String phoneNumber) {
            CTLDialog dialog = new CTLDialog();
            Bundle bundle = new Bundle();

            bundle.putString(KEY_STATION, stationId);
            bundle.putString(KEY_PHONE, phoneNumber);
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * A null message also gives the default text, because Bundle.getString with a default
         * returns that default when the stored value is null.
         */
        public static CTLDialog newInstance(String stationId, String phoneNumber, String message) {
            CTLDialog dialog = new CTLDialog();
            Bundle bundle = new Bundle();

            bundle.putString(KEY_STATION, stationId);
            bundle.putString(KEY_PHONE, phoneNumber);
            bundle.putString(KEY_MESSAGE, message);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        private int listenrId = 1001;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // extract station id
            String stationId = getArguments().getString(KEY_STATION);
            // extract phone number
            final String phoneNumber = getArguments().getString(KEY_PHONE);

            // get station by id
            if (StationManager.getInstance() != null) {
                // If no station comes back for this id, the block below tries the last played
                // station.
                station = StationManager.getInstance().getStation(stationId);

                // make sure we have a station
                if (station == null) {
                    // fall back to the last played station
                    station = StationManager.getInstance().getStation(ApplicationManager.getLastStationId());
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflate and set the layout for the dialog
            View dialogView = inflater.inflate(R.layout.an_ctl_dialog, null);

            // obtain the string manager for localized strings
            final StringsManager stringsManager = StringsManager.getInstance();

            // set strings
            ((TextView) dialogView.findViewById(R.id.title)).setText(stringsManager.getString(R.string.an_ctl_popup_title));

            // The two-argument getString falls back to the listen warning when the message is
            // absent or null.
            String messageString = getArguments().getString(KEY_MESSAGE, stringsManager.getString(R.string.an_ctl_listen_warning));

            ((TextView) dialogView.findViewById(R.id.message)).setText(messageString);
            ((TextView) dialogView.findViewById(R.id.phoneNumber)).setText(stringsManager.getString(R.string.an_phone_number) + ":\n" + phoneNumber);

            // "cancel" is a button
            Button cancelBtn = ((Button) dialogView.findViewById(R.id.cancelBtn));
            cancelBtn.setText(stringsManager.getString(R.string.an_cancel));

            // Cancel only closes the dialog; the warning flag is left as it was, so the dialog
            // appears again on the next station call.
            cancelBtn.setOnClickListener(v -> {
                dismissAllowingStateLoss();
            });

            // "yes" is a button
            Button callBtn = ((Button) dialogView.findViewById(R.id.callBtn));
            callBtn.setText(stringsManager.getString(R.string.an_call_to_listen));
            callBtn.setOnClickListener(v -> {
                // Calls the outer class's private dialer method directly with a null stream, since
                // the dialog arguments carry none; the preference is then stored so later station
                // calls skip this dialog.
                CTLManager.getInstance().openPhoneDialer(getActivity(), station, phoneNumber, null);

                // also save that we don't want to show this anymore
                CTLManager.getInstance().setCTLSHOWWarning(false);
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the
                // click comes after the activity saved its state.
                dismissAllowingStateLoss();
            });


            builder.setView(dialogView);
            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume: the width is fixed from an_ctl_dialog_width, the height wraps
            // the content, and the window gets a white background.
            Dialog dialog = getDialog();

            int width = getResources().getDimensionPixelSize(R.dimen.an_ctl_dialog_width);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        }
    }
}

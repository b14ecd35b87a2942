/*
 * Edits an alarm in a dialog: an on/off switch, a time picker, and a repeat check box that shows
 * or hides one check box per week day. The views are filled from the AlarmState passed to
 * setAlarmState, or from a new one if none was passed. Only the save button writes the views back
 * into that same object and hands it to the listener. A fragment created without a listener
 * dismisses itself at once.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Alarm clock editor: on or off, the time, and whether it repeats on chosen week days. The alarm
 * state is changed only when the user saves.
 */
public class AlarmDialog extends DialogFragment {

    /**
     * Called on each save with the dialog's own AlarmState object, already updated.
     */
    public interface AlarmDialogListener {
        void onSave(AlarmState alarmState);
    }

    /**
     * Monday-first order of the day boxes; index i here matches index i of dayBoxes, which the
     * save handler uses to turn checked boxes back into Calendar day constants.
     */
    private static final int[] WEEK_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Changed in place on save, so the caller's object holds the new values even when no listener
     * is set.
     */
    private AlarmState alarmState;
    private AlarmDialogListener listener;

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public void setListener(AlarmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the caller's state and listener were not kept, so the dialog
        // closes rather than save to no one.
        if (listener == null) {
            // Turning off showsDialog before dismiss keeps the fragment from showing a dialog
            // built without a caller.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a given state, the dialog edits a new AlarmState, whose values are the defaults
        // shown.
        if (alarmState == null) {
            alarmState = new AlarmState();
        }
        View view = getLayoutInflater().inflate(R.layout.an_alarm_dialog, null);
        CompoundButton enabled = view.findViewById(R.id.alarm_enabled);
        TimePicker timePicker = view.findViewById(R.id.alarm_time);
        CheckBox repeat = view.findViewById(R.id.alarm_repeat);
        LinearLayout daysLayout = view.findViewById(R.id.alarm_days);

        enabled.setText(StringsManager.getInstance().getString(R.string.an_alarm));
        enabled.setChecked(alarmState.isEnabled());
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getActivity()));
        // Only the hour and minute of the stored date are shown; the save handler rebuilds the
        // date from today.
        timePicker.setCurrentHour(alarmState.getAlarmDate().get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(alarmState.getAlarmDate().get(Calendar.MINUTE));
        repeat.setText(StringsManager.getInstance().getString(R.string.an_alarm_repeat));
        repeat.setChecked(alarmState.isRepeat());

        // one check box per week day, labelled with the short day name of the device's language
        String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        final List<CheckBox> dayBoxes = new ArrayList<>();
        for (int day : WEEK_DAYS) {
            CheckBox dayBox = new CheckBox(getActivity());
            // getShortWeekdays is indexed by the Calendar day constants, so
            // dayNames[Calendar.MONDAY] is Monday's short name.
            dayBox.setText(dayNames[day]);
            dayBox.setChecked(alarmState.getRepeatCalendarDays().contains(day));
            daysLayout.addView(dayBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            dayBoxes.add(dayBox);
        }
        // Sets the starting visibility from the saved repeat flag; the listener below keeps it in
        // step with later toggles.
        daysLayout.setVisibility(repeat.isChecked() ? View.VISIBLE : View.GONE);
        repeat.setOnCheckedChangeListener((button, checked) -> daysLayout.setVisibility(checked ? View.VISIBLE : View.GONE));

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_save), (dialog, which) -> {
                    // For example, with Tuesday and Friday checked, this gives [Calendar.TUESDAY,
                    // Calendar.FRIDAY], in Monday-first order.
                    List<Integer> days = new ArrayList<>();
                    for (int i = 0; i < WEEK_DAYS.length; i++) {
                        if (dayBoxes.get(i).isChecked()) {
                            days.add(WEEK_DAYS[i]);
                        }
                    }
                    // Today's date with the picked time and zeroed seconds; it can lie in the past
                    // when that time has already gone by today.
                    Calendar date = Calendar.getInstance();
                    date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    date.set(Calendar.SECOND, 0);
                    date.set(Calendar.MILLISECOND, 0);

                    alarmState.setEnabled(enabled.isChecked());
                    // a repeating alarm needs at least one day
                    alarmState.setRepeat(repeat.isChecked() && !days.isEmpty());
                    // The days are stored even when repeat ends up off, so the same boxes come
                    // back checked the next time the dialog opens.
                    alarmState.setRepeatCalendarDays(days);
                    alarmState.setAlarmDate(date);
                    if (listener != null) {
                        listener.onSave(alarmState);
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }
}

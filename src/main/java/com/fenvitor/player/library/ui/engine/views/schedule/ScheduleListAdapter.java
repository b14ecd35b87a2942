package com.fenvitor.player.library.ui.engine.views.schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One schedule page per day, from a week before today to a week after it; today is the page at
 * index {@link #DAYS_BEFORE_TODAY}. Tabs read as e.g. "Mon 12".
 */
public class ScheduleListAdapter extends FragmentStatePagerAdapter {

    /**
     * Also the index of today's page. With 7 days on each side there are 7 + 1 + 7 = 15 pages, and
     * position 0 is today minus 7 days.
     */
    static final int DAYS_BEFORE_TODAY = 7;
    private static final int DAYS_AFTER_TODAY = 7;

    private final String stationId;
    private final ScheduleCardParams scheduleCardParams;
    /**
     * Captured once at construction, so the pages stay anchored to that day even if the adapter
     * outlives midnight.
     */
    private final Date today = new Date();

    public ScheduleListAdapter(FragmentManager fragmentManager, String stationId, ScheduleCardParams scheduleCardParams) {
        // Only the page on screen is resumed. The state pager destroys distant pages but keeps
        // their saved state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.stationId = stationId;
        this.scheduleCardParams = scheduleCardParams;
    }

    private Date dayAt(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Offset from today: position 9 gives today plus 2 days. Adding to DAY_OF_YEAR rolls
        // across month and year ends.
        calendar.add(Calendar.DAY_OF_YEAR, position - DAYS_BEFORE_TODAY);
        return calendar.getTime();
    }

    @Override
    public Fragment getItem(int position) {
        // same pattern and locale as the page uses to match the shows of its day
        String day = new SimpleDateFormat("yyyy-MM-dd").format(dayAt(position));
        return ScheduleListFragment.newInstance(stationId, scheduleCardParams, day);
    }

    @Override
    public int getCount() {
        return DAYS_BEFORE_TODAY + 1 + DAYS_AFTER_TODAY;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return new SimpleDateFormat("EEE d", Locale.getDefault()).format(dayAt(position));
    }
}

package com.fenvitor.player.library.ui.engine.views.player;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm clock setting: whether it is on, the time it rings, the stream it plays and, for a
 * repeating alarm, the week days (Calendar.SUNDAY ... Calendar.SATURDAY) it rings on.
 */
public class AlarmState {

    private boolean enabled = false;
    private boolean repeat = false;
    /**
     * A new state rings at the time it was created until a date is set.
     */
    private Calendar alarmDate = Calendar.getInstance();
    /**
     * Calendar day constants, e.g. Calendar.MONDAY, not indexes from 0.
     */
    private List<Integer> repeatCalendarDays = new ArrayList<>();
    private Stream streamToPlay;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only the on flag is cleared; the time, the days and the repeat flag are kept.
     */
    public void disable() {
        enabled = false;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    /**
     * This is the live list, so changes to it change the state.
     */
    public List<Integer> getRepeatCalendarDays() {
        return repeatCalendarDays;
    }

    public void setRepeatCalendarDays(List<Integer> repeatCalendarDays) {
        this.repeatCalendarDays = repeatCalendarDays;
    }

    public Stream getStreamToPlay() {
        return streamToPlay;
    }

    public void setStreamToPlay(Stream streamToPlay) {
        this.streamToPlay = streamToPlay;
    }

    /**
     * The url of the stream to play, or null when no stream is set.
     */
    public String getStreamToPlayUrl() {
        return streamToPlay != null ? streamToPlay.getUrl() : null;
    }
}

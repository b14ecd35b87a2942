package com.fenvitor.player.library.managers.station;

import com.fenvitor.playerlibrary.model.ProgramSchedule;

/**
 * The program now on air (null when nothing is scheduled) and the name the player shows for it.
 */
public class LiveScheduleEvent {
    private final ProgramSchedule programSchedule;
    private String programScheduleName;

    public LiveScheduleEvent(ProgramSchedule programSchedule) {
        this.programSchedule = programSchedule;
        // The name starts as the show title and can be replaced later through the setter. A null
        // schedule leaves it null.
        this.programScheduleName = programSchedule != null ? programSchedule.getShowTitle() : null;
    }

    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }

    public String getProgramScheduleName() {
        return programScheduleName;
    }

    public void setProgramScheduleName(String programScheduleName) {
        this.programScheduleName = programScheduleName;
    }

    @Override
    public String toString() {
        // Prints only the display name, which may be null.
        return "LiveScheduleEvent{" + programScheduleName + "}";
    }
}

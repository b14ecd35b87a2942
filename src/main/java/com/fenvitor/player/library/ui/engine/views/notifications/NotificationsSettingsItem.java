/*
 * Builds a switch row for one station's notification setting and keeps the setting object so the
 * screen can read it back from the row.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Switch row turning a station's notifications on or off, titled with the station's name.
 */
public class NotificationsSettingsItem extends SettingsItem {

    private final NotificationByStation notificationByStation;

    public NotificationsSettingsItem(NotificationByStation notificationByStation) {
        // The title helper is static because nothing of the instance may be used before super
        // returns.
        super(Type.SWITCH, stationName(notificationByStation.getStationId()));
        this.notificationByStation = notificationByStation;
        setChecked(BooleanUtil.getBooleanValue(notificationByStation.getEnabled()));
    }

    private static String stationName(String stationId) {
        Station station = StationManager.getInstance().getStation(stationId);
        // Falls back to the raw station id when StationManager does not know the station.
        return station != null ? station.getName() : stationId;
    }

    public NotificationByStation getNotificationByStation() {
        return notificationByStation;
    }
}

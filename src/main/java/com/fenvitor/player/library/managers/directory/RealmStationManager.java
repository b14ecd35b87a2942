package com.fenvitor.player.library.managers.directory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The user's favourite and recently opened stations, kept in Realm as RealmStation rows (one per
 * station). A station becomes recent when it is opened (ApplicationManager stores it as the last
 * station). Use from the main thread.
 */
public class RealmStationManager {

    private static RealmStationManager instance;

    private String lastStationId;

    // kept here: SharedPreferences holds its listeners weakly
    private final SharedPreferences.OnSharedPreferenceChangeListener lastStationListener = (preferences, key) -> {
        String stationId = ApplicationManager.getLastStationId();
        // Fires for every preference key. Only a change to a new, non-null last station marks it
        // recent, so reopening the same station keeps its old timestamp.
        if (stationId != null && !stationId.equals(lastStationId)) {
            lastStationId = stationId;
            markAsRecent(stationId);
        }
    };

    private RealmStationManager(Context context) {
        // Seeded with the stored value, so the station already last at start is not marked again.
        lastStationId = ApplicationManager.getLastStationId();
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(lastStationListener);
    }

    public static void initialize(Context context) {
        // Each call builds a new instance, which registers its own listener.
        instance = new RealmStationManager(context);
    }

    public static RealmStationManager getInstance() {
        return instance;
    }

    /**
     * Favourite stations, latest marked first; called again on every change.
     */
    public Subscription subscribeToFavouriteStations(Action1<List<RealmStation>> onNext) {
        return subscribe("isFavourite", "markedAsFavouriteTimestamp", onNext);
    }

    /**
     * Recent stations, latest opened first; called again on every change.
     */
    public Subscription subscribeToRecentStations(Action1<List<RealmStation>> onNext) {
        return subscribe("isRecent", "markedAsRecentTimestamp", onNext);
    }

    private Subscription subscribe(String flag, String timestamp, Action1<List<RealmStation>> onNext) {
        // An async query: onNext gets the rows once loaded, then again on each change. The list is
        // a copy of the result set, but its items stay managed Realm objects.
        return realm().where(RealmStation.class).equalTo(flag, true)
                .findAllSortedAsync(timestamp, Sort.DESCENDING)
                .asObservable()
                .map(results -> (List<RealmStation>) new ArrayList<RealmStation>(results))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, Throwable::printStackTrace);
    }

    public boolean isFavourite(String stationId) {
        RealmStation station = find(stationId);
        return station != null && station.isFavourite();
    }

    /**
     * Marks the station favourite, or no longer favourite.
     */
    public void changeFavouriteStatus(String stationId) {
        Realm realm = realm();
        realm.beginTransaction();
        // A station without a row gets one, so toggling an unknown station makes it favourite.
        RealmStation station = findOrCreate(realm, stationId);
        station.setFavourite(!station.isFavourite());
        // Set both ways, so the timestamp is the last toggle, not when the station became
        // favourite.
        station.setMarkedAsFavouriteTimestamp(System.currentTimeMillis());
        realm.commitTransaction();
    }

    public void markAsRecent(String stationId) {
        Realm realm = realm();
        realm.beginTransaction();
        RealmStation station = findOrCreate(realm, stationId);
        // A station already recent only gets a newer timestamp, which moves it to the top.
        station.setRecent(true);
        station.setMarkedAsRecentTimestamp(System.currentTimeMillis());
        realm.commitTransaction();
    }

    private RealmStation find(String stationId) {
        // Null when the station has no row, which isFavourite reads as false.
        return realm().where(RealmStation.class).equalTo("stationId", stationId).findFirst();
    }

    /**
     * The stored row of the station, created when missing; inside a transaction.
     */
    private RealmStation findOrCreate(Realm realm, String stationId) {
        RealmStation station = realm.where(RealmStation.class).equalTo("stationId", stationId).findFirst();
        if (station == null) {
            station = realm.copyToRealm(new RealmStation(stationId));
        }
        return station;
    }

    private Realm realm() {
        return RealmManager.getInstance().getDefaultInstance();
    }
}

package com.fenvitor.player.library.managers;

import android.content.Context;

import io.realm.Realm;

/**
 * Owns the set-up of the app's Realm store and hands out the default Realm of the calling thread.
 */
public class RealmManager {

    private static final RealmManager instance = new RealmManager();

    private Context context;

    public static RealmManager getInstance() {
        return instance;
    }

    /**
     * Sets Realm up on the first call; later calls do nothing.
     */
    public synchronized void setContext(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Realm.init(this.context);
        }
    }

    public Realm getDefaultInstance() {
        return Realm.getDefaultInstance();
    }
}

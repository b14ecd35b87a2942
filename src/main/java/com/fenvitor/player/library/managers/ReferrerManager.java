/*
 * Holds the install referrer. setReferrer saves the value in default SharedPreferences, asks
 * ProfileManager to update, wraps the value in a Referrer and reports an install action to
 * AnalyticsManager. getReferrer returns only the object set during this process, while
 * getReferrerValue reads the saved string, which outlives restarts.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;

public class ReferrerManager {
    private final static String TAG = ReferrerManager.class.getSimpleName();

    private static ReferrerManager instance;

    private SharedPreferences sharedPreferences;

    private final static String KEY_REFERRER = "referrer";

    private Referrer referrer = null;

    private ReferrerManager(Context context)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static ReferrerManager getInstance()
    {
        return instance;
    }
    public static void initialize(Context context)
    {
        instance = new ReferrerManager(context);
    }

    /**
     * A null value clears only the in-memory object and keeps the saved string, and analytics is
     * still told with null. Either manager is skipped if it has not been initialized yet.
     */
    public void setReferrer(String referrer)
    {
        Log.d(TAG, "setReferrer "+referrer);
        if(referrer ==  null){
            this.referrer = null;
        }else {
            // apply writes asynchronously, so getReferrerValue returns the new value at once from
            // the in-memory preferences.
            sharedPreferences.edit().putString(KEY_REFERRER, referrer).apply();
            if (ProfileManager.getInstance() != null) {
                ProfileManager.getInstance().updateReferrer();
            }
            this.referrer = new Referrer();
            this.referrer.setValue(referrer);
            Log.d(TAG,this.referrer.toString());
        }

        if(AnalyticsManager.getInstance()!=null)
            AnalyticsManager.getInstance().trackInstallAction(this.referrer);

    }
    public Referrer getReferrer()
    {
        return this.referrer;
    }
    public String getReferrerValue() {
        return sharedPreferences.getString(KEY_REFERRER,null);
    }
}

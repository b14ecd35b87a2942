/*
 * Sets up the Cast route button on the player view. The button is hidden when Google Play Services
 * does not report SUCCESS or no CastContext can be obtained. Otherwise a listener logs cast state
 * changes, and a MediaRouter callback with active scanning is registered for routes in the app's
 * cast id category, the same selector the button uses. clean() removes that callback.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.fenvitor.player.library.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayerViewCastUtil {
    private static final String TAG = PlayerViewCastUtil.class.getSimpleName();
    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mMediaRouterCallback;

    PlayerViewCastUtil(PlayerView playerView) {
        Context context = playerView.getContext();
        MediaRouteButton mRouteButton = playerView.getView().findViewById(R.id.media_route_button);

        int googlePlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (googlePlayServices != ConnectionResult.SUCCESS) {
            // The user does not have Google Play Services (or has an outdated version installed).
            Log.d(TAG, "Google Play Services not available. Cast is not possible");
            mRouteButton.setVisibility(View.GONE);
            return;
        }

        CastContext castContext = null;
        // getSharedInstance can throw; the exception is printed and castContext stays null, which
        // hides the button below.
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(castContext != null) {
            castContext.addCastStateListener(castState -> {
                Log.i(TAG, "cast state = " + castState);
                if (castState != CastState.NO_DEVICES_AVAILABLE) {
                    Log.d(TAG, "found cast devices");
                }
            });

            //we now add the callback for routing the cast events
            mMediaRouter = MediaRouter.getInstance(FacebookSdk.getApplicationContext());
            MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(context.getResources().getString(R.string.google_cast_id))).build();
            mMediaRouterCallback = new MediaRouter.Callback() {
                @Override
                public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                    super.onRouteSelected(router, route);
                }
            };
            mRouteButton.setRouteSelector(mediaRouteSelector);
            // Active scanning keeps running until clean() removes this callback.
            mMediaRouter.addCallback(mediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        } else {
            //cast not supported, hide the button
            mRouteButton.setVisibility(View.GONE);
        }
    }

    /**
     * When setup returned early or CastContext was missing, mMediaRouter stays null and nothing is
     * removed.
     */
    public void clean(){
        if(mMediaRouter != null){
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    }
}

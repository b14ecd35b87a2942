package com.fenvitor.player.library.managers.media;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * The Cast options that CastContext.getSharedInstance asks the app for (named in the manifest):
 * casts to the receiver application of {@code google_cast_id}, the one PlayerManager and
 * PlayerViewCastUtil select their routes by.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The receiver comes from a resource, so switching receivers needs only a change to
        // google_cast_id.
        return new CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.google_cast_id)).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session types besides Cast itself.
        return null;
    }
}

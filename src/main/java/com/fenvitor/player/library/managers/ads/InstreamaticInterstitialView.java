/*
 * Plays Instreamatic voice ads through an Adman instance as an interstitial AdvertisingView.
 * setupAd builds the Adman once, binds a voice UI module and the voice recognition module, and
 * subscribes this object to ad and voice events. It may also ask for microphone permission, at
 * most once per process. Ad events, handled on the UI thread, maintain a loaded flag that load,
 * show and isLoaded depend on. They also preload again after each finished or skipped ad and pause
 * the player when an ad starts. Voice events are only logged.
 */
package com.fenvitor.player.library.managers.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvitor.player.library.managers.ads.instreamatic.DemoVoiceAdmanView;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.ads.RequestMicrophoneDialogFragment;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;

class InstreamaticInterstitialView extends AdvertisingView implements AdmanEvent.Listener, VoiceEvent.Listener {

    private Adman adman;
    /**
     * Static, so the microphone dialog appears at most once per process, across all instances.
     */
    private static boolean askedAboutMicrophone = false;
    /**
     * Set and cleared only from onAdmanEvent; it is true from READY until that ad completes, is
     * skipped or fails.
     */
    private boolean isIntstreamaticLoaded = false;


    InstreamaticInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context context, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, context, activityContext);
    }

    @Override
    public void onAdmanEvent(AdmanEvent event) {
        Log.d(TAG, "onAdmanEvent: " + event.getType().name());
        // Dispatcher events are posted to the UI thread, so the flag changes and player calls
        // below happen there, after this method returns.
        activityContext.runOnUiThread(() -> {
            switch (event.getType()) {
                case READY:
                    isIntstreamaticLoaded = true;
                    break;
                case NONE:
                    isIntstreamaticLoaded = false;
                    break;
                // After an ad is played or skipped, the next one is preloaded at once, so a later
                // READY can set the flag again without another load call.
                case COMPLETED:
                    isIntstreamaticLoaded = false;
                    adman.preload();
                    break;
                case SKIPPED:
                    isIntstreamaticLoaded = false;
                    adman.preload();
                    break;
                case FAILED:
                    isIntstreamaticLoaded = false;
                    break;
                case STARTED:
                    // Pausing the main player keeps station audio from playing over the voice ad.
                    PlayerManager.getInstance().pause();
                    break;
            }
        });
    }

    @Override
    public void onVoiceEvent(VoiceEvent event) {
        switch (event.getType()) {
            case RESPONSE:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name() + " -- " + event.getResponse().action);
                break;
            case UPDATE:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name() + " -- " + event.getTranscript());
                break;
            default:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name());
                break;
        }
    }

    @Override
    public String adHashCode() {
        if (adman != null) {
            return String.valueOf(adman.hashCode());
        }
        return "";
    }

    @Override
    public void setupAd() {
        // The null guard makes setup a one-time step; repeated calls keep the existing Adman and
        // its listeners.
        if (adman == null) {
            // default site id, used when the ad unit is not a number
            int siteId = 1063;
            try {
                // Example: an ad unit of "2045" gives site id 2045, while a non-numeric or null ad
                // unit throws here and leaves the default.
                siteId = Integer.parseInt(adConfig.getAdUnit());
            } catch (Throwable ignored) {
            }

            final AdmanRequest request = new AdmanRequest.Builder()
                    .setSiteId(siteId)
                    .setRegion(Region.GLOBAL)
                    .setType(Type.VOICE)
                    .build();
            adman = new Adman(activityContext, request);

            adman.bindModule(new DemoVoiceAdmanView(activityContext));
            adman.bindModule(new AdmanVoice(activityContext));

            adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
            adman.getDispatcher().addListener(VoiceEvent.TYPE, this);

            // Shows the dialog only when RECORD_AUDIO is missing and AdsManager allows the prompt.
            checkPermission();

        }
    }

    @Override
    public boolean isLoaded() {
        return isIntstreamaticLoaded;
    }

    @Override
    public void load() {
        // Skips preloading when an ad is already ready, so repeated load calls send no new
        // request.
        if (adman != null && !isIntstreamaticLoaded) {
            adman.preload();
        }
    }

    @Override
    public void show() {

        // Plays only a ready ad that is not already playing, and sends sendCanShow just before
        // play.
        if (adman != null && isIntstreamaticLoaded && !adman.isPlaying()) {
            adman.sendCanShow();
            adman.play();
        }
    }

    // helper for permission
    private boolean checkPermission() {
        // Returns false only when it has just shown the dialog. Granted permission, a prompt
        // AdsManager disallows, or an earlier ask all return true.
        if (!askedAboutMicrophone) {
            int permissionCheck = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (AdsManager.getInstance().shouldShowAudioPermissionDialog()) {
                    askedAboutMicrophone = true;
                    RequestMicrophoneDialogFragment dialog = new RequestMicrophoneDialogFragment();
                    dialog.setCancelable(false);
                    dialog.show(activityContext.getSupportFragmentManager(), "dialog");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }

}

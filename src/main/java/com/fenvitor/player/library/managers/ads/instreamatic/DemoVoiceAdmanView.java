/*
 * Adds an on-screen panel for Instreamatic voice ads as an Adman module. bind subscribes to the
 * dispatcher's ad and voice events. An ad start inflates the panel at the bottom of the activity's
 * content view; completion, skip, failure or none removes it. Voice updates replace the transcript
 * text. Every view change is posted to the activity's UI thread.
 */
package com.fenvitor.player.library.managers.ads.instreamatic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.instreamatic.adman.Adman;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.module.IAdmanModule;
import com.instreamatic.adman.voice.VoiceEvent;

/**
 * View module of Instreamatic voice ads: while an ad plays, a panel at the bottom of the activity
 * shows the advertisement label and what the listener is heard saying.
 */
public class DemoVoiceAdmanView implements IAdmanModule, AdmanEvent.Listener, VoiceEvent.Listener {

    public static final String ID = "view";

    private final AppCompatActivity activity;
    private Adman adman;
    private View panel;
    private TextView transcript;

    public DemoVoiceAdmanView(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void bind(Adman adman) {
        this.adman = adman;
        adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().addListener(VoiceEvent.TYPE, this);
    }

    @Override
    public void unbind() {
        if (adman != null) {
            adman.getDispatcher().removeListener(AdmanEvent.TYPE, this);
            adman.getDispatcher().removeListener(VoiceEvent.TYPE, this);
            // Cleared so a second unbind does not remove the listeners again.
            adman = null;
        }
        // The panel is removed even if bind was never called, since hide checks for a panel
        // itself.
        activity.runOnUiThread(this::hide);
    }

    @Override
    public void onAdmanEvent(AdmanEvent event) {
        activity.runOnUiThread(() -> {
            // Other event types leave the panel as it is.
            switch (event.getType()) {
                case STARTED:
                    show();
                    break;
                case COMPLETED:
                case SKIPPED:
                case FAILED:
                case NONE:
                    hide();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onVoiceEvent(VoiceEvent event) {
        if (event.getType() == VoiceEvent.Type.UPDATE) {
            // The transcript is null while no panel is shown, so updates between ads are dropped.
            activity.runOnUiThread(() -> {
                if (transcript != null) {
                    transcript.setText(event.getTranscript());
                }
            });
        }
    }

    private void show() {
        // A second STARTED while a panel exists adds nothing, and no panel is added to a finishing
        // activity.
        if (panel != null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflated against the content view without attaching, then added once with bottom-gravity
        // params.
        panel = activity.getLayoutInflater().inflate(R.layout.an_voice_ad_view, content, false);
        ((TextView) panel.findViewById(R.id.voice_ad_label))
                .setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        transcript = panel.findViewById(R.id.voice_ad_transcript);
        transcript.setText(StringsManager.getInstance().getString(R.string.an_voice_ad_hint));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(panel, params);
    }

    private void hide() {
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
            panel = null;
            transcript = null;
        }
    }
}

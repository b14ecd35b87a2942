/*
 * Inflates a failure message with a retry button and a hidden progress indicator. Pressing retry
 * swaps the button for the progress view, registers a single listener with Initializer on the
 * first press and asks Initializer to run again; a failure result swaps them back. clean drops
 * that listener and the view references.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import rx.Subscription;

/**
 * Screen shown when the app could not start (built without params, station or server strings): a
 * message and a retry button that runs the initialization again. On success the screen that shows
 * this view moves on; on failure the retry is offered again.
 */
public class InitializationFailedView extends UIComponent {

    public static final String TYPENAME = "call_to_listen_view";

    private View retryButton;
    private View progress;
    private Subscription retrySubscription;

    public InitializationFailedView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // Texts come from the app resources directly rather than from StringsManager.
        View root = getLayoutInflater().inflate(R.layout.an_initialization_failed, null);
        ((TextView) root.findViewById(R.id.message)).setText(getContext().getString(R.string.an_initialization_failed));
        progress = root.findViewById(R.id.progress);
        // The progress indicator starts hidden and is shown only while a retry runs.
        progress.setVisibility(View.GONE);
        retryButton = root.findViewById(R.id.retry);
        ((TextView) retryButton).setText(getContext().getString(R.string.an_retry));
        retryButton.setOnClickListener(v -> retry());
        return root;
    }

    private void retry() {
        retryButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // The listener is registered only once; later presses reuse it and just start another
        // initialization.
        if (retrySubscription == null) {
            retrySubscription = Initializer.getInstance().subscribe(success -> {
                // Only failure is handled here; the null check skips the update once clean has
                // cleared the views.
                if (!success && retryButton != null) {
                    progress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            });
        }
        // Requested after the listener is in place, so the listener is registered before this
        // retry's result arrives.
        Initializer.getInstance().retryInitialization();
    }

    @Override
    public void clean() {
        super.clean();
        if (retrySubscription != null) {
            retrySubscription.unsubscribe();
            retrySubscription = null;
        }
        retryButton = null;
        progress = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Shows the time left under the listening restriction in a settings row, and a tap opens the
 * restriction dialog. generateView inflates the row, sets the text once, and subscribes to the
 * app-wide action bus so that each "user_reward" action re-reads the time and redraws it. clean
 * cancels that subscription and drops the text view, and every update first checks that view, so
 * nothing is written before the row is built or after it is cleaned.
 */
package com.fenvitor.player.library.restrict;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import rx.Subscription;

/**
 * Settings row of the listening time restriction: the minutes left in the current period; a tap
 * shows the ways to get more time. Rewards received while it is shown update it.
 */
public class RestrictionsSettingsView extends UIComponent {

    public static final String TYPENAME = "restrict_settings";

    /**
     * Set only in generateView and cleared in clean, so a null check is how the other methods tell
     * whether the row is live.
     */
    private TextView status;
    private Subscription rewardSubscription;

    public RestrictionsSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        // Inflated with no parent, so its layout params come from the container that later adds
        // the root.
        View root = getLayoutInflater().inflate(R.layout.an_settings_status, null);
        ((TextView) root.findViewById(R.id.title)).setText(StringsManager.getInstance().getString(R.string.an_restriction_title));
        status = root.findViewById(R.id.status);
        // Has to come after status is assigned, or the null check inside update makes this first
        // fill a no-op.
        update();
        // The restriction is fetched again on every tap, so the dialog shows the current state,
        // not the state when the row was built.
        root.setOnClickListener(v -> RestrictionsManager.getInstance().showRestrictionDialog(null,
                RestrictionsManager.getInstance().getAppRestriction()));

        // The callback posts to the view instead of setting text directly, so the change runs on
        // the view's message queue whatever thread the bus emits on; bus errors are only printed.
        rewardSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            if ("user_reward".equals(action) && status != null) {
                status.post(this::update);
            }
        }, Throwable::printStackTrace);
        return root;
    }

    private void update() {
        if (status != null) {
            // The "%@" in the localized text is replaced with the available time, e.g. 15 turns
            // "%@ min left" into "15 min left".
            status.setText(StringsManager.getInstance().getString(R.string.an_restriction_time_left)
                    .replace("%@", String.valueOf(RestrictionsManager.getInstance().getAvailableTime())));
        }
    }

    @Override
    public void clean() {
        super.clean();
        if (rewardSubscription != null) {
            // Unsubscribing first stops new reward posts, and nulling status below turns any
            // update already posted into a no-op.
            rewardSubscription.unsubscribe();
            rewardSubscription = null;
        }
        status = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Player settings screen with rows for stream quality, language, autoplay and notifications.
 * generateView inflates the layout, fills labels from StringsManager and wires each row. The
 * quality row opens a QualityDialog whose listener refreshes the label. The language row opens
 * LanguageDialog. The autoplay switch writes "key_autoplay" to the default SharedPreferences. The
 * notifications row gets its behaviour once NotificationManager reports a status. clean() ends
 * that subscription before the base cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.github.ybq.android.spinkit.SpinKitView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import rx.Subscription;

/**
 * The player setting view.
 */
public class PlayerSettingsView extends UIComponent {

    /**
     * Type name that getTYPENAME reports for this component.
     */
    public final static String TYPENAME = "settings_player";
    private SharedPreferences preferences;

    public PlayerSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager manager, UIObject params, UIObject privateParams) {
        super(activity, parent, manager, params, privateParams);

        // Default SharedPreferences, where the autoplay row reads and writes "key_autoplay".
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Notification-status subscription, ended in clean().
     */
    private Subscription subscriptionStatusNotification;

    private TextView quality;

    /**
     * The switch, spinner, row and arrow belong to the notifications row. The status callback
     * switches them over.
     */
    private SwitchButton notificationsSwitch;
    private SpinKitView notificationsLoading;
    private View notificationsView;
    private View notificationsArrow;

    @Override
    protected View generateView() {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.an_settings_player, null);

        TextView qualityText = (TextView) contentView.findViewById(R.id.quality_header);
        qualityText.setText(StringsManager.getInstance().getString(R.string.an_stream_quality));

        quality = (TextView) contentView.findViewById(R.id.quality);
        // The label starts from the quality ChannelsManager currently holds.
        quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));

        contentView.findViewById(R.id.quality_row).setOnClickListener(v -> {
            //Quality selector dialog
            QualityDialog dialog = new QualityDialog();

            // After the dialog changes the quality, the label is re-read from ChannelsManager.
            dialog.setListener(() -> quality.setText(getQualityName(ChannelsManager.getInstance().getQuality())));

            dialog.show(getFragmentManager(), "dialog");
        });

        showLanguageRow(contentView);

        showAutoPlayRow(contentView);

        notificationsView = contentView.findViewById(R.id.notifications_row);

        TextView notificationsHeader = (TextView) contentView.findViewById(R.id.notifications_header);
        notificationsSwitch = (SwitchButton) contentView.findViewById(R.id.notifications_switch);
        notificationsArrow = contentView.findViewById(R.id.notification_browse_icon);
        notificationsLoading = (SpinKitView) contentView.findViewById(R.id.notification_loading);

        notificationsHeader.setText(StringsManager.getInstance().getString(R.string.an_notifications));

        // Until the first status arrives, the notifications row has no click listener and the
        // spinner stays visible.
        subscriptionStatusNotification = NotificationManager.getInstance().subscribeToNotificationsStatus(monitoringsByStation -> {
            setNotificationsLogic(monitoringsByStation);
            notificationsLoading.setVisibility(View.GONE);
        });

        return contentView;
    }

    private void setNotificationsLogic(List<NotificationByStation> monitoringsByStation) {
        // The arrow is shown and the switch hidden, so the row navigates rather than toggles.
        notificationsArrow.setVisibility(View.VISIBLE);
        notificationsSwitch.setVisibility(View.GONE);
        // Opens the notification settings component as a child of this view.
        notificationsView.setOnClickListener(v -> openView(new UIObject("settings_notifications", PlayerSettingsView.this)));
    }

    /* on destroy unregister listeners */
    @Override
    public void clean() {
        // The subscription ends before the base cleanup, so no callback touches views being torn
        // down.
        if (subscriptionStatusNotification != null) {
            subscriptionStatusNotification.unsubscribe();
            subscriptionStatusNotification = null;
        }

        super.clean();
    }

    private void topicsSettingsItemClicked(String topic) {
        // The cast needs the topic subject to hold a Boolean, because a null value fails on
        // unboxing.
        boolean subscribed = (boolean) TopicsManager.getInstance().getTopicSubject(topic).getValue();

        if (subscribed) {
            TopicsManager.getInstance().unsubscribe(topic, (success) -> {
                // Both branches set the switch to the success flag the TopicsManager call reports.
                notificationsSwitch.setChecked(success);
            });

        } else {
            TopicsManager.getInstance().subscribe(topic, (success) -> {
                notificationsSwitch.setChecked(success);
            });

        }
    }

    private String getQualityName(ChannelsManager.Quality qualty) {
        String val = null;

        // Switching on a null quality throws. Any constant other than these three would return
        // null.
        switch (qualty) {
            case High:
                val = StringsManager.getInstance().getString(R.string.an_high);
                break;
            case Med:
                val = StringsManager.getInstance().getString(R.string.an_medium);
                break;
            case Low:
                val = StringsManager.getInstance().getString(R.string.an_low);
                break;
        }
        return val;
    }

    private void showLanguageRow(View v) {
        View languageView = v.findViewById(R.id.language_row);

        // A resource flag can remove the language row completely.
        if (getContext().getResources().getBoolean(R.bool.hide_language_settings)) {
            languageView.setVisibility(View.GONE);
        } else {
            languageView.setVisibility(View.VISIBLE);

            TextView languageText = (TextView) v.findViewById(R.id.language_header);
            languageText.setText(StringsManager.getInstance().getString(R.string.an_language));

            TextView language = (TextView) v.findViewById(R.id.language);
            // Shows the name of the current localization.
            language.setText(LocalizationManager.getInstance().getLocalization().getName());

            languageView.setOnClickListener(view -> {
                //Language selector dialog
                LanguageDialog dialog = new LanguageDialog();
                dialog.show(getFragmentManager(), "dialog");
            });
        }
    }

    private void showAutoPlayRow(View v) {
        View autoPlayView = v.findViewById(R.id.autoplay_row);

        if (getContext().getResources().getBoolean(R.bool.hide_auto_play_settings)) {
            autoPlayView.setVisibility(View.GONE);
        } else {
            autoPlayView.setVisibility(View.VISIBLE);

            TextView autoPlayText = (TextView) v.findViewById(R.id.autoplay_header);
            SwitchButton autoPlaySwitch = (SwitchButton) v.findViewById(R.id.autoplay_switch);

            autoPlayText.setText(StringsManager.getInstance().getString(R.string.an_autoplay));

            // Each toggle saves the choice and reports it to analytics.
            autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                preferences.edit().putBoolean("key_autoplay", isChecked).apply();
                AnalyticsManager.getInstance().trackAutoPlaySetting(isChecked);
            });

            // When no preference has been saved yet, the application's autoplay setting is the
            // default.
            autoPlaySwitch.setChecked(preferences.getBoolean("key_autoplay", ApplicationManager.getInstance().getApplication().getAutoplay()));
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}

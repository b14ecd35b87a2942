/*
 * Builds the settings tab as a list of Config entries, each pairing a title with a UIObject that
 * describes the screen to open, shown through a SettingsAdapter. The fixed player and application
 * entries are added first. Optional premium, reward and admin entries follow, depending on
 * restrictions, premium package setup and a stored admin flag. The admin entry can also appear
 * live when AdminBus posts ACTIVATE_ADMIN, and that choice is saved to shared preferences.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/***
 * Settings tab. Contains links to configs for player and app
 *
 */
public class SettingsList extends UIComponent {

    public final static String TYPENAME = "settings_list";
    /**
     * The same string names both the preferences file and the boolean key inside it.
     */
    private static final String KEY_ADMIN_ACTIVATED = "key_admin_activated";
    static final String DEBUG_SETTINGS = "DEBUG SETTINGS";

    private SettingsAdapter settingsAdapter;
    private RecyclerView recyclerView;
    private Subscription adminBusSubscription;
    private SharedPreferences preferences;

    private List<Config> settings;

    public SettingsList(AppCompatActivity applicationInterface, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(applicationInterface, parent, fragmentManager, params, privateParams);

        preferences = applicationInterface.getSharedPreferences(KEY_ADMIN_ACTIVATED, Context.MODE_PRIVATE);

    }

    @Override
    protected View generateView() {
        View root = getLayoutInflater().inflate(R.layout.an_settings_list, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The loop runs to titles.length, so it pairs the two titles with the first two type names
        // in cfg.
        settings = new ArrayList<>();
        int titles[] = {R.string.an_player, R.string.an_application};
        String cfg[] = {"settings_player", "settings_application", "settings_admin"};
        for (int i=0;i<titles.length;i++) {
            Config config = new Config(StringsManager.getInstance().getString(titles[i]), new UIObject(cfg[i], null));
            settings.add(config);
        }

        settingsAdapter = new SettingsAdapter(settings, parent, fragmentManager);
        recyclerView.setAdapter(settingsAdapter);

        // An activation adds the admin entry only if it is not stored yet. addAdminSection stores
        // it, so repeated activations add no duplicate rows.
        adminBusSubscription = AdminBus.getInstance().observe().subscribe(action -> {
            if (action == AdminBus.Action.ACTIVATE_ADMIN
                    && !preferences.getBoolean(KEY_ADMIN_ACTIVATED, false)) {
                addAdminSection();
            }
        }, e -> e.printStackTrace());

        // An earlier activation, saved in preferences, restores the admin entry every time the
        // view is built.
        if (preferences.getBoolean(KEY_ADMIN_ACTIVATED, false)){
            addAdminSection();
        }

        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.settings);

        ApplicationRestriction appRestriction = RestrictionsManager.getInstance().getAppRestriction();
        // A null restriction, or one limited to play only, adds no reward entry.
        if (appRestriction != null && !appRestriction.getOnlyOnPlay()) {
            addRewardSection();
        }

        if (ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            addPremiumSection();
        }

        return root;
    }

    /**
     * Premium and reward entries are both inserted at index 0, and reward is inserted first. When
     * both apply, premium ends up on top and reward second, ahead of player and application.
     */
    private void addPremiumSection() {
        Config config = new Config(new UIObject("premium_admin", null));
        settings.add(0, config);
        settingsAdapter.notifyDataSetChanged();
    }

    private void addRewardSection() {
        Config config = new Config( new UIObject("restrict_settings", null));
        settings.add(0, config);
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * The admin entry is appended after the others and the flag is persisted asynchronously with
     * apply.
     */
    private void addAdminSection() {
        Config config = new Config(StringsManager.getInstance().getString(R.string.an_admin_admin),
                new UIObject("settings_admin", null));
        settings.add(config);
        settingsAdapter.notifyDataSetChanged();
        preferences.edit().putBoolean(KEY_ADMIN_ACTIVATED, true).apply();
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME,parent);
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_settings);
    }

    @Override
    public void clean() {
        // Detaching the adapter before dropping the references stops the RecyclerView from holding
        // the list. The bus subscription is ended so activations no longer reach this instance.
        super.clean();
        if(recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
            settingsAdapter = null;
        }
        if(adminBusSubscription != null) {
            adminBusSubscription.unsubscribe();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}

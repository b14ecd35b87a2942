/*
 * Builds the application settings screen as a vertical list of rows and reacts to taps and long
 * presses on them. The rows are assembled once in buildAppSettings from resource flags, manager
 * state and the app's URLs, then handed to a SettingsItemAdapter. Taps and long presses arrive as
 * events on two settings event buses. The two subscriptions to those buses are opened in
 * generateView and released in clean. A tap opens a web page, the opt-out view or the consent
 * form, or it counts toward the admin unlock.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.GoogleMobileAdsConsentManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implementation of application settings.
 * Uses a list of generic settings items, see SettingsItem
 * Displays App version and some general settings like terms and privacy policy
 *
 */
public class ApplicationSettingsView extends UIComponent {

    public static final String TYPENAME = "settings_application";
    private static final String UNKNOWN = "unknown";
    /**
     * Query prefix put between a base page URL and the app id when the privacy policy and terms
     * rows are built.
     */
    private static final String PRIVACY_URL_PARAM = "?appId=";

    /**
     * Row ids matched by the click and long-click handlers. Rows that get no id react to a tap
     * only through their URL.
     */
    private static final String ID_ABOUT = "about";
    private static final String ID_LICENSES = "licenses";
    private static final String ID_VERSION = "version";
    private static final String ID_PRIVACY_SETTINGS = "privacy_settings";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SettingsItemAdapter settingsItemAdapter;

    /**
     * Both subscriptions are opened in generateView and must be released in clean so the buses
     * stop calling into this view.
     */
    private Subscription subscription;
    private Subscription longCLickSubscription;


    public ApplicationSettingsView(AppCompatActivity applicationInterface, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(applicationInterface, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View root = getLayoutInflater().inflate(R.layout.an_settings_app,null);

        recyclerView = (RecyclerView) root.findViewById(R.id.settings_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        // The list is built once per generated view, so the flags and manager state it reads are
        // sampled only at that moment.
        settingsItemAdapter = new SettingsItemAdapter(buildAppSettings());
        recyclerView.setAdapter(settingsItemAdapter);

        // Only ApplicationSettingsItem events are taken from the bus. They are moved to the main
        // thread because the handler opens views, dialogs and the consent form.
        subscription = SettingsEventBus.getInstance().observeEvents(ApplicationSettingsItem.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SettingsItem>() {
                @Override
                public void call(SettingsItem settingsItem) {
                    settingsItemClicked(settingsItem);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });

        // Long presses come from a separate bus but are filtered and threaded the same way as
        // taps.
        longCLickSubscription = SettingsLongClickEventBus.getInstance().observeEvents(ApplicationSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem settingsItem) {
                        settingsItemLongClicked(settingsItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        return root;
    }

    /**
     * Rows appear in the order they are added. Every row except the version row depends on a
     * condition, and the version row is always added last.
     */
    private List<SettingsItem> buildAppSettings(){
        List<SettingsItem> appSettingsItems = new ArrayList<>();

        // Each hide_* boolean resource, when true, drops its row entirely.
        if (!getContext().getResources().getBoolean(R.bool.hide_about_settings)) {
            // about
            ApplicationSettingsItem aboutItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_about));
            aboutItem.setImageRes(R.drawable.an_ic_settings_about);
            aboutItem.setUrlString(StringsManager.getInstance().getString(R.string.an_about_url));
            aboutItem.setId(ID_ABOUT);
            appSettingsItems.add(aboutItem);
        }

        // Nielsen optout if active
        if (NielsenManager.getInstance().isActive()) {
            NielsenSettingsItem nielsenSettingsItem = new NielsenSettingsItem();
            appSettingsItems.add(nielsenSettingsItem);
        }

        // The policy URL is the configured base plus "?appId=" and the app id, so an id of 42
        // gives the base followed by "?appId=42".
        if (!getContext().getResources().getBoolean(R.bool.hide_privacy_policy_settings)) {
            // privacy policy
            ApplicationSettingsItem privacyPolicyItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_privacy_policy));
            privacyPolicyItem.setImageRes(R.drawable.an_ic_settings_privacy);
            privacyPolicyItem.setUrlString(StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url) +
                    PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());
            appSettingsItems.add(privacyPolicyItem);
        }

        // privacy options dialog
        if(GoogleMobileAdsConsentManager.getInstance(getContext()).isPrivacyOptionsRequired() &&
                AdsManager.getInstance().hasAdmob()){
            // privacy settings
            ApplicationSettingsItem privacySettingsItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_privacy_settings));
            privacySettingsItem.setImageRes(R.drawable.an_ic_settings_privacy_settings);
            // This row has no URL, so a tap opens no web page and is handled only by the id check
            // in settingsItemClicked.
            privacySettingsItem.setId(ID_PRIVACY_SETTINGS);
            appSettingsItems.add(privacySettingsItem);
        }

        if (!getContext().getResources().getBoolean(R.bool.hide_term_and_conditions_settings)) {
            // terms and conditions
            ApplicationSettingsItem termsAndConditionsItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_terms_and_conditions));
            termsAndConditionsItem.setImageRes(R.drawable.an_ic_settings_terms);
            termsAndConditionsItem.setUrlString(StringsManager.getInstance().getString(R.string.an_terms_and_conditions_url)
            + PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());
            appSettingsItems.add(termsAndConditionsItem);
        }

        // check if app rate url is present
        if (!TextUtils.isEmpty(ApplicationManager.getInstance().getAppRateUrl())) {
            ApplicationSettingsItem rateAppItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_rate_app));
            rateAppItem.setImageRes(R.drawable.an_ic_settings_rate);
            Log.d(TAG, "Found appRateUrl:" + ApplicationManager.getInstance().getAppRateUrl());
            rateAppItem.setUrlString(ApplicationManager.getInstance().getAppRateUrl());
            appSettingsItems.add(rateAppItem);
        }

        // version
        ApplicationSettingsItem appVersionItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_version));
        appVersionItem.setImageRes(R.drawable.an_ic_settings_version);
        appVersionItem.setSecondaryText(appVersion());
        appVersionItem.setHideArrow(true);
        appVersionItem.setId(ID_VERSION);
        appSettingsItems.add(appVersionItem);

        return appSettingsItems;
    }

    @Override
    public void clean() {
        // Each subscription is nulled after unsubscribing, so a second call to clean skips it.
        super.clean();
        if(subscription!=null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if(longCLickSubscription!=null) {
            longCLickSubscription.unsubscribe();
            longCLickSubscription = null;
        }
    }

    // settings item click callback
    private void settingsItemClicked(SettingsItem item){
        Log.d(TAG, "item clicked" + item.getPrimaryText());
        // The Nielsen row opens the opt-out view. Any other row with a URL opens it in the in-app
        // WebView. The id checks below run independently, so the about row both opens its page and
        // is tracked.
        if (item instanceof NielsenSettingsItem) {
            // nielsen item
            openView(NielsenOptOutView.createUIObject(this));
        }
        else {
            String urlString = item.getUrlString();
            if(urlString != null) {
                openView(WebView.createUIObject(this,urlString,true));
            }
        }

        if(ID_ABOUT.equals(item.getId())){
            AnalyticsManager.getInstance().trackAboutScreenView();
        }

        // taps on the version row, each within adminDelay of the one before, open the admin entry
        if(ID_VERSION.equals(item.getId())){
            // Taps at 0, 400 and 900 ms give counts 1, 2 and 3, while a gap of 1000 ms or more
            // resets the count to 1. Because lastTap starts at 0, the first tap always counts as
            // 1.
            long now = System.currentTimeMillis();
            tapCount = now - lastTap < adminDelay ? tapCount + 1 : 1;
            lastTap = now;
            // The check is for equality, so the admin action is posted once on the seventh quick
            // tap. Further quick taps push the count past 7 without posting again.
            if (tapCount == ADMIN_TAPS) {
                AdminBus.getInstance().post(AdminBus.Action.ACTIVATE_ADMIN);
            }
        }

        if(ID_LICENSES.equals(item.getId())){
            AnalyticsManager.getInstance().trackLicensesScreenView();
        }

        if(ID_PRIVACY_SETTINGS.equals(item.getId())){
            // The form's completion callback ignores any FormError.
            GoogleMobileAdsConsentManager.getInstance(getContext()).showPrivacyOptionsForm(getContext(),
                    (FormError formError) -> {});
        }
    }

    /**
     * Tap-counter state for the admin unlock. It lives only as long as this view instance.
     */
    private static final int ADMIN_TAPS = 7;
    long adminDelay = 1000;
    long lastTap = 0;
    long tapCount = 0;
    private void settingsItemLongClicked(SettingsItem item){
        Log.d (TAG, "item long clicked" + item.getPrimaryText());
        // A long press on the version row opens VersionDialog. A long press on the about row
        // registers this device with the mediation test suite, using the upper-cased md5 of
        // ANDROID_ID, and then launches the suite.
        switch (item.getId()) {
            case ID_VERSION:
                new VersionDialog().show(getFragmentManager(), "dialog");
                break;
            case ID_ABOUT:
                MediationTestSuite.addTestDevice(Util.md5(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase());
                MediationTestSuite.launch(getContext());
                break;
        }
    }

    /**
     * Reads versionName from this package's PackageInfo and returns "unknown" if the package
     * lookup fails.
     */
    private String appVersion() {
        String appVersion;
        try {
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "could not retrieve version number", e);
            appVersion = UNKNOWN;
        }
        return appVersion;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}

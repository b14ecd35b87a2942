/*
 * Builds a settings screen that lists three news source types as switch rows and reacts when one
 * of them raises an event. generateView inflates the layout and fills a RecyclerView with the
 * fixed Facebook, Twitter and RSS items. It then subscribes to SettingsEventBus events of
 * NewsSettingsItem on the main thread, and each event shows a toast and a log line with the item's
 * text. clean() relies on generateView having run, because it unsubscribes the subscription
 * created there.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NewsSettingsView extends UIComponent {

    public static final String TYPENAME = "settings_news";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SettingsItemAdapter settingsItemAdapter;
    /**
     * Created in generateView and released in clean().
     */
    private Subscription subscription;

    public NewsSettingsView(AppCompatActivity appCompatActivity, UIComponent parent, FragmentManager fragmentManager,
                            UIObject params,
                            UIObject privateParams) {
        super(appCompatActivity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View rootView = getLayoutInflater().inflate(R.layout.an_settings_news, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.settings_list);

        linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        // The rows are fixed here in this order; each label becomes the primary text shown in the
        // toast.
        List<SettingsItem> items = new ArrayList<>();
        SettingsItem itemFacebook = new NewsSettingsItem(SettingsItem.Type.SWITCH, "Facebook" );
        itemFacebook.setImageUri("https://cdn1.iconfinder.com/data/icons/logotypes/32/square-facebook-128.png");
        items.add(itemFacebook);

        SettingsItem itemTwitter = new NewsSettingsItem(SettingsItem.Type.SWITCH, "Twitter" );
        itemTwitter.setImageUri("http://www.radio-site.example/wp-content/uploads/2015/09/icon-twitter-500.png");
        items.add(itemTwitter);

        SettingsItem itemRSS = new NewsSettingsItem(SettingsItem.Type.SWITCH, "RSS" );
        itemRSS.setImageUri("http://personal-site.example/wp-content/uploads/2013/11/RSS-Icon.png");
        items.add(itemRSS);

        // The adapter receives the finished list and renders each item as a settings row.
        settingsItemAdapter = new SettingsItemAdapter(items);
        recyclerView.setAdapter(settingsItemAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext(), R.drawable.an_recycler_divider));

        // Only NewsSettingsItem events are received, and they are delivered on the main thread so
        // the Toast can be shown. An error is printed and ends the stream, so later events are no
        // longer handled.
        subscription = SettingsEventBus.getInstance()
                .observeEvents(NewsSettingsItem.class)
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

        return rootView;
    }

    @Override
    public void clean() {
        // Unsubscribed before super.clean() so no event reaches the view while it is being torn
        // down.
        subscription.unsubscribe();
        super.clean();
    }

    private void settingsItemClicked(SettingsItem settingsItem){

        // Shows the primary text of the item that raised the event.
        Toast.makeText(this.getContext(), settingsItem.getPrimaryText(), Toast.LENGTH_SHORT).show();

        Log.d(TAG,"item clicked"+settingsItem.getPrimaryText());
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Shows a single square icon whose image, visibility and click action depend on the "type"
 * attribute, which defaults to settings. For notifications, the icon stays hidden until a
 * subscription reports a non-empty list, and a bubble then counts the items that are neither seen
 * nor read. The station selector icon produces no view when the application has one station or
 * none. The favourite icon swaps its image and toggles the stored favourite status of the current
 * station. clean ends the notification subscription, which is only set for the notifications type.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.StationSelector;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.playerlibrary.model.Application;

import io.realm.RealmResults;

import rx.Subscription;
import rx.functions.Action1;

public class IconView extends UIComponent {

    public static final String TYPENAME = "icon";

    private android.widget.ImageView image;
    private String type;
    private android.widget.TextView newCount;
    /**
     * Colours of the unread bubble, taken from attributes with resource defaults.
     */
    private int bubbleBackgroundColor;
    private int bubbleTextColor;
    /**
     * Only set for the notifications type; ended and cleared in clean.
     */
    private Subscription subscription;

    public static final String TYPE_NOTIFICATIONS = "notifications";
    public static final String TYPE_SETTINGS = "settings";
    public static final String TYPE_STATION_SELECTOR = "station_selector";
    private static final String TYPE_LEFT_MENU = "left_menu";
    private static final String TYPE_FAVOURITE = "favorite";


    public IconView(final AppCompatActivity context, final UIComponent parentComponent, final FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
        bubbleBackgroundColor = getColorUIAttribute("bubble_background_color", getColor(R.color.an_bubble_background_color));
        bubbleTextColor = getColorUIAttribute("bubble_text_color", getColor(R.color.an_bubble_text_color));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {

        View rootView = getLayoutInflater().inflate(R.layout.an_icon_view, null);

        image = rootView.findViewById(R.id.image);
        newCount = rootView.findViewById(R.id.new_count);
        newCount.setVisibility(View.GONE);

        type = getUIAttributeStringValue("type", TYPE_SETTINGS);

        // The type is used as the tag and in the content description, which gives each kind of
        // icon a distinct label.
        image.setContentDescription("icon_" + type);
        image.setTag(type);

        if (type.equals(TYPE_SETTINGS)) {
            image.setImageResource(R.drawable.p_u_settings);
        } else if (type.equals(TYPE_NOTIFICATIONS)) {
            image.setImageResource(R.drawable.p_u_notification);
            // Both stay hidden until the subscription first reports at least one notification.
            image.setVisibility(View.GONE);
            newCount.setVisibility(View.GONE);
            // Each delivery recomputes the icon and the bubble from the full result set.
            subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId(), new Action1<RealmResults<Notification>>() {
                @Override
                public void call(RealmResults<Notification> notifications) {
                    if (notifications != null && notifications.size() > 0) {
                        image.setVisibility(View.VISIBLE);
                        // Only notifications that are neither seen nor read count: with five
                        // notifications, two of which are neither, the bubble shows 2.
                        int unseenCounter = 0;
                        for (Notification n : notifications) {
                            if (!n.isSeen() && !n.isRead()) {
                                unseenCounter++;
                            }
                        }
                        if (unseenCounter > 0) {
                            newCount.setVisibility(View.VISIBLE);
                            newCount.setText("" + unseenCounter);
                            newCount.setTextColor(bubbleTextColor);
                            Drawable background = newCount.getBackground();
                            // SRC_ATOP tints the bubble's existing background shape with the
                            // configured colour.
                            background.setColorFilter(bubbleBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                        } else {
                            newCount.setVisibility(View.GONE);
                        }
                    } else {
                        image.setVisibility(View.GONE);
                        newCount.setVisibility(View.GONE);
                    }
                }
            });
        } else if (type.equals(TYPE_STATION_SELECTOR)) {
            // With one station or none there is nothing to choose, so the component has no view.
            if(ApplicationManager.getInstance().getApplication().getStations().size() <= 1)
                return null;
            if(ApplicationManager.getInstance().getApplication().getStationSelector() != null
                    && ApplicationManager.getInstance().getApplication().getStationSelector() == Application.StationSelectorEnum.TOPMENU)
                image.setImageResource(R.drawable.ic_expand_more_white_24dp);
            else
                image.setImageResource(R.drawable.ic_menu_white_24dp);
        } else if(type.equals(TYPE_LEFT_MENU)){
            image.setImageResource(R.drawable.ic_menu_white_24dp);
        } else if(type.equals(TYPE_FAVOURITE)){
            if(isFavourite()){
                image.setImageResource(R.drawable.an_favorite_active);
            } else {
                image.setImageResource(R.drawable.an_favorite_black);
            }
        }

        // change tint color for views that don't have a background-drawable
        if (getUIAttribute("text_color") != null) {
            // Applied after the image is chosen, so the tint covers whichever type was set.
            image.setColorFilter(getUIAttribute("text_color").getColorValue());
        }

        // making sure view size is set to square dimensions
        ViewGroup.LayoutParams clp = rootView.getLayoutParams();
        // Both paths set width and height to the same dimension, so the icon is always square.
        if (clp == null) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size),
                    getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size)));
        } else {
            clp.width = getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size);
            clp.height = getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notifications list only opens while the icon is visible, which means after
                // at least one notification has been reported.
                if (type.equals(TYPE_NOTIFICATIONS) && image.isShown()) {
                    AnalyticsManager.getInstance().trackAction(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.Action.notifications);
                    openView(NotificationsList.createUIObject(IconView.this, true));
                } else if (type.equals(TYPE_SETTINGS)) {
                    AnalyticsManager.getInstance().trackAction(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.Action.settings);
                    openView(SettingsList.createUIObject(IconView.this));
                } else if (type.equals(TYPE_STATION_SELECTOR)){
                    // Does nothing unless the hosting activity implements StationSelector.
                    if(getContext() instanceof StationSelector)
                        ((StationSelector)getContext()).showStationSelector();
                } else if(type.equals(TYPE_LEFT_MENU)){
                    GeneralActionBus.getInstance().post("open_left_menu");
                } else if(type.equals(TYPE_FAVOURITE)){
                    // The image is swapped from the status read before the change, so it shows the
                    // new state; handleFavouriteStatus then stores the toggle.
                    if(isFavourite()){
                        image.setImageResource(R.drawable.an_favorite_black);
                    } else {
                        image.setImageResource(R.drawable.an_favorite_active);
                    }
                    handleFavouriteStatus();
                }
            }
        });

        return rootView;
    }

    @Override
    public void clean() {
        // The subscription is ended after the base cleanup, so later deliveries no longer update
        // the views.
        super.clean();
        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private boolean isFavourite(){
        // Looked up for the current station each time it is called, so the image reflects the
        // stored state.
        return RealmStationManager.getInstance().isFavourite(getStationId());
    }

    private void handleFavouriteStatus(){
        RealmStationManager.getInstance().changeFavouriteStatus(getStationId());
    }

    @Override
    protected String getDefaultWidth() {
        // The default size is 48 in each direction, which matches the default height.
        return "48";
    }

    @Override
    protected String getDefaultHeight() {
        return "48";
    }

}

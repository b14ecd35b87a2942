/*
 * Builds a card that shows the station's current chat topic, its end date and a button into that
 * topic's chat list. generateView inflates the layout, tints the loading indicator, button and
 * icon backgrounds, then subscribes to the station's topic-of-day stream. Each emission either
 * hides the whole card when the topic is null or fills it through loadCard. The subscription is
 * kept in a field so clean can cancel it and stop callbacks from reaching views after teardown.
 */
package com.fenvitor.player.library.ui.engine.views.topicOfDay;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Subscription;

/**
 * Generates and shows a preview of the topic of the day in a card
 */
public class TopicOfTheDayPreview extends UIComponent {

    public static final String TYPENAME = "topic_of_the_day_preview";
    private static final String TAG = "TopicOfTheDayPreview";

    /**
     * Uses English month names and a 12-hour clock with an AM/PM marker, whatever the device
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);

    /**
     * These three colours are read once per instance, when field initialisers run right after the
     * superclass constructor returns.
     */
    private int buttonColor = getColorUIAttribute("button_color", R.color.topic_color);
    private int buttonTextColor = getColorUIAttribute("button_text_color", R.color.topic_button_text_color);
    private int imageColor = getColorUIAttribute("image_color", R.color.topic_color);

    private SpinKitView loadingIndicator;
    private FrameLayout iconContainer;
    private FrameLayout chatBtnContainer;
    private TextView title;
    private TextView subtitle;
    private TextView details;
    private Button chatBtn;

    /**
     * Holds the live topic stream between generateView and clean; null before the view is built
     * and after cleanup.
     */
    private Subscription topicSubscription;

    public TopicOfTheDayPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fm, UIObject params,
            UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_topic_of_the_day_preview, null);

        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        // A UI attribute can override the spinner colour; otherwise the colour resource resolved
        // here is passed in.
        int indicatorColor = getColorUIAttribute("loading_indicator_color",
                getContext().getResources().getColor(R.color.an_loading_indicator_color));
        CubeGrid cubeGridIndeterminate = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable((Drawable) cubeGridIndeterminate);
        // The CubeGrid drawable must be installed first, because the colour is set on whatever
        // indeterminate drawable the view currently holds.
        loadingIndicator.getIndeterminateDrawable().setColor(indicatorColor);

        title = (TextView) view.findViewById(R.id.title);
        title.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_title));

        subtitle = (TextView) view.findViewById(R.id.subtitle);
        details = (TextView) view.findViewById(R.id.details);
        chatBtn = (Button) view.findViewById(R.id.chatBtn);
        chatBtn.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_button_text));
        chatBtn.setTextColor(buttonTextColor);

        chatBtnContainer = (FrameLayout) view.findViewById(R.id.chatBtnContainer);
        // SRC_ATOP paints the colour only over the background's opaque pixels, so the drawable
        // keeps its shape.
        chatBtnContainer.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        iconContainer = (FrameLayout) view.findViewById(R.id.iconContainer);
        iconContainer.getBackground().setColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP);

        // The callback captures the inflated view, so later emissions keep toggling and refilling
        // the same card.
        topicSubscription = StationManager.getInstance().subscribeToTopicOfDay(getStationId(), chatTopic -> {

            if (chatTopic == null) {
                // GONE also frees the card's layout space while the station has no topic.
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                loadCard(chatTopic);
            }
        });

        return view;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check lets clean run twice or before generateView; clearing the field prevents
        // a second unsubscribe.
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    private void loadCard(ChatTopic attachment) {
        // Switches the card from its loading state to its content state.
        loadingIndicator.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        details.setVisibility(View.VISIBLE);
        chatBtn.setVisibility(View.VISIBLE);

        // Each call replaces the listener, so the button opens the chat list for the most recently
        // emitted topic, using the card title, topic name and topic id.
        chatBtn.setOnClickListener(v -> openView(
                ChatListView.createUIObject(this, title.getText().toString(), attachment.getName(), attachment.getId())));

        // Shows the localised prefix, a space, then the topic's formatted end date.
        subtitle.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_subTitle) + " " + dateFormat.format(attachment.getEndDate()));
        details.setText(attachment.getName());
    }

    /**
     * @return the type name of this component
     */
    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Shows the latest few comments of the station's chat topic as ChatItemView bubbles inside a
 * Preview box, with an input for posting and a header that opens the full ChatListView.
 * prepareView finds the views, subscribes to comments and to the chat EULA bus, and wires up the
 * input. Each emitted comment list rebuilds the bubbles in loadComments. clean cancels both
 * subscriptions and detaches the input listeners.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A small window on chat messages: display chat bubbles (ChatComment) in response to incoming comments
 */
public class ChatPreview extends Preview {
    public static String TYPENAME = "chat_preview";
    private static final int COMMENT_MAX_LENGTH = 500;
    // maximum number of latest comments shown in the content
    private int count = 2;
    // this is the station's chat topic
    private String topicId = null;

    private ViewGroup content;
    private SpinKitView loadingIndicator;
    private Subscription subscription;

    private Subscription chatEulaSubscription;

    /**
     * Number of bubbles last drawn, the smaller of the list size and count.
     */
    private int minValue;

    EditText newComment;
    ImageButton sendComment;

    private TextWatcher textWatcher;

    public ChatPreview(AppCompatActivity context, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, childFragmentManager, params, privateParams);

        // override the default comments number in the config
        count = getUIAttributeIntValue("count", 2);

        // topic id comes from the station
        topicId = getStation().getChatTopic();
    }

    @Override
    protected int getContentViewId() {
        // These overrides give the Preview base class this widget's content container and layout.
        return R.id.chat_preview_content;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_chat_preview;
    }

    @Override
    protected void prepareView(View v) {
        setupLoadingIndicator(v);
        // content holds chat bubbles
        content = v.findViewById(R.id.chat_preview_content);

        sendComment = v.findViewById(R.id.send_comment);
        // The send icon and input text use the preview's content text color, and the hint uses a
        // reduced-opacity version of it.
        sendComment.setColorFilter(getContentTextColor());

        newComment = v.findViewById(R.id.new_comment);
        newComment.setTextColor(getContentTextColor());
        newComment.setHintTextColor(Util.getColorWithOpacity(getContentTextColor(), 50));
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));

        // The comment subscription needs content and loadingIndicator to be found first, because
        // loadComments uses both.
        subscribeToComments(topicId);
        subscribeTOEulaEvents();

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the full list: send shows only when there is text, and input over
                // 500 characters is cut to the first 500. The re-entrant setText call sees exactly
                // 500 and stops.
                if (s.length() == 0)
                    sendComment.setVisibility(View.GONE);
                else sendComment.setVisibility(View.VISIBLE);
                // Limit comment max length
                if (s.length() > COMMENT_MAX_LENGTH) {
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        // The watcher is kept in a field so that clean can remove it.
        newComment.addTextChangedListener(textWatcher);

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = newComment.getText().toString();
                newComment.setText("");
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), topicId,
                        text, Event.ScreenEnum.PREVIEW);
            }
        });
    }

    private void loadComments(List<ChatComment> list) {
        // An empty list or a count of 0 returns early, so the spinner stays and earlier bubbles
        // remain.
        if (list.size() == 0 || count == 0)
            return;

        Log.d(TAG, "loadComments");

        loadingIndicator.setVisibility(View.GONE);
        content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setVisibility(View.VISIBLE);
        // All bubbles are removed and redrawn, so each emission shows a fresh set rather than
        // adding to the old one.
        content.removeAllViews();

        // With 5 comments and count 2, minValue is 2 and subList(3, 5) draws the last two in list
        // order; with 1 comment, it draws that one.
        minValue = Math.min(list.size(), count);
        for (ChatComment comment : list.subList(list.size() - minValue, list.size())) {
            addChatItem(comment);
        }

    }

    /**
     * Subscribes to the topic's comments and shows the latest ones
     */
    private void subscribeToComments(String topicId) {
        // Cancels an earlier stream so that only one callback updates the bubbles.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = ChatManager.getInstance().subscribeForComments(topicId, new Action1<List<ChatComment>>() {
            @Override
            public void call(List<ChatComment> chatComments) {
                Log.d(TAG, "comments size=" + chatComments.size());
                loadComments(chatComments);
            }
        });
    }

    private void subscribeTOEulaEvents() {
        if (chatEulaSubscription != null) chatEulaSubscription.unsubscribe();
        chatEulaSubscription = ChatEulaBus.getInstance()
                .observe()
                .subscribe(event -> {
                    // Handles only the PREVIEW pair and leaves the LIST pair to ChatListView. OPEN
                    // is retyped to AGREE before the web view opens with the same event, and AGREE
                    // logs in with the event's listener.
                    switch (event.getType()) {
                        case OPEN_FROM_PREVIEW:
                            event.setType(ChatEulaBus.ChatEulaEvent.Type.AGREE_FROM_PREVIEW);
                            openView(ChatWebView.createUIObject(parent, event));
                            break;
                        case AGREE_FROM_PREVIEW:
                            FacebookManagerChat.getInstance().loginWithListener(getContext(), getFragmentManager(), event.getListener());
                            break;
                        default:
                            break;
                    }

                }, throwable -> Log.e(TAG, "Could not observe events on chat eula bus", throwable));
    }

    private void addChatItem(ChatComment msg) {
        Log.d(TAG, "addChatItem");
        // Each bubble is a new ChatItemView; no views are reused between emissions.
        ChatItemView item = new ChatItemView(getContext());
        item.setChatItem(msg);
        content.addView(item);
    }

    /**
     * Opens the full chat list when the header is clicked
     */
    @Override
    protected void onHeaderClicked() {
        // start chat list view
        openView(ChatListView.createUIObject(this));
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    @Override
    public void clean() {
        // Besides cancelling both streams, clean detaches the click and text listeners and drops
        // the input references. The null checks let clean run twice, or before prepareView.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
            chatEulaSubscription = null;
        }
        if (sendComment != null) {
            sendComment.setOnClickListener(null);
            sendComment = null;
        }
        if (newComment != null) {
            if (textWatcher != null) {
                newComment.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
            newComment = null;
        }
    }

    private void setupLoadingIndicator(View v) {
        UIAttribute attr;
        loadingIndicator = v.findViewById(R.id.spin_kit);
        attr = getUIAttribute("loading_indicator_color");
        Drawable drawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(drawable);
        // Same color rule as ChatListView: the loading_indicator_color attribute takes priority
        // over the library default.
        if (attr != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(attr.getColorValue());
        } else {
            Resources resources = getContext().getResources();
            loadingIndicator.getIndeterminateDrawable().setColor(
                    resources.getColor(R.color.an_loading_indicator_color)
            );
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Shows the full comment list for one chat topic, with a box to post to that topic and a
 * login/logout action button. generateView builds the views and subscribes to three things: the
 * topic's comments through ChatManager, the chat EULA bus and the Facebook login-state observable.
 * Each comment batch hides the spinner, fills ChatListViewAdapter and scrolls to the end. The
 * constructor fixes the topic from the topicId attribute or the station's chat topic, and that one
 * id is used for posting, reporting, the view event and the comment subscription. Subscriptions
 * live in fields and are released in clean, and updateActionView rewrites the action button
 * whenever the login state may have changed.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * List all chat messages for a topic
 */
public class ChatListView extends UIComponent {
    public final static String TYPENAME = "chat_list";
    /**
     * Upper bound on characters in the input box; longer text is cut back to this length while the
     * user types.
     */
    private static final int COMMENT_MAX_LENGTH = 500;
    // chat comments list
    private RecyclerView recyclerView;
    // progress bar while loading
    private SpinKitView loadingIndicator;
    // fb login / logout button
    TextView logInOutText;
    // adapter for the chat comments
    private ChatListViewAdapter adapter = null;
    // topic id taken from the config, or the station's chat topic when not configured
    private String stationTopicId = null;
    /**
     * Raw topicId attribute; the constructor resolves it into stationTopicId, which is the id
     * actually used everywhere else.
     */
    private String topicId;
    private String titleLabel;

    /**
     * Comment stream from ChatManager; its callback in loadContent fills the list, and clean
     * cancels it.
     */
    private Subscription subscription;

    private Subscription chatEulaSubscription;

    private Subscription tickSubscription;

    private Subscription loginStateSubscription;

    public ChatListView(AppCompatActivity context, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, childFragmentManager, params, privateParams);

        // A null or empty titleLabel makes showHeader hide the header text.
        titleLabel = getUIAttributeStringValue("titleLabel", null);

        // configurable topic id. it defaults to the station's chat topic
        topicId = getUIAttributeStringValue("topicId", null);

        // TextUtils.isEmpty treats both null and an empty string as missing, so either one falls
        // back to the station's topic.
        if (TextUtils.isEmpty(topicId))
            stationTopicId = getStation().getChatTopic();
        else
            stationTopicId = topicId;
    }

    /**
     * Creates a ui object for the chat list with default attributes
     *
     * @param parent ui parent
     * @return a ui obj for chat list
     */
    public static UIObject createUIObject(UIComponent parent) {
        // With no attributes, getTitle uses the localized default title, showHeader hides the
        // header label and the constructor falls back to the station's chat topic.
        return new UIObject(TYPENAME, parent);
    }

    /**
     * Stores the three values under the same names that the constructor and getTitle read back.
     */
    public static UIObject createUIObject(UIComponent parent, String title, String titleLabel, String topicId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getParams().addAttribute(new UIAttribute("title", title));
        uiObject.getParams().addAttribute(new UIAttribute("titleLabel", titleLabel));
        uiObject.getParams().addAttribute(new UIAttribute("topicId", topicId));
        return uiObject;
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_chat_list_view, null);

        setupLoadingIndicator(v);
        showHeader(v);

        final ImageButton sendComment = (ImageButton) v.findViewById(R.id.send_comment);
        final EditText newComment = (EditText) v.findViewById(R.id.new_comment);
        // Tints the send icon with the input's default text color so both match.
        sendComment.setColorFilter(newComment.getTextColors().getDefaultColor());
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));
        newComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is visible only while there is text, so the button cannot post an empty
                // box.
                if (s.length() == 0)
                    sendComment.setVisibility(View.GONE);
                else
                    sendComment.setVisibility(View.VISIBLE);

                // Limit comment max length
                if (s.length() > COMMENT_MAX_LENGTH) {
                    // This setText runs onTextChanged again with exactly 500 characters, which
                    // passes the check, so the truncation does not loop; pasting 520 characters
                    // keeps the first 500.
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = newComment.getText().toString();
                // The text is read before the box is cleared, and clearing also hides the send
                // button through the watcher.
                newComment.setText("");
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), stationTopicId,
                        text, Event.ScreenEnum.LIST);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps the last items aligned to the bottom of the list.
        layoutManager.setStackFromEnd(true);

        adapter = new ChatListViewAdapter();
        recyclerView = (RecyclerView) v.findViewById(R.id.chat_list_content);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        FacebookManagerChat.getInstance().sendViewEvent(stationTopicId, getStation(), Event.NameEnum.CHAT_LIST);

        // Order matters here: loadContent's callback uses recyclerView, adapter and
        // loadingIndicator, so all three must be assigned before the subscription starts.
        loadContent();
        subscribeTOEulaEvents();

        // This login-state subscription is kept in a field, replaced on each generated view and
        // released in clean.
        // Both success and error refresh the action view so the button text always follows the
        // current state.
        if (loginStateSubscription != null) loginStateSubscription.unsubscribe();
        loginStateSubscription = FacebookManagerChat.getInstance().getLoginStateObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean loggedIn) {
                updateActionView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                updateActionView();
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        // Falls back to the localized chat title when no title attribute is set.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    @Override
    public void clean() {
        super.clean();
        // Each subscription is cancelled and nulled so no callback reaches the discarded views,
        // and a second clean finds nothing to cancel.
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
            chatEulaSubscription = null;
        }
        if (loginStateSubscription != null) {
            loginStateSubscription.unsubscribe();
            loginStateSubscription = null;
        }
    }

    private void setupLoadingIndicator(View v) {
        UIAttribute attr;
        loadingIndicator = (SpinKitView) v.findViewById(R.id.spin_kit);
        attr = getUIAttribute("loading_indicator_color");
        Drawable drawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(drawable);
        // The loading_indicator_color attribute overrides the library's default spinner color.
        if (attr != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(attr.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public View getActionView(int contentTextColor) {
        // Stores the button so that updateActionView can refresh it later, then sets its first
        // text and click action.
        View v = getLayoutInflater().inflate(R.layout.an_chat_list_view_actions, null, false);
        logInOutText = (TextView) v.findViewById(R.id.button);
        logInOutText.setTextColor(contentTextColor);
        updateActionView();
        return v;
    }

    private void subscribeTOEulaEvents() {
        // Cancels any earlier bus subscription, so a regenerated view leaves only one subscriber.
        if (chatEulaSubscription != null) chatEulaSubscription.unsubscribe();
        chatEulaSubscription = ChatEulaBus.getInstance()
                .observe()
                .subscribe(event -> {
                    // Only the FROM_LIST types are handled here; the FROM_PREVIEW pair belongs to
                    // ChatPreview. An OPEN event is retyped to AGREE before the web view is opened
                    // with that same event object, and an AGREE event logs in with the listener
                    // the event carries.
                    switch (event.getType()) {
                        case OPEN_FROM_LIST:
                            event.setType(ChatEulaBus.ChatEulaEvent.Type.AGREE_FROM_LIST);
                            openView(ChatWebView.createUIObject(parent, event));
                            break;
                        case AGREE_FROM_LIST:
                            FacebookManagerChat.getInstance().loginWithListener(getContext(), getFragmentManager(), event.getListener());
                            break;
                        default:
                            break;
                    }

                }, throwable -> Log.e(TAG, "Could not observe events on chat eula bus", throwable));
    }

    private synchronized void updateActionView() {
        // logInOutText exists only after getActionView, and the login-state callback can fire
        // before that, so this guard keeps the method from dereferencing null.
        if (logInOutText == null) return;

        // Each call replaces the click listener, so the button always acts on the state it shows.
        // Logged in, it logs out and refreshes. Logged out, it calls chatLogin with
        // OPEN_FROM_LIST, the type subscribeTOEulaEvents handles, and refreshes after either
        // success callback.
        if (FacebookManagerChat.getInstance().isLoggedIn()) {
            logInOutText.setText(StringsManager.getInstance().getString(R.string.an_log_out));
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookManagerChat.getInstance().logout();
                    updateActionView();
                }
            });
        } else {
            logInOutText.setText(StringsManager.getInstance().getString(R.string.an_login));
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookManagerChat.getInstance().chatLogin(getContext(), getFragmentManager(), ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST,
                            new FacebookManagerChat.ChatLoginListener() {
                                @Override
                                public void onSuccess() {
                                    updateActionView();
                                }

                                @Override
                                public void onSuccessFirst() {
                                    updateActionView();
                                }
                            });
                }
            });
        }
        // Rebinds every row after a state change; the check skips this when generateView has not
        // yet created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void showHeader(View view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.headerTitle);

        if (TextUtils.isEmpty(titleLabel)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(titleLabel);
        }
    }

    /**
     * Load content: subscribe to the topic's comments and show them in the list
     */
    private synchronized void loadContent() {
        Log.i(TAG, "Load content is called...");
        // Each emitted list replaces the adapter's data and sets the report listener again. Report
        // callbacks forward the comment to FacebookManagerChat under the same topic with
        // Event.ScreenEnum.LIST.
        subscription = ChatManager.getInstance().subscribeForComments(stationTopicId, new Action1<List<ChatComment>>() {
            @Override
            public void call(List<ChatComment> chatComments) {
                // The spinner is hidden and the list shown on the first emission, even when that
                // list is empty.
                loadingIndicator.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setComments(chatComments);
                adapter.setListener(new ChatListViewAdapter.OnReportClickListener() {
                    @Override
                    public void onReportComment(ChatComment chatComment, String reason) {
                        FacebookManagerChat.getInstance().postReportComment(getContext(), getFragmentManager(), getStation(),
                                stationTopicId, chatComment, reason, Event.ScreenEnum.LIST);
                    }

                    @Override
                    public void onReportUser(ChatComment chatComment) {
                        FacebookManagerChat.getInstance().postReportUser(getContext(), getFragmentManager(), getStation(),
                                stationTopicId, chatComment, Event.ScreenEnum.LIST);
                    }
                });
                // Scroll to the last comment after a short delay
                recyclerView.postDelayed(() -> recyclerView.scrollToPosition(adapter.getItemCount() - 1), 200);
            }
        });
    }
}

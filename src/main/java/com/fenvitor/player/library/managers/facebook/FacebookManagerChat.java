/*
 * Manages a Facebook login used to post chat comments and reports, keeping one process-wide
 * instance that initialize creates and getInstance returns. The constructor restores the chosen
 * chat profile (id, name, token) and the EULA flag from default shared preferences. It also
 * registers a login callback that loads the user's Graph "me" data, stores it as the current
 * profile and notifies the listeners queued in resultList. Public actions such as postTopicComment
 * go through chatLogin, which runs the action at once when an access token exists, or else prompts
 * for login through the EULA bus or loginWithListener. After a new login, selectChatProfileAccount
 * lets the user choose their own profile or one of their pages, and login state is replayed to
 * subscribers through a one-element ReplaySubject.
 */
package com.fenvitor.player.library.managers.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.ui.engine.views.chat.ChatDialog;
import com.fenvitor.player.library.ui.engine.views.chat.ChatEulaBus;
import com.fenvitor.player.library.ui.engine.views.chat.ChatProfileAccount;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.ChatUser;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.Utility;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Handle Facebook Chat
 */
public class FacebookManagerChat {

    /**
     * Size in pixels requested for the avatar URI built in buildChatComment, so every posted
     * comment's avatar asks for a 150 by 150 picture.
     */
    private static final int PROFILE_IMG_WIDTH = 150;
    private static final int PROFILE_IMG_HEIGHT = 150;

    /**
     * Preference keys for the chosen chat profile. The three are written together on login and on
     * profile selection, cleared to null on logout, and read back in the constructor.
     */
    private static final String KEY_CURRENT_CHAT_PROFILE_ID = "chat_profile_id";
    private static final String KEY_CURRENT_CHAT_PROFILE_NAME = "chat_profile_name";
    private static final String KEY_CURRENT_CHAT_PROFILE_TOKEN = "chat_profile_token";
    /**
     * Preference key for whether the user accepted the chat EULA. loginWithListener sets it to
     * true, and chatLogin reads it again each time the login prompt's continue button is pressed.
     */
    private static String KEY_EULA_AGREE = "eula_agree";

    private static final String TAG = "FacebookManagerChat";

    /**
     * Single shared instance. It stays null until initialize runs, so any getInstance call made
     * before that returns null.
     */
    private static FacebookManagerChat instance;

    /**
     * Receives the login activity's result through onActivityResult and passes it to the callback
     * registered in the constructor.
     */
    CallbackManager callbackManager;
    /**
     * Cached copy of the EULA flag. chatLogin refreshes it from preferences before deciding which
     * path to take.
     */
    private boolean chatEulaAgree;

    /**
     * Profile used for posting: either the logged-in user or a page picked in
     * selectChatProfileAccount. Its token is passed to report calls and stored in the user of each
     * built comment.
     */
    String currentChatProfileId;
    String currentChatProfileName;
    String currentChatProfileToken;

    /**
     * Default shared preferences of the application context, holding the three profile keys and
     * the EULA flag.
     */
    SharedPreferences sharedPreferences;

    /**
     * Keeps only the latest login state, so a late subscriber to getLoginStateObservable gets the
     * current value at once. The constructor emits one value before returning, so the replay is
     * never empty.
     */
    private Subject<Boolean, Boolean> loginStateObservable = ReplaySubject.createWithSize(1);

    /**
     * Private constructor
     *
     * @param applicationContext Use application context
     */
    private FacebookManagerChat(Context applicationContext) {

        // initialize Facebook SDK
        FacebookSdk.sdkInitialize(applicationContext);
        // The application id is read from string resources and set right after the SDK is
        // initialized.
        FacebookSdk.setApplicationId(applicationContext.getResources().getString(R.string.facebook_app_id));

        // Must exist before the registerCallback call below, which binds the login callback to it.
        callbackManager = CallbackManager.Factory.create();

        // restore the saved chat profile
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Missing keys yield null, so a fresh install starts with no chat profile.
        currentChatProfileId = sharedPreferences.getString(KEY_CURRENT_CHAT_PROFILE_ID, null);
        currentChatProfileName = sharedPreferences.getString(
                KEY_CURRENT_CHAT_PROFILE_NAME, null);
        currentChatProfileToken = sharedPreferences.getString(
                KEY_CURRENT_CHAT_PROFILE_TOKEN, null);

        // Defaults to false, so the EULA is shown until the user accepts it.
        chatEulaAgree = sharedPreferences.getBoolean(KEY_EULA_AGREE, false);

        // register on login callbacks
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The login token is used to fetch the user's "me" data asynchronously.
                        // Pending listeners are notified only when that request finishes, not at
                        // this point.
                        Log.d(TAG, "callBack Success");

                        // use helper method to retrieve the user profile data
                        Utility.getGraphMeRequestWithCacheAsync(loginResult.getAccessToken().getToken(),
                                new Utility.GraphMeRequestWithCacheCallback() {

                                    @Override
                                    public void onSuccess(JSONObject userInfo) {
                                        // retrieve basic profile data
                                        String id = userInfo.optString("id");

                                        // invalid (unlikely) response return
                                        if (id == null) {
                                            return;
                                        }

                                        // retrieve available fields from Json
                                        String linkURI = userInfo.optString("link");
                                        Uri link = linkURI != null ? Uri.parse(linkURI) : null;
                                        // Builds an SDK Profile from the Graph fields and makes it
                                        // the SDK's current profile. selectChatProfileAccount
                                        // later reads the user's own name from it.
                                        Profile profile = new Profile(id,
                                                userInfo.optString("first_name"),
                                                userInfo.optString("middle_name"),
                                                userInfo.optString("last_name"),
                                                userInfo.optString("name"),
                                                link);

                                        // update current profile
                                        Profile.setCurrentProfile(profile);

                                        // cache current profile for later reuse
                                        FacebookManagerChat.this.currentChatProfileId = profile.getId();
                                        // Right after login the chat profile is the user's own
                                        // account, paired with the login token. A page may replace
                                        // it later in selectChatProfileAccount.
                                        FacebookManagerChat.this.currentChatProfileName = profile.getName();
                                        FacebookManagerChat.this.currentChatProfileToken = loginResult.getAccessToken().getToken();
                                        // The three values are persisted together with apply,
                                        // which writes asynchronously, so the constructor can
                                        // restore them on the next start.
                                        FacebookManagerChat.this.sharedPreferences
                                                .edit()
                                                .putString(KEY_CURRENT_CHAT_PROFILE_ID,
                                                        FacebookManagerChat.this.currentChatProfileId)
                                                .putString(
                                                        KEY_CURRENT_CHAT_PROFILE_NAME,
                                                        FacebookManagerChat.this.currentChatProfileName)
                                                .putString(
                                                        KEY_CURRENT_CHAT_PROFILE_TOKEN,
                                                        FacebookManagerChat.this.currentChatProfileToken)
                                                .apply();

                                        // send listener results
                                        for (LoginResultListener r : resultList) {
                                            // Each queued listener is told of success, and the
                                            // list is cleared afterwards, so a listener added by
                                            // login fires once per attempt.
                                            r.onSucccess();
                                        }

                                        // Emitted after the profile is saved and listeners have
                                        // run, so subscribers that see true can read
                                        // getCurrentChatProfileId.
                                        FacebookManagerChat.this.loginStateObservable.onNext(true);

                                        // remove pending result listeners
                                        resultList.clear();
                                    }

                                    // When the profile request fails, pending listeners get onFail
                                    // but nothing is emitted, so the observable keeps its previous
                                    // state.
                                    @Override
                                    public void onFailure(FacebookException error) {
                                        // profile request failed: report to pending listeners
                                        for (LoginResultListener r : resultList) {
                                            r.onFail();
                                        }

                                        // remove pending result listeners
                                        resultList.clear();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        // send listener results
                        for (LoginResultListener r : resultList) {
                            // Cancel and error are handled the same way: pending listeners fail,
                            // false is emitted, and the queue is emptied.
                            r.onFail();
                        }

                        FacebookManagerChat.this.loginStateObservable.onNext(false);
                        // remove pending result listeners
                        resultList.clear();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // send listener results
                        for (LoginResultListener r : resultList) {
                            r.onFail();
                        }

                        FacebookManagerChat.this.loginStateObservable.onNext(false);
                        // remove pending result listeners
                        resultList.clear();
                    }
                });

        // Seeds the replay subject from whatever token the SDK restored at startup, so the first
        // subscriber always receives a value.
        if (isLoggedIn()) {
            loginStateObservable.onNext(true);
        } else {
            loginStateObservable.onNext(false);
        }
    }

    /**
     * Post a comment on a topic, logging in first if necessary
     *
     * @param topicId topic code
     * @param comment comment
     */
    public void postTopicComment(final Activity activity, final FragmentManager fragmentManager,
                                 Station station, final String topicId,
                                 final String comment, final Event.ScreenEnum screen) {
        // The EULA event type depends on the screen: LIST maps to OPEN_FROM_LIST, and any other
        // screen, including null, maps to OPEN_FROM_PREVIEW. onSuccessFirst also sends a
        // CHAT_LOGIN analytics event before posting, because it runs only after a login made in
        // this flow.
        chatLogin(activity, fragmentManager,
                screen == Event.ScreenEnum.LIST ? ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST
                        : ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_PREVIEW,
                new ChatLoginListener() {
                    @Override
                    public void onSuccess() {
                        postComment(topicId, comment);
                    }

                    @Override
                    public void onSuccessFirst() {
                        sendChatEvent(topicId, station, Event.NameEnum.CHAT_LOGIN, screen,
                                Event.TypeEnum.ACTION);
                        postComment(topicId, comment);
                    }

                    // The comment is built from the chat profile current at call time, so after a
                    // new login it uses whichever profile was selected. Success sends a
                    // CHAT_COMMENT event, and failure shows the error string in a dialog.
                    private void postComment(final String topicId, String comment) {
                        ChatComment chatComment = buildChatComment(comment);
                        ChatManager.getInstance().postTopicComment(topicId, chatComment,
                                new ChatManager.PostChatCommentListener() {
                                    @Override
                                    public void onSuccess(ChatComment comment) {
                                        sendChatEvent(topicId, station, Event.NameEnum.CHAT_COMMENT, screen, Event.TypeEnum.ACTION);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        showAlertDlg(activity, fragmentManager, error);
                                    }
                                });
                    }
                });
    }

    /**
     * Reports a comment after making sure the user is logged in. The EULA type is always
     * OPEN_FROM_LIST, whatever the screen.
     */
    public void postReportComment(final Activity activity, final FragmentManager fragmentManager,
                                  Station station, final String topicId, final ChatComment comment,
                                  final String reason, final Event.ScreenEnum screen) {
        chatLogin(activity, fragmentManager, ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST,
                new ChatLoginListener() {
                    @Override
                    public void onSuccess() {
                        postReport(comment.getId(), reason);
                    }

                    @Override
                    public void onSuccessFirst() {
                        sendChatEvent(topicId, station, Event.NameEnum.CHAT_LOGIN, screen,
                                Event.TypeEnum.ACTION);
                        postReport(comment.getId(), reason);
                    }

                    // The report carries currentChatProfileToken as read when the request is made.
                    // On success it tracks CHAT_REPORT_COMMENT with the comment text, id and
                    // reason, shows the confirmation string, and reloads the topic from the
                    // server.
                    private void postReport(final Long commentId, final String reason) {
                        ChatManager.getInstance().reportComment(commentId,
                                reason, currentChatProfileToken,
                                new ChatManager.ReportCommentListener() {
                                    @Override
                                    public void onSuccess() {
                                        AnalyticsManager.getInstance()
                                                .trackChatEvent(station, comment.getComment(), String.valueOf(commentId), reason,
                                                        Event.NameEnum.CHAT_REPORT_COMMENT, screen);
                                        showAlertDlg(activity, fragmentManager,
                                                StringsManager.getInstance().getString(
                                                        R.string.an_report_response));
                                        ChatManager.getInstance().loadFromServer(topicId);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        showAlertDlg(activity, fragmentManager, error);
                                    }
                                });
                    }
                });
    }

    /**
     * Reports the author of a comment, identified by the user's code within topicId. Login and
     * EULA handling are the same as in postReportComment.
     */
    public void postReportUser(final Activity activity,
                               final FragmentManager fragmentManager, Station station,
                               final String topicId,
                               final ChatComment comment, final Event.ScreenEnum screen) {
        chatLogin(activity, fragmentManager, ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST,
                new ChatLoginListener() {
                    @Override
                    public void onSuccess() {
                        postReportUser(comment.getUser().getCode(), topicId);
                    }

                    @Override
                    public void onSuccessFirst() {
                        sendChatEvent(topicId, station, Event.NameEnum.CHAT_LOGIN, screen,
                                Event.TypeEnum.ACTION);
                        postReportUser(comment.getUser().getCode(), topicId);
                    }

                    // On success it shows the confirmation and reloads the topic. Unlike comment
                    // reports, no analytics event is sent.
                    private void postReportUser(final String userCode, final String topicId) {
                        ChatManager.getInstance().reportUser(
                                userCode, topicId, currentChatProfileToken,
                                new ChatManager.ReportCommentListener() {
                                    @Override
                                    public void onSuccess() {
                                        showAlertDlg(activity, fragmentManager,
                                                StringsManager.getInstance().getString(R.string.an_report_response));
                                        ChatManager.getInstance().loadFromServer(topicId);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        showAlertDlg(activity, fragmentManager, error);
                                    }
                                });
                    }
                });
    }

    /**
     * Queues the listener before starting login so the constructor's callback can notify it. Login
     * completes only if the activity forwards onActivityResult. The pages_show_list permission is
     * what lets getProfileAccounts list the user's pages.
     */
    public void login(final Activity activity, LoginResultListener listener) {
        resultList.add(listener);

        // always use the web login
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "pages_show_list"));
    }

    /**
     * Listeners waiting on the current login attempt. login fills it, and the callback empties it
     * after reporting an outcome.
     */
    List<LoginResultListener> resultList = new ArrayList<>();

    /**
     * A current access token is enough to count as logged in, and the listener's onSuccess then
     * runs synchronously. Otherwise a dialog asks the user to log in, and cancel only dismisses
     * it, so the listener is never called. On continue, if the EULA is not yet accepted the
     * request goes to the EULA bus with the type and listener; otherwise login proceeds through
     * loginWithListener.
     */
    public void chatLogin(final Activity activity, final FragmentManager fragmentManager, ChatEulaBus.ChatEulaEvent.Type type, final ChatLoginListener listener) {
        Log.d(TAG, "chatLogin");
        // validate currently saved accessToken
        if (FacebookManagerChat.getInstance().isLoggedIn()) {
            listener.onSuccess();
        } else {
            // show message
            new AlertDialog.Builder(activity).setMessage(
                    StringsManager.getInstance()
                            .getString(R.string.an_must_login))
                    .setPositiveButton(
                            StringsManager.getInstance()
                                    .getString(R.string.an_continue),
                            (dialog, which) -> {
                                dialog.dismiss();

                                // Check if user has already agreed to our Chat Eula
                                chatEulaAgree = sharedPreferences.getBoolean(KEY_EULA_AGREE, false);

                                if (!chatEulaAgree) {
                                    // let the bus handle the Eula, passing on the listener
                                    ChatEulaBus.getInstance().post(new ChatEulaBus.ChatEulaEvent(type, listener));
                                } else {
                                    loginWithListener(activity, fragmentManager, listener);
                                }
                            })
                    .setNegativeButton(
                            StringsManager.getInstance()
                                    .getString(R.string.an_cancel),
                            (dialog, which) -> dialog.dismiss()).show();
        }
    }

    /**
     * Stamps the current time and the current chat profile: the name, the id used as the user
     * code, and the token. The avatar is the Graph profile-picture URI for that id at 150 by 150.
     */
    public ChatComment buildChatComment(String comment) {
        ChatComment chatComment = new ChatComment();
        chatComment.setComment(comment);
        chatComment.setDate(new Date());
        ChatUser user = new ChatUser();
        user.setName(currentChatProfileName);
        user.setAvatar(ImageRequest.getProfilePictureUri(currentChatProfileId,
                PROFILE_IMG_WIDTH, PROFILE_IMG_HEIGHT).toString());
        user.setCode(currentChatProfileId);
        user.setToken(currentChatProfileToken);
        chatComment.setUser(user);

        return chatComment;
    }

    /**
     * @return Whether an access token is set for current user
     */
    public boolean isLoggedIn() {
        // Checks only that the SDK holds a token. It does not check that a chat profile has been
        // chosen.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Calls Graph "me/accounts" with the current token and turns each element of the "data" array
     * into a ChatProfileAccount of id, name and page access token. A response with no JSON body
     * gives an empty list. After a JSON error the pages read so far are still delivered, and a
     * non-null listener receives the list.
     */
    public void getProfileAccounts(final AccountsResultListener listener) {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/accounts",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // the raw response carries page access tokens, so it is not logged
                        Log.d(TAG, "getProfileAccounts response received");
                        List<ChatProfileAccount> pageList = new ArrayList<>();
                        try {
                            JSONObject json = response.getJSONObject();
                            JSONArray arr = json != null ? json.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = (JSONObject) arr.get(i);
                                pageList.add(new ChatProfileAccount(object.optString("id"),
                                        object.optString("name"),
                                        object.optString("access_token")));
                            }
                        } catch (JSONException exception) {
                            // The error log includes the id of the SDK's current profile.
                            Log.e(TAG, "Could not retrieve user accounts for user:" + Profile.getCurrentProfile().getId(), exception);
                        }

                        if (listener != null) {
                            listener.onResult(pageList);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Application wide facebook manager initialization
     *
     * @param applicationContext needs application context
     */
    public static void initialize(Context applicationContext) {
        // Each call replaces the instance, initializing the SDK again and registering a new login
        // callback, so it is meant to be called with the application context.
        instance = new FacebookManagerChat(applicationContext);
    }

    /**
     * @return Facebook Manager instance, null if not initialized
     */
    public final static FacebookManagerChat getInstance() {
        return instance;
    }

    /**
     * Must be called from the host activity's onActivityResult, or the login callbacks never run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs out and clears the saved chat profile
     */
    public void logout() {
        // Clears the SDK login, the in-memory profile and the saved profile, then emits false. The
        // EULA flag is kept, so the next login skips the EULA.
        LoginManager.getInstance().logOut();
        currentChatProfileToken = null;
        currentChatProfileId = null;
        currentChatProfileName = null;
        sharedPreferences
                .edit()
                .putString(KEY_CURRENT_CHAT_PROFILE_ID,
                        null)
                .putString(
                        KEY_CURRENT_CHAT_PROFILE_NAME,
                        null)
                .putString(
                        KEY_CURRENT_CHAT_PROFILE_TOKEN,
                        null)
                .apply();

        FacebookManagerChat.this.loginStateObservable.onNext(false);
    }

    /**
     * Receives the outcome of one login attempt. It is queued in resultList and called once.
     */
    public interface LoginResultListener {
        void onSucccess();

        void onFail();
    }

    public interface AccountsResultListener {
        void onResult(List<ChatProfileAccount> pageList);
    }

    /**
     * Callers use onSuccessFirst to send a CHAT_LOGIN analytics event before doing the action.
     */
    public interface ChatLoginListener {
        void onSuccess();   // used when a valid session already exists

        void onSuccessFirst();  // used after login
    }

    /**
     * Records the EULA as accepted before login starts, so later chatLogin calls come straight
     * here. After success the user settles a chat profile, and only then does onSuccessFirst run.
     * On failure only an error is logged and the listener is not called.
     */
    public void loginWithListener(Activity activity, FragmentManager fragmentManager, ChatLoginListener listener) {
        sharedPreferences.edit().putBoolean(KEY_EULA_AGREE, true).apply();

        login(activity, new LoginResultListener() {
            @Override
            public void onSucccess() {
                selectChatProfileAccount(fragmentManager, () -> listener.onSuccessFirst());
            }

            @Override
            public void onFail() {
                Log.e(TAG, "Error on login");
            }
        });
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * View events carry no screen and type VIEW, which sendChatEvent tracks as a view.
     */
    public void sendViewEvent(String topicId, Station station, Event.NameEnum action) {
        sendChatEvent(topicId, station, action, null, Event.TypeEnum.VIEW);
    }

    public String getCurrentChatProfileId() {
        return currentChatProfileId;
    }

    /**
     * Read-only view of the subject. Subscribers get the latest state at once, then each change.
     */
    public Observable<Boolean> getLoginStateObservable() {
        return loginStateObservable.asObservable();
    }

    /**
     * Shows the given text in a dialog with a single OK button.
     */
    private void showAlertDlg(Activity activity, FragmentManager manager, String error) {
        new AlertDialog.Builder(activity)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Looks up the topic through ChatManager to get its name and id for analytics. The ACTION type
     * tracks a chat event with the action and screen, and any other type tracks a view. If the
     * lookup errors, the event is dropped and only logged.
     */
    private void sendChatEvent(String topicId, Station station, Event.NameEnum action, Event.ScreenEnum screen, Event.TypeEnum type) {
        ChatManager.getInstance().getChatTopicObservable(topicId).subscribe(new Action1<ChatTopic>() {
            @Override
            public void call(ChatTopic topic) {
                if (type == Event.TypeEnum.ACTION) {
                    AnalyticsManager.getInstance().trackChatEvent(station, topic.getName(), topic.getId(), action, screen);
                } else {
                    AnalyticsManager.getInstance().trackChatView(station, topic.getName(), topic.getId());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "could not retrieve topicId... chat event not sent...." + topicId, throwable);
            }
        });
    }

    /**
     * If the user manages pages, a dialog lists the user's own name first, then each page name.
     * Picking a page switches the chat profile to that page's id, name and token and saves them.
     * Picking the user's own name matches no page, so the profile saved at login stays. With no
     * pages the listener runs at once.
     */
    private void selectChatProfileAccount(FragmentManager fragmentManager,
                                          FacebookManagerChat.SelectProfileAccountListener listener) {

        getProfileAccounts(new FacebookManagerChat.AccountsResultListener() {

            @Override
            public void onResult(final List<ChatProfileAccount> accountList) {
                if (accountList != null && accountList.size() > 0) {
                    final ChatDialog chatDialog = new ChatDialog();
                    final List<String> chatProfileNames = new ArrayList<>();
                    chatProfileNames.add(Profile.getCurrentProfile().getName());
                    for (ChatProfileAccount acc : accountList) {
                        chatProfileNames.add(acc.getName());
                    }
                    chatDialog.setChatProfiles(chatProfileNames);
                    chatDialog.setListener(new ChatDialog.ChatSelectedListener() {
                        @Override
                        public void onChatSelected(String selectedName) {
                            // The match is by name with no break, so if two pages share a name the
                            // last one in the list wins.
                            for (ChatProfileAccount acc : accountList) {
                                if (acc.getName().equals(selectedName)) {
                                    // update proper info
                                    currentChatProfileId = acc.getId();
                                    currentChatProfileName = acc.getName();
                                    currentChatProfileToken = acc.getAccessToken();
                                    FacebookManagerChat.this.sharedPreferences
                                            .edit()
                                            .putString(KEY_CURRENT_CHAT_PROFILE_ID,
                                                    FacebookManagerChat.this.currentChatProfileId)
                                            .putString(
                                                    KEY_CURRENT_CHAT_PROFILE_NAME,
                                                    FacebookManagerChat.this.currentChatProfileName)
                                            .putString(
                                                    KEY_CURRENT_CHAT_PROFILE_TOKEN,
                                                    FacebookManagerChat.this.currentChatProfileToken)
                                            .apply();
                                }
                            }

                            // Runs after any selection, whether or not a page matched.
                            if (listener != null) listener.onSuccess();
                        }
                    });
                    chatDialog.show(fragmentManager, "dialog");
                } else {
                    if (listener != null) listener.onSuccess();
                }
            }
        });
    }

    /**
     * Called once the chat profile is settled, whether a page was chosen or the user's own profile
     * was kept.
     */
    public interface SelectProfileAccountListener {
        void onSuccess();
    }
}

/*
 * Keeps a live, per-topic list of chat comments and sends posts and reports to the chat API. Each
 * topic has a size-one ReplaySubject holding the latest full comment list. The same topic key also
 * indexes a main-thread observable wrapping that subject and a subscriber count. The first
 * subscriber to a topic subscribes to push messages through TopicsManager and loads the list from
 * the server; when the count drops to zero the push subscription ends. Pushed comments arrive
 * through addChatComment and are merged into the list. Posted comments show at once with id 0 as
 * pending, and a scheduled action reloads every watched topic every five minutes.
 */
package com.fenvitor.player.library.managers.chat;

import android.app.Application;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class ChatManager {
    private static final String TAG = ChatManager.class.getSimpleName();
    private final static int REFRESH_INTERVAL = 300000; //5 min

    private static ChatManager instance;

    /**
     * These three maps are filled together by getCommentsSubject and share topic ids as keys;
     * entries are never removed.
     */
    private HashMap<String, ReplaySubject<List<ChatComment>>> commentsSubjectMap = new HashMap<>();
    private HashMap<String, Observable<List<ChatComment>>> commentsObservableMap = new HashMap<>();
    private HashMap<String, Integer> commentsSubscribersMap = new HashMap<>();
    /**
     * Caches one replaying request per topic. Because entries stay, a failed request keeps
     * replaying its error for that topic.
     */
    private Map<String, Observable<ChatTopic>> topicObservables = new HashMap<>();

    private ANRetrofit<ChatService> anRetrofit;

    private ChatManager(Application application) {
        anRetrofit = new ANRetrofit.Builder().baseUrl(application.getString(R.string.an_player_api)).setService(ChatService.class).build();

        // Runs over every topic ever created; loadFromServer skips topics that currently have no
        // observers.
        String actionID = ActionScheduler.getInstance().register(new Action0() {
            @Override
            public void call() {
                for (String topic : commentsSubjectMap.keySet()) {
                    loadFromServer(topic);
                }

            }
        }, REFRESH_INTERVAL);
        Log.d(TAG, "actionId=" + actionID);
    }

    public static ChatManager getInstance() { return instance; }

    public static void initialize(Application application) {
        instance = new ChatManager(application);
    }

    /**
     * Maps HTTP 422 to the blocked-word message and 423 to the blocked-user message. Every other
     * failure, including non-HTTP ones, maps to the generic delivery error.
     */
    public void postTopicComment(String topicId, ChatComment chatComment, PostChatCommentListener listener) {
        postComment(topicId, chatComment, new Action1<ChatComment>() {
            @Override
            public void call(ChatComment chatComment) {
                if (listener != null)
                    listener.onSuccess(chatComment);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "error post comment: " + chatComment.getComment(), e);
                int errorStringId = R.string.an_report_delivery_error;
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    switch (httpException.code()) {
                        case 422 :
                            errorStringId = R.string.an_word_blocked;
                            break;
                        case 423 :
                            errorStringId = R.string.an_user_blocked;
                            break;
                    }
                }

                if (listener != null)
                    listener.onFailure(StringsManager.getInstance().getString(errorStringId));
            }
        });
    }

    /**
     * On an HTTP error, the error body is parsed as JSON and appended to the generic message. If
     * reading or parsing fails, only the generic message is sent to the listener.
     */
    public void reportComment(Long id, String userCode, String uuid, ReportCommentListener listener) {
        reportComment(id,
                userCode,
                uuid,
                aVoid -> {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                },
                throwable -> {
                    Log.e(TAG, "error post report comment for commendId: " + id + ", reason: " + userCode, throwable);
                    String errorMessage = StringsManager.getInstance().getString(R.string.an_report_delivery_error);
                    if (throwable instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable;
                        try {
                            byte[] bytes = httpException.response().errorBody().bytes();
                            JSONObject jObjError = new JSONObject(new String(bytes));
                            errorMessage = errorMessage+" "+jObjError.toString();
                        } catch (Exception e) {
                            Log.e(TAG, "could not handle server response:", e);
                        }
                    }
                    if (listener != null) {
                        listener.onFailure(errorMessage);
                    }
                });
    }

    public void reportUser(String userCode, String userName, String uuid, ReportCommentListener listener) {
        // userName is passed on as the reason argument. Errors are handled the same way as in
        // reportComment.
        reportUser(  userCode,
                userName,
                uuid,
                aVoid -> {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                },
                throwable -> {
                    Log.e(TAG, "error post report comment for commendId: " + userCode + ", reason: " + userName, throwable);
                    String errorMessage = StringsManager.getInstance().getString(R.string.an_report_delivery_error);

                    if (throwable instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable;
                        try {
                            byte[] bytes = httpException.response().errorBody().bytes();
                            JSONObject jObjError = new JSONObject(new String(bytes));
                            errorMessage = errorMessage+" "+jObjError.toString();
                        } catch (Exception e) {
                            Log.e(TAG, "could not handle server response:", e);
                        }

                    }
                    if (listener != null) {
                        listener.onFailure(errorMessage);
                    }
                });
    }

    /**
     * The first call per topic creates the request, which starts on its first subscription. Items
     * are delivered on the computation scheduler, not the main thread.
     */
    public Observable<ChatTopic> getChatTopicObservable(String topicId) {
        Observable<ChatTopic> topicChatObservable = topicObservables.get(topicId);
        if (topicChatObservable == null) {
            topicChatObservable = anRetrofit.getService().getChatTopic(topicId)
                    .doOnNext(new Action1<ChatTopic>() {
                        @Override
                        public void call(ChatTopic topic) {
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1).autoConnect();
            topicObservables.put(topicId, topicChatObservable);
        }
        return topicChatObservable;
    }

    /**
     * Creates the subject, sets the count to 0 and stores the wrapped observable for a new topic.
     * Callers get the subject itself, while subscribers must use the map observable so that the
     * count hook applies.
     */
    private ReplaySubject<List<ChatComment>> getCommentsSubject(final String topic) {
        ReplaySubject<List<ChatComment>> chatCommentsSubject = commentsSubjectMap.get(topic);
        if (chatCommentsSubject == null) {
            chatCommentsSubject = ReplaySubject.createWithSize(1);
            commentsSubjectMap.put(topic, chatCommentsSubject);
            commentsSubscribersMap.put(topic, 0);

            Observable<List<ChatComment>> commentObservable = chatCommentsSubject
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            Log.d(TAG, "unsubscribe " + topic);
                            updateCommentSubscribersCount(topic, -1);

                            if (commentsSubscribersMap.get(topic) == 0) {
                                Log.d(TAG, "no more subscribers for " + topic);
                                TopicsManager.getInstance().unsubscribe(topic, null);
                            }
                        }

                    })
                    .observeOn(AndroidSchedulers.mainThread());
            commentsObservableMap.put(topic, commentObservable);
        }
        return chatCommentsSubject;
    }

    /**
     * Synchronized because the count is changed from unsubscribe hooks as well as from subscribe
     * calls.
     */
    synchronized private void updateCommentSubscribersCount(String topic, int val) {
        commentsSubscribersMap.put(topic, commentsSubscribersMap.get(topic) + val);
    }

    /**
     * Fetches only when someone is watching. A response replaces the whole list, while a failure
     * is only logged and leaves the last list in place.
     */
    public void loadFromServer(final String topicId) {
        Log.d(TAG, "load comments from the server for " + topicId);
        final ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        if (subject.hasObservers()){
            anRetrofit.getService().getComments(topicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Action1<List<ChatComment>>() {
                                   @Override
                                   public void call(List<ChatComment> commentList) {
                                       subject.onNext(commentList);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    Log.e(TAG, "error getting comments for topic-" + topicId, e);
                                }
                            });
        } else {
            Log.d(TAG, "no observer for " + topicId);
        }
    }

    /**
     * hasObservers is checked before subscribing, so only the first live subscriber starts the
     * push subscription and the initial load.
     */
    synchronized public Subscription subscribeForComments(String topicId, Action1<List<ChatComment>> action) {
        boolean subscribe = false;
        ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        if (!subject.hasObservers()) {
            subscribe = true;
        }
        Observable<List<ChatComment>> chatObservable = commentsObservableMap.get(topicId);
        updateCommentSubscribersCount(topicId, +1);

        // The error handler ignores errors; the subject itself never emits one here.
        Subscription subscription = chatObservable.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });

        // This runs after the subscription above, so loadFromServer sees an observer and does not
        // skip the fetch.
        if (subscribe) {
            TopicsManager.getInstance().subscribe(topicId, new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    Log.d(TAG, "subscribe to " + topicId + " " + aBoolean);
                }
            });
            loadFromServer(topicId);
        }
        return subscription;
    }

    /**
     * Entry point for pushed comments. Without an instance the topic cannot be shown, so the push
     * subscription is dropped.
     */
    public static void addChatComment(String topic, ChatComment comment) {
        if (instance != null) {
            instance.addComment(topic, comment);
        } else {
            TopicsManager.getInstance().unsubscribe(topic, null);
        }
    }

    /**
     * Synchronized like subscribeForComments, so merges and subscriber changes do not interleave.
     */
    synchronized private void addComment(String topic, ChatComment comment) {
        Log.d(TAG, "addChatComment " + topic + " " + comment.getId());

        final ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topic);
        // A push for a topic nobody watches stops that push subscription, and the comment is
        // dropped.
        if (!subject.hasObservers()) {
            TopicsManager.getInstance().unsubscribe(topic, null);
        } else {
            List<ChatComment> commentList;
            if (subject.hasAnyValue()) {
                // Copies the list so that lists already delivered to subscribers are not changed
                // in place.
                commentList = new ArrayList<>(subject.getValue());  //clone for operation

                //remove pending status if actual comment received
                if (comment.getId() != 0) {
                    Iterator<ChatComment> iterator = commentList.iterator();
                    while(iterator.hasNext()) {
                        ChatComment item = iterator.next();
                        if ((item.getId() == 0) &&
                                (item.getUser().getCode().equals(comment.getUser().getCode())) &&
                                (item.getComment().equals(comment.getComment()))) {
                            iterator.remove();
                        }
                    }
                }
                commentList.add(comment);
            } else {
                // An immutable list; the next merge copies it into an ArrayList first.
                commentList = Collections.singletonList(comment);
            }
            subject.onNext(commentList);
        }
    }

    private void postComment(final String topic, final ChatComment comment, Action1<ChatComment> onSuccess, Action1<Throwable> onError) {
        // Set before addComment, so the comment appears at once as pending.
        comment.setId(Long.valueOf(0));  //mark as pending until the server confirms it
        addComment(topic, comment);
        // On success nothing local changes; only a later addComment with a nonzero id for the same
        // user and text removes the pending entry.
        anRetrofit.getService().postComment(topic, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The list holds this same object, so setting -1 and emitting the current
                        // list again makes observers redraw it as failed.
                        comment.setId(Long.valueOf(-1));  //remove pending status
                        getCommentsSubject(topic).onNext(getCommentsSubject(topic).getValue());
                    }
                })
                .subscribe(onSuccess, onError);
    }

    /**
     * Results are delivered on the main thread; the public reportComment turns them into listener
     * calls.
     */
    private void reportComment(Long commentId, String reason, String token, Action1<Void> onSuccess, Action1<Throwable> onError) {
        anRetrofit.getService().reportComment(commentId, reason, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);

    }

    private void reportUser(String userCode, String reason, String token, Action1<Void> onSuccess, Action1<Throwable> onError) {
        anRetrofit.getService().reportUser(userCode, reason, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    /**
     * The callbacks arrive on the main thread. onFailure receives a localized message chosen from
     * the HTTP status.
     */
    public interface PostChatCommentListener {
        void onSuccess(ChatComment chatComment);
        void onFailure(String errorMessage);
    }

    /**
     * Used for both comment and user reports. onFailure may include the server's JSON error body.
     */
    public interface ReportCommentListener {
        void onSuccess();
        void onFailure(String errorMessage);
    }
}

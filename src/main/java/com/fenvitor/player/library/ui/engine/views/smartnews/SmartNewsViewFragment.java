/*
 * Shows one news article's HTML in a WebView. It intercepts every link the page tries to load and
 * turns it into an action. Article navigation and opening go to SmartNewsBrowserBus, stream links
 * toggle play or pause through PlayerManager, audio callbacks go to analytics, and share opens a
 * chooser. The article and an optional text color travel in the fragment arguments set by
 * newInstance. onDestroyView removes and destroys the WebView.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.Stream;

public class SmartNewsViewFragment extends Fragment {

    private static final String TAG = "SmartNewsViewFragment";

    private static final String KEY_ARTICLE = "article";
    private static final String KEY_COLOR = "color";

    private NewsArticle article;

    private FrameLayout frameLayout;
    private WebView webView;


    /**
     * The color is stored only when it is non-null, so a missing color leaves no KEY_COLOR entry
     * in the arguments.
     */
    public static SmartNewsViewFragment newInstance(NewsArticle article, Integer textColor) {
        SmartNewsViewFragment fragmentFirst = new SmartNewsViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARTICLE, article);
        if (textColor != null) {
            args.putInt(KEY_COLOR, textColor);
        }
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.an_news_view_fragment, container, false);
        // The article is read back from the arguments that newInstance serialized.
        article = (NewsArticle) getArguments().getSerializable(KEY_ARTICLE);

        frameLayout = (FrameLayout) root.findViewById(R.id.news_fragment_content);
        webView = new WebView(getActivity().getApplicationContext());

        frameLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setMinimumHeight(100);
        webView.setMinimumWidth(100);
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d(TAG, cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "ovverideUrl " + url);
                if (url.equals("an://prev_article")) {
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE));
                    return true;
                } else if (url.equals("an://next_article")) {
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE));
                    return true;
                } else if (url.equals("an://open_article")) {
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
                    return true;
                } else if (url.startsWith("an://stream/")) {
                    String streamId = url.substring(12);
                    Stream stream = ChannelsManager.getInstance().getStream(streamId);
                    if (stream != null) {
                        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                        // Acts as a toggle. If the player's last event is this same stream in
                        // STARTED state it pauses, and in every other case it plays.
                        if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getId() != null && lastEvent.getEntry().getId().equals(stream.getId()) && lastEvent.getState() == EntryEvent.State.STARTED) {
                            PlayerManager.getInstance().triggerPause(stream);
                        } else {
                            PlayerManager.getInstance().triggerPlay(stream);
                        }
                    } else {
                        Log.d(TAG, "could not find stream " + streamId);
                    }
                    return true;
                } else if (url.startsWith("audionow://onPlay")) {
                    // The action is chosen from the URI host. A host starting with "onPlayStop" is
                    // PAUSE, one starting with "onPlayComplete" is END, and anything else is PLAY.
                    // The stream title comes from the "an_stream_title" query parameter.
                    Uri uri = Uri.parse(url);
                    AnalyticsManager.PlayerEvent playerEvent = AnalyticsManager.PlayerEvent.PLAY;
                    String host = uri.getHost();
                    if (host.startsWith("onPlayStop")) {
                        playerEvent = AnalyticsManager.PlayerEvent.PAUSE;
                    } else if (host.startsWith("onPlayComplete")) {
                        playerEvent = AnalyticsManager.PlayerEvent.END;
                    }
                    String streamTitle = uri.getQueryParameter("an_stream_title");
                    AnalyticsManager.getInstance().trackArticleAudioAction(article, streamTitle, playerEvent);
                    return true;
                } else if (url.equals("an://share_article")) {
                    // Shares the article's link as plain text through the system chooser, titled
                    // with the localized share string.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, article.getLink());
                    startActivity(Intent.createChooser(shareIntent, StringsManager.getInstance().getString(R.string.an_share_dialog_title)));
                    return true;
                }
                // Any other URL is wrapped in a throwaway article carrying only that link and
                // posted as OPEN_ARTICLE, so SmartNewsView opens it in its own web view.
                NewsArticle tempArticle = new NewsArticle();
                tempArticle.setLink(url);
                SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, tempArticle));
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // Lets the scripts in the article HTML run and use DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        String htmlContent = article.getHtmlContent();
        Log.d(TAG, "loadArticle " + article.getLink());
        // The content is the article's stored HTML rather than a fetch of its link, loaded with an
        // empty base URL and an empty history URL.
        webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", "");

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // The WebView is detached from its container before it is stopped and destroyed. The
        // fields are then nulled so the next onCreateView builds a new one.
        frameLayout.removeAllViews();
        if (webView != null) {
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        frameLayout = null;
    }
}

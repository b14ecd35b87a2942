package com.fenvitor.player.library.ui.engine.views.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.Util;

/**
 * NewsViewFragment
 * - handles the contents of a SINGLE article.
 * Layout for both web-based and RSS-based needs to be shown, display logic is switched by
 * an if() in onCreateView()
 */

public class NewsViewFragment extends Fragment {

    private static final String KEY_ARTICLE = "article";
    /**
     * Present only when a color was passed, and its presence decides whether the RSS texts are
     * tinted.
     */
    private static final String KEY_COLOR = "color";
    private FrameLayout frameLayout;

    /**
     * WebView taken from the RSS layout and used for the YouTube embed; it is set on the native
     * RSS path and destroyed in onDestroyView.
     */
    private WebView rssWebView;
    private android.webkit.WebView webView; // webView to load the web page details

    private Article article;
    private final static String TAG = "NewsViewFragment";

    /**
     * The article is stored as a Serializable in the arguments so the fragment can be recreated
     * from them. A null color leaves KEY_COLOR absent rather than storing a default.
     */
    public static NewsViewFragment newInstance(Article article, Integer color){
        NewsViewFragment fragment = new NewsViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ARTICLE, article);
        if(color != null){
            bundle.putInt(KEY_COLOR, color);
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.an_news_view_fragment, container, false);
        // Read back from the arguments each time the view is created.
        article = (Article) getArguments().getSerializable(KEY_ARTICLE);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.news_fragment_content);

        View rssLayout = rootView.findViewById(R.id.rss_layout);

        // HTML content takes precedence; an RssArticle without it falls through to the native
        // layout.
        if (article instanceof RssArticle && ((RssArticle)article).getHtmlContent() != null ) {

            // in this case displaying the webView, deactivate the rss layout
            rssLayout.setVisibility(View.GONE);

            // Built with the application context rather than the activity.
            webView = new android.webkit.WebView(getActivity().getApplicationContext());
            frameLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new android.webkit.WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

                    Log.d(TAG, url);
                    if (url.equals("an://prev_article")) {
                        NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE));
                        return true;
                    } else if (url.equals("an://next_article")) {
                        NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE));
                        return true;
                    } else if (url.equals("an://open_article")) {
                        NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
                        return true;
                    } else if (url.equals("an://share_article")) {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, article.getWebsite());
                            startActivity(Intent.createChooser(shareIntent, StringsManager.getInstance().getString(R.string.an_share_dialog_title)));
                            return true;
                        }

                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptEnabled(true);
            Log.d(TAG, "loadURL " + article.getWebsite());
            // loadDataWithBaseURL with an explicit charset keeps non-ASCII article text from being garbled.
            webView.loadDataWithBaseURL(null, ((RssArticle)article).getHtmlContent(), "text/html", "utf-8", null);

        }
        else if(article instanceof RssArticle){

            // in this case display the custom layout, deactivate the webView
            TextView title = (TextView) rssLayout.findViewById(R.id.title);
            TextView date = (TextView) rssLayout.findViewById(R.id.date);
            TextView description = (TextView) rssLayout.findViewById(R.id.description);

            // set tint colors
            if(getArguments().containsKey(KEY_COLOR)){
                // The title uses the color as is, while the date and description get variants from
                // Util.getColorWithOpacity.
                int color = getArguments().getInt(KEY_COLOR);
                title.setTextColor(color);
                date.setTextColor(Util.getColorWithOpacity(color, 60));
                description.setTextColor(Util.getColorWithOpacity(color, 80));
            }

            ImageView image = (ImageView) rssLayout.findViewById(R.id.image);
            rssWebView = (WebView) rssLayout.findViewById(R.id.webview);

            title.setText(article.getArticleTitle());
            // A tap on the title posts the article to NewsViewBus, and NewsView responds by
            // opening the article's website.
            title.setOnClickListener(v -> {
                        NewsViewBus.getInstance().post(article);
                    }
            );

            date.setText(Util.formatDatePretty(article.getDate()));

            RssArticle rssArticle = (RssArticle) article;
            // The description is hidden when there is no text, rather than left empty.
            if (rssArticle.getDescriptionText() != null ) {
                description.setVisibility(View.VISIBLE);
                description.setText(rssArticle.getDescriptionText());
            } else {
                description.setVisibility(View.GONE);
            }

            if (rssArticle.getYoutube() != null) {
                image.setVisibility(View.GONE);
                // size the video to the screen width at 16:9
                int width =  getContext().getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.an_padding_double);
                // Example: on a 1080-pixel-wide screen with a double padding of 64 pixels, width
                // is 1016 and height is 9*1016/16 = 571 after integer division.
                int height = 9 * width / 16;

                // display youtube
                rssWebView.getLayoutParams().height = height;
                // JavaScript and a WebChromeClient are enabled here only for the embedded player.
                rssWebView.getSettings().setJavaScriptEnabled(true);
                rssWebView.setWebChromeClient(new android.webkit.WebChromeClient());
                String youtube ="<html><body><iframe class=\"ayvpp responsive\" " +
                        " src=\"http://www.youtube.com/embed/"+rssArticle.getYoutube()+"\" data-ration=\"16:9\" frameborder=\"0\" allowfullscreen allowTransparency=\"true\"" +
                        " width=\""+ width + "\" height=\""+ height + "\">"
                        +"\n</iframe></body></html>"
                        +"\n";
                // Loaded without a base URL, and the iframe repeats the computed width and height.
                rssWebView.loadData(youtube, "text/html", "UTF-8");

            } else {
                // Without a video the web view is hidden, and the image, if there is one, is
                // loaded through Glide.
                rssWebView.setVisibility(View.GONE);
                // display image only
                if (rssArticle.getImage() != null) {
                    image.setVisibility(View.VISIBLE);
                    GlideManager.getGlide(getContext(), rssArticle.getImage()).into(image);

                } else {
                    image.setVisibility(View.GONE);
                }
            }

        }
        else {

            // in this case displaying the webView, deactivate the rss layout
            rssLayout.setVisibility(View.GONE);

            // Non-RSS articles load their website URL directly. The plain WebViewClient keeps link
            // navigation inside this WebView.
            webView = new android.webkit.WebView(getActivity().getApplicationContext());
            frameLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new android.webkit.WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            Log.d(TAG, "loadURL " + article.getWebsite());
            webView.loadUrl(article.getWebsite());

        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Views are detached from the frame before the WebViews are paused, stopped and destroyed.
        // The fields are nulled so that a recreated view builds new ones.
        frameLayout.removeAllViews();

        if (webView != null ) {
            webView.removeAllViews();
            // onPause() acts only on this WebView, not on the others in the process.
            webView.onPause();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (rssWebView != null ) {
            rssWebView.removeAllViews();
            rssWebView.onPause();
            rssWebView.stopLoading();
            rssWebView.destroy();
            rssWebView = null;
        }

        frameLayout = null;
    }
}

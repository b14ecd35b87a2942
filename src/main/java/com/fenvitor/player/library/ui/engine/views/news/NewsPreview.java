/*
 * Shows a preview of news articles gathered from several configured sources and keeps it current
 * as those sources publish. registerNewsSource builds a SourceReader from the "station_id" and
 * "sources" attributes. When the reader reports its sources, one NewsManager subscription is
 * opened per source. Every emission is merged into the inherited articles list, which is then
 * sorted and redrawn. The per-article getters adapt each entry for the base preview, and clean()
 * cancels the subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsPreview extends NewsBasePreview {

    public static final String TYPENAME = "news_preview";
    /**
     * Holds one subscription per source, in the order they were opened; clean() unsubscribes them
     * and then sets this field to null.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsPreview(AppCompatActivity appCompatActivity, UIComponent parent, FragmentManager fragmentManager,
                       UIObject params,
                       UIObject privateParams) {
        super(appCompatActivity, parent, fragmentManager, params, privateParams);
    }

    @Override
    public void registerNewsSource() {

        // The reader's callback hands over the resolved sources, and the per-source subscriptions
        // are opened only at that point.
        sourceReaderListener = sources -> NewsPreview.this.registerArticleSubscribers(sources);
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }


    private void registerArticleSubscribers(ArrayList<Source> sources) {

        log("registerArticleSubscribers for: " + sources);

        for (final Source source : sources) {

            // Each emission is the list for this one source, captured in the lambda, so the merge
            // knows which older articles to replace.
            Subscription subscription = NewsManager.getInstance().subscribe(source, articles -> NewsPreview.this.updateArticlesBySource(source, articles));
            subscriptions.add(subscription);
        }
    }


    /**
     * Synchronized so that callbacks from several sources cannot interleave their
     * read-modify-write of articles; clean() holds the same lock. Example: articles holds F1
     * (FACEBOOK, id "page") and R1 (RSS, id "feed"); an emission for FACEBOOK "PAGE" carrying F2
     * and F3 drops F1 and yields F2, F3 and R1 before sorting.
     */
    private synchronized void updateArticlesBySource(Source source, List<Article> newArticles){

        Log.d(TAG,"updateArticlesBySource->source: " + source + " new articles size:"+newArticles.size());

        // Copied so that the additions below never change the list that was passed in.
        List<Article> newArticlesList = new ArrayList<>(newArticles);
        // Keeps existing articles that came from a different source than the incoming one, so the
        // new batch replaces that source's articles while the other sources stay.
        for(Object o: articles) {

            // Entries that are not Article, or whose source or source type is null, are not copied
            // forward, so a single update removes them from the list.
            if( !Article.class.isInstance(o)) continue;
            Article article = Article.class.cast(o);
            if ( article.getSource() == null || article.getSource().getType() == null) continue;
            // An older article is dropped only when its source has the same type and, ignoring
            // case, the same id as the incoming source.
            if (source.getType() != article.getSource().getType()
                    || !source.getId().equalsIgnoreCase(article.getSource().getId())){
                newArticlesList.add(article);
            }
        }

        // The order comes from Article's own comparison; the shared list is refilled in place with
        // clear and addAll rather than replaced.
        Collections.sort(newArticlesList);
        articles.clear();
        articles.addAll(newArticlesList);

        showArticles();

    }

    @Override
    public String getArticleId(Object object) {

        if( !Article.class.isInstance(object)) return null;
        return Article.class.cast(object).getId();
    }

    @Override
    public ArticleBackground getArticleBackground(Object object) {

        if( !Article.class.isInstance(object)) return null;
        // An article that has an image gets NONE. Only image-less articles get a background by
        // source type, and any type other than FACEBOOK or TWITTER falls back to RSS.
        ArticleBackground articleBackground = ArticleBackground.NONE;
        Article article =  Article.class.cast(object);
        if (article.getArticleImage() == null) {
            switch (article.getSource().getType()) {
                case FACEBOOK: {
                    articleBackground = ArticleBackground.FACEBOOK;
                    break;
                }
                case TWITTER: {
                    articleBackground = ArticleBackground.TWITTER;
                    break;
                }
                default: {
                    articleBackground = ArticleBackground.RSS;
                    break;
                }
            }
        }
        return articleBackground;
    }

    @Override
    public void openArticle(Object object) {

        if( !Article.class.isInstance(object)) return;
        Article article =  Article.class.cast(object);
        // Articles without a website do nothing when opened; otherwise the URL first passes
        // through AnalyticsManager.appendToUrl.
        if (article.getWebsite() != null) {
            this.openView(WebView.createUIObject(this, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
        }
    }

    @Override
    public String getArticleImage(Object object) {
        if( !Article.class.isInstance(object)) return null;
        return Article.class.cast(object).getArticleImage();
    }

    @Override
    public String getArticleTitle(Object object) {
        if( !Article.class.isInstance(object)) return null;
        return Article.class.cast(object).getArticleTitle();
    }

    @Override
    public String getArticleText(Object object) {
        if( !Article.class.isInstance(object)) return null;
        return Article.class.cast(object).getArticleText();
    }

    @Override
    public synchronized void clean() {
        super.clean();
        // The null check makes a second clean() do nothing, because the list is nulled after
        // unsubscribing.
        if(subscriptions != null){
            for (Subscription subscription:subscriptions){
                  subscription.unsubscribe();
            }
            subscriptions.clear();
            subscriptions = null;
        }
    }

    @Override
    protected void setupDateView(TextView tvDate, Object object) {

        if( !Article.class.isInstance(object)) return;
        Article article = Article.class.cast(object);

        // Any article that is neither a FacebookArticle nor an RssArticle gets the Twitter icon.
        if(article instanceof FacebookArticle) {
            tvDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_icon, 0, 0, 0);
        } else if (article instanceof RssArticle){
            tvDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_icon, 0, 0, 0);
        } else {
            tvDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_icon, 0, 0, 0);
        }
        tvDate.setText(DateUtil.getTimeAgo(article.getDate()));
    }

    @Override
    protected void onHeaderClicked() {

        // Tapping the header opens the full "news_list" component.
        openView(new UIObject("news_list", this));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Gathers articles from several news sources into one sorted list and hands them out, one per
 * ArticlePreview, to the child component tree. registerNewsSource builds a SourceReader whose
 * listener subscribes each source it reports to NewsManager. Every batch a subscription delivers
 * replaces that source's earlier articles, re-sorts the whole list, and posts a repopulate on the
 * view that resets articleIndex and walks the children again. clean ends all subscriptions before
 * emptying the list.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsArticlesGroup extends NewsBaseArticlesGroup
{

    public static final String TYPENAME = "news_articles_group";
    /**
     * Shared by every source subscription; guarded by this object's monitor through the
     * synchronized update and clean methods.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * One entry per subscribed source, kept so clean can unsubscribe each of them.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams)
    {
        super(activity, parent, childFragmentManager, params, privateParams);
    }


    @Override
    public void registerNewsSource()
    {

        // The listener must be assigned first because it is handed to the SourceReader constructor
        // on the next statement.
        sourceReaderListener = this::registerArticleSubscribers;

        sourceReader = new SourceReader(
                getUIAttribute("station_id").getStringValue(),
               getUIAttribute("sources"),
                sourceReaderListener);

    }


    @Override
    public synchronized void clean() {

        super.clean();
        // Subscriptions are ended before the list is emptied, so the last step leaves articles
        // empty.
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
            subscriptions = null;
        }

        articles.clear();

    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected void onHeaderClicked() {

        // Opens a "news_list" view with this group as its parent object.
        openView(new UIObject("news_list", this));
    }

    @Override
    protected void loadArticle(UIComponent component) {
        // Children beyond the number of loaded articles keep their current content. For example,
        // with 3 articles and 5 previews, the last two are left untouched.
        if (this.articleIndex < articles.size()) {
            ((ArticlePreview) component).setContent(articles.get(articleIndex));
            this.articleIndex++;
        }
    }


    /**
     * Called by the SourceReader with the resolved sources. Each subscription's callback captures
     * its own source, so each update is attributed to the right one.
     */
    private void registerArticleSubscribers(ArrayList<Source> sources) {

        log("registerArticleSubscribers for " + sources);

        for (final Source currentSource : sources) {
            /* each source has its articles, and there might be more than one of each type
             */

            Subscription subscription =  NewsManager.getInstance()
                    .subscribe(currentSource, articles -> updateArticlesBySource(currentSource, articles));

            // Save subscription, so we can close it when the view is cleaned.
            subscriptions.add(subscription);
        }

    }

    /**
     * Replaces one source's articles. For example, source A delivers 3 and source B delivers 2,
     * giving 5 in the list. A later batch of 4 from A drops A's 3 and leaves 6.
     */
    private synchronized void updateArticlesBySource(Source source, List<Article> loadedArticles) {

        Log.d(TAG,"updateArticlesBySource->source: "+source +" new articles size:" + loadedArticles.size());

        //clean up older version
        List<Article> copy = new ArrayList<>(articles);

        for (Article currentArticle : copy)
        {
            // Only articles whose source id matches the source id and whose source type is the same
            // are dropped before the new batch is added; other articles stay.
            if ( currentArticle.getSource()!=null
                    && currentArticle.getSource().getType()!=null
                && source.getType() == currentArticle.getSource().getType()
                    && source.getId().equalsIgnoreCase(currentArticle.getSource().getId()) ) {

                articles.remove(currentArticle);

            }
        }

        articles.addAll(loadedArticles);

        // Sorting uses Article's natural ordering, so the order in which sources answer does not
        // decide display order.
        Collections.sort(articles);//rearrange the articles


        if(view!=null && articles!=null)
            /* rebuild the articles */
            view.post(() -> {
                    articleIndex = 0;
                    populateChildren(childComponent);//populate the childs
            });

    }

}

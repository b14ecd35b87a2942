/*
 * Feeds smart news into the article previews the base group manages. registerNewsSource subscribes
 * to SmartNewsManager for the station, and each delivery copies the list and, when the view
 * exists, posts a refill to the UI thread. That refill resets articleIndex and repopulates
 * childComponent, where loadArticle hands each preview the next article in turn. The header click
 * opens SmartNewsList.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBaseArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the article previews of the "layout" child with the station's smart news, in server
 * order; the header opens the smart news list.
 */
public class SmartNewsArticlesGroup extends NewsBaseArticlesGroup {

    public static final String TYPENAME = "smart_news_articles_group";

    private List<NewsArticle> articles = new ArrayList<>();

    public SmartNewsArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected void registerNewsSource() {
        subscription = SmartNewsManager.getInstance().subscribeToNews(getStationId(), this::updateArticles);
    }

    /**
     * Each delivery refills the previews from the first one, on the UI thread.
     */
    private synchronized void updateArticles(List<NewsArticle> news) {
        // Copied so later changes to the delivered list do not reach the previews; synchronized
        // lets one delivery replace the field at a time.
        articles = new ArrayList<>(news);
        // With no view yet, only the list is stored, and any later loadArticle calls read it.
        if (view != null) {
            view.post(() -> {
                // Resetting first makes each refill start at the first article; without it the
                // previews would continue from where the last fill stopped.
                articleIndex = 0;
                populateChildren(childComponent);
            });
        }
    }

    @Override
    protected void loadArticle(UIComponent component) {
        // Extra previews are left untouched: with 3 articles and 5 previews, the fourth and fifth
        // keep their prior content and articleIndex stops at 3.
        if (articleIndex < articles.size()) {
            ((ArticlePreview) component).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    @Override
    protected void onHeaderClicked() {
        openView(new UIObject(SmartNewsList.TYPENAME, this));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

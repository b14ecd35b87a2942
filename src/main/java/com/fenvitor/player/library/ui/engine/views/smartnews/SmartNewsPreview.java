/*
 * Supplies the smart news source and the per-article accessors that NewsBasePreview uses to draw
 * its cards. The constructor swaps the article set for a LinkedHashSet so cards keep server order,
 * and each SmartNewsManager delivery clears that set and adds the new list through addArticles.
 * Every accessor takes Object and answers only for a NewsArticle, returning null or doing nothing
 * for anything else. A card opens SmartNewsView with no category, and the header opens
 * SmartNewsList.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBasePreview;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Preview cards of the station's smart news, in the order the server sends them; a card opens
 * the article pager and the header the smart news list.
 */
public class SmartNewsPreview extends NewsBasePreview {

    public static final String TYPENAME = "smart_news_preview";

    public SmartNewsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        // server order is kept, so the articles need no natural ordering
        articles = new LinkedHashSet<>();
    }

    @Override
    public void registerNewsSource() {
        subscription = SmartNewsManager.getInstance().subscribeToNews(getStationId(), this::updateArticles);
    }

    /**
     * Each delivery replaces the shown articles.
     */
    private synchronized void updateArticles(List<NewsArticle> news) {
        // Clearing before adding makes each delivery a full replacement, and synchronized keeps
        // the clear and add of one delivery from interleaving with another.
        articles.clear();
        addArticles(news);
    }

    @Override
    public void openArticle(Object article) {
        if (article instanceof NewsArticle) {
            // Opens with a null category, unlike SmartNewsList rows, which pass their tab's
            // category.
            openView(SmartNewsView.createUIObject(this, (NewsArticle) article, null));
        }
    }

    @Override
    protected void setupDateView(TextView textViewDate, Object article) {
        if (article instanceof NewsArticle) {
            // Removes any compound drawables from the date view, so it shows only the relative
            // time.
            textViewDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textViewDate.setText(DateUtil.getTimeAgo(((NewsArticle) article).getDate()));
        }
    }

    @Override
    public String getArticleId(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getId() : null;
    }

    @Override
    public ArticleBackground getArticleBackground(Object article) {
        // A card gets the RSS background only when the image is null. An article with an image URL
        // gets NONE, and so does one whose image is an empty string.
        return getArticleImage(article) == null ? ArticleBackground.RSS : ArticleBackground.NONE;
    }

    @Override
    public String getArticleImage(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getImage() : null;
    }

    @Override
    public String getArticleText(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getDescription() : null;
    }

    @Override
    public String getArticleTitle(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getTitle() : null;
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

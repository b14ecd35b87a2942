/*
 * Supplies the article pager of the smart news view with its pages. The paging itself comes from
 * the inherited article pager adapter, and this subclass only picks the fragment built for each
 * article.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.views.news.ArticlePagerAdapter;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

/**
 * Pages of {@link SmartNewsView}: one {@link SmartNewsViewFragment} per article.
 */
public class SmartNewsViewAdapter extends ArticlePagerAdapter<NewsArticle> {

    public SmartNewsViewAdapter(FragmentManager fragmentManager, List<NewsArticle> articles, Integer textColor) {
        super(fragmentManager, articles, textColor);
    }

    @Override
    protected Fragment newPage(NewsArticle article, Integer textColor) {
        // The article and the colour go straight to the fragment's factory, so the colour is
        // passed on as given, null included.
        return SmartNewsViewFragment.newInstance(article, textColor);
    }
}

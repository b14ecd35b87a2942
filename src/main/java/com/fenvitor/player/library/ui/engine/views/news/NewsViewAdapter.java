/*
 * Supplies the article type and the page fragment to the generic article pager; position lookup,
 * page count and passing on the text colour are handled by ArticlePagerAdapter.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.news.Article;

import java.util.List;

/**
 * Pages of {@link NewsView}: one {@link NewsViewFragment} per article of the source.
 */
public class NewsViewAdapter extends ArticlePagerAdapter<Article> {

    public NewsViewAdapter(FragmentManager fragmentManager, List<Article> articles, Integer textColor) {
        super(fragmentManager, articles, textColor);
    }

    @Override
    protected Fragment newPage(Article article, Integer textColor) {
        return NewsViewFragment.newInstance(article, textColor);
    }
}

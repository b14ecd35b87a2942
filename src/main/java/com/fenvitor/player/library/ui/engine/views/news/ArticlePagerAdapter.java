package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager with one article page per entry of a list of articles of type A.
 */
public abstract class ArticlePagerAdapter<A> extends FragmentStatePagerAdapter {

    private final List<A> articles;
    private final Integer textColor;

    protected ArticlePagerAdapter(FragmentManager fragmentManager, List<A> articles, Integer textColor) {
        // Only the visible page is resumed. The pages around it are created but held at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Held, not copied. Changing the list needs notifyDataSetChanged.
        this.articles = articles;
        this.textColor = textColor;
    }

    /**
     * The page showing one article; a null text colour keeps the page's own colours.
     */
    protected abstract Fragment newPage(A article, Integer textColor);

    @Override
    public Fragment getItem(int position) {
        return newPage(articles.get(position), textColor);
    }

    @Override
    public int getCount() {
        return articles.size();
    }
}

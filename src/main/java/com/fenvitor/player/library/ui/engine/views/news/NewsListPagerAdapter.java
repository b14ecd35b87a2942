package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.managers.news.Source;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pages of {@link NewsList}: one {@link NewsListFragment} per news source, titled with the
 * source type. "max_entries" (0: all) and "text_color" of the list apply to every page.
 */
public class NewsListPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Source> sources;
    private final int maxEntries;
    private final int textColor;

    public NewsListPagerAdapter(FragmentManager fragmentManager, NewsList newsList) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Null sources give no pages instead of failing in getCount.
        sources = newsList.getSources() != null ? newsList.getSources() : new ArrayList<>();
        // 0 means show all entries. The text colour defaults to black.
        maxEntries = newsList.getUIAttributeIntValue("max_entries", 0);
        textColor = newsList.getColorUIAttribute("text_color", Color.BLACK);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its own single-source list, in the ArrayList form newInstance takes.
        return NewsListFragment.newInstance(new ArrayList<>(Collections.singletonList(sources.get(position))), maxEntries, textColor);
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Source.SourceType type = sources.get(position).getType();
        if (type == null) {
            // A source without a type gets an empty tab title.
            return "";
        }
        // RSS stays upper case; the others read "Facebook", "Twitter"
        String name = type.name();
        // For example, FACEBOOK becomes "Facebook".
        return type == Source.SourceType.RSS ? name : name.charAt(0) + name.substring(1).toLowerCase();
    }
}

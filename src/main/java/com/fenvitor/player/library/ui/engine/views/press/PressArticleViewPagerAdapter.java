package com.fenvitor.player.library.ui.engine.views.press;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of {@link PressArticleView}: one {@link PressArticleViewFragment} per article of the
 * category, each with the view's ad placement and the view as its parent component.
 */
public class PressArticleViewPagerAdapter extends FragmentStatePagerAdapter {

    private final String pressSource;
    private final List<String> articleIds;
    private final String stationId;
    private final ArrayList<String> adUnits;
    private final ArrayList<String> adPositions;
    private final PressArticleView parent;

    public PressArticleViewPagerAdapter(FragmentManager fragmentManager, String pressSource, List<String> articleIds, String stationId,
                                        ArrayList<String> adUnits, ArrayList<String> adPositions, PressArticleView parent) {
        // Only the visible page is resumed; the other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pressSource = pressSource;
        this.articleIds = articleIds;
        this.stationId = stationId;
        this.adUnits = adUnits;
        this.adPositions = adPositions;
        this.parent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page gets the same ad unit and position lists.
        return PressArticleViewFragment.newInstance(stationId, pressSource, articleIds.get(position), adUnits, adPositions);
    }

    /**
     * Pages restored from saved state are not built by getItem, so the parent is set on every
     * page handed to the pager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment returned by super may be restored or already held, so the parent is set on
        // every call, not only on new ones.
        PressArticleViewFragment fragment = (PressArticleViewFragment) super.instantiateItem(container, position);
        fragment.setParentComponent(parent);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows articleIds, so that list must not change without notifying the
        // adapter.
        return articleIds.size();
    }
}

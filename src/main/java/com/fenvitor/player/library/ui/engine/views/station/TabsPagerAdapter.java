/*
 * Supplies the ViewPager of a TabsView with one page per tab object. Every PresenterView is built
 * in the constructor from the shared params and its own tab object. The pager then only moves each
 * presenter's view in and out of its container, and the presenter itself is the page key that
 * isViewFromObject matches. clean tears down every presenter and empties the list, so the count
 * drops to zero.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One PresenterView page per tab of the tabs view. The presenters are built up front and live as
 * long as the adapter: a page the pager drops only loses its place, so its detail stack is kept.
 */
public class TabsPagerAdapter extends PagerAdapter {

    private List<PresenterView> presenters = new ArrayList<>();

    public TabsPagerAdapter(AppCompatActivity context, TabsView tabsView, FragmentManager fragmentManager,
                            UIObject params, UIObject privateParams, List<UIObject> tabs) {
        for (UIObject tab : tabs) {
            presenters.add(new PresenterView(context, tabsView, fragmentManager, params, privateParams, tab));
        }
    }

    public UIComponent getPresenterView(int position) {
        // Out-of-range positions give null rather than an exception, and getTabName relies on
        // that.
        return position >= 0 && position < presenters.size() ? presenters.get(position) : null;
    }

    public String getTabName(int position) {
        UIComponent presenter = getPresenterView(position);
        return presenter != null ? presenter.getTitle() : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabName(position);
    }

    @Override
    public int getCount() {
        return presenters.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PresenterView presenter = presenters.get(position);
        View view = presenter.getView();
        // The same view is reused each time the page comes back. It may still sit in an old
        // parent, and adding a view that has a parent throws, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return presenter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view leaves the container. The presenter stays in the list and keeps its state
        // for the next instantiateItem.
        container.removeView(((UIComponent) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((UIComponent) object).getView();
    }

    public void clean() {
        for (PresenterView presenter : presenters) {
            presenter.clean();
        }
        presenters.clear();
    }
}

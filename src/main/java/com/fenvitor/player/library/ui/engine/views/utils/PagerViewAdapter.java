/*
 * Serves the given UIComponents as pages of a ViewPager. instantiateItem moves a component's view
 * into the pager container and returns the component as the page key. destroyItem takes that view
 * out again, and isViewFromObject matches a page view to its key. clean releases every component
 * and drops the list, after which getCount reports zero.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.List;

/**
 * One page per UIComponent. A page dropped by the pager keeps its component (its view is added
 * again when the page comes back) unless cleanOnDestroy is set.
 */
public class PagerViewAdapter extends PagerAdapter {

    private List<UIComponent> components;
    private final boolean cleanOnDestroy;

    public PagerViewAdapter(List<UIComponent> components, boolean cleanOnDestroy) {
        this.components = components;
        this.cleanOnDestroy = cleanOnDestroy;
    }

    @Override
    public int getCount() {
        return components != null ? components.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UIComponent component = components.get(position);
        View view = component.getView();
        // A view kept from an earlier page, or still attached elsewhere, has to be detached first,
        // because a view can have only one parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // The component, not its view, is the key that is handed back to destroyItem and
        // isViewFromObject.
        return component;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        UIComponent component = (UIComponent) object;
        container.removeView(component.getView());
        if (cleanOnDestroy) {
            component.clean();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((UIComponent) object).getView();
    }

    public void clean() {
        if (components != null) {
            for (UIComponent component : components) {
                component.clean();
            }
            components = null;
        }
    }
}

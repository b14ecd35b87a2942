/*
 * Shows configured child components side by side in a horizontal scrolling list. The children are
 * built from the "content" attribute when the view is generated, and only those that produce a
 * visible view are kept. When "visible_items" is set, every child gets a fixed width, so that
 * about that many fit across the parent's content width. A snap helper aligns the items to the
 * start when "paginated" is set or the visible count is a whole number. getChildren exposes the
 * kept children, so traversals that go through children, such as the article list's fill pass,
 * reach the carousel items.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.HorizontalSpaceItemDecoration;

import java.util.LinkedList;
import java.util.List;

public class CarouselView extends UIComponent {

    public static final String TYPENAME = "carousel";

    /**
     * 0 by default, which means children keep their own width and no width is computed.
     */
    private double visibleItems;
    private LinkedList<UIComponent> components;
    private ListViewAdapter listAdapter;
    private boolean paginated;

    public CarouselView(final AppCompatActivity context, final UIComponent parentComponent, final FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
        visibleItems = getUIAttributeDoubleValue("visible_items", 0);
        paginated = getUIAttributeBooleanValue("paginated", false);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {

        RecyclerView rootView = (RecyclerView) getLayoutInflater().inflate(R.layout.an_carousel_view, null);
        List<UIObject> childrenParams = (List<UIObject>) getUIAttribute("content").getValue();

        components = new LinkedList<>();

        // Must come before calculateComponentWidth, which divides this width.
        setWidth(parent.getContentWidth());

        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_standard);// default
        int delimiterSize = getUIAttributePixelValue("delimiter_size", spacing);

        int componentWidth = 0;
        if(hasExplicitVisibleItems()){
            // The same width is used for every child.
            componentWidth = calculateComponentWidth(delimiterSize);
        }

        for (UIObject object : childrenParams) {
            if (object.getAttribute("typename") == null)
                continue;
            UIComponent component = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            // Only set when a positive width was computed.
            if(componentWidth > 0 && component != null)
                component.getWidthSize().setValue(componentWidth);// explicit width is needed because childs are inside a recyclerView
            // A child that is null, has no view or is hidden is not shown; any such child that
            // exists is cleaned instead.
            if (component != null && component.getView() != null && !component.isHidden())
                components.add(component);
            else if (component != null)
                component.clean();
        }
        listAdapter = new ListViewAdapter(components, 0);

        rootView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rootView.addItemDecoration(new HorizontalSpaceItemDecoration(delimiterSize, spacing));
        rootView.setAdapter(listAdapter);

        // A whole-number count such as 3.0 lines the items up with the screen edge, so snapping
        // keeps them aligned; a count such as 2.5 leaves a part item visible and snaps only when
        // paginated.
        if(paginated || hasExplicitRoundNumberVisibleItems()){
            StartSnapHelper snapper = new StartSnapHelper(delimiterSize);
            snapper.attachToRecyclerView(rootView);
        }

        return rootView;
    }


    /**
     * Example: 3.0, 4.0 explicit visible items
     */
    private boolean hasExplicitRoundNumberVisibleItems() {
        // Whole numbers leave no remainder on modulo 1.0, so 3.0 passes and 2.5 does not.
        return hasExplicitVisibleItems() && (visibleItems % 1.0) == 0;
    }


    private int calculateComponentWidth(int spacing) {
        // Reserves spacing for the rounded-up visible count plus three more gaps and shares the
        // rest. With width 1000, spacing 20 and 2.5 items: (1000 - (3 + 3) * 20) / 2.5 = 880 / 2.5
        // = 352.
        return (int) (((float)getWidth() - ((Math.ceil(visibleItems) + 3 )* spacing)) / visibleItems);
    }

    @Override
    public List<UIComponent> getChildren() {
        // This is null until generateView has run.
        return components;
    }

    @Override
    public void onChildrenUpdated() {
        // Skipped before generateView, when there is no adapter yet.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    private boolean hasExplicitVisibleItems() {
        return visibleItems > 0;
    }


}

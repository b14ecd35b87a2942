/*
 * Builds a list of rows, one component per entry of "items", all built from one row layout. For
 * each item a fresh params object is filled first with the row layout's params and then with the
 * item's attributes. That object, together with the layout's private params, goes to the factory.
 * Rows with no view, or hidden rows, are cleaned and left out. The surviving components go to a
 * vertical RecyclerView through ListViewAdapter, and onChildrenUpdated refreshes that adapter.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list with one row per entry of "items", each row built from the "row_layout" layout
 * with the entry's attributes laid over the layout's params.
 */
public class ItemsList extends UIComponent {

    public static final String TYPENAME = "items_list";

    private List<UIComponent> components;
    private ListViewAdapter listAdapter;

    public ItemsList(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        UIObject rowLayout = getUIAttributeUIObjectValue("row_layout", null);
        // Without a row layout or its typename no row can be built, so the component returns no
        // view.
        if (rowLayout == null || rowLayout.getAttribute("typename") == null)
            return null;
        String typename = rowLayout.getAttribute("typename").getValue().toString();

        components = new ArrayList<>();
        for (UIObject item : getUIAttributeUIObjectListValue("items", new ArrayList<>())) {
            // A new object per item keeps one item's attributes from carrying into the next row.
            UIObject params = new UIObject();
            if (rowLayout.getParams() != null)
                params.addAttributes(rowLayout.getParams().getAttributes());
            // Added after the layout's own params, so the item's values are applied on top of the
            // shared defaults.
            params.addAttributes(item.getAttributes());
            UIComponent component = UIComponentFactory.getUIComponent(typename, params, rowLayout.getPrivateParams(),
                    getContext(), this, getFragmentManager());
            // Only visible rows with a view are kept. Any other built component is cleaned at
            // once, since it will not be tracked as a child.
            if (component != null && component.getView() != null && !component.isHidden())
                components.add(component);
            else if (component != null)
                component.clean();
        }

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Nested scrolling is off, so the list does not take part in nested scrolling inside a
        // scrolling parent; its rows go with the parent.
        recyclerView.setNestedScrollingEnabled(false);
        listAdapter = new ListViewAdapter(components, RecyclerView.VERTICAL);
        recyclerView.setAdapter(listAdapter);
        return recyclerView;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public void onChildrenUpdated() {
        // The adapter is null before generateView or when no view was built, so the refresh is
        // skipped then.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }
}

/*
 * Builds each "content" entry through UIComponentFactory, with this list as parent, and keeps the
 * visible ones that produced a view in components. Those components are shown in a vertical
 * RecyclerView through a ListViewAdapter. getChildren returns that same list, and
 * onChildrenUpdated asks the adapter to redraw every row after the children change.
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
 * Vertical list of the components listed under "content"; components that are hidden or have no
 * view are left out.
 */
public class ListView extends UIComponent {

    public static final String TYPENAME = "list";

    private List<UIComponent> components;
    private ListViewAdapter listAdapter;

    public ListView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        components = new ArrayList<>();
        for (UIObject object : getUIAttributeUIObjectListValue("content", new ArrayList<>())) {
            // An entry without a typename is skipped and nothing is built for it.
            if (object.getAttribute("typename") == null)
                continue;
            UIComponent component = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            // A component that is left out is cleaned at once, since the list keeps no reference
            // to it; a null from the factory has nothing to clean.
            if (component != null && component.getView() != null && !component.isHidden())
                components.add(component);
            else if (component != null)
                component.clean();
        }

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // the list sits in the scrolling content of the main component
        recyclerView.setNestedScrollingEnabled(false);
        // listAdapter is set only here, so onChildrenUpdated has nothing to notify before
        // generateView has run.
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
        // Null before generateView has run; there is then nothing to refresh.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }
}

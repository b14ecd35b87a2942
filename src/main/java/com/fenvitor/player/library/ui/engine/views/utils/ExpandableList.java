/*
 * Builds an accordion from the "sections" attribute, where each section pairs a title component
 * with a content component. A section is kept only when the factory can build both parts. The
 * adapter receives the kept sections, and an expand listener collapses the group that was open
 * before, so at most one group is open at a time. The first group is opened once the list is set
 * up.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

public class ExpandableList extends UIComponent {

    public static final String TYPENAME = "expandable_list";

    /**
     * Supplies the kept sections to the list as groups.
     */
    private ExpandableListAdapter adapter;

    public ExpandableList(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public 
    String getTYPENAME() {
        return TYPENAME;
    }

    private ExpandableListView listView;
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;

    @Override
    protected View generateView() {
        listView = (ExpandableListView)getLayoutInflater().inflate(R.layout.an_expandable_list, null);

        // Load sections
        List<Section> sections = new ArrayList<>();
        // Cast without a check: "sections" must be a list of objects.
        List<UIObject> objects = (List<UIObject>) getUIAttribute("sections").getValue();

        for(UIObject object : objects){
            Section section = new Section();
            section.title = getUIComponent(object, "title");
            section.content = getUIComponent(object, "content");
            // A section missing either part is dropped, so every section given to the adapter has
            // both components.
            if(section.title != null && section.content != null){
                sections.add(section);
            }
        }

        log("sections size =", sections.size());
        for(Section section : sections){
            log(section.title.getTYPENAME(), "-", section.content.getTYPENAME());
        }

        adapter = new ExpandableListAdapter(sections);
        listView.setAdapter(adapter);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Opening group 2 while group 0 is open collapses 0 and records 2. Expanding the
                // group that is already recorded collapses nothing.
                if ((lastExpandedPosition != -1)
                        && (groupPosition != lastExpandedPosition)) {
                    listView.collapseGroup(lastExpandedPosition);
                }

                lastExpandedPosition = groupPosition;
            }
        });

        // Expand the first one // TODO make the expanded configurable and the auto disable the rest
        listView.expandGroup(0);

        return listView;
    }

    private UIComponent getUIComponent(UIObject parent, String attribute){
        // The named attribute must exist and hold an object; only a missing typename inside it
        // gives null.
        UIObject object = (UIObject)parent.getAttribute(attribute).getValue();
        if(object.getAttribute("typename") != null) {
            return UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(),
                    object.getParams(), object.getPrivateParams(), getContext(), ExpandableList.this, getFragmentManager());
        }
        return null;
    }

    /**
     * Holds the title and content components of one group; the fields are left open to this
     * package and are read through the sections list passed to the adapter.
     */
    public static class Section{
        UIComponent title;
        UIComponent content;
    }


}

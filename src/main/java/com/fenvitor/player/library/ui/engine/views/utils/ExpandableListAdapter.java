/*
 * Backs an ExpandableListView with a list of sections, each giving two components. The group row
 * shows the title component's view and the single child row shows the content component's view.
 * The views come from the components themselves and not from convertView, so each row is always
 * that component's one view, moved into the list. IDs are plain positions and are marked unstable.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.List;

/**
 * Sections of an ExpandableList: the title component of a section is its group row and the
 * content component its only child row.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Stored as passed in, with no copy made, so changes to that list show after the list view
     * refreshes.
     */
    private final List<ExpandableList.Section> sections;

    public ExpandableListAdapter(List<ExpandableList.Section> sections) {
        this.sections = sections;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every section has exactly one child, its content.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition).title;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).content;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since there is one child per group. hasStableIds returns false, so these IDs
        // are not treated as lasting.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored; recycling another row's view would show the wrong component.
        return getComponentView(sections.get(groupPosition).title, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getComponentView(sections.get(groupPosition).content, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Content rows take no selection; clicks are left to the component's own views.
        return false;
    }

    /**
     * The component's own view, taken off a previous parent; an empty view if it has none
     */
    private View getComponentView(UIComponent component, ViewGroup parent) {
        View view = component.getView();
        // A component without a view still needs a row, so a blank view keeps the group and child
        // counts valid.
        if (view == null) {
            return new View(parent.getContext());
        }
        // A view can have only one parent, and the list may ask for the same row again while the
        // view is still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}

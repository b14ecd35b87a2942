/*
 * Builds a FrameLayout from the "children" attribute. For each entry the typename picks the
 * component type through the factory, with this component as its parent. Entries with no typename,
 * with no built component or with no view are skipped, so getChildren lists only what is actually
 * shown. The children list is replaced on each generateView and is null before the first.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The components listed under "children" stacked on each other, the last one on top.
 */
public class FrameView extends UIComponent {

    public static final String TYPENAME = "frame";

    private List<UIComponent> children;

    public FrameView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        FrameLayout layout = new FrameLayout(getContext());
        children = new ArrayList<>();
        for (UIObject object : getUIAttributeUIObjectListValue("children", new ArrayList<>())) {
            // An entry with no typename cannot be built, so it is skipped.
            if (object.getAttribute("typename") == null)
                continue;
            UIComponent child = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            // Only children that produced a view are added to the layout and tracked, so the two
            // always match.
            if (child != null && child.getView() != null) {
                layout.addView(child.getView());
                children.add(child);
            }
        }
        return layout;
    }

    @Override
    public List<UIComponent> getChildren() {
        return children;
    }
}

/*
 * Builds a LinearLayout from the "children" list in two passes. The first pass creates each child
 * through UIComponentFactory, takes the size of every fixed child off the content width or height,
 * and sums the weights of weighted children. The second pass gives each weighted child its share
 * of what is left, then adds each child that has a view, with margins between them. The children
 * field holds only the components actually added, in order; getChildren returns it, and it is null
 * until generateView runs.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Row or column ("orientation" horizontal/vertical) of the components listed under "children",
 * "child_padding" dp apart; only children of a linear view may size themselves by weight.
 */
public class LinearView extends UIComponent {

    public static final String TYPENAME = "linear";

    private List<UIComponent> children;

    public LinearView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        // Any orientation other than exactly "horizontal", including a missing one, gives a
        // vertical layout.
        boolean horizontal = "horizontal".equals(getUIAttributeStringValue("orientation", "vertical"));
        layout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int childPadding = getUIAttributePixelValue("child_padding", 0);

        children = new ArrayList<>();
        // Children sized by weight share what the padding and the other children leave, in
        // proportion; they need that size before building their views (an article preview sizes
        // its image from it), so the others are built first.
        List<UIComponent> built = new ArrayList<>();
        // Starts as the content size along the layout's axis; after the first pass it holds what
        // the fixed children and the padding leave.
        int free = horizontal ? getContentWidth() : getContentHeight();
        float weights = 0;
        for (UIObject object : getUIAttributeUIObjectListValue("children", new ArrayList<>())) {
            // An entry without a typename is skipped and takes no share of the padding.
            if (object.getAttribute("typename") == null)
                continue;
            UIComponent child = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            // Only the size along the orientation counts: the width in a row, the height in a
            // column.
            Size size = child == null ? null : horizontal ? child.getWidthSize() : child.getHeightSize();
            if (size != null && size.getType() == Size.Type.WEIGHT) {
                weights += size.getValue();
            } else if (child == null || child.getView() == null) {
                continue;
            } else {
                // Negative extents count as zero, so they never add to the free space.
                free -= Math.max(0, horizontal ? child.getWidth() : child.getHeight());
            }
            built.add(child);
        }
        // There is one gap for each pair of neighbours: with 3 built children and 8 px padding, 16
        // px is taken off.
        free -= childPadding * (built.size() - 1);
        for (UIComponent child : built) {
            Size size = horizontal ? child.getWidthSize() : child.getHeightSize();
            // With free = 300 and weights 1 and 2, the shares are round(300*1/3) = 100 and
            // round(300*2/3) = 200. When no space remains, a weighted child keeps whatever size it
            // had.
            if (size.getType() == Size.Type.WEIGHT && free > 0) {
                int share = Math.round(free * size.getValue() / weights);
                if (horizontal) {
                    child.setWidth(share);
                } else {
                    child.setHeight(share);
                }
            }
            // A weighted child can still have no view after sizing; it is then left out of
            // children.
            if (child.getView() == null)
                continue;
            View childView = child.getView();
            layout.addView(childView);
            // the padding goes between children, not before the first one
            if (!children.isEmpty()) {
                // addView gives the child LinearLayout params, so this cast has to come after the
                // addView call.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
                if (horizontal) {
                    layoutParams.leftMargin = childPadding;
                } else {
                    layoutParams.topMargin = childPadding;
                }
            }
            // A child is added only once its view is in the layout, so children.isEmpty() above
            // tells whether this is the first view.
            children.add(child);
        }
        return layout;
    }

    @Override
    public List<UIComponent> getChildren() {
        return children;
    }
}

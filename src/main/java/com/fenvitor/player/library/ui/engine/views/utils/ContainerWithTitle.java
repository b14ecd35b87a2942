/*
 * Shows a preview-style block whose usual body is replaced by a single component built from the
 * "content" attribute. prepareView hides the standard preview area and places the built
 * component's view in the content frame. It hides the frame when the content has no typename or
 * the factory returns nothing. A header click opens the configured target, and clean releases both
 * the content component and the frame.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * This view will produce the same rendering as Preview does, with a title, and a clickable
 * section where will go the specified component
 */

public class ContainerWithTitle extends Preview {

    public static final String TYPENAME = "container_with_title";

    /**
     * Read once in the constructor and returned by getTitle.
     */
    private String title;
    private UIComponent contentComponent;
    private FrameLayout contentView;

    public ContainerWithTitle(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
        title = getUIAttributeStringValue("title", null);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_container_with_title;
    }

    @Override
    protected int getContentViewId() {
        return R.id.container_with_title_content;
    }

    @Override
    protected void prepareView(View view) {
        // hides parent view
        view.findViewById(R.id.all).setVisibility(View.GONE);
        // The content frame found here is the same id that getContentViewId reports.
        contentView = view.findViewById(R.id.container_with_title_content);

        // The "content" attribute is cast to a UIObject without a check, so it must be present and
        // must be an object.
        UIObject content = (UIObject)getUIAttribute("content").getValue();
        if (content.getAttribute("typename") != null) {
            contentComponent = UIComponentFactory.getUIComponent(content.getAttribute("typename").getValue().toString(),
                    content.getParams(), content.getPrivateParams(), getContext(), this, getFragmentManager());
            if (contentComponent != null) {
                // The component's view is created here and added as the only child of the frame.
                contentView.addView(contentComponent.getView());
            } else {
                contentView.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHeaderClicked() {
        openTarget();
    }

    @Override
    public void clean() {
        // The parent cleanup runs first, then the content component and its frame are released;
        // the fields are set to null so that a second clean call does nothing more.
        super.clean();
        if(contentComponent != null){
            contentComponent.clean();
            contentComponent = null;
        }
        if(contentView != null){
            contentView.removeAllViews();
            contentView = null;
        }
    }

    @Override
    protected int getDefaultHeaderBackground() {
        // 0 means there is no default header background resource.
        return 0;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        return title;
    }
}

/*
 * Builds the navigation bar and the detail's content in generateView, taking colours, the hide
 * flag and the logo from the detail's own attributes. The title is held in a field, so setTitle
 * works both before the bar exists and after. Player and banner visibility, back presses, the open
 * event and the top-scroll check all go straight to the wrapped detail, which is also the only
 * child reported. clean drops the bar's views, after which setTitle only updates the field and
 * setActionItems does nothing.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.Collections;
import java.util.List;

/**
 * Wraps a component opened by a DetailPresenter: a navigation bar (back button, title or logo,
 * action items) above the component. The bar takes the component's navigation_* attributes and
 * is left out with hide_navigation_bar.
 */
public class DetailView extends UIComponent {

    public static final String TYPENAME = "detail_view";

    private final DetailPresenter presenter;
    private UIComponent detail;

    private TextView titleView;
    private LinearLayout actionsView;
    private int navTextColor;
    private String title;

    public DetailView(DetailPresenter presenter, UIComponent detail) {
        // Takes its context and fragment manager from the detail and has no parent, params or
        // private params of its own, so attributes are read from the detail.
        super(detail.getContext(), null, detail.getFragmentManager(), null, null);
        this.presenter = presenter;
        this.detail = detail;
        // Copied once here. Later title changes must go through setTitle to reach the bar.
        this.title = detail.getTitle();
        detail.setDetailView(this);
    }

    @Override
    protected View generateView() {
        View root = getLayoutInflater().inflate(R.layout.an_detail_view, null);
        View actionBar = root.findViewById(R.id.action_bar);
        ImageView back = root.findViewById(R.id.back);
        ImageView logo = root.findViewById(R.id.logo);
        titleView = root.findViewById(R.id.title);
        actionsView = root.findViewById(R.id.actions);

        // Kept in a field so the back icon, the title and the detail's custom actions all share
        // one colour.
        navTextColor = detail.getColorUIAttribute("navigation_text_color", Color.BLACK);
        actionBar.setBackgroundColor(detail.getColorUIAttribute("navigation_background", Color.WHITE));
        actionBar.setVisibility(detail.getUIAttributeBooleanValue("hide_navigation_bar", false) ? View.GONE : View.VISIBLE);
        back.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);
        // The back button always pops the detail stack. The detail's onBackPressed only handles
        // the system back press.
        back.setOnClickListener(v -> presenter.popDetailStack());
        titleView.setTextColor(navTextColor);
        titleView.setText(title);

        // a logo replaces the title
        String logoUrl = detail.getUIAttributeStringValue("navigation_logo", null);
        if (logoUrl != null) {
            logo.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            GlideManager.getGlide(getContext(), logoUrl).into(logo);
        } else {
            logo.setVisibility(View.GONE);
        }

        // The detail can add its own action view, which is tinted with the navigation text colour.
        View customActions = detail.getActionView(navTextColor);
        if (customActions != null) {
            actionsView.addView(customActions);
        }

        View contentView = detail.getView();
        if (contentView != null) {
            // a full height detail fills what the navigation bar leaves
            Size heightSize = detail.getHeightSize();
            // Only an exact 100 percent height, with layout params already set, is widened to
            // MATCH_PARENT to fill the frame below the bar. Any other size keeps the detail's own
            // params.
            if (heightSize.getType() == Size.Type.PERCENT && heightSize.getValue() == 100 && contentView.getLayoutParams() != null) {
                contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            ((FrameLayout) root.findViewById(R.id.detail_content)).addView(contentView);
        }
        return root;
    }

    /**
     * The opened component
     */
    public UIComponent getDetail() {
        return detail;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // The view is null before generateView and after clean. The field still keeps the title
        // for the next build.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Replaces the action items shown at the end of the navigation bar
     */
    public void setActionItems(List<ActionItem> actionItems) {
        // Items set before the bar is built, or after clean, are not stored and are never shown.
        if (actionsView == null) {
            return;
        }
        // This also removes the custom action view added in generateView, so the given items fully
        // replace the bar's actions.
        actionsView.removeAllViews();
        // Each icon is a square of this dimension, and the image is scaled to fit inside without
        // cropping.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.an_detail_action_size);
        for (ActionItem item : actionItems) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setOnClickListener(item.onClickListener);
            actionsView.addView(image, size, size);
            GlideManager.getGlide(getContext(), item.image).into(image);
        }
    }

    @Override
    public boolean getHidePlayer() {
        // Wrapping must not change how the screen treats the opened component, so these checks ask
        // the detail.
        return detail.getHidePlayer();
    }

    @Override
    public boolean getHideBanner() {
        return detail.getHideBanner();
    }

    @Override
    public boolean onBackPressed() {
        return detail.onBackPressed();
    }

    @Override
    public void onViewOpened() {
        detail.onViewOpened();
    }

    @Override
    public boolean isTopScrollable() {
        return detail.isTopScrollable();
    }

    @Override
    public List<UIComponent> getChildren() {
        return detail != null ? Collections.singletonList(detail) : null;
    }

    @Override
    public void clean() {
        super.clean();
        titleView = null;
        // Cleared so that a late setTitle or setActionItems cannot touch views of a torn-down
        // layout.
        actionsView = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Icon at the end of the navigation bar, loaded from an image URL
     */
    public static class ActionItem {
        private final String image;
        private final View.OnClickListener onClickListener;

        public ActionItem(String image, View.OnClickListener onClickListener) {
            this.image = image;
            this.onClickListener = onClickListener;
        }
    }
}

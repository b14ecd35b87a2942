/*
 * Abstract base for preview blocks that share a header, made of a title, a "see all" label and a
 * divider, above content drawn by a subclass. generateView cannot be overridden; it inflates the
 * subclass layout, sets up the header from attributes, resolves the content text color, and colors
 * the divider and the content background. onViewCreated then hands the view to the subclass's
 * prepareView. Header clicks go to onHeaderClicked, and getContentHeight subtracts the header from
 * the space given to the content.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

public abstract class Preview extends UIComponent {
    protected View headerView;
    private android.widget.TextView title;
    /**
     * Set during generateView, so subclasses can rely on it only from prepareView on.
     */
    protected int contentTextColor;
    private HeaderClickListener clickListener;

    public Preview(AppCompatActivity activity, UIComponent previous, FragmentManager manager, UIObject params,
                   UIObject privateParams) {
        super(activity, previous, manager, params, privateParams);
    }

    /**
     * Set shared functionality for preview items, such as the header.
     *
     * Inflate the specific preview item layout and prepare view.
     * @return view The inflated view
     */
    @Override
    protected final View generateView() {
        // inflate specific preview layout
        View view = getLayoutInflater().inflate(getLayoutViewId(), null);
        prepareHeaderView(view);

        // content_text_color falls back to text_color, then to the default content color
        contentTextColor = getColorUIAttribute("content_text_color",
                getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color)));

        setExtraBackGroundColors(view);

        return view;
    }

    @Override
    protected void onViewCreated() {
        // super runs first, and then prepareView fills the subclass content into the view
        // generated above.
        super.onViewCreated();

        // call child methods to set content
        prepareView(view);
    }

    // shared functionality for preview parents

    private void prepareHeaderView(View view) {
        headerView = view.findViewById(R.id.header);

        // header_padding sets all four sides in pixels and defaults to an_margin_double; each
        // per-side attribute overrides it.
        int margin = getUIAttributePixelValue("header_padding", getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double));
        int margin_left = getUIAttributePixelValue("header_padding_left", margin);
        int margin_top = getUIAttributePixelValue("header_padding_right", margin);
        int margin_right = getUIAttributePixelValue("header_padding_top", margin);
        int margin_bottom = getUIAttributePixelValue("header_padding_bottom", margin);
        boolean hideHeader = getUIAttributeBooleanValue("hide_header", getDefaultHideHeader());
        if (hideHeader) {
            headerView.setClickable(false);
            headerView.setVisibility(View.GONE);
        } else {
            // setPadding takes left, top, right, bottom, so margin_right, read from
            // header_padding_top, becomes the top padding, and margin_top, read from
            // header_padding_right, becomes the right padding.
            headerView.setPadding(margin_left, margin_right, margin_top, margin_bottom);
            headerView.setBackgroundColor(getColorUIAttribute("header_background", getDefaultHeaderBackground()));
            // The header text color falls back to text_color, then to
            // an_preview_header_text_color; it colors both the title and the see-all label.
            int textColor = getColorUIAttribute("header_text_color", getColorUIAttribute("text_color",
                    getColor(R.color.an_preview_header_text_color)));
            // The title size is in dp, with a default of 20.
            int textSize = getUIAttributeIntValue("title_text_size", 20);

            title = ((android.widget.TextView) view.findViewById(R.id.title));
            title.setTextColor(textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            title.setText(getTitle());
            // A null title hides the title view; the text is still set first.
            if (getTitle() == null) {
                title.setVisibility(View.GONE);
            }

            boolean hideSeeAll = getUIAttributeBooleanValue("hide_see_all", false);
            if (hideSeeAll) {
                view.findViewById(R.id.all).setVisibility(View.GONE);
            } else {
                ((android.widget.TextView) view.findViewById(R.id.all)).setTextColor(textColor);
                Util.setText(view, R.id.all, StringsManager.getInstance().getString(R.string.an_see_all));
            }

            // apply click listener
            boolean headerClickable = getUIAttributeBooleanValue("header_clickable", true);
            // The listener is attached only when header_clickable is true and the see-all label is
            // shown; otherwise the header takes no clicks.
            if (headerClickable && !hideHeader && !hideSeeAll) {
                clickListener = new HeaderClickListener();
                headerView.setOnClickListener(clickListener);
            } else {
                headerView.setClickable(false);
                headerView.setOnClickListener(null);
            }
        }

    }

    /**
     * Subclasses may override these two defaults; the header_background and hide_header attributes
     * still take precedence over them.
     */
    protected int getDefaultHeaderBackground() {
        return Color.WHITE;
    }

    public boolean getDefaultHideHeader() {
        return false;
    }


    // generic method used to add extra coloring to the above generated generateView,
    // each preview may reimplement it
    protected void setExtraBackGroundColors(View view) {
        // colorize the header divider; if text_color is provided, derive the divider from it
        int divider = getColor(R.color.an_preview_header_divider);

        // Divider color precedence, highest first: header_delimiter_color, header_text_color at
        // opacity 10, text_color at opacity 10, then an_preview_header_divider.
        if (getUIAttribute("text_color") != null) {
            divider = Util.getColorWithOpacity(getColorUIAttribute("text_color", divider), 10);
        }

        // check if a header color is provided
        divider = getColorUIAttribute("header_delimiter_color",
                getUIAttribute("header_text_color") != null
                        ? Util.getColorWithOpacity(getColorUIAttribute("header_text_color", divider), 10)
                        : divider);

        // apply background color for list divider
        View dividerView = view.findViewById(R.id.header_divider);
        // Layouts without a header_divider or a content view are allowed; each step is skipped
        // when its view is missing.
        if (dividerView != null) {
            dividerView.setBackgroundColor(divider);
        }

        // set the content background
        View contentView = view.findViewById(getContentViewId());
        if (contentView != null) {
            Util.setBackground(contentView, getUIAttribute("content_background"));
        }
    }

    /**
     * Abstract methods
     */

    protected abstract int getLayoutViewId();

    protected abstract int getContentViewId();

    protected abstract void prepareView(View view);

    protected abstract void onHeaderClicked();

    public int getContentTextColor() {
        return contentTextColor;
    }

    @Override
    public void clean() {
        super.clean();
        if (headerView != null) {
            headerView.setOnClickListener(null);
            headerView = null;
        }

        clickListener = null;
    }

    @Override
    public int getContentHeight() {
        // When the parent assigns a height, the header's height is taken out: 600 px available
        // with a 100 px header leaves 500 px for the content.
        if (super.getContentHeight() > 0) {
            // return the rest of the height to be occupied by the group, -height of the header view
            int headerHeight = getView().findViewById(R.id.header).getHeight();
            return super.getContentHeight() - headerHeight;
        }

        return super.getContentHeight();
    }

    @Override
    public void setTitle(String title) {
        // title is null when the header is hidden, so the call has no effect in that case.
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    // click listener
    public class HeaderClickListener implements View.OnClickListener {
        public void onClick(View v) {
            onHeaderClicked();
        }
    }
}

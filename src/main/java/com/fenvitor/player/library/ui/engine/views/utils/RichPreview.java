/*
 * Builds a card with a background image, an optional icon, a title, a subtitle and a button, all
 * placed and styled from attributes, and opens its target when tapped. formatText hides any text
 * view whose text is empty. Positions are set by adding RelativeLayout rules to the views'
 * existing layout params, so these views must sit in a RelativeLayout.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

public class RichPreview extends UIComponent {
    public static final String TYPENAME = "rich_preview";
    private static final String HORIZONTAL_ALIGN_LEFT = "left";
    private static final String HORIZONTAL_ALIGN_RIGHT = "right";
    private static final String VERTICAL_ALIGN_TOP = "top";

    public RichPreview(AppCompatActivity activity, UIComponent previous, FragmentManager manager, UIObject params,
                       UIObject privateParams) {
        super(activity, previous, manager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_rich_preview, null);

        // background color
        int backgroundColor = getColorUIAttribute("background_color", Color.WHITE);
        CardView card = (CardView) view.findViewById(R.id.rich_preview_card);
        // White is the default, so only a custom color flattens the card; white keeps the
        // elevation and corner radius from the layout.
        if (backgroundColor != Color.WHITE) {
            // no elevation for custom colored elements
            card.setCardBackgroundColor(backgroundColor);
            card.setCardElevation(0);
            card.setRadius(0);
        }

        // title
        android.widget.TextView titleTextView = (android.widget.TextView) view.findViewById(R.id.rich_preview_title);
        String title = getUIAttributeStringValue("title_text");
        RelativeLayout.LayoutParams titlePos = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        // Text sizes are in pixels; the 20 dp default is converted before use, and formatText
        // applies it as COMPLEX_UNIT_PX.
        formatText(titleTextView, title, getUIAttributePixelValue("title_text_size", Util.convertDpToPixel(20)),
                getColorUIAttribute("title_text_color", Color.WHITE));

        // subtitle
        android.widget.TextView subtitleTextView = (android.widget.TextView) view.findViewById(R.id.rich_preview_subtitle);
        String subtitle = getUIAttributeStringValue("subtitle_text");
        RelativeLayout.LayoutParams subtitlePos = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
        formatText(subtitleTextView, subtitle, getUIAttributePixelValue("subtitle_text_size", Util.convertDpToPixel(14)),
                getColorUIAttribute("subtitle_text_color", Color.WHITE));

        // "top", the default, pins the title to the top with the subtitle under it; any other
        // value pins the subtitle to the bottom and stacks the title above it.
        if (getUIAttributeStringValue("title_vertical_align", VERTICAL_ALIGN_TOP).equals(VERTICAL_ALIGN_TOP)) {
            titlePos.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            subtitlePos.addRule(RelativeLayout.BELOW, titleTextView.getId());
        } else {
            subtitlePos.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titlePos.addRule(RelativeLayout.ABOVE, subtitleTextView.getId());
        }

        // Only "left", the default, left-aligns both texts; any other value right-aligns them.
        if (getUIAttributeStringValue("title_horizontal_align", HORIZONTAL_ALIGN_LEFT).equals(HORIZONTAL_ALIGN_LEFT)) {
            titleTextView.setGravity(Gravity.LEFT);
            subtitleTextView.setGravity(Gravity.LEFT);
        } else {
            titleTextView.setGravity(Gravity.RIGHT);
            subtitleTextView.setGravity(Gravity.RIGHT);
        }

        // load background
        ImageView background = (ImageView) view.findViewById(R.id.rich_preview_background);
        GlideManager.getGlide(getContext(), getUIAttributeStringValue("background_image")).into(background);

        // icon
        ImageView iconImageView = (ImageView) view.findViewById(R.id.rich_preview_icon);

        // "-1" marks a missing icon_height and leaves the icon at its layout size.
        String iconSize = getUIAttributeStringValue("icon_height", "-1");
        if (!"-1".equals(iconSize)) {
            // Size parses the value and computes it against this component's height; the same
            // result sets both width and height, so the icon stays square.
            Size size = new Size(iconSize);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
            params.width = size.calculateReportedToParent(getHeight());
            params.height = size.calculateReportedToParent(getHeight());
            iconImageView.setLayoutParams(params);
        }

        String iconAlignment = getUIAttributeStringValue("icon_horizontal_align", HORIZONTAL_ALIGN_LEFT);
        RelativeLayout.LayoutParams iconPos = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
        // A left icon sits at the parent's left with a double padding margin and pushes the title
        // to its right; otherwise it sits at the right and the title stays to its left. Only the
        // title gets this rule, not the subtitle.
        if (iconAlignment.equals(HORIZONTAL_ALIGN_LEFT)) {
            iconPos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titlePos.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
            iconPos.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_double);
        } else {
            iconPos.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titlePos.addRule(RelativeLayout.LEFT_OF, iconImageView.getId());
            iconPos.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_double);
        }

        String icon = getUIAttributeStringValue("icon");
        // An empty or missing icon hides the image view; otherwise the view is shown and the icon
        // is loaded with Glide.
        if (StringUtil.isStringEmpty(icon)) {
            iconImageView.setVisibility(View.GONE);
        } else {
            iconImageView.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), icon).into(iconImageView);
        }

        // button
        android.widget.TextView button = (android.widget.TextView) view.findViewById(R.id.rich_preview_button);
        RelativeLayout.LayoutParams buttonParams =(RelativeLayout.LayoutParams) button.getLayoutParams();
        String buttonText = getUIAttributeStringValue("button_text");
        // The button text defaults to black at 14 dp, and empty text hides the button.
        formatText(button, buttonText, getUIAttributePixelValue("button_text_size", Util.convertDpToPixel(14)),
                getColorUIAttribute("button_text_color", Color.BLACK));
        // Right is the default; only "left" moves the button to the left.
        if (getUIAttributeStringValue("button_horizontal_align", HORIZONTAL_ALIGN_RIGHT).equals(HORIZONTAL_ALIGN_LEFT)) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        int drawableColorId = getColorUIAttribute("button_background", Color.WHITE);
        // SRC_ATOP tints the background drawable with the color while keeping its shape; this
        // expects the button layout to define a background.
        button.getBackground().setColorFilter(drawableColorId, PorterDuff.Mode.SRC_ATOP);

        // open the target when the preview is clicked
        view.setOnClickListener(v -> openTarget());

        return view;
    }

    /**
     * Hides the view for null or empty text; otherwise it shows the view and applies the text,
     * color and pixel size. Because visibility is set both ways, a view hidden in the layout
     * becomes visible when text is given.
     */
    private void formatText(android.widget.TextView textView, String text, int textSize, int textColor) {
        if (StringUtil.isStringEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected String getDefaultHeight() {
        // Height used when no height attribute is given.
        return "200";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

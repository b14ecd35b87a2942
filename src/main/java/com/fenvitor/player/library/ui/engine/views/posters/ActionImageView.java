/*
 * Builds a poster whose image height is a fraction of the screen width. It can show one of two
 * call-to-action controls and can open a target view when tapped. The field initializers read the
 * UI attributes when the component is constructed. generateView then inflates the layout and
 * applies those values, and it returns null when no image URL is given. needExtraBottom tells the
 * pager whether button text exists, and generateView uses the same test to add space below the
 * image.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;

public class ActionImageView extends UIComponent implements PagerView.ExtraBottomView {
    // known ctl types
    private static final String TYPE_BUTTON = "button";
    private static final String TYPE_BUTTON_BIG = "button_big";

    private String backgroundImageUrl = getUIAttributeStringValue("background_image_url"); // the poster, required
    private String buttonText = getUIAttributeStringValue("button_text", null); // optional, if no text no button is drawn
    /**
     * Only "button" and "button_big" make a control visible; any other value shows no control even
     * when buttonText is set.
     */
    private String ctlType = getUIAttributeStringValue("ctl_type", TYPE_BUTTON_BIG);

    private TextView button;
    private ConstraintLayout buttonBig;
    private TextView buttonBigTitle;

    private ImageView image;

    public ActionImageView(@NonNull AppCompatActivity activity, UIComponent parent,
                           @NonNull FragmentManager supportFragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, supportFragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // if no image, no view
        if(backgroundImageUrl == null)
            return null;

        // inflate view
        View view = getLayoutInflater().inflate(R.layout.an_action_image_view, null);

        // The button_width attribute in pixels falls back to the dimension resource and becomes
        // the minimum width of both controls.
        int buttonWidth = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));
        int imageHeight = computeHeight();

        // The root is the image height plus half the poster button height when there is button
        // text; for example, a 607 px image with a 48 px button height gives 607 + 24 = 631 px.
        Util.setLayoutParamsHeightPixel(view, imageHeight + (needExtraBottom() ? getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) / 2 : 0));

        image = view.findViewById(R.id.image);
        GlideManager.getGlide(getContext(), backgroundImageUrl).into(image);

        // the image height in pixels
        Util.setLayoutParamsHeightPixel(image, imageHeight);

        // setup button
        button = view.findViewById(R.id.button);
        // View keeps its own minimum width and TextView keeps a separate min width, so both are
        // set to make the width hold.
        button.setMinimumWidth(buttonWidth);
        button.setMinWidth(buttonWidth);
        // Both controls start hidden and are shown below only when the text is non-empty and the
        // type matches.
        button.setVisibility(View.GONE);

        //setup button_big
        buttonBig = view.findViewById(R.id.button_big);
        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);
        buttonBigTitle = view.findViewById(R.id.big_ctl_title);
        buttonBig.setVisibility(View.GONE);

        // set button text and colors if title is not empty
        if(!StringUtil.isStringEmpty(buttonText)) {
            // The two type checks are independent, but since ctlType is a single string, at most
            // one control becomes visible.
            if(ctlType.equals(TYPE_BUTTON)) {
                button.setVisibility(View.VISIBLE);
                button.setText(getUIAttributeStringValue("button_text", null));
                Util.setPosterButtonColors(button,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            }

            if (ctlType.equals(TYPE_BUTTON_BIG)) {
                buttonBigTitle.setText(buttonText);
                buttonBig.setVisibility(View.VISIBLE);
                Util.setPosterButtonColors(buttonBig,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            }
        }

        // target
        final UIObject target = (UIObject) getUIAttribute("target").getValue();

        // if target is set add on click listener
        if(target != null && target.getAttribute("typename") != null)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sits on the whole root view and is attached only when the
                    // target object carries a typename, so without one, taps do nothing.
                    openView(target);
                }
            });

        return view;
    }



    @Override
    public boolean needExtraBottom() {
        // This is true for any non-empty text, even when ctlType is unknown and no control is
        // drawn, so the extra space is still reserved.
        return !StringUtil.isStringEmpty(buttonText);
    }

    /**
     * The height is screenWidth * ratio / 16, where small is 1, medium is 6, and big or any
     * unknown size is 9; on a 1080 px screen that gives 67, 405 and 607 px after integer division.
     */
    private int computeHeight() {
        String size = getUIAttributeStringValue("size", "big");
        int boxRatio = 9;
        switch (size) {
            case "small":
                boxRatio = 1;
                break;
            case "medium":
                boxRatio = 6;
                break;
            case "big":
            default:
                boxRatio = 9;
        }
        // The full default-display width is used, not the width of the parent view.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return (displayMetrics.widthPixels * boxRatio) / 16;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * getTYPENAME returns this value to identify the component type.
     */
    public static final String TYPENAME = "action_image";
}

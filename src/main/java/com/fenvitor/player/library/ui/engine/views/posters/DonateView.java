/*
 * Builds a donation poster with a background image of adjustable opacity, an icon, a message and a
 * button that opens a donation URL in the system browser. No view is produced when neither the
 * station's donate URL nor the target_url attribute is non-empty. At click time the URL is
 * target_url, falling back to the station's donate URL. The poster height comes from the screen
 * width, and half a button height is always added below it. clean detaches the click listeners.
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
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;

public class DonateView extends UIComponent implements PagerView.ExtraBottomView {
    // known ctl types
    private static final String TYPE_BUTTON = "button";
    private static final String TYPE_BUTTON_BIG = "button_big";

    /**
     * Only "button" and "button_big" make a control visible; other values leave both hidden.
     */
    private String ctlType = getUIAttributeStringValue("ctl_type", TYPE_BUTTON_BIG);

    private TextView button;
    private ConstraintLayout buttonBig;

    public DonateView(@NonNull AppCompatActivity activity, UIComponent parent,
                      @NonNull FragmentManager supportFragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, supportFragmentManager, params, privateParams);
    }

    /**
     * This returns null when both URL sources are empty. Otherwise it fills the poster, logo,
     * message and control from UI attributes and sizes them from the display width.
     */
    @Override
    protected View generateView() {
        // if no donate url for this channel or for this view, don't display
        if (StringUtil.isStringEmpty(getStation().getDonateUrl()) && StringUtil.isStringEmpty(getUIAttributeStringValue("target_url")))
            return null;

        // inflate view
        View view = getLayoutInflater().inflate(R.layout.an_donate_view, null);

        int buttonWidth = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));

        // setup
        ImageView poster = view.findViewById(R.id.poster);
        // The image is loaded only for a non-empty URL; otherwise the poster keeps whatever the
        // layout provides.
        if(!StringUtil.isStringEmpty(getUIAttributeStringValue("background_image_url")))
            GlideManager.getGlide(getContext(), getUIAttributeStringValue("background_image_url")).into(poster);

        // background_opacity is a percentage mapped to 0–255 alpha. Multiplying before dividing
        // keeps precision: 50 * 255 / 100 = 127.
        poster.setImageAlpha(getUIAttributeIntValue("background_opacity", 100) * 255 / 100);
        ImageView logo = view.findViewById(R.id.logo);
        if(!StringUtil.isStringEmpty(getUIAttributeStringValue("icon_image_url"))) {
            GlideManager.getGlide(getContext(), getUIAttributeStringValue("icon_image_url")).into(logo);
        } else {
            // With no icon URL, the layout's logo is tinted with the same text color as the
            // message.
            logo.setColorFilter(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));
        }
        TextView name = view.findViewById(R.id.name);

        // The message falls back to the localized support text from StringsManager.
        name.setText(getUIAttributeStringValue("message_text", StringsManager.getInstance().getString(R.string.an_support_the_station)));
        name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));

        // button
        button = view.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        button.setMinWidth(buttonWidth);
        button.setMinimumWidth(buttonWidth);

        buttonBig = view.findViewById(R.id.button_big);
        buttonBig.setVisibility(View.GONE);
        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);

        // This literal is the same value as TYPE_BUTTON.
        if (ctlType.equals("button")) {
            button.setVisibility(View.VISIBLE);
            button.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_donate)));
            Util.setPosterButtonColors(button,
                    getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                    getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            // The URL is resolved on each click, so a target_url attribute overrides the station's
            // donate URL.
            button.setOnClickListener(v -> Actions.invokeSystemBrowser(getContext(), getUIAttributeStringValue("target_url", getStation().getDonateUrl())));
        }
        if (ctlType.equals(TYPE_BUTTON_BIG)) {
            buttonBig.setVisibility(View.VISIBLE);
            TextView bigTitle = view.findViewById(R.id.big_ctl_title);
            bigTitle.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_donate)));
            Util.setPosterButtonColors(buttonBig,
                    getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                    getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            buttonBig.setOnClickListener(v -> Actions.invokeSystemBrowser(getContext(), getUIAttributeStringValue("target_url", getStation().getDonateUrl())));
        }

        // poster height from the screen width
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Only "medium" selects the 6/16 ratio; "small" and every other value use 9/16. On a 1080
        // px wide screen, medium gives 405 px and the rest give 607 px.
        boolean mediumSize = getUIAttributeStringValue("size", "big").equals("medium");
        int poster_height = ((mediumSize ? 6 : 9) * displayMetrics.widthPixels) / 16;

        Util.setLayoutParamsHeightPixel(poster, poster_height);
        // The extra half button height is always added, because a view is produced only when some
        // URL exists.
        Util.setLayoutParamsHeightPixel(view, poster_height + getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) / 2);

        return view;
    }

    @Override
    public void clean() {
        // The base cleanup runs first, then listeners are detached so the lambdas capturing this
        // component are released. Only button is set to null; buttonBig keeps its reference.
        super.clean();
        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }
        if (buttonBig != null) {
            buttonBig.setOnClickListener(null);
        }
    }

    @Override
    public boolean needExtraBottom() {
        // The station URL is tested only for null here, whereas generateView also treats an empty
        // station URL as missing.
        return (getStation().getDonateUrl() != null || !StringUtil.isStringEmpty(getUIAttributeStringValue("target_url")));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * getTYPENAME returns this value to identify the component type.
     */
    public static final String TYPENAME = "donate";
}

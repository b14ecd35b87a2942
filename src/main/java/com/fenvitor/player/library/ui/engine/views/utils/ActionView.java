/*
 * Builds a horizontal, centred row that can hold an icon, a label, both or neither, each added
 * only when its attribute is non-empty. The action list is read once when the view is built. The
 * click handler then posts those strings on the general action bus in list order and calls
 * openTarget last. Size, colour and text size come from attributes with fixed defaults.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Clickable icon ("image") and/or label ("text"). A click posts each of the "actions" (such as
 * "show_paywall", "ctl:&lt;phone&gt;", "stream:&lt;id&gt;", "open_url:&lt;url&gt;", "show_home") on the
 * general action bus, then opens the "target" layout if there is one.
 */
public class ActionView extends UIComponent {

    public static final String TYPENAME = "action";

    public ActionView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);

        String image = getUIAttributeStringValue("image", null);
        if (!StringUtil.isStringEmpty(image)) {
            android.widget.ImageView imageView = new android.widget.ImageView(getContext());
            // A square icon whose side comes from icon_height, with 24dp converted to pixels when
            // it is unset.
            int size = getUIAttributePixelValue("icon_height", Util.convertDpToPixel(24));
            layout.addView(imageView, size, size);
            GlideManager.getGlide(getContext(), image).into(imageView);
        }

        String text = getUIAttributeStringValue("text", null);
        if (!StringUtil.isStringEmpty(text)) {
            android.widget.TextView textView = new android.widget.TextView(getContext());
            textView.setText(text);
            textView.setTextColor(getColorUIAttribute("text_color", Color.BLACK));
            // text_size is read as a plain number and applied in dp, with 14 as the default.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getUIAttributeIntValue("text_size", 14));
            layout.addView(textView);
        }

        // Read at build time; attribute changes after that are not seen until the view is built
        // again. An empty list leaves only openTarget to run.
        final List<String> actions = getUIAttributeStringListValue("actions", new ArrayList<>());
        // The click listener is on the whole row, so the icon and the label act as one button,
        // even when the row is empty.
        layout.setOnClickListener(v -> {
            for (String action : actions) {
                GeneralActionBus.getInstance().post(action);
            }
            openTarget();
        });
        return layout;
    }
}

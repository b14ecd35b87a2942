/*
 * Needs a "url". With one, it builds either a centre-cropped image that Glide loads from "image"
 * or a centred text tile. The click listener starts WebAppActivity with the url and both ad unit
 * values as extras. The ad values are read from the attributes when the tile is tapped, not when
 * it is built.
 */
package com.fenvitor.player.library.ui.engine.views.web;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;

/**
 * Tile (the "image", or else the "title" text) that opens a web app full screen: WebAppActivity
 * with the "url" and the optional "ad_unit_banner_android" and "ad_unit_interstitial_android".
 */
public class WebAppView extends UIComponent {

    public static final String TYPENAME = "webapp";

    public WebAppView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        final String url = getUIAttributeStringValue("url", null);
        // Without a url there is nothing to open, so no tile view is produced.
        if (StringUtil.isStringEmpty(url)) {
            return null;
        }

        View view;
        String image = getUIAttributeStringValue("image", null);
        if (!StringUtil.isStringEmpty(image)) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideManager.getGlide(getContext(), image).into(imageView);
            view = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            // Falls back to the url itself when no title is given.
            textView.setText(getUIAttributeStringValue("title", url));
            textView.setTextColor(getColorUIAttribute("text_color", Color.BLACK));
            // The size is in dp, 16 by default.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getUIAttributeIntValue("text_size", 16));
            view = textView;
        }

        view.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebAppActivity.class);
            intent.putExtra("url", url);
            // A missing ad unit is passed as a null extra.
            intent.putExtra("ad_unit_banner_android", getUIAttributeStringValue("ad_unit_banner_android", null));
            intent.putExtra("ad_unit_interstitial_android", getUIAttributeStringValue("ad_unit_interstitial_android", null));
            getContext().startActivity(intent);
        });
        return view;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

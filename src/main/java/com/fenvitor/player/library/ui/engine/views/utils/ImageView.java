/*
 * Builds a platform ImageView from the "image" URL and sets its scale type, click behaviour and
 * image load from attributes. With no image URL it returns no view at all. Only the exact string
 * "fit" selects FIT_CENTER; any other value, or none, crops. For clicks, a "target" layout takes
 * precedence and the browser is used only when no target is set.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;

/**
 * Image loaded from the "image" URL, cropped to fill its size ("scale" fit shows it whole). A click
 * opens the "target" layout, or else the "target_url" in the browser.
 */
public class ImageView extends UIComponent {

    public static final String TYPENAME = "image";

    public ImageView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        String imageUrl = getUIAttributeStringValue("image", null);
        // Without an image URL there is nothing to show, so this component builds no view.
        if (StringUtil.isStringEmpty(imageUrl))
            return null;

        android.widget.ImageView imageView = new android.widget.ImageView(getContext());
        imageView.setScaleType("fit".equals(getUIAttributeStringValue("scale", null))
                ? android.widget.ImageView.ScaleType.FIT_CENTER : android.widget.ImageView.ScaleType.CENTER_CROP);
        GlideManager.getGlide(getContext(), imageUrl).into(imageView);

        final String targetUrl = getUIAttributeStringValue("target_url", null);
        // Only the presence of the target object is checked here, and openTarget handles the
        // opening. When it is present, target_url is never used.
        if (getUIAttributeUIObjectValue("target", null) != null) {
            imageView.setOnClickListener(v -> openTarget());
        } else if (!StringUtil.isStringEmpty(targetUrl)) {
            // With neither a target nor a URL no click listener is set, so the image cannot be
            // clicked.
            imageView.setOnClickListener(v -> Actions.invokeSystemBrowser(getContext(), targetUrl));
        }
        return imageView;
    }
}

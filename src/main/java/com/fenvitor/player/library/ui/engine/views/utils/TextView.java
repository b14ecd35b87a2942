/*
 * Shows a string in an inflated android TextView, with color, dp size and bold read from
 * attributes once in the constructor. setText updates the stored text, and also the live view when
 * one exists. createInstance builds a styled instance through UIComponentFactory from explicit
 * values instead of parsed attributes.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A UI component that shows text.
 */
public class TextView extends UIComponent {

    public static final String TYPENAME = "text";
    private android.widget.TextView textView;

    private String text;

    // in dp
    private int textSize;

    private int textColor;
    private boolean bold;

    public TextView(AppCompatActivity activity, UIComponent previous, FragmentManager manager, UIObject params,
                    UIObject privateParams) {
        super(activity, previous, manager, params, privateParams);

        // Attributes are read only here, so generateView uses these stored values; the defaults
        // are no text, black, 14 dp and not bold.
        this.text = getUIAttributeStringValue("text", null);
        this.textColor = getColorUIAttribute("text_color", Color.BLACK);
        this.textSize = getUIAttributeIntValue("text_size", 14);
        this.bold = getUIAttributeBooleanValue("bold", false);
    }

    @Override
    protected View generateView() {
        log("generate", text, textSize);
        View view = getLayoutInflater().inflate(R.layout.an_text_view, null);
        textView = ((android.widget.TextView) view.findViewById(R.id.text));
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setText(text);

        // A null typeface with BOLD keeps the default font family in bold.
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }

        return view;
    }

    public void setText(String text) {
        log("setText", text);
        // The text is stored even when there is no view, so a later generateView shows it.
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        } else {
            log("view already cleaned or not yet initialized");
        }
    }

    @Override
    public void clean() {
        super.clean();

        if (textView != null) {
            textView = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Creates a new TextView component with the given styling.
     *
     * @param parentUIComponent The parent component
     * @param textColor The color of the text, or null for the default
     * @param textSize The size of the text, or null for the default
     * @param bold Whether the text is bold
     * @return The created TextView component
     */
    static TextView createInstance(UIComponent parentUIComponent, String textColor, String textSize,
                                   boolean bold) {

        Log.d("TextView", "createInstance: " + textColor + " " + textSize);
        UIObject model = new UIObject();
        // Only supplied values become attributes, so a null color or size leaves the constructor
        // defaults in place; bold is always added.
        if (textSize != null) {
            model.addAttribute(new UIAttribute("text_size", textSize));
        }

        if (textColor != null) {
            model.addAttribute(new UIAttribute("text_color", textColor));
        }

        model.addAttribute(new UIAttribute("bold", bold));

        // model is passed as the private params with no public params, and the cast relies on the
        // factory mapping TYPENAME to this class.
        return (TextView) UIComponentFactory.getUIComponent(TextView.TYPENAME, null, model, parentUIComponent.getContext(),
                parentUIComponent, parentUIComponent.getFragmentManager());
    }
}

/*
 * Builds a buy-time offer from the UI engine's attributes, falling back to bundled strings and
 * colors when an attribute is not set. No view is built unless the application has a buy-time
 * package id. The button's label embeds the price from PlayBillingManager, and a tap hands the
 * player's last stream to the billing flow.
 */
package com.fenvitor.player.library.ui.engine.views.payment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Offer to buy listening time, shown when the app sells a buy-time package: "title",
 * "description" and a button with the price ("button_color", "button_text_color") that starts the
 * purchase; the last stream is played again once the time is bought.
 */
public class PaymentPreview extends UIComponent {

    public static final String TYPENAME = "payment_preview";

    public PaymentPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // Returning null skips inflating the layout when no buy-time package id is configured.
        if (ApplicationManager.getInstance().getApplication().getBuyTimePackageId() == null) {
            return null;
        }

        View view = getLayoutInflater().inflate(R.layout.an_paywall_preview, null);
        // Title and description share one text color, which is black when "text_color" is unset.
        int textColor = getColorUIAttribute("text_color", Color.BLACK);

        TextView title = view.findViewById(R.id.title);
        title.setTextColor(textColor);
        title.setText(getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_buy_time_title)));

        TextView description = view.findViewById(R.id.description);
        description.setTextColor(textColor);
        description.setText(getUIAttributeStringValue("description", StringsManager.getInstance().getString(R.string.an_buy_time_description)));

        TextView button = view.findViewById(R.id.button);
        // The localized label has a "%@" placeholder that is replaced by the price string. For
        // example, a label "Buy for %@" with price "$1.99" gives "Buy for $1.99".
        button.setText(StringsManager.getInstance().getString(R.string.an_restriction_buy_time)
                .replace("%@", PlayBillingManager.getInstance().getBuyTimePrice()));
        button.setTextColor(getColorUIAttribute("button_text_color", Color.WHITE));
        // The button background falls back to the bundled premium button color when "button_color"
        // is unset.
        button.setBackgroundColor(getColorUIAttribute("button_color", getColor(R.color.an_premium_button_color)));
        // The last stream is read when the button is tapped, not when the view is built, so the
        // stream current at that moment is passed.
        button.setOnClickListener(v -> PlayBillingManager.getInstance().initBuyTimeFlow(PlayerManager.getInstance().getLastStream()));
        return view;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

package com.fenvitor.player.library.billing;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import rx.Subscription;

/**
 * Invitation to go premium, built only for users who are not premium while the app sells a
 * premium package: "title", "description" and a button ("button_text", "button_color",
 * "button_text_color") that opens the billing screen. It hides itself once the user becomes
 * premium.
 */
public class PaywallPreview extends UIComponent {

    public static final String TYPENAME = "paywall_preview";

    private Subscription purchaseSubscription;

    public PaywallPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_paywall_preview, null);
        int textColor = getColorUIAttribute("text_color", Color.BLACK);

        TextView title = view.findViewById(R.id.title);
        title.setTextColor(textColor);
        title.setText(getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_premium_title)));

        TextView description = view.findViewById(R.id.description);
        description.setTextColor(textColor);
        description.setText(getUIAttributeStringValue("description", StringsManager.getInstance().getString(R.string.an_premium_description)));

        TextView button = view.findViewById(R.id.button);
        button.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_subscribe_now)));
        button.setTextColor(getColorUIAttribute("button_text_color", Color.WHITE));
        button.setBackgroundColor(getColorUIAttribute("button_color", getColor(R.color.an_premium_button_color)));
        button.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), BillingActivity.class)));

        purchaseSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            if (action.startsWith("purchase_premium") && holderView != null) {
                holderView.post(() -> {
                    if (holderView != null) {
                        holderView.setVisibility(View.GONE);
                    }
                });
            }
        }, Throwable::printStackTrace);
        return view;
    }

    @Override
    public void clean() {
        super.clean();
        if (purchaseSubscription != null) {
            purchaseSubscription.unsubscribe();
            purchaseSubscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

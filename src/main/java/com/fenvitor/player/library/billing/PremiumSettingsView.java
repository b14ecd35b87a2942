package com.fenvitor.player.library.billing;

import android.content.Intent;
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
 * Premium row of the settings list: tells whether the user is premium; when not, a tap opens the
 * billing screen. The row follows purchases made while it is shown.
 */
public class PremiumSettingsView extends UIComponent {

    public static final String TYPENAME = "premium_admin";

    private TextView status;
    private View root;
    private Subscription purchaseSubscription;

    public PremiumSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        root = getLayoutInflater().inflate(R.layout.an_settings_status, null);
        ((TextView) root.findViewById(R.id.title)).setText(StringsManager.getInstance().getString(R.string.an_premium_title));
        status = root.findViewById(R.id.status);
        update();

        purchaseSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            if (action.startsWith("purchase_premium") && root != null) {
                root.post(this::update);
            }
        }, Throwable::printStackTrace);
        return root;
    }

    private void update() {
        if (root == null) {
            return;
        }
        if (PlayBillingManager.getInstance().isPremiumUser()) {
            status.setText(StringsManager.getInstance().getString(R.string.an_premium_active));
            root.setOnClickListener(null);
            root.setClickable(false);
        } else {
            status.setText(StringsManager.getInstance().getString(R.string.an_subscribe_now));
            root.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), BillingActivity.class)));
        }
    }

    @Override
    public void clean() {
        super.clean();
        if (purchaseSubscription != null) {
            purchaseSubscription.unsubscribe();
            purchaseSubscription = null;
        }
        root = null;
        status = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

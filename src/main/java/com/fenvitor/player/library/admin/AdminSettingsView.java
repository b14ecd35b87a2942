/*
 * Provides the admin settings entry as a UI component under the type name settings_admin:
 * generating its view inflates the admin layout, keeps the open-admin row and its label as fields,
 * and sets the label from a string resource before returning the root.
 */
package com.fenvitor.player.library.admin;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

public class AdminSettingsView extends UIComponent {

    public static final String TYPENAME = "settings_admin";

    private View openAdmin;
    private TextView openAdminText;

    public AdminSettingsView(AppCompatActivity appCompatActivity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject statifiedUiObject) {
        super(appCompatActivity, parent, fragmentManager, uiObject, statifiedUiObject);
    }

    @Override
    protected View generateView() {
        // Inflated without a parent view, so the root is not attached here and is simply returned
        // to the caller.
        View root = getLayoutInflater().inflate(R.layout.an_settings_admin, null);
        openAdmin = root.findViewById(R.id.open_admin);
        openAdminText = (TextView) root.findViewById(R.id.open_admin_text);

        openAdminText.setText(getContext().getString(R.string.an_open_admin));

        return root;
    }

    @Override
    public String getTYPENAME() {
        // Returns the shared constant, so every instance reports the same type name.
        return TYPENAME;
    }
}

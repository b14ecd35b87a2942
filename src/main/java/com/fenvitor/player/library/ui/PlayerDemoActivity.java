/*
 * Shows a single UI component built from a JSON description passed in the launching intent. The
 * JSON is parsed into a UIObject, its "typename" attribute picks the component from
 * UIComponentFactory, and the component's view goes into the activity's content frame. Back
 * presses go to the component first, and the component is cleaned when the activity is destroyed;
 * the top menu and station selector callbacks do nothing here.
 */
package com.fenvitor.player.library.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.StationSelector;
import com.fenvitor.player.library.ui.engine.layouts.TopMenuHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDemoActivity extends AppCompatActivity implements TopMenuHolder, StationSelector {

    /**
     * Intent extra key whose value must be a JSON object string describing the component.
     */
    public static final String VIEW_JSON = "view_json";

    private String TAG = this.getClass().getSimpleName();
    private UIComponent uiComponent;
    private FrameLayout content;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Only IOException and JSONException are caught and printed, leaving the activity without
        // a component; any other exception propagates.
        try {
            initialize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initialize() throws IOException, JSONException {
        Log.d(TAG, "initialize");

        setContentView(R.layout.an_single_screen_activity);
        // The loading view is hidden at once because the component is built synchronously below.
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        content = (FrameLayout) findViewById(R.id.activity_content);

        String viewJsonString = getIntent().getStringExtra(VIEW_JSON);
        JSONObject jsonObject = new JSONObject(viewJsonString);
        UIObject uiObject = JSONParser.parseJSON(jsonObject);

        // The "typename" attribute chooses the component; the parsed params and private params are
        // passed through unchanged.
        uiComponent = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), this, null, getSupportFragmentManager());
        content.addView(uiComponent.getView());
    }

    @Override
    public void onBackPressed() {
        // The component handles back first; the default back behaviour runs only when it returns
        // false or no component was built.
        if (uiComponent == null || !uiComponent.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleans the component once, after the framework's destroy, and drops the reference.
        if (uiComponent != null) {
            uiComponent.clean();
            uiComponent = null;
        }
    }

    @Override
    public void closeTopMenu() {

    }

    @Override
    public boolean isTopScrollable() {
        // Always reports the top as not scrollable.
        return false;
    }

    @Override
    public void openTopMenu() {

    }

    @Override
    public void showStationSelector() {
    }
}

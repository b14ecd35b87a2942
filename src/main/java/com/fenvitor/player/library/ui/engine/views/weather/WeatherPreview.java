/*
 * Builds the weather view only when "city_id" is set, colours its two text views with
 * "text_color", and subscribes to WeatherManager for that city. Each result goes to showWeather,
 * which fills in the temperature, the line with the name and description, and the icon. The view
 * fields and the subscription are state shared across calls; clean unsubscribes and clears them.
 */
package com.fenvitor.player.library.ui.engine.views.weather;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.weather.WeatherManager;
import com.fenvitor.player.library.managers.weather.model.CurrentWeather;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;

import rx.Subscription;

/**
 * Current weather of the OpenWeatherMap city "city_id": condition icon, temperature (Fahrenheit)
 * and the city with the condition's description, refreshed every hour while shown.
 */
public class WeatherPreview extends UIComponent {

    public static final String TYPENAME = "weather_preview";

    private ImageView icon;
    private TextView temperature;
    private TextView description;
    private Subscription weatherSubscription;

    public WeatherPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        String cityId = getUIAttributeStringValue("city_id", null);
        // With no city there is nothing to show, so no view is built and no subscription is made.
        if (StringUtil.isStringEmpty(cityId)) {
            return null;
        }

        View view = getLayoutInflater().inflate(R.layout.an_weather_preview, null);
        icon = view.findViewById(R.id.icon);
        temperature = view.findViewById(R.id.temperature);
        description = view.findViewById(R.id.description);
        int textColor = getColorUIAttribute("text_color", Color.BLACK);
        temperature.setTextColor(textColor);
        description.setTextColor(textColor);

        // Kept so that clean can stop the updates; every result arrives in showWeather.
        weatherSubscription = WeatherManager.getInstance().subscribe(cityId, this::showWeather);
        return view;
    }

    /**
     * Runs for every weather result. It returns early on a null result, or once clean has cleared
     * the view fields, because those fields can't be used then.
     */
    private void showWeather(CurrentWeather weather) {
        // a failed request gives null
        if (weather == null || temperature == null) {
            return;
        }
        if (weather.getTemperature() != null) {
            // Rounded to a whole degree, so 72.6 shows as 73°F; with no temperature the earlier
            // text stays.
            temperature.setText(Math.round(weather.getTemperature()) + "\u00B0F");
        }
        CurrentWeather.Condition condition = weather.getCondition();
        String text = weather.getName();
        if (condition != null) {
            // With both present the line reads name - description, e.g. "Paris - light rain". With
            // no name it is the description alone, and with no condition it is the name alone.
            text = text != null ? text + " - " + condition.getDescription() : condition.getDescription();
            if (condition.getIcon() != null) {
                // String.format puts the icon code into the cfg_weather_icons string resource to
                // form the URL that Glide loads.
                String iconUrl = String.format(getContext().getString(R.string.cfg_weather_icons), condition.getIcon());
                GlideManager.getGlide(getContext(), iconUrl).into(icon);
            }
        }
        // The text is null when there is neither a name nor a condition.
        description.setText(text);
    }

    @Override
    public void clean() {
        // super.clean runs first; then the subscription is dropped so that no further results are
        // delivered.
        super.clean();
        if (weatherSubscription != null) {
            weatherSubscription.unsubscribe();
            weatherSubscription = null;
        }
        icon = null;
        temperature = null;
        description = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

package com.fenvitor.player.library.managers.weather;

import com.fenvitor.player.library.managers.weather.model.CurrentWeather;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit service for OpenWeatherMap's current weather API (data/2.5).
 */
public interface WeatherService {
    /**
     * GET /weather : Get the current weather of a city.
     *
     * @param cityId The OpenWeatherMap city id
     * @param apiKey The API key
     * @param units  The units (standard, metric or imperial)
     */
    @GET("weather")
    Observable<CurrentWeather> getTemperature(@Query("id") String cityId, @Query("appid") String apiKey,
                                              @Query("units") String units);
}

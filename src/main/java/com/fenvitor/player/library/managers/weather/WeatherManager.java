/*
 * Polls current weather for a city once an hour and shares each reading with every listener of
 * that city. The singleton is built when the class loads, and its Retrofit client takes its base
 * URL from the application resources. getObservable creates one polling pipeline per city id and
 * caches it. Each tick requests the temperature, and failed requests are dropped. subscribe
 * attaches a listener that receives readings on the main thread.
 */
package com.fenvitor.player.library.managers.weather;

import android.util.Log;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.weather.model.CurrentWeather;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeatherManager {

    private static final   String                               TAG         = WeatherManager.class.getSimpleName();
    /**
     * Both constants are passed with every getTemperature call.
     */
    private static final   String                               UNIT        = "imperial";
    private static final   String                               API_KEY     = "YOUR_OPENWEATHERMAP_API_KEY";
    /**
     * Created when the class loads, and the anRetrofit initializer reads its URL from
     * PlayerApplication, so the application instance must exist before this class is first used.
     */
    private static         WeatherManager                       instance    = new WeatherManager();
    /**
     * One shared polling observable per city id.
     */
    private                HashMap<String, Observable<CurrentWeather>> observableMap = new HashMap<>();
    private                ANRetrofit<WeatherService>           anRetrofit  = new ANRetrofit.Builder<WeatherService>()
            .setService(WeatherService.class).baseUrl(PlayerApplication.getInstance().getString(R.string.cfg_weather_api)).build();

    private WeatherManager() {
    }

    public static WeatherManager getInstance() {
        return instance;
    }

    private Observable<CurrentWeather> getObservable(final String cityId) {
        Observable<CurrentWeather> observable = observableMap.get(cityId);
        if (observable == null) {
            // The first tick fires immediately and then every 3600 seconds, so a subscriber gets a
            // reading at once and an update each hour after that.
            observable = Observable.interval(0, 3600, TimeUnit.SECONDS).flatMap(new Func1<Long, Observable<CurrentWeather>>() {
                @Override
                public Observable<CurrentWeather> call(Long aLong) {
                    // A failed request is logged and skipped, so the polling goes on to the next hour.
                    return anRetrofit.getService().getTemperature(cityId, API_KEY, UNIT).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.d(TAG, "error", throwable);
                        }
                    }).onErrorResumeNext(Observable.<CurrentWeather>empty());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, CurrentWeather>() {
                @Override
                public CurrentWeather call(Throwable throwable) {
                    throwable.printStackTrace();
                    Log.d(TAG, "Could not retrieve weather", throwable);
                    return null;
                }
            }).replay(1).refCount();
            // Because of replay(1).refCount(), polling runs only while at least one subscriber is
            // attached, and a new subscriber gets the latest reading straight away.
            observableMap.put(cityId, observable);
        }
        return observable;
    }

    /**
     * Unsubscribing every Subscription returned for a city detaches the shared pipeline and stops
     * its hourly polling.
     */
    public Subscription subscribe(String cityId, Action1<CurrentWeather> listener) {
        return getObservable(cityId).subscribe(listener, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}

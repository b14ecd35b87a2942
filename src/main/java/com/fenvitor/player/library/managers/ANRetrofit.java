/*
 * Builds Retrofit service proxies that all share one static OkHttpClient, which init creates once.
 * Each Builder.build call makes a fresh Jackson mapper and Retrofit instance bound to that client,
 * so init must run before any build or the client passed in is null. Each request first gets
 * identity, app and language headers. For GETs, the application interceptor may try the HTTP cache
 * first and falls back to the offline cache when the network fails. The static cacheMap records
 * which path segments still get the cache-first attempt, and each flips to false after its first
 * use.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Event;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builder for any retrofit service, will share the OkHttpClient
 */

public class ANRetrofit<T> {
    private static final String TAG = ANRetrofit.class.getSimpleName();

    private static final String APPLICATIONS_PATH_SEGMENT = "applications";
    private static final String STATIONS_PATH_SEGMENT = "stations";
    private static final String LAYOUT_PATH_SEGMENT = "layout";
    private static final String CHANNELS_PATH_SEGMENT = "channels";
    private static final String ADS_PATH_SEGMENT = "ads";


    /**
     * Maps a path segment to true while its cache-first attempt is still unused; checkPathSegment
     * sets it to false, so each segment gets that attempt at most once per process.
     */
    private static Map<String, Boolean> cacheMap;
    private T service;

    /**
     * One OkHttpClient for the whole app, can be configured from here
     */
    private static OkHttpClient okHttpClient;


    public T getService() {
        return service;
    }

    private void setService(T service) {
        this.service = service;
    }


    private ANRetrofit(Class<T> serviceType) {

    }

    /**
     * Init the single OkHttpClient shared by all services
     */
    public static void init(Context context) {
        // create a cache map for our retrofit protected objects
        if (cacheMap == null) {
            // Guarded so a later init does not reset flags already consumed by earlier requests.
            initCacheMap();
        }

        // Only the first call builds the client; later calls keep it, and the context is not read
        // here.
        if (okHttpClient == null) {
            Profiler.getInstance().start("anretrofit:buildOkHttp");

            // create OkHttpClient builder
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .cache(RetrofitUtils.getInstance().getRetrofitCache())
                    .addInterceptor(new HeadersInterceptor(RetrofitUtils.getInstance().getUserAgent()))
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addInterceptor(REWRITE_APPLICATION_INTERCEPTOR);

            // The headers interceptor is added before the application interceptor, so cache-first
            // and fallback requests already carry the custom headers. The network interceptor only
            // sees requests that actually reach the network, not answers served from cache.
            okHttpClient = builder.build();
            Profiler.getInstance().end("anretrofit:buildOkHttp");
        }
    }


    /**
     * All five segments start enabled.
     */
    private static void initCacheMap() {
        cacheMap = new HashMap<>();

        cacheMap.put(STATIONS_PATH_SEGMENT, true);
        cacheMap.put(LAYOUT_PATH_SEGMENT, true);
        cacheMap.put(CHANNELS_PATH_SEGMENT, true);
        cacheMap.put(ADS_PATH_SEGMENT, true);
        cacheMap.put(APPLICATIONS_PATH_SEGMENT, true);
    }

    /**
     * Creates and configures an ObjectMapper, timed with the profiler
     */
    static void initObjectMapper() {
        Profiler.getInstance().start("anretrofit:objectMapper");

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        Profiler.getInstance().end("anretrofit:objectMapper");
    }

    static void headInit(Context context) {
        try {
            // Sends a synchronous HEAD request to the API base URL plus "swagger" on the shared
            // client, blocking the calling thread. Any failure, including a client not yet built
            // by init, is only printed.
            Request request = new Request.Builder().head().url(context.getString(R.string.an_player_api) + "swagger").build();
            Response response = okHttpClient.newCall(request).execute();
            Log.d(TAG, "head response=" + response.body().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build a generic service
     *
     * @param <T>
     */
    public static final class Builder<T> {

        private Retrofit.Builder retroBuilder;


        private Class<T> serviceType;

        public Builder() {
            retroBuilder = new Retrofit.Builder();
        }

        /**
         * Must be called before build, which reads the type's simple name for the profiler label
         * and passes the type to Retrofit.
         */
        public Builder<T> setService(Class<T> serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder<T> baseUrl(String baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        public Builder<T> baseUrl(HttpUrl baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        public ANRetrofit<T> build() {
            Profiler.getInstance().start("anretrofit:" + serviceType.getSimpleName());

            // The constructor receives the type but stores nothing; the service is attached below
            // through setService.
            ANRetrofit<T> ret = new ANRetrofit<T>(serviceType);

            // create a new jackson mapper
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON properties are ignored instead of failing deserialization, and null
            // fields are left out when serializing.
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // set the client already builded
            retroBuilder.client(okHttpClient)

                    // scalar and jackson so we can combine string and objects
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create(objectMapper))

                    // add a RxJava observable
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create());


            // build the adapter
            Retrofit retro = retroBuilder.build();
            // Retrofit asks converters in the order they were added, so String and primitive
            // bodies go to the scalars converter and other types fall through to Jackson. Methods
            // returning Observable go through the RxJava adapter.
            T service = retro.create(serviceType);

            ret.setService(service);

            Profiler.getInstance().end("anretrofit:" + serviceType.getSimpleName());
            return ret;
        }
    }


    /// network interceptor, passes every request through unchanged
    private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = chain -> chain.proceed(chain.request());

    /**
     * "only-if-cached" keeps OkHttp off the network and makes it answer 504 when nothing is
     * cached; the large max-stale accepts a cached entry of any age.
     */
    private static String getOfflineCacheControl() {
        return "public, only-if-cached, max-stale=999999999";
    }

    private static Interceptor REWRITE_APPLICATION_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = null;
            Request request = chain.request();

            Log.d(TAG, "application intercept " + request.method() + ": " + request.url().url().toString());
            // The cache-first attempt runs only for GETs that shouldLoadFromCacheForRequest
            // approves, which also consumes that segment's flag.
            if (request.method().equals("GET") && shouldLoadFromCacheForRequest(request)) {
                // try the cache first, if any
                request = request.newBuilder().header("Cache-Control", getOfflineCacheControl()).build();
                response = chain.proceed(request);
                // On a cache miss the only-if-cached request yields 504, which is not successful,
                // so control falls through to the network with the original request.
                if (response.isSuccessful()) {
                    // got it locally
                    return response;
                }

                // not there, map to server
                request = chain.request();
            }

            // responseOk stays false when proceed throws; retEx keeps the exception so it can be
            // rethrown for non-GET requests.
            boolean responseOk  = false;
            IOException retEx = null;
            try {
                Log.d(TAG, "connection pool status " + okHttpClient.connectionPool().connectionCount() + "-" + okHttpClient.connectionPool().idleConnectionCount());
                response = chain.proceed(request);
                if (response != null) {
                    Log.d(TAG, "response code=" + response.code() + ": " + request.url().url().toString());
                }
                responseOk = response.isSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
                retEx = e;
            }

            // For GETs, any unsuccessful status or IO error retries from the offline cache,
            // whether or not cache requests are enabled. That answer, or its 504, is returned as
            // is. For other methods, a failed response with a status is returned, and a thrown
            // exception is rethrown.
            if (!responseOk) {
                if (request.method().equals("GET")) {
                    // all IO errors.. try the offline cache if GET

                    Log.d(TAG, "application intercept try from cache");
                    // Falling back to cache also stops the app load timer.
                    Profiler.getInstance().stop("application:load");

                    // Starts again from the incoming request so the Cache-Control header is set on
                    // a clean copy.
                    request = chain.request();
                    request = request.newBuilder().header("Cache-Control", getOfflineCacheControl()).build();

                    if (response != null) {
                        // Closes the failed network response before the second proceed so its body
                        // and connection are released.
                        response.close();
                    }
                    response = chain.proceed(request);
                    return response;
                } else if (response == null) {
                    throw retEx;
                }
            }

            return response;
        }

        // Disabled entirely when the profile turns off cache requests. Example: segments [v1,
        // applications, 42] have size 3 and contain "applications", so the first such GET returns
        // true and later ones return false.
        private boolean shouldLoadFromCacheForRequest(Request request) {
            if (!ProfileManager.getInstance().isCacheRequestsEnabled()) {
                return false;
            }

            List<String> segments = request.url().pathSegments();
            // With four segments, "stations" must also be present, e.g. [v1, stations, 7, layout]
            // matches the layout flag.
            if (segments.size() == 3) {
                //size of segments can be 3 only for applications and stations requests
                return (checkPathSegment(segments, STATIONS_PATH_SEGMENT) ||
                        checkPathSegment(segments, APPLICATIONS_PATH_SEGMENT));

            } else if ((segments.size() == 4)  && segments.contains("stations")){
                //size of segments can be 4 only for layout or channel requests
                return (checkPathSegment(segments, LAYOUT_PATH_SEGMENT) ||
                        checkPathSegment(segments, CHANNELS_PATH_SEGMENT) ||
                        checkPathSegment(segments, ADS_PATH_SEGMENT));
            }
            return false;
        }

        private boolean checkPathSegment(List<String> segments, String segmentToSearch) {
            // Returns true only while the flag is still set, then clears it. Because the || checks
            // in the caller short-circuit, only the first matching segment's flag is consumed per
            // request.
            if (cacheMap.get(segmentToSearch) && segments.contains(segmentToSearch)) {
                //Send special header on first request only
                cacheMap.put(segmentToSearch, false);
                return true;
            }
            return false;
        }
    };

    /**
     * Add headers to the request
     */
    private static class HeadersInterceptor implements Interceptor {
        private final String userAgent;

        HeadersInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // don't frak up if we are not ready, maybe should throw an Exception ?
            if (ProfileManager.getInstance() == null ||
                    RetrofitUtils.getInstance() == null ||
                    LocalizationManager.getInstance() == null) {
                return chain.proceed(request);
            }

            // header() replaces any existing value of the same name. Accept-AppState is FOREGROUND
            // while AppStateManager reports the app visible, and BACKGROUND otherwise.
            Request newRequest = request.newBuilder()
                    .header("User-Agent", userAgent)
                    .header("Accept-User", ProfileManager.getInstance().getUid())
                    .header("Accept-App", RetrofitUtils.getInstance().getAppId())
                    .header("Accept-Language", RetrofitUtils.getInstance().getAppId())
                    .header("Accept-Lang", LocalizationManager.getInstance().getLanguage())
                    .header("Accept-AppState", (AppStateManager.getInstance().isAppVisibile()? Event.ApplicationStateEnum.FOREGROUND : Event.ApplicationStateEnum.BACKGROUND).toString())
                    .build();

            return chain.proceed(newRequest);
        }
    }


}

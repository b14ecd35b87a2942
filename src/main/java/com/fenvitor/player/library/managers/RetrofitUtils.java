/*
 * Process-wide helper created once by initialize() and fetched with getInstance(), which returns
 * null until initialize() has run. Its constructor extends the JVM "http.agent" property with the
 * package name and app version, so HTTP clients that read that property report them, and it reads
 * the app id from a string resource. It also answers connectivity queries, lazily builds one
 * shared OkHttp disk cache and looks up a device IP address.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.Profiler;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import okhttp3.Cache;

public class RetrofitUtils {

    private static final String TAG = "RetrofitUtils";

    private static RetrofitUtils instance;

    private Context context;

    //CACHING
    private static final int CACHE_SIZE = 10*1024*1024; // 10 MiB
    private Cache cache = null;

    // connectivity
    private static int TYPE_NOT_CONNECTED = 0;

    private String appId;
    private String userAgent;

    private RetrofitUtils(Context context) {
        this.context = context;
        userAgent = System.getProperty("http.agent");

        // The system property outlives this object, so a repeated construction in the same process
        // finds the package name already present and does not append the suffix a second time.
        if (!userAgent.contains(context.getApplicationContext().getPackageName())) {

            userAgent += "; appId="+context.getApplicationContext().getPackageName();

            // get app version from manifest
            try {
                PackageInfo manager = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                // Appends a part such as "; appVersion=2.0(20)". If the package lookup throws,
                // this part is left out but the property is still updated below.
                userAgent+="; appVersion="+manager.versionName+"("+manager.versionCode+")";
            } catch (Exception ex) {
                ex.printStackTrace();
            };

            // modify per application user agent
            System.setProperty("http.agent", userAgent);

        }

        // The app id comes from a configuration string, not from the package name used in the
        // agent.
        this.appId = context.getString(R.string.cfg_application_name);
    }

    public static void initialize(Context context) {
        // Only the first call creates the instance, and later calls with another Context are
        // ignored.
        if (instance == null) {
            instance = new RetrofitUtils(context);
        }
    }

    private int getConnectivityStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return AppStateManager.NETWORK_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return AppStateManager.NETWORK_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * True only when the active network is Wi-Fi or mobile, so a device on any other network type
     * reports false.
     */
    public boolean isConnected() {
        int conn = getConnectivityStatus();
        boolean status = (conn != TYPE_NOT_CONNECTED);
        return status;
    }

    public static RetrofitUtils getInstance() {
        return instance;
    }

    /**
     * The cache is built on the first call and the same instance is returned afterwards; it lives
     * in the "retrofit" folder of the app files dir and is capped at 10 MiB. A failing
     * initialize() is only logged, and the cache is still stored and returned.
     */
    Cache getRetrofitCache(){
        if (cache == null) {
            Profiler.getInstance().start("anretrofit:buildCache");
            File httpCacheDirectory = new File(context.getFilesDir(), "retrofit");
            cache = new Cache(httpCacheDirectory, CACHE_SIZE);
            try {
                cache.initialize();
            } catch (Exception ex) {
                Log.e(TAG, "error initializating cache", ex);
            }
            Profiler.getInstance().end("anretrofit:buildCache");
        }
        return cache;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Walks every network interface and returns the host address of the first non-loopback address
     * found, which may be IPv6. It returns null when there is no such address or when the
     * enumeration throws SocketException.
     */
    public  String getIpAdress()
    {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.d(TAG, "Found ip address:"+ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "Could not obtain ip adress:", ex);
        }
        return null;
    }

    String getAppId () {
        return this.appId;
    }

}

/*
 * Serves UI strings that a server download can override. The constructor collects every R.string
 * entry into a base map keyed by resource name. getStrings fetches translations for an application
 * and locale, and on arrival replaces the shared map with the base entries overlaid by the
 * downloaded ones under lowercased keys. getString looks in that map first and falls back to the
 * app resources, so callers get resource values until a download completes. The maps are static,
 * so a later initialize() builds a new instance but keeps strings downloaded earlier.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
// The strings call is ApplicationsApi.getStrings (no separate ApplicationsService twin).
import com.fenvitor.playerlibrary.api.ApplicationsApi;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class StringsManager {

    private static final String TAG = "StringsManager";
    private static StringsManager instance;

    private ANRetrofit<ApplicationsApi> anRetrofit;
    private Context context;

    /**
     * Starts empty and is replaced by a new map on each download rather than edited in place.
     */
    private static Map<String,String> stringsMap = new HashMap<>();

    private static Map<String,String> baseMap = new HashMap<>();

    public static void initialize(Context context) {
        instance = new StringsManager(context);
    }

    private StringsManager(Context context) {
        this.context = context;
        this.anRetrofit =
                new ANRetrofit.Builder<ApplicationsApi>()
                        .setService(ApplicationsApi.class)
                        .baseUrl(context.getString(R.string.an_player_api))
                        .build();
        String localized = "";

        // Reflects over the generated R.string fields; a name that resolves to no id (resId 0) is
        // skipped.
        Field[] ID_Fields = R.string.class.getDeclaredFields();
        for (int i = 0; i < ID_Fields.length; i++) {
            int resId = context.getResources().getIdentifier(ID_Fields[i].getName(),
                    "string",
                    context.getPackageName());
            localized+= ID_Fields[i].getName() + " = ";
            if (resId != 0){
                String _KEY = ID_Fields[i].getName();
                baseMap.put(_KEY, context.getResources().getString(resId));
            }
            localized+= "\n";
        }


    }

    /**
     * defer() postpones the service call until subscription. The network work runs on io, while
     * the merge and the callback run on computation. The callback fires through doOnCompleted
     * after the map was replaced. Errors go to onError and leave the map unchanged. The returned
     * Subscription lets the caller cancel.
     */
    public Subscription getStrings(String application,String locale, final Action0 callback,final Action1<Throwable> onError){

        return Observable.defer(new Func0<Observable<Map<String, String>>>() {
            @Override
            public Observable<Map<String, String>> call() {
                return anRetrofit.getService().getStrings(application, locale);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnCompleted(callback)
                .subscribe(new Action1<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> stringsStringMap) {
                        Log.d(TAG, "downloaded strings = " + stringsStringMap.size());
                        // Example: base {title=Radio} plus a download {TITLE=Radio FM} gives
                        // title=Radio FM. Base entries with uppercase names are kept as they are.
                        stringsMap = new HashMap<>();
                        stringsMap.putAll(baseMap);
                        for (Map.Entry<String,String> entry : stringsStringMap.entrySet()){
                            stringsMap.put(entry.getKey().toLowerCase(), entry.getValue());
                        }
                    }
                },onError, new Action0() {
                    @Override
                    public void call() {

                    }
                });
    }

    public static StringsManager getInstance(){
            return instance;
    }

    public String getString(int resourceId) {

        // The entry name is used unchanged while downloaded keys are lowercased, so an override
        // applies here only when the resource name is already lowercase.
        String resourceCode = this.context.getResources().getResourceEntryName(resourceId);

        String ret = (stringsMap != null && resourceCode != null) ? stringsMap.get(resourceCode) : null;

        return ret == null ? context.getString(resourceId) : ret;
    }

    public String getString(String resourceCode) {
        // Lowercasing lets "Title" and "title" reach the same downloaded entry.
        String lowerCode = (resourceCode != null) ? resourceCode.toLowerCase() : null;
        String ret = (stringsMap != null && lowerCode != null) ? stringsMap.get(lowerCode) : null;
        //If the service does not provide the translation, try to get the translation from resources file
        if (ret == null){
            try {
                ret = getStringResourceByName(lowerCode);
            }catch (Exception ex){
                // Example: getString("missing") with no such resource gets identifier 0,
                // getResourceEntryName(0) throws, and the result is "string:missing".
                ret = "string:" + resourceCode;
            }
        }

        return ret;
    }

    /**
     * Goes back through getString(int), so a downloaded override is checked once more under the
     * resource entry name.
     */
    private String getStringResourceByName(String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    public static Map<String, String> getStringsMap() {
        return stringsMap;
    }

}

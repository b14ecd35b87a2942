/*
 * Loads a station's photo galleries, and the photos of one gallery, from the player API. Each
 * request becomes an hourly polling stream that is built once per key, cached in a map and shared
 * by every subscriber. Callers either take the stream from a getObservableFor method or let a
 * subscribeTo method subscribe for them. Every stream fetches as soon as it is first subscribed,
 * runs the network call on the io scheduler and delivers results on the Android main thread.
 */
package com.fenvitor.player.library.managers.photos;

import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *  The PhotoGalleryManager class loads photo galleries and photos of a station.
 *
 *  It caches one periodically refreshed observable per station and per gallery,
 *  so that subscribers share the last downloaded result.
 *
 */
public class PhotoGalleryManager {

    private static final String TAG = PhotoGalleryManager.class.getSimpleName();
    /**
     * Seconds between refreshes, since both interval calls use TimeUnit.SECONDS: 60 * 60 = 3600,
     * so a fetch happens at 0 s, 3600 s, 7200 s and so on.
     */
    private static final long PERIOD = 60L * 60L;  // 1 hour

    private ANRetrofit<PhotoGalleryService> anRetrofit;
    /**
     * Gallery streams keyed by station id, so every caller asking for the same station gets the
     * same shared stream.
     */
    private Map<String, Observable<List<PhotoGallery>>> observableGalleries = new HashMap<>();
    /**
     * Photo streams keyed by the composite string built in getObservableForPhotos.
     */
    private HashMap<String, Observable<List<Photo>>> observableMap = new HashMap<>();

    /**
     * Created eagerly when the class is loaded, so the constructor's StringsManager lookup of the
     * API base URL happens at that moment.
     */
    private static PhotoGalleryManager instance = new PhotoGalleryManager();

    public PhotoGalleryManager(){
        anRetrofit = new ANRetrofit.Builder<PhotoGalleryService>()
                .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
                .setService(PhotoGalleryService.class)
                .build();
    }

    public static PhotoGalleryManager getInstance() {
        return instance;
    }

    /**
     * Subscribes the action to the station's shared gallery stream; the error action only prints
     * the stack trace. Unsubscribing the returned Subscription lets refCount stop polling once no
     * subscriber is left.
     */
    public Subscription subscribeToPhotoGalleries(Action1<List<PhotoGallery>> action, String stationId){
        return getObservableForGalleries(stationId).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Same as subscribeToPhotoGalleries, but for the shared photo stream of one gallery of one
     * station.
     */
    public Subscription subscribeToPhotos(Action1<List<Photo>> action, String stationId, String galleryId){
        return getObservableForPhotos(stationId, galleryId).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Returns the cached stream for the station, or builds and caches it on first request.
     */
    public Observable<List<PhotoGallery>> getObservableForGalleries(final String stationId){
        Observable<List<PhotoGallery>> listObservable = observableGalleries.get(stationId);
        if(listObservable == null){
            // interval(0, PERIOD) emits its first tick at once, then one tick every hour, and each
            // tick triggers one download.
            listObservable = Observable.interval(0, PERIOD, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<List<PhotoGallery>>>() {
                        @Override
                        public Observable<List<PhotoGallery>> call(Long aLong) {
                            android.util.Log.d(TAG, "downloading photos....");
                            // The inner onErrorReturn turns a failed download into an empty list,
                            // so one failed request does not end the interval and the next tick
                            // tries again.
                            Observable<List<PhotoGallery>> retval = anRetrofit.getService()
                                    .listPhotoGalleries(stationId)
                                    .onErrorReturn(new Func1<Throwable, List<PhotoGallery>>() {
                                        @Override
                                        public List<PhotoGallery> call(Throwable throwable) {
                                            android.util.Log.e(TAG, "Could not retrieve photo galleries", throwable);
                                            return new LinkedList<PhotoGallery>();
                                        }
                                    });
                            return  retval;
                        }
                    }).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            android.util.Log.e(TAG, "Error", throwable);
                        }
                    }).flatMap(new Func1<List<PhotoGallery>, Observable<List<PhotoGallery>>>() {
                        @Override
                        public Observable<List<PhotoGallery>> call(List<PhotoGallery> photos) {
                            return Observable.just(photos);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<PhotoGallery>>() {
                        @Override
                        public List<PhotoGallery> call(Throwable throwable) {
                            android.util.Log.e(TAG, "Could not retrieve photo galleries", throwable);
                            throwable.printStackTrace();
                            return new LinkedList<PhotoGallery>();
                        }
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            observableGalleries.put(stationId, listObservable);
        }
        return listObservable;
    }

    public Observable<List<Photo>> getObservableForPhotos(final String stationId, final String galleryId) {
        // Cache key joining the two ids with a dash, e.g. station "12" and gallery "7" give
        // "12-7".
        String url = stationId +"-"+galleryId;
        Observable<List<Photo>> listObservable = observableMap.get(url);
        if(listObservable == null){
            // Built like the gallery stream: an immediate fetch and then hourly ones, with failed
            // downloads becoming empty lists, shared through replay(1) and refCount.
            listObservable = Observable.interval(0, PERIOD, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<List<Photo>>>() {
                        @Override
                        public Observable<List<Photo>> call(Long aLong) {
                            android.util.Log.d(TAG, "downloading photos....");
                            Observable<List<Photo>> retval = anRetrofit.getService()
                                    .listPhotos(stationId, galleryId)
                                    .onErrorReturn(new Func1<Throwable, List<Photo>>() {
                                        @Override
                                        public List<Photo> call(Throwable throwable) {
                                            android.util.Log.e(TAG, "Could not retrieve photos from server", throwable);
                                            return new LinkedList<Photo>();
                                        }
                                    });
                            return  retval;
                        }
                    }).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            android.util.Log.e(TAG, "Error", throwable);
                        }
                    }).flatMap(new Func1<List<Photo>, Observable<List<Photo>>>() {
                        @Override
                        public Observable<List<Photo>> call(List<Photo> photos) {
                            return Observable.just(photos);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<Photo>>() {
                        @Override
                        public List<Photo> call(Throwable throwable) {
                            android.util.Log.e(TAG, "Could not retrieve photos from server", throwable);
                            return new LinkedList<Photo>();
                        }
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(url, listObservable);
        }
        return listObservable;
    }
}

package com.fenvitor.player.library.managers;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Looks up the artwork (cover image) of the track that is playing, from the track metadata, on
 * the backend. The last lookup is shared, so the screens that ask for the same track make one
 * request.
 */
public class ArtWorkManager {

    /**
     * Backend call: GET artwork?metadata=&lt;track metadata&gt; answers {"imageUrl": "..."}.
     */
    public interface ArtWorkService {
        @GET("artwork")
        Observable<ArtWorkInfo> getArtWorkInfo(@Query("metadata") String metadata);
    }

    private static ArtWorkManager instance;

    private final ANRetrofit<ArtWorkService> anRetrofit;
    private String lastMetadata;
    private Observable<ArtWorkInfo> lastObservable;

    private ArtWorkManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<ArtWorkService>()
                .setService(ArtWorkService.class)
                .baseUrl(context.getString(R.string.an_player_api))
                .build();
    }

    public static void initialize(Context context) {
        instance = new ArtWorkManager(context);
    }

    public static ArtWorkManager getInstance() {
        return instance;
    }

    /**
     * The artwork of the track, delivered on an IO thread.
     */
    public synchronized Observable<ArtWorkInfo> getArtWorkInfo(String metadata) {
        if (lastObservable == null || !metadata.equals(lastMetadata)) {
            lastMetadata = metadata;
            lastObservable = anRetrofit.getService().getArtWorkInfo(metadata)
                    .subscribeOn(Schedulers.io())
                    .replay(1)
                    .autoConnect();
        }
        return lastObservable;
    }
}

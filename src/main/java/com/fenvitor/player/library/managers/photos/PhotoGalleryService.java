package com.fenvitor.player.library.managers.photos;

import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit service for the photo galleries of a station.
 */
public interface PhotoGalleryService {
    /**
     * GET /stations/{stationId}/galleries : Get the photo galleries of a station.
     *
     * @param stationId The station id
     */
    @GET("stations/{stationId}/galleries")
    Observable<List<PhotoGallery>> listPhotoGalleries(@Path("stationId") String stationId);


    /**
     * GET /stations/{stationId}/galleries/{galleryId}/photos : Get the photos of a gallery.
     *
     * @param stationId The station id
     * @param galleryId The gallery id
     */
    @GET("stations/{stationId}/galleries/{galleryId}/photos")
    Observable<List<Photo>> listPhotos(@Path("stationId") String stationId, @Path("galleryId") String galleryId);
}

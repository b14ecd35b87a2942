package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * ApplicationsApi
 */
public interface ApplicationsApi {
    /**
     * GET /applications/{name} : Get application settings.
     *
     * @param name    The application name
     * @param carrier The carrier
     */
    @GET("applications/{name}")
    Observable<Application> getApplication(@Path("name") String name, @Query("carrier") String carrier);


    /**
     * GET /applications/{name}/strings/{locale} : Get application localized strings.
     *
     * @param name   The application name
     * @param locale The locale
     */
    @GET("applications/{name}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("name") String name, @Path("locale") String locale);


    /**
     * GET /applications/{name}/restrictions : get application restrictions.
     *
     * @param name The application name
     */
    @GET("applications/{name}/restrictions")
    Observable<List<ApplicationRestriction>> getRestrictions(@Path("name") String name);


    /**
     * PUT /applications/{name}/gdpr-consent/{userConsent} : Set user GDPR consent
     *
     * @param name        The application name
     * @param userConsent value of the user consent
     */
    @PUT("applications/{name}/gdpr-consent/{userConsent}")
    Observable<Void> setGdprUserConsent(@Path("name") String name, @Path("userConsent") Boolean userConsent);

    /**
     * PUT /applications/{name}/gdpr-consent-string/{userConsent} : Set user GDPR consent string
     *
     * @param name        The application name
     * @param userConsent value of the user consent string
     */
    @PUT("applications/{name}/gdpr-consent-string/{userConsent}")
    Observable<Void> setGdprUserConsentString(@Path("name") String name, @Path("userConsent") String userConsent);
}

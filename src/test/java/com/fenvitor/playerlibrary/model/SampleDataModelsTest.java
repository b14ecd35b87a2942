/*
 * Starts one local backend for the whole class, fetches its sample JSON over HTTP and reads each
 * answer into the model classes with the same mapper settings the app's API services use. Both get
 * overloads end in the JavaType one, so every read shares one mapper and one stream path; list
 * adds a non-empty check on top. The first test walks the application's stations and a few fixed
 * sample paths, the second checks that each ad config is read as the subtype its "type" names, and
 * the third checks that unknown fields are skipped.
 */
package com.fenvitor.playerlibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import backend.Backend;

/** The sample data the stand-in backend (stubs/backend) serves reads into the models. */
public class SampleDataModelsTest {

    /** Configured as ANRetrofit.Builder.build() configures the mapper of every API service. */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Shared by every test: set in startBackend before the first test runs and stopped once after
     * the last.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Reads the whole answer as the given type; try-with-resources closes the stream even when
     * parsing throws, and an HTTP error status makes openStream throw an IOException, which fails
     * the test.
     */
    private static <T> T get(String path, JavaType type) throws IOException {
        try (InputStream in = new URL(backend.apiUrl() + path).openStream()) {
            return MAPPER.readValue(in, type);
        }
    }

    private static <T> T get(String path, Class<T> type) throws IOException {
        return get(path, MAPPER.getTypeFactory().constructType(type));
    }

    /**
     * A collection JavaType makes Jackson build T elements rather than maps; an empty answer fails
     * with the path as the message.
     */
    private static <T> List<T> list(String path, Class<T> type) throws IOException {
        List<T> list = get(path, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
        assertFalse(path, list.isEmpty());
        return list;
    }

    @Test
    public void readsTheSampleApplication() throws IOException {
        Application application = get("applications/allsbc", Application.class);
        assertEquals(2, application.getStations().size());
        for (Station station : application.getStations()) {
            String path = "stations/" + station.getId();
            // The station read on its own must carry the same id as the entry inside the
            // application.
            assertEquals(station.getId(), get(path, Station.class).getId());
            for (Channel channel : list(path + "/channels", Channel.class)) {
                assertFalse(channel.getStreams().isEmpty());
            }
            list(path + "/schedule", ProgramSchedule.class);
            list(path + "/news", SocialNews.class);
            list(path + "/social", SocialGroup.class);
            list(path + "/polls", Poll.class);
            list(path + "/smart-news", NewsArticle.class);
            list(path + "/galleries", PhotoGallery.class);
            get(path + "/topic", ChatTopic.class);
            get(path + "/search?q=live", SearchResult.class);
        }
        // These paths use fixed sample ids rather than the loop's stations; get is used where the
        // answer is one object and list where it is an array.
        list("stations/st1/galleries/g1/photos", Photo.class);
        get("news/sources/press1", NewsSource.class);
        list("news/sources/press1/categories", NewsPostCategory.class);
        list("news/sources/press1/posts", NewsPost.class);
        list("chat/topics/topic1/comments", ChatComment.class);
        list("streams/st1-live/music-tracks", MusicTrack.class);
        list("twitter/allsbcradio/timeline", SocialPost.class);
        get("auth/stream-token/st1-archive-1", StreamToken.class);
        get("artwork?metadata=x", ArtWorkInfo.class);
    }

    @Test
    public void readsEveryAdConfigAsTheSubtypeItsTypeNames() throws IOException {
        // Both sets hold "id=Name" strings: served takes the name from the raw "type" field and
        // read takes it from the class Jackson built, so config "a1" with type "Banner" must come
        // back as class Banner.
        Set<String> served = new TreeSet<>();
        Set<String> read = new TreeSet<>();
        Set<String> types = new TreeSet<>();
        for (String station : new String[]{"st1", "st2"}) {
            JsonNode json = get("stations/" + station + "/ads", JsonNode.class);
            // findParents returns every object node, at any depth, that has an "adUnit" field, so
            // configs are found wherever they are nested; the sets fold duplicates into one entry.
            for (JsonNode config : json.findParents("adUnit")) {
                served.add(config.get("id").asText() + "=" + config.get("type").asText());
            }
            StationAdConfig ads = get("stations/" + station + "/ads", StationAdConfig.class);
            // Collects the configs from all four places the model keeps them: the station list,
            // the view map and the lists in the channel and stream maps.
            List<AdvertisingConfig> configs = new ArrayList<>(ads.getStationAds());
            configs.addAll(ads.getViewAds().values());
            for (Map<String, List<AdvertisingConfig>> map : List.of(ads.getChannelAds(), ads.getStreamAds())) {
                map.values().forEach(configs::addAll);
            }
            for (AdvertisingConfig config : configs) {
                read.add(config.getId() + "=" + config.getClass().getSimpleName());
                types.add(config.getClass().getSimpleName());
            }
        }
        assertEquals(served, read);
        // Counts distinct subclass names across both stations, so the sample data must use 22
        // different types.
        assertEquals("every type name of AdvertisingConfig's subtypes", 22, types.size());
    }

    @Test
    public void ignoresAnUnknownField() throws IOException {
        // With FAIL_ON_UNKNOWN_PROPERTIES disabled the nested unknown object is skipped; with it
        // enabled readValue would throw here.
        Stream stream = MAPPER.readValue("{\"id\":\"s1\",\"notAModelField\":{\"a\":[1]},\"live\":true}", Stream.class);
        assertEquals("s1", stream.getId());
    }
}

/*
 * Turns RSS feed URLs into shared article streams. getObservable builds one stream per URL the
 * first time it is asked and keeps it in observableMap; the stream is driven by the news subject
 * of NewsManager. Each Source the subject emits goes through refreshNews, and a match downloads
 * the feed through loadFeed with the shared OkHttpClient. parse walks the XML with a pull parser
 * and hands each item element to parseItem, which fills an RssArticle and derives its id, image,
 * YouTube id and date with the static helpers. The cached stream replays its last list to new
 * subscribers and delivers on the main thread.
 */
package com.fenvitor.player.library.managers.rss;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Builds and caches one shared stream of articles per RSS feed URL: the feed is downloaded with
 * OkHttp and its items parsed into RssArticles, again whenever the news subject signals a matching
 * source.
 */
public class RssManager {

    private static final String TAG = RssManager.class.getSimpleName();
    /**
     * parseDate tries these patterns in this order and keeps the first that parses, so a value
     * accepted by an earlier pattern never reaches a later one.
     */
    private static final String[] DATE_FORMATS = {"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd'T'HH:mm:ssZ"};
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:youtube\\.com/(?:watch\\?v=|embed/)|youtu\\.be/)([\\w-]{11})");
    private static RssManager instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed by feed URL, so repeated getObservable calls for the same feed return the same stream
     * and share one download per refresh.
     */
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();

    private RssManager() {
    }

    public static synchronized RssManager getInstance() {
        if (instance == null) {
            instance = new RssManager();
        }
        return instance;
    }

    public Observable<List<Article>> getObservable(final String feedUrl) {
        Observable<List<Article>> observable = observableMap.get(feedUrl);
        if (observable == null) {
            // The subject is subscribed and observed on io threads, so the blocking execute in
            // loadFeed runs off the main thread. replay(1).refCount() then shares the chain: the
            // first subscriber connects it, later subscribers get the last list at once, and it
            // disconnects when the last one unsubscribes.
            observable = NewsManager.getInstance().getNewsSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(source -> {
                        if (refreshNews(source, feedUrl)) {
                            Log.d(TAG, "updating rss articles for " + feedUrl);
                            // A failed load gives an empty list and keeps the stream alive for the
                            // next refresh.
                            return Observable.fromCallable(() -> loadFeed(feedUrl))
                                    .onErrorReturn(throwable -> {
                                        Log.e(TAG, "Could not load rss feed " + feedUrl, throwable);
                                        return new LinkedList<>();
                                    });
                        }
                        // A source meant for another feed emits nothing, so subscribers keep the
                        // list they already have.
                        return Observable.<List<Article>>empty();
                    })
                    .replay(1).refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(feedUrl, observable);
        }
        return observable;
    }

    /**
     * Whether the feed should be reloaded: on a source with an empty id (refresh everything) or on
     * the RSS source of this feed.
     */
    private boolean refreshNews(Source source, String feedUrl) {
        // A null id also counts as empty here, so the second clause never calls equalsIgnoreCase
        // on null; an id of "" refreshes every feed.
        return TextUtils.isEmpty(source.getId())
                || (source.getId().equalsIgnoreCase(feedUrl) && source.getType() == Source.SourceType.RSS);
    }

    private List<Article> loadFeed(String feedUrl) throws IOException, XmlPullParserException {
        Request request = new Request.Builder().url(feedUrl).build();
        // try-with-resources closes the response and its body, so parse has to finish inside the
        // block. A non-successful code throws IOException, which getObservable turns into an empty
        // list.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Feed " + feedUrl + " answered " + response.code());
            }
            // Each article is tagged with an RSS source whose id is the feed URL, the same pair
            // that refreshNews matches.
            Source source = new Source();
            source.setType(Source.SourceType.RSS);
            source.setId(feedUrl);
            return parse(response.body().byteStream(), source);
        }
    }

    /**
     * Reads the items of an RSS document; the encoding comes from the XML declaration.
     */
    List<Article> parse(InputStream input, Source source) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, prefixed names such as "content:encoded" and "media:content" arrive
        // as the literal strings that the switch in parseItem compares.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(input, null);
        List<Article> articles = new ArrayList<>();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // parseItem consumes everything up to the end tag of the item, so next() resumes after
            // that item.
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                RssArticle article = parseItem(parser);
                article.setSource(source);
                articles.add(article);
            }
            event = parser.next();
        }
        return articles;
    }

    private RssArticle parseItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        RssArticle article = new RssArticle();
        String guid = null;
        String image = null;
        // The depth of the item's start tag; the loop ends only at the end tag on that same depth,
        // so the end tags of child elements don't stop it.
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "title":
                    // nextText in readText leaves the parser on the child's end tag, so the next
                    // loop step moves on to the following sibling.
                    article.setTitle(readText(parser));
                    break;
                case "link":
                    article.setWebsite(readText(parser));
                    break;
                case "guid":
                    guid = readText(parser);
                    break;
                case "description":
                    article.setDescription(readText(parser));
                    break;
                case "content:encoded":
                    article.setHtmlContent(readText(parser));
                    break;
                case "pubDate":
                case "dc:date":
                    article.setDate(parseDate(readText(parser)));
                    break;
                case "enclosure":
                case "media:content":
                case "media:thumbnail":
                    // The attributes are read without advancing the parser. The first untyped or
                    // image-typed url wins: an enclosure of type "audio/mpeg" is skipped, and a
                    // later media:thumbnail without a type is taken.
                    String type = parser.getAttributeValue(null, "type");
                    if (image == null && (type == null || type.startsWith("image"))) {
                        image = parser.getAttributeValue(null, "url");
                    }
                    break;
                default:
                    break;
            }
        }
        // Falls back to the link when there is no guid; with neither, the id stays null.
        article.setId(guid != null ? guid : article.getWebsite());
        // Without a media element, the first img src is searched in the description, then in the
        // HTML content.
        article.setImage(image != null ? image : firstImage(article.getDescription(), article.getHtmlContent()));
        article.setYoutube(youtubeId(article.getWebsite()));
        return article;
    }

    // text of the current element, whose end tag the parser then sits on
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = parser.nextText();
        return text != null ? text.trim() : null;
    }

    private static String firstImage(String... htmls) {
        for (String html : htmls) {
            if (html != null) {
                // Jsoup parses each fragment, and selectFirst returns the first img that has a src
                // attribute.
                Element img = Jsoup.parse(html).selectFirst("img[src]");
                if (img != null) {
                    return img.attr("src");
                }
            }
        }
        return null;
    }

    private static String youtubeId(String link) {
        if (link == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(link);
        // find rather than matches, so the id may sit anywhere inside the link.
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                // Locale.US makes English day and month names parse on any device locale; a new
                // formatter is built for each attempt.
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        // When no pattern fits, the date is null instead of an exception, so a bad date doesn't
        // drop the item.
        Log.w(TAG, "Could not parse date " + value);
        return null;
    }
}

package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.SocialNews;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Resolves the configured sources for a station into sources that all have ids, using the
 * station's social news when needed, and then hands them to a weakly held listener.
 */
public class SourceReader {

    private static final String TAG = "SourceReader";
    /**
     * Held weakly so the reader does not keep a screen alive. If the listener is collected,
     * results are only logged.
     */
    private WeakReference<SourceReaderListener> listenerWeakReference;
    private Subscription subscription;

    private String stationId;

    private ArrayList<Source> sources;

    private ArrayList<Source> configuredSources;

    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> sources);
    }

    /**
     * The lookup starts right away. The listener may be called before the constructor returns,
     * when every source already has an id.
     */
    public SourceReader(String stationId, UIAttribute sourcesAttribute, SourceReaderListener listener) {
        Log.d(TAG, "SourceReader " + stationId);

        this.stationId = stationId;

        listenerWeakReference = new WeakReference<>(listener);

        sources = parseSources(sourcesAttribute);
        configuredSources = new ArrayList<>(sources);

        loadSources();
    }

    private ArrayList<Source> parseSources(UIAttribute sources) {
        ArrayList<Source> sourcesParsed = new ArrayList<>();
        if (sources == null) {
            return sourcesParsed;
        }

        // A value that is not a list gives an empty result, which later means all of the station's
        // sources get used.
        if (sources.getValue() instanceof List) {
            List<UIObject> sourcesList = (List<UIObject>) sources.getValue();
            for (UIObject aSource : sourcesList) {
                Source newSource = new Source();
                // Entries whose type does not resolve are dropped. A missing id is kept as null so
                // it can be filled in from the station's news.
                newSource.setType(Source.SourceType.getValue(aSource.getAttributeStringValue("type", null)));
                newSource.setId(aSource.getAttributeStringValue("id", null));

                if (newSource.getType() != null) {
                    sourcesParsed.add(newSource);
                }
            }
        }
        return sourcesParsed;
    }

    /**
     * This method verifies if we need to get the socialnews of the station
     * or it just notifies the Listener.
     * <p>
     * If the list is empty or there are any sources with id null, it
     * initializes the subscription to {@link StationManager}
     * <p>
     * If not, so we just need to notify Listener
     */
    private void loadSources() {
        Log.d(TAG, "loadSources");
        boolean hasNullId = false;
        // An empty list also triggers the station lookup, because it means no sources were
        // configured.
        if (!sources.isEmpty()) {
            for (Source source : sources) {
                if (source.getId() == null) {
                    hasNullId = true;
                    break;
                }
            }
        } else {
            hasNullId = true;
        }

        if (hasNullId) {
            Log.d(TAG, "subscribe");
            // The subscription is kept so clean() can stop it. The callback may run many times and
            // changes the shared sources list each time.
            subscription = StationManager.getInstance().subscribeToNews(stationId, new Action1<List<SocialNews>>() {
                @Override
                public void call(List<SocialNews> socialNewses) {
                    sources.clear();
                    sources.addAll(configuredSources);
                    if (sources.size() == 0) {
                        // no configured sources, so use all valid sources of the station
                        Log.d(TAG, "add all sources");
                        addAllValidSources(socialNewses);
                    } else {
                        // Each source missing an id takes the value of matching news. When several
                        // news items share a type, the last match wins.
                        for (Source signleSource : sources) {
                            if (signleSource.getId() == null) {
                                for (SocialNews socialNews : socialNewses) {
                                    // types are compared in lower case to match them
                                    if (socialNews.getType().toLowerCase().equals(signleSource.getType().name().toLowerCase())) {
                                        signleSource.setId(socialNews.getValue());
                                    }
                                }
                            }
                        }

                        //we have the source and the id too, so we are ready
                        Iterator<Source> iter = sources.iterator();

                        // Sources with no match are dropped, so the listener only ever gets
                        // sources with an id.
                        while (iter.hasNext()) {
                            if (iter.next().getId() == null) {
                                iter.remove();
                            }
                        }

                        //if we have nothing, then try to get something
                        if (sources.size() == 0) {
                            Log.d(TAG, "add all sources because nothing matches");
                            addAllValidSources(socialNewses);
                        }

                    }

                    notifyListener();
                }

                /**
                 * Adds ALL sources that pass our local SourceType values to the sources list
                 * @param socialNewses The servers list of all available SocialNews
                 */
                private void addAllValidSources(List<SocialNews> socialNewses) {
                    for (SocialNews socialNews : socialNewses) {
                        if (isValidSourceType(socialNews.getType())) {
                            // The raw server type string is passed to the Source constructor. The
                            // check above only ensures it names a SourceType, ignoring case.
                            sources.add(new Source(socialNews.getType(), socialNews.getValue(), socialNews.getCategory()));
                        } else {
                            Log.e(TAG, "Found invalid source type:" + socialNews.getType());
                        }
                    }
                }

                /**
                 * Returns true if this source type is locally available (found as an enum of SourceType)
                 */
                boolean isValidSourceType(String sourceType) {
                    Source.SourceType[] availableTypes = Source.SourceType.values();
                    for (Source.SourceType availableType : availableTypes) {
                        if (availableType.name().equalsIgnoreCase(sourceType)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            Log.d(TAG, "complete");
            notifyListener();
        }
    }

    /**
     * The listener gets the live list, not a copy, so later callbacks change what it holds.
     */
    private void notifyListener() {
        Log.d(TAG, "notifyListener " + sources.size());
        SourceReaderListener listener = listenerWeakReference.get();
        if (listener != null) {
            listener.onSourcesRead(sources);
        } else {
            Log.d(TAG, "is null");
        }
    }

    /**
     * Safe to call more than once. It only stops further station updates.
     */
    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}

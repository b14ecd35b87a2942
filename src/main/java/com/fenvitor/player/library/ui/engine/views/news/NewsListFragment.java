/*
 * Shows one page of articles merged from a list of sources, set up from arguments built by
 * newInstance. onCreateView reads those arguments, creates the adapter and shows a spinner.
 * onViewCreated subscribes to NewsManager once for each source. Each delivery replaces that
 * source's articles, sorts the combined list, cuts it to maxEntries, hides the spinner and hands
 * the list to the adapter. onDestroyView unsubscribes every subscription.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsListFragment extends Fragment {

    private static final String TAG = NewsListFragment.class.getSimpleName();
    private static final String KEY_SOURCES = "sources";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_MAX_ENTRIES = "max_entries";
    /**
     * A value of zero or less means no limit.
     */
    private int maxEntries;
    private RecyclerView recyclerView;
    private NewsListAdapter adapter;
    private ArrayList<Source> sources;
    private SpinKitView loadingIndicator;

    /**
     * One subscription per source, collected so onDestroyView can end them all.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Values go into the arguments bundle, so the fragment can be recreated by the framework with
     * the same sources, limit and color.
     */
    public static NewsListFragment newInstance(ArrayList<Source> sources, int maxEntries, int textColor) {
        NewsListFragment fragment = new NewsListFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_SOURCES, sources);
        args.putInt(KEY_TEXT_COLOR, textColor);
        args.putInt(KEY_MAX_ENTRIES, maxEntries);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.an_news_list_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                R.drawable.an_news_list_divider));
        adapter = new NewsListAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR));
        recyclerView.setAdapter(adapter);
        // The sources were stored as a Serializable ArrayList by newInstance, which makes this
        // cast hold.
        sources = (ArrayList<Source>) getArguments().getSerializable(KEY_SOURCES);
        maxEntries = getArguments().getInt(KEY_MAX_ENTRIES);

        loadingIndicator = (SpinKitView) v.findViewById(R.id.spin_kit);
        CubeGrid cubeGrid = new CubeGrid();
        // The spinner stays visible until the first delivery from any source.
        loadingIndicator.setIndeterminateDrawable((Drawable) cubeGrid);
        loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources()
                .getColor(R.color.an_loading_indicator_color));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "subscribe to " + sources);

        // The lambda captures s, so each delivery is merged only against its own source's
        // articles.
        for (Source s : sources) {
            Subscription subscription = NewsManager.getInstance()
                    .subscribe(s, results -> updateArticlesBySource(s, results));
            subscriptions.add(subscription);
        }
    }

    /**
     * Update the list of articles from a {@link Source}
     * @param source - {@link Source} we use for the update
     * @param newArticles - The new list of Articles from the {@link Source}
     */
    private synchronized void updateArticlesBySource(Source source, List<Article> newArticles) {
        // Synchronized so concurrent deliveries from different sources merge one at a time instead
        // of overwriting each other.
        Log.d(TAG, "updateArticlesBySource->source: " + source + " new articles size:" + newArticles.size());

        // Works on a copy of the adapter's list, so the displayed list is untouched until
        // setArticles. The second copy is what the loop iterates, so removing items does not
        // disturb it.
        List<Article> currentArticles = new ArrayList<>(adapter.getArticles());
        List<Article> tempArticles = new ArrayList<>(currentArticles);

        // Remove the articles from that source and add the new ones
        for (Article article : tempArticles) {
            // An article matches when its source type is the same and its id matches ignoring
            // case. Articles with a null source or null type are never removed.
            if (article.getSource() != null &&
                    (article.getSource().getType() != null
                    && source.getType() == article.getSource().getType())
                    && source.getId().equalsIgnoreCase(article.getSource().getId())) {
                currentArticles.remove(article);
            }
        }
        // For example, with 5 articles from RSS source a and 3 from Twitter source b, a delivery
        // of 4 from a removes those 5 and leaves 7. With maxEntries 6, the first 6 of the sorted 7
        // are shown.
        currentArticles.addAll(newArticles);
        // Ordering comes from Article's natural ordering, so every source's articles are
        // interleaved by that order.
        Collections.sort(currentArticles);

        // Update the list with the new articles
        List<Article> limitedList = currentArticles;
        // subList is a view backed by currentArticles, which is a fresh list per call, so later
        // merges do not change it.
        if (maxEntries > 0) {
            limitedList = currentArticles.subList(0, Math.min(currentArticles.size(), maxEntries));
        }

        // Hidden on every delivery, including an empty one, so a source with no articles still
        // clears the spinner.
        loadingIndicator.setVisibility(View.GONE);
        adapter.setArticles(limitedList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Stops NewsManager callbacks that would otherwise call updateArticlesBySource after the
        // view is gone.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}

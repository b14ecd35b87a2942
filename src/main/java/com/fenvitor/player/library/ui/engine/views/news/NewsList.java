/*
 * Shows a screen of news with one pager page per configured source, plus an optional tab strip.
 * The constructor starts a SourceReader, and the Android framework builds the view. showViewPager
 * attaches the pager adapter only once both the source list and the view exist, so whichever of
 * the two arrives last triggers it. Article clicks reach this component through NewsListBus and
 * open the article's website in a WebView. clean tears down the bus subscription, the indicator
 * and the pager.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Represents a screen listing the news sources, one tab per source.
 */
public class NewsList extends UIComponent {

    public final static String TYPENAME = "news_list";
    /**
     * Called by the SourceReader with the resolved sources. It stores them and tries to build the
     * pager, which does nothing yet if the view has not been generated.
     */
    private SourceReader.SourceReaderListener sourceReaderListener = results -> {
        log("onSourcesRead", "size=" + results.size());
        sources = results;
        showViewPager();
    };
    /**
     * Stays null until the SourceReader reports, and showViewPager treats null as not ready.
     */
    private ArrayList<Source> sources;
    private ViewPager viewPager;
    /**
     * Only showViewPager assigns this, so it stays null until sources and view are both available.
     */
    private NewsListPagerAdapter adapter;
    private PagerTabsIndicator indicator;
    /**
     * Read once in the constructor from the hide_tabs attribute, which defaults to false.
     */
    private boolean hideTabs;
    private Subscription articleClickSubscription;

    /**
     * Constructor
     *
     * @param act         Activity
     * @param parent      Parent component
     * @param fman        Fragment manager for the components
     * @param params      The parameters
     * @param privateParams The private parameters
     */
    public NewsList(AppCompatActivity act, UIComponent parent, FragmentManager fman, UIObject params, UIObject privateParams) {
        super(act, parent, fman, params, privateParams);

        // Reads the station_id and sources attributes. Results come back through
        // sourceReaderListener, not through a return value.
        new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);

        hideTabs = getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    protected View generateView() {
        log("generateView");

        // The layout root must be a LinearLayout, because the pager is added to it by casting the
        // root.
        View v = getLayoutInflater().inflate(R.layout.an_news_list, null);

        viewPager = new ViewPager(v.getContext());
        // View.generateViewId exists only from API 17 (JELLY_BEAN_MR1), so older devices get their
        // unique id from Util.generateViewId instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout) v).addView(viewPager, lp);

        indicator = ((PagerTabsIndicator) v.findViewById(R.id.indicator));

        // The adapter can still be null at this point. The real adapter is set later by
        // showViewPager.
        viewPager.setAdapter(adapter);
        setupIndicator();
        setupClickListener();

        // A screen view is recorded each time the view is generated, not once per component.
        AnalyticsManager.getInstance().trackScreenView(
                StationManager.getInstance().getStation(getStationId()),
                AnalyticsManager.ScreenName.news_list);

        return v;
    }

    private void showViewPager() {
        // Both preconditions are needed because the sources callback and onViewCreated can happen
        // in either order. The later of the two passes this guard.
        if (sources == null || view == null) {
            return;
        }
        adapter = new NewsListPagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // Tabs appear only when they are not hidden and there are at least two sources. For
        // example, one source gives GONE, and three sources with hide_tabs false gives VISIBLE.
        if (!hideTabs && sources.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private void setupIndicator() {
        UIAttribute attrib = getUIAttribute("text_color");
        // Without a text_color attribute, the indicator keeps its layout defaults. With one, the
        // same color is used for text, indicator, divider and background.
        if (attrib != null) {
            int color = attrib.getColorValue();

            indicator.setTextColor(color)
                    .setIndicatorColor(color)
                    .setDividerColor(color)
                    .setIndicatorBgColor(color)
                    .refresh();
        }
    }

    private void setupClickListener() {
        // Row clicks from NewsListAdapter are posted to this bus. Errors are only printed, and the
        // subscription is kept so clean can end it.
        articleClickSubscription = NewsListBus.getInstance().observe()
                .subscribe(new ArticleClickAction(this),
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    @Override
    public void clean() {
        super.clean();

        // Unsubscribing stops ArticleClickAction from opening views after the component is
        // cleaned.
        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }
        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            adapter = null;
        }

        sourceReaderListener = null;
    }

    /**
     * Creates a {@link UIObject} for the {@link NewsList} component.
     *
     * @param parent  The parent component
     * @param sources The sources to use
     * @param title   The title of the NewsList
     */
    public static UIObject createUIObject(UIComponent parent, Collection<Source> sources, String title) {

        UIObject obj = new UIObject(NewsList.TYPENAME, parent);

        // The sources attribute is added only for a non-empty collection. Each source becomes a
        // UIObject carrying its type name and id.
        if (sources != null && sources.size() > 0) {
            List<UIObject> sourcesArray = new ArrayList<>();
            for (Source src : sources) {
                sourcesArray.add(new UIObject(
                        new UIAttribute("type", src.getType().name()),
                        new UIAttribute("id", src.getId())));
            }

            obj.getParams().addAttribute(new UIAttribute("sources", sourcesArray));
        }

        // The title goes into the private params, where getTitle looks it up by the title key.
        if (title != null) {
            obj.getPrivateParams().addAttribute(new UIAttribute("title", title));
        }

        return obj;
    }

    /**
     * Returns the list of configured news sources.
     */
    public ArrayList<Source> getSources() {
        return sources;
    }

    @Override
    public String getTitle() {
        // Falls back to the localized default news title when no title attribute is set.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected void onViewCreated() {
        // This is the view-ready half of the rendezvous with sourceReaderListener.
        showViewPager();
    }

    private static class ArticleClickAction implements Action1<Article> {

        /**
         * The bus holds this action, so a weak reference keeps the subscription from keeping the
         * NewsList alive. If the NewsList has been collected, clicks are ignored.
         */
        private WeakReference<NewsList> newsListWeakReference;

        public ArticleClickAction(NewsList newsList) {
            this.newsListWeakReference = new WeakReference<>(newsList);
        }

        @Override
        public void call(Article article) {
            NewsList newsList = newsListWeakReference.get();
            if (newsList == null) {
                return;
            }
            // click on an article navigates to the web-view
            if (article.getWebsite() != null) {
                // The website URL is passed through AnalyticsManager.appendToUrl before the
                // WebView component is opened. Articles with no website do nothing when clicked.
                newsList.openView(WebView.createUIObject(newsList,
                        AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
            }
        }
    }
}

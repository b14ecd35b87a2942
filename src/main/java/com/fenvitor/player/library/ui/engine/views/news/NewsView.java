/*
 * Shows the articles of one news source as swipeable pages and handles navigation requests raised
 * from inside those pages. The constructor resolves the source and the optional starting article.
 * generateView adds a ViewPager and subscribes to NewsManager for that source; on the first
 * emission only, it builds the adapter and jumps to the starting article. Two buses feed back into
 * the view: NewsBrowserBus for next, previous and open commands, and NewsViewBus for opening an
 * article's website. clean() unsubscribes and nulls the pager, so late NewsManager callbacks
 * return early.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import rx.Subscription;

/**
 * NewsView - pages through the articles of a news source
 */

public class NewsView extends UIComponent {

    public static final String TYPENAME = "news_view";

    private Subscription subscription;
    private Subscription newsBrowserBus;
    private Subscription newsViewBus;
    private ViewPager viewPager;
    private Source source;
    /**
     * Id of the article to show first; when it is null no article id equals it, so the pager stays
     * at page 0.
     */
    private String articleId;
    private NewsViewAdapter adapter;


    public NewsView(AppCompatActivity appCompatActivity, UIComponent parent, FragmentManager fragmentManager,
                    UIObject params,
                    UIObject privateParams) {
        super(appCompatActivity, parent, fragmentManager, params, privateParams);
        // Both attributes are read once at construction; "article" selects the page shown first
        // and may be null.
        // A layout gives the source as an object {type, id}, as in "sources".
        Object sourceValue = getUIAttribute("source").getValue();
        // A UIObject is turned into a new Source from its "type" and "id" strings, with null as
        // the third argument. Any other value is cast directly, so it must already be a Source or
        // null.
        source = sourceValue instanceof UIObject ? new Source(((UIObject) sourceValue).getAttributeStringValue("type", null),
                ((UIObject) sourceValue).getAttributeStringValue("id", null), null) : (Source) sourceValue;
        articleId = getUIAttribute("article").getStringValue(null);
    }

    @Override
    protected View generateView() {

        View view = this.getLayoutInflater().inflate(R.layout.an_news_view, null);
        // The pager is created in code and given a fresh view id, taken from the platform on API
        // 17 and later and from Util.generateViewId before that.
        viewPager = new ViewPager(view.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) view).addView(viewPager, layoutParams);

        subscription = NewsManager.getInstance().subscribe(source, articles -> {

            // After clean() the pager is null, so an emission that arrives late is ignored.
            if(viewPager == null) return;
            // Only the first emission builds the adapter. Later emissions find the adapter set and
            // change nothing, so the pages and the listener keep the first list.
            if(adapter == null){
                adapter = new NewsViewAdapter(getFragmentManager(),  articles, getUIAttributeColorValue("text_color"));
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Each selected page is tracked for the current station. For sources other
                        // than RSS, the article's title also becomes the view's title.
                        AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()),articles.get(position));

                        if (source.getType() != Source.SourceType.RSS ) {
                            setTitle(articles.get(position).getArticleTitle());
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Every article whose id matches moves the pager and is tracked, so with duplicate
                // ids the last match is the page shown.
                for(int i=0; i < articles.size(); i++) {
                    Article article = articles.get(i);
                    if (article.getId().equals(articleId)) {
                        AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()),article);
                        viewPager.setCurrentItem(i);
                         if (source.getType() != Source.SourceType.RSS ) {
                            setTitle(article.getArticleTitle());
                        }
                    }
                }
            }
        });

        newsBrowserBus = NewsBrowserBus.getInstance().observe()
                .subscribe(articleEvent -> NewsView.this.processArticleEvent(articleEvent),
                        Throwable::printStackTrace);

        // This subscription is stored so that clean() can unsubscribe it.
        newsViewBus = NewsViewBus.getInstance().observe()
                .subscribe(article -> {
                            if (article.getWebsite() != null) {
                                NewsView.this.openView(WebView.createUIObject(NewsView.this, article.getWebsite()));
                            }
                        },
                        Throwable::printStackTrace);

        return view;
    }

    private void processArticleEvent(NewsBrowserBus.ArticleEvent articleEvent) {

        switch (articleEvent.type) {
            // Moves stay within the adapter's pages. With 5 pages at index 4, NEXT_ARTICLE does
            // nothing, and at index 0, PREV_ARTICLE does nothing.
            case NEXT_ARTICLE: {
                // go to next page of the viewPager
                if (viewPager.getCurrentItem() < (adapter.getCount() - 1) ) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            }
            case PREV_ARTICLE: {
                // go to the previous page of the viewPager
                if (viewPager.getCurrentItem() > 0  ) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            }
            // Opens the event article's website as given, without analytics parameters appended,
            // and ignores articles that have no website.
            case OPEN_ARTICLE: {
                // open the article
                if (articleEvent.article.getWebsite() != null) {
                    this.openView(WebView.createUIObject(this, articleEvent.article.getWebsite()));
                }
                break;
            }
        }
    }

    @Override
    public void clean() {
        // The adapter is cleared from the pager before the pager is nulled, and the null pager is
        // what the subscription callback checks.
        super.clean();
        subscription.unsubscribe();
        subscription = null;
        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;
        if (newsBrowserBus != null) {
            newsBrowserBus.unsubscribe();
        }
        if (newsViewBus != null) {
            newsViewBus.unsubscribe();
            newsViewBus = null;
        }

    }

    @Override
    public String getTitle() {
        // The "title" attribute wins; otherwise the localized default news title is used.
        return getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}

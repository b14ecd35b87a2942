/*
 * Shows a pager of news articles for one category and starts it on a given article. Its state
 * comes from the private params that createUIObject sets. generateView subscribes to the
 * category's article list, builds the pager adapter once, and tracks a view for each page the user
 * reaches. It also listens on the SmartNewsBrowserBus singleton, where SmartNewsViewFragment posts
 * the link actions made inside an article. Those actions open a link view or move the pager. clean
 * drops both subscriptions and nulls the pager, which tells a late news callback to do nothing.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsView extends UIComponent {

    public static final String TYPENAME = "smart_news_view";

    private ViewPager viewPager;
    private NewsArticle newsArticle;
    private NewsCategory newsCategory;

    private Subscription newsBrowserBus;

    private Subscription subscription;
    private SmartNewsViewAdapter adapter;

    public SmartNewsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        // Both values are read back from the private attributes that createUIObject stores under
        // the keys "article" and "category".
        newsArticle = (NewsArticle) getUIAttribute("article").getValue();
        newsCategory = (NewsCategory) getUIAttribute("category").getValue();
    }

    @Override
    protected View generateView() {
        View root = getLayoutInflater().inflate(R.layout.an_news_view, null);

        viewPager = new ViewPager(root.getContext());
        // View.generateViewId exists only from API 17, so older devices get their unique id for
        // the pager from Util instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout)root).addView(viewPager, frameLayoutParams);


        // Errors from the category news request are only printed, so on failure the pager stays
        // without an adapter.
        subscription = SmartNewsManager.getInstance().getCategoryNews(getStationId(), newsCategory)
                .subscribe(new Action1<List<NewsArticle>>() {
                    @Override
                    public void call(final List<NewsArticle> articles) {
                        // the view may have been cleaned before the news arrived
                        if (viewPager == null) {
                            return;
                        }
                        // The adapter is built only on the first emission; any later article list
                        // from the same subscription is ignored.
                        if (adapter == null) {
                            adapter = new SmartNewsViewAdapter(getFragmentManager(), articles, getUIAttributeColorValue(("text_color")));
                            viewPager.setAdapter(adapter);
                            // The loop does not stop at a match, so every article whose id equals
                            // the requested one is tracked and the pager ends on the last match.
                            // With no match it stays on page 0.
                            for (int i = 0; i < articles.size(); i++) {
                                NewsArticle article = articles.get(i);
                                if (article.getId().equals(newsArticle.getId())) {
                                    AnalyticsManager.getInstance().trackSmartNewsView(getStation(), article);
                                    viewPager.setCurrentItem(i);
                                }
                            }
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i2) {

                                }

                                @Override
                                public void onPageSelected(int i) {
                                    // Uses the list captured on the first emission, which is the
                                    // list the adapter was built from, so index i lines up with
                                    // the page shown.
                                    AnalyticsManager.getInstance().trackSmartNewsView(getStation(), articles.get(i));
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // The bus is a process-wide singleton, so this view receives the prev, next and open
        // events posted by the WebViews in SmartNewsViewFragment.
        newsBrowserBus = SmartNewsBrowserBus.getInstance().observe()
                .subscribe(new Action1<SmartNewsBrowserBus.ArticleEvent>() {
                    @Override
                    public void call(SmartNewsBrowserBus.ArticleEvent articleEvent) {
                        processArticleEvent(articleEvent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        return root;
    }

    /**
     * OPEN_ARTICLE is always tracked, but a view opens only when the article has a link.
     * NEXT_ARTICLE and PREV_ARTICLE step the pager by one and stay inside the bounds. For example,
     * with 5 pages and page 4 showing, NEXT_ARTICLE does nothing.
     */
    private void processArticleEvent(SmartNewsBrowserBus.ArticleEvent articleEvent) {
        Log.d(TAG, "processArticleEvent " + articleEvent.type + " " + (articleEvent.article != null ? articleEvent.article.getId() : ""));
        switch (articleEvent.type) {
            case OPEN_ARTICLE:
                AnalyticsManager.getInstance().trackSmartNewsOpenLink(getStation(), articleEvent.article);
                if (articleEvent.article.getLink() != null) {
                    openView(WebView.createUIObject(this, articleEvent.article.getLink()));
                }
                break;
            case NEXT_ARTICLE:
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
        }
    }

    /**
     * Builds the description of this view, which the constructor reads back, by putting the
     * starting article and its category into the private params.
     */
    public static UIObject createUIObject(UIComponent parent, NewsArticle article, NewsCategory category) {
        UIObject result = new UIObject(SmartNewsView.TYPENAME, parent);
        result.getPrivateParams().addAttribute(new UIAttribute("article", article));
        result.getPrivateParams().addAttribute(new UIAttribute("category", category));
        return result;
    }

    @Override
    public String getTitle() {
        // A category name wins. Otherwise the "title" attribute is used, falling back to the
        // default news title string.
        if (newsCategory != null) {
            return newsCategory.getName();
        }
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing first stops further news callbacks. Nulling viewPager afterwards makes any
        // callback already under way return early.
        subscription.unsubscribe();
        subscription = null;
        // Detaching the adapter before dropping the pager releases the pages it holds.
        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;
        if (newsBrowserBus != null) {
            newsBrowserBus.unsubscribe();
        }
    }
}

/*
 * Shows the station's smart news as a ViewPager of category pages under a tab indicator, using the
 * layout's text_color for tabs and rows. generateView inflates the layout, adds a pager with a
 * fresh view id, and subscribes to the categories. showCategories then installs a
 * CategoriesAdapter, whose instantiateItem inflates a page and subscribes to that category's
 * articles, filling a RecyclerView of ArticlesAdapter rows when they arrive. Every subscription
 * goes into one CompositeSubscription, which clean clears before detaching the indicator and
 * pager. Tapping a row opens SmartNewsView for that article and its tab's category.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * The smart news list, one tab per news category (the null category, "all", holds every
 * article); a row opens the article pager of its category. The smart news twin of NewsList.
 */
public class SmartNewsList extends UIComponent {

    public static final String TYPENAME = "smart_news_list";

    /**
     * Holds the categories subscription and every page's articles subscription. clear() in clean
     * unsubscribes them all while still letting the composite accept new ones if the view is
     * generated again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ViewPager viewPager;
    private PagerTabsIndicator indicator;
    /**
     * Read once, with black as the default, and shared by tab colours, titles, descriptions and
     * dates.
     */
    private int textColor;

    public SmartNewsList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        textColor = getColorUIAttribute("text_color", Color.BLACK);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_news_list, null);
        viewPager = new ViewPager(v.getContext());
        // The pager is built in code rather than inflated, so it gets an id at runtime.
        // View.generateViewId exists only from JELLY_BEAN_MR1 on, and Util.generateViewId is used
        // below that.
        viewPager.setId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : Util.generateViewId());
        ((LinearLayout) v).addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = v.findViewById(R.id.indicator);
        // Tab colours are changed only when text_color is set in the layout, while rows still use
        // textColor, which is black when the attribute is absent.
        if (getUIAttribute("text_color") != null) {
            indicator.setTextColor(textColor).setIndicatorColor(textColor).setDividerColor(textColor)
                    .setIndicatorBgColor(textColor).refresh();
        }

        // Categories arrive asynchronously. An error is only printed, leaving the pager without an
        // adapter.
        subscriptions.add(SmartNewsManager.getInstance().getCategories(getStationId())
                .subscribe(this::showCategories, Throwable::printStackTrace));

        AnalyticsManager.getInstance().trackScreenView(getStation(), AnalyticsManager.ScreenName.smart_news_list);
        return v;
    }

    private void showCategories(List<NewsCategory> categories) {
        // Drops a delivery that arrives after clean has nulled the pager.
        if (viewPager == null) {
            return;
        }
        // The list is copied, so later changes to the delivered list cannot change the adapter's
        // page count.
        viewPager.setAdapter(new CategoriesAdapter(new ArrayList<>(categories)));
        indicator.setViewPager(viewPager);
        // Tabs are hidden for one category or none. A station whose only category is "all" shows
        // that single page with no tabs.
        indicator.setVisibility(categories.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clean() {
        super.clean();
        subscriptions.clear();
        if (indicator != null) {
            // Nulling the indicator and pager makes a late showCategories find a null pager and
            // return.
            indicator.setViewPager(null);
            indicator = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * One page per category: a list of the category's articles.
     */
    private class CategoriesAdapter extends PagerAdapter {
        private final List<NewsCategory> categories;

        CategoriesAdapter(List<NewsCategory> categories) {
            this.categories = categories;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NewsCategory category = categories.get(position);
            // Each page is inflated fresh and subscribes on its own. The subscription stays in the
            // shared composite after destroyItem removes the page, until clean clears it.
            View page = getLayoutInflater().inflate(R.layout.an_news_list_fragment, container, false);
            View loading = page.findViewById(R.id.spin_kit);
            RecyclerView list = page.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            subscriptions.add(SmartNewsManager.getInstance().getCategoryNews(getStationId(), category)
                    .subscribe(articles -> {
                        // The spinner is hidden on both outcomes, and after an error the list has
                        // no adapter and shows empty.
                        loading.setVisibility(View.GONE);
                        list.setAdapter(new ArticlesAdapter(category, articles));
                    }, error -> {
                        loading.setVisibility(View.GONE);
                        error.printStackTrace();
                    }));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the page view; that page's article subscription is not cancelled here.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches it.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            NewsCategory category = categories.get(position);
            // The null category is the "all" tab, titled from the string resources; the other tabs
            // use the category's own name.
            return category == null ? StringsManager.getInstance().getString(R.string.an_all) : category.getName();
        }
    }

    private class ArticlesAdapter extends RecyclerView.Adapter<ArticleHolder> {
        private final NewsCategory category;
        private final List<NewsArticle> articles;

        ArticlesAdapter(NewsCategory category, List<NewsArticle> articles) {
            this.category = category;
            this.articles = articles;
        }

        @Override
        public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.an_news_list_entry_rss, parent, false));
        }

        @Override
        public void onBindViewHolder(ArticleHolder holder, int position) {
            NewsArticle article = articles.get(position);
            holder.bind(article);
            // Passes this tab's category, which is null for the "all" tab, so the opened pager
            // belongs to the same category as the row.
            holder.itemView.setOnClickListener(v -> openView(SmartNewsView.createUIObject(SmartNewsList.this, article, category)));
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final ImageView image;
        private final TextView title;
        private final TextView description;

        ArticleHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            // Colours are set once per holder because they do not vary by row. The description and
            // date use textColor at opacities 90 and 80 as passed to Util.getColorWithOpacity.
            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        void bind(NewsArticle article) {
            // A missing date clears the text, so a recycled row does not keep the previous
            // article's time.
            date.setText(article.getDate() != null ? DateUtil.getTimeAgo(article.getDate()) : null);
            title.setText(article.getTitle());
            description.setText(article.getDescription());
            // A null or empty image hides the view; otherwise the view is shown and Glide loads
            // the image.
            if (TextUtils.isEmpty(article.getImage())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), article.getImage()).into(image);
            }
        }
    }
}

/*
 * Shows one press article inside a horizontal pager, so the user can swipe through the other
 * articles of the same category. generateView adds a ViewPager to the inflated frame and fetches
 * the article by its article_id. The configured category, or else the fetched post's first
 * category, is passed to loadContent. loadContent fetches that category's posts, builds a
 * PressArticleViewPagerAdapter over their ids and moves the pager to the opened article.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.ArrayList;
import java.util.List;

public class PressArticleView extends UIComponent {
    private static final String TAG = PressArticleView.class.getSimpleName();
    public static final String TYPENAME = "press_article";
    private PressArticleViewPagerAdapter adapter;
    private String id = getUIAttributeStringValue("article_id", null);
    private String category = getUIAttributeStringValue("category", null);
    /**
     * The press source defaults to the station's news source. When both are null, generateView
     * builds nothing.
     */
    private String pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
    private String title = getUIAttributeStringValue("title", null);

    /**
     * The ad units and positions are passed unchanged to the pager adapter, which hands them to
     * each article page.
     */
    private ArrayList<String> adUnits = getUIAttributeStringListValue("ad_units", null);
    private ArrayList<String> addPositions =getUIAttributeStringListValue("ad_positions", null);

    private ViewPager viewPager;

    public PressArticleView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // Without a press source there is nothing to fetch, so no view is built.
        if (pressSource == null) {
            return null;
        }
        View view = getLayoutInflater().inflate(R.layout.an_press_article, null);

        viewPager = new ViewPager(view.getContext());
        // View.generateViewId exists from API 17, and older devices use Util.generateViewId.
        // Either way the pager gets a runtime id that does not clash with other views.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        }else{
            viewPager.setId(Util.generateViewId());
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout) view).addView(viewPager, params);

        viewPager.setAdapter(adapter);

        PressManager.getInstance()
                .getNewsPostById(id)
                .subscribe(
                        newsPost -> {
                            // The category is taken from the fetched post's first category only
                            // when no category attribute was configured.
                            if (category == null) {
                                category = newsPost.getCategories().get(0).getId();
                            }
                            loadContent(view, category);
                        }
                        , throwable -> Log.e(TAG, "can't load article...", throwable));
        return view;
    }

    /**
     * Stores the id in private params under article_id, which the new component's field
     * initialiser reads back.
     */
    public static UIObject createUIObject(UIComponent parent, String id) {
        UIObject uiObject = new UIObject(PressArticleView.TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("article_id", id));
        return uiObject;
    }


    private void loadContent(final View view, String category) {
        PressManager.getInstance()
                .getPostsByCategory(category)
                .subscribe(
                        posts -> {
                            if (view != null && posts != null) {
                                PressArticleView.this.log("got ", posts.size(), " posts");
                                // The adapter is built and attached on the view's queue, so the
                                // pager is only changed on the UI thread.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<String> articles = articleIds(posts);
                                        // Returns -1 when the opened article is not in the
                                        // category list. The pager then clamps that to its first
                                        // page.
                                        int position = articles.indexOf(id);
                                        adapter = new PressArticleViewPagerAdapter(getFragmentManager(), pressSource, articles , getStationId(),adUnits,addPositions, PressArticleView.this);
                                        viewPager.setAdapter(adapter);
                                        viewPager.setCurrentItem(position);
                                    }
                                });
                            }
                        }
                        , throwable -> Log.e(TAG, "can't load posts", throwable));
    }

    /**
     * Keeps the order of the posts, so pager positions follow the order returned by PressManager.
     */
    private List<String> articleIds(List<NewsPost> posts) {
        List<String> result = new ArrayList<>();
        for (NewsPost post : posts) {
            result.add(post.getId());
        }
        return result;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected String getDefaultHeight() {
        // The article view fills the whole available height.
        return "100%";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

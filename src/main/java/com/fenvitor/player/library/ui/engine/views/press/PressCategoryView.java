/*
 * Shows press articles for one news category, or for every category when none is set, by handing
 * posts fetched from PressManager to the ArticlesList base. The constructor reads the category and
 * press source from UI attributes, falling back to the station's news source. generateView then
 * builds no view without a source, and reports category views to analytics. loadArticles starts
 * two independent subscriptions: one sets the list title from the category, the other delivers the
 * posts, so the title may arrive before or after the articles.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import rx.functions.Action1;

/**
 * Displays a Category view (press channel news from a specific category), built on {@link ArticlesList}.
 * <p>
 * Params for {@link UIAttribute}:
 * <li>
 * <ol>category (string, optional):    category to display column for. Null will list all articles from all categories.
 * <ol>press_source (string, optional):    news / press source (provider).
 * </li>
 */
public class PressCategoryView extends ArticlesList {

    /**
     * Type key shared by createUIObject and getTYPENAME, so objects built by the factory report
     * this view's type.
     */
    public static final String TYPENAME = "press_category";

    private String category;
    private String pressSource;

    public PressCategoryView(AppCompatActivity context, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, childFragmentManager, params, privateParams);

        // A null default means no category filter: loadArticles then skips the title request and
        // asks for posts with a null category.
        category = getUIAttributeStringValue("category", null);

        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());

        // If the lookup still yields null, the station source is tried again here; it can itself
        // be null, which generateView handles.
        if (pressSource == null) {
            pressSource = getStation().getNewsSource(); // default case
        }
        log("category", category);
    }

    public static UIObject createUIObject(UIComponent parentContext, String newsProvider, String category) {
        UIObject uiObject = new UIObject(TYPENAME, parentContext);
        uiObject.getParams().addAttribute(new UIAttribute("category", category));
        uiObject.getParams().addAttribute(new UIAttribute("press_source", newsProvider));

        return uiObject;
    }

    @Override
    protected View generateView() {
        // don't do anything if there is no press source
        if (pressSource == null) {
            // With no source there is nothing to fetch, so no view is produced and no analytics
            // event is sent.
            return null;
        }
        if(category != null) {
            AnalyticsManager.getInstance().trackPressCategoryView(getStation(), category);
        }
        return super.generateView();
    }

    @Override
    protected void loadArticles() {

        if (category != null) {
            PressManager.getInstance()
                .getNewsCategoryObservable(category)
                .subscribe(new Action1<NewsPostCategory>() {
                    @Override
                    public void call(final NewsPostCategory newsPostCategory) {
                        // runOnUiThread moves the title update onto the main thread, because the
                        // subscription here does not pick a thread and views must be changed on
                        // the main thread.
                        getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitle(newsPostCategory.getName());
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed category lookup only leaves the title unset; the post request
                        // below runs regardless.
                        throwable.printStackTrace();
                    }
                });
        }

        PressManager.getInstance()
            .getNewsPosts(pressSource, category)
            .subscribe(new Action1<List<NewsPost>>() {
                @Override
                public void call(List<NewsPost> newsPosts) {
                    // a failed request gives a null list
                    if (newsPosts != null) {
                        // Only non-null lists reach onArticlesLoaded; an empty list is still
                        // passed on.
                        onArticlesLoaded(newsPosts);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    log(TAG, "can't load posts", throwable);
                }
            });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

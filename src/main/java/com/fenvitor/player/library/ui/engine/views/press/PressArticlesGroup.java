/*
 * Header-plus-body preview of press posts from one category. The layout UI attribute describes a
 * tree of child components, which is built once, and the fetched posts go in order to each
 * ArticlePreview in that tree. prepareView builds the tree and starts loadPosts. When the posts
 * arrive, populateChildren walks the tree depth first on the UI thread. Tapping the header opens
 * the full category view, and clean releases the posts subscription and the child tree.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.List;

import rx.Subscription;

public class PressArticlesGroup extends Preview {

    public static final String TYPENAME = "press_articles_group";

    private String titleText;
    private UIObject layoutObject;
    private Subscription subscription;
    private UIComponent childComponent;
    private String category = getUIAttributeStringValue("category", null);
    /**
     * Defaults to the station's news source. When that is null too, prepareView builds nothing.
     */
    private String pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
    private List<NewsPost> posts;
    /**
     * Index of the next post to hand out. It is reset to 0 for each new list, so the walk starts
     * from the first post.
     */
    private int articleIndex = 0;

    public PressArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        log("category", category);
        this.titleText = getUIAttributeStringValue("title", null);
        this.layoutObject = getUIAttributeUIObjectValue("layout", null);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected void prepareView(View view) {
        // With no press source, no child tree is built and no posts are requested, so
        // childComponent stays null.
        if (pressSource != null) {
            LinearLayout container = view.findViewById(R.id.linear);
            // Requires the layout UI attribute to be present with a typename. The built tree is
            // the only place posts are placed.
            childComponent = UIComponentFactory.getUIComponent(layoutObject.getAttribute("typename").getValue().toString(), layoutObject.getParams(), layoutObject.getPrivateParams(), getContext(), this, getFragmentManager());
            container.addView(childComponent.getView());
            loadPosts();
        }
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void onHeaderClicked() {
        // Opens the category view for the same press source and category, showing the full list
        // behind this preview.
        UIObject categoryObject = PressCategoryView.createUIObject(this, pressSource, category);
        openView(categoryObject);
    }

    private void loadPosts() {
           subscription = PressManager.getInstance()
                    .getNewsPosts(pressSource, category)
                    .subscribe(
                            newsPosts -> {
                                // Results that arrive after the view is gone are dropped.
                                if (view != null) {
                                    if (newsPosts != null) {
                                        log("got ", newsPosts.size(), " posts");
                                        this.posts = newsPosts;
                                        articleIndex = 0;
                                        view.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The walk starts at the root of the built tree and
                                                // runs on the UI thread, since it changes preview
                                                // content.
                                                populateChildren(childComponent);
                                            }
                                        });
                                    } else {
                                        PressArticlesGroup.this.log("null list");
                                    }
                                }
                            }
                            , throwable -> Log.e(TAG, "can't load posts", throwable));
    }

    /**
     * Walks depth first, and each ArticlePreview takes the next post. For example, with three
     * previews and two posts, the third preview is left unchanged. Other components pass the walk
     * on to their children in order, and an ArticlePreview's own children are not visited.
     */
    private void populateChildren(UIComponent component) {
        if (component instanceof ArticlePreview) {
            if (articleIndex < posts.size()) {
                ((ArticlePreview) component).setContent(posts.get(articleIndex));
                articleIndex++;
            }
        } else if (component.getChildren() != null) {
            for (UIComponent child : component.getChildren()) {
                populateChildren(child);
            }
        }
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing stops a late result from scheduling populateChildren after cleanup.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // The child tree is cleaned with this component, since this component created it in
        // prepareView.
        if (childComponent != null) {
            childComponent.clean();
            childComponent=null;
        }
    }
}

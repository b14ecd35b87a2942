/*
 * Base for article groups that show articles inside a child component built from the "layout"
 * attribute. prepareView first asks the subclass to register its news source, then creates the
 * child through UIComponentFactory from the layout's typename and params, and adds its view to the
 * linear container. populateChildren walks that child tree depth-first and hands each
 * ArticlePreview leaf to the subclass's loadArticle, which decides which article it gets. clean
 * ends the source reader and subscription.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

public abstract class NewsBaseArticlesGroup extends Preview {

    /**
     * Set by subclasses in registerNewsSource, together with sourceReader; cleared in clean.
     */
    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected SourceReader sourceReader;
    protected Subscription subscription;
    protected String titleText;

    /**
     * Position of the next article to hand out; subclasses advance it in loadArticle and set it
     * back to 0 before each populate.
     */
    protected int articleIndex = 0;

    protected UIComponent childComponent ;

    protected UIObject layout;

    public NewsBaseArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams)
    {

        super(activity, parent, childFragmentManager, params, privateParams);

        // Falls back to the localized news title string when no "title" attribute is given.
        titleText = getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));

        // Defaults to null, but prepareView reads its typename and params, so a group needs a
        // "layout" attribute to build its view.
        layout = getUIAttributeUIObjectValue("layout", null);

    }


    @Override
    public synchronized String getTitle() {
        return titleText;
    }


    @Override
    public synchronized void clean() {
        super.clean();

        sourceReaderListener = null;
        // Only the single subscription field is handled here; subclasses keeping more must end
        // them in their own clean.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }

    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        // Returns 0 rather than a content view id; the child component is added to R.id.linear in
        // prepareView instead.
        return 0;
    }
    @Override
    protected synchronized void prepareView(View rootView) {

        // The source is registered before the child exists, so article batches arriving later find
        // childComponent set when they populate.
        registerNewsSource();

        LinearLayout linearLayout = rootView.findViewById(R.id.linear);

        childComponent = UIComponentFactory.getUIComponent(this.layout.getAttribute("typename").getValue().toString(),
                this.layout.getParams(),
                this.layout.getPrivateParams(),
                this.getContext(),
                this,
                this.getFragmentManager());


        linearLayout.addView(childComponent.getView());

    }

    protected abstract void loadArticle(UIComponent component);

    /**
     * Depth-first: previews are filled in the order they are met, and an ArticlePreview's own
     * children are never visited. Components with null children are skipped.
     */
    protected void populateChildren(UIComponent component) {

        if (component instanceof ArticlePreview) {
            loadArticle(component);

        } else if(component.getChildren() != null) {
            for(UIComponent nestedComponent : component.getChildren()){
                populateChildren(nestedComponent);
            }
        }

    }


    //instantiate the specific structure of this abstract class
    protected abstract void registerNewsSource();


}

/*
 * Builds a vertical list of article rows from configured row templates and fills their preview
 * slots with posts, streams or channels. generateView creates rows for ten previews in advance,
 * adds the optional title header and asks the subclass to load content. onArticlesLoaded runs on
 * the main thread: it grows the rows or rebuilds them until there are enough preview slots for the
 * list. It then posts a pass that walks every row depth-first and hands one element to each
 * ArticlePreview in order. The row templates, their remaining-use counts and the slot count are
 * shared state that both the build and rebuild paths keep in step.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryViewListAdapter;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ArticlesList extends UIComponent {

    private List<Object> entries = new ArrayList<>();// different types(Article or Radio)
    /**
     * Row templates in the order they are used; rowLayoutsRepeat holds, at the same index, how
     * many more times each template may be used.
     */
    private List<UIObject> rowLayouts;
    private List<Integer> rowLayoutsRepeat;
    private List<UIComponent> components;
    private TextView header;

    private RecyclerView recyclerView;
    private PressCategoryViewListAdapter adapter;

    /**
     * articleViewsCount is the number of preview slots in the rows built so far; repeatPosition is
     * the index of the template that the next row will use.
     */
    private int articleViewsCount = 0, repeatPosition = 0;
    boolean hideTitle;
    private String title;

    public ArticlesList(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parentComponent, fragmentManager, params, privateParams);
        initRowLayout();

        hideTitle = getUIAttributeBooleanValue("hide_title_row", false);
        title = getUIAttributeStringValue("title", null);
    }

    /**
     * Re-reading both attributes restarts every template's use count, which lets onArticlesLoaded
     * rebuild the rows from scratch.
     */
    private void initRowLayout() {
        rowLayouts = getUIAttributeUIObjectListValue("row_layouts", null);
        rowLayoutsRepeat = getUIAttributeIntegerListValue("row_layouts_repeat", null);
        if (rowLayoutsRepeat != null) {
            // The counts are decremented as rows are built, so they are copied to leave the
            // attribute's own list unchanged.
            rowLayoutsRepeat = new ArrayList<>(rowLayoutsRepeat);
            // A count of 0 becomes -1, so that template never runs out. For example -1 drops to
            // -2, then -3, and never reaches 0, so repeatPosition never moves past it and only the
            // expected count stops the loop.
            for (int i = 0; i < rowLayoutsRepeat.size(); i++)
                if (rowLayoutsRepeat.get(i) == 0)
                    rowLayoutsRepeat.set(i, -1);
        }
    }

    /**
     * Add articles till the number of content received from server is created
     */
    private void addArticleViews(int expectedCount){
        // Adds whole rows until there are enough preview slots or every layout use is spent, so the
        // count can overshoot. With
        // rows of 3 previews and expectedCount 10, four rows give 12 slots.
        while(articleViewsCount < expectedCount && repeatPosition < rowLayouts.size()){
            // A template the factory cannot build still uses up one repeat, but it adds no row and
            // no slots.
            UIObject uiObject = rowLayouts.get(repeatPosition);
            UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttributeStringValue("typename", null),
                    uiObject.getParams(), uiObject.getPrivateParams(), getContext(), this, getFragmentManager());
            if(component != null){
                components.add(component);
                // Slots are counted through the component's whole subtree, so a row holding three
                // previews adds 3.
                articleViewsCount += countPressArticles(component);
            }

            // When the count reaches zero, the next template takes over; a count that started
            // negative only keeps falling.
            rowLayoutsRepeat.set(repeatPosition, rowLayoutsRepeat.get(repeatPosition) - 1);
            if(rowLayoutsRepeat.get(repeatPosition) == 0)
                repeatPosition++;

        }
    }

    @Override
    protected View generateView() {
        // Without both the templates and their counts no rows can be built, so no view is
        // produced.
        if(rowLayouts == null || rowLayoutsRepeat == null){
            return null;
        }

        View rootView = getLayoutInflater().inflate(R.layout.an_articles_list, null);
        recyclerView = rootView.findViewById(R.id.list);

        components = new ArrayList<>();

        // Rows for ten previews are built before any data arrives, so the list has a shape while
        // content loads.
        addArticleViews(10);

        header = TextView.createInstance(this, getUIAttributeStringValue("title_text_color", null),
                getUIAttributeStringValue("title_text_size", null), true);
        header.setHeightSize(new Size("80"));
        header.setWidthSize(new Size("99%"));

        // The header goes in at index 0 so that it is the first row of the list.
        if (!hideTitle) {
            components.add(0, header);
        }

        adapter = new PressCategoryViewListAdapter(components);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, so results that arrive through onArticlesLoaded
        // find the components and the list ready.
        loadArticles();

        return rootView;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        super.setTitle(title);
        header.setText(title);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Subclasses fetch the content; the resulting list is passed to onArticlesLoaded.
     */
    protected abstract void loadArticles();

    protected void onArticlesLoaded(List list) {
        log("onArticlesLoaded " + (list != null ? list.size() : "null"));
        // A category's posts come on a computation thread: the rows change only on the main thread,
        // where the list lays them out.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getContext().runOnUiThread(() -> onArticlesLoaded(list));
            return;
        }

        // Entries are replaced rather than appended, so each delivery describes the whole list.
        entries.clear();
        entries.addAll(list);

        // Fewer entries than article views: rebuild the components
        if(entries.size() < articleViewsCount){
            // Delete all components added
            // Clean -> removes all children
            for(int i = 1; i < components.size(); i++)
                components.get(i).clean();
            // Re-initialize repeat and count and reload the components
            initRowLayout();
            // After the rows are cleaned, the counters and the component list start from zero
            // again, so the following addArticleViews builds new rows from the first template.
            articleViewsCount = 0;
            repeatPosition = 0;
            components.clear();
            if (!hideTitle)
                components.add(header);
        }
        // The rows grow to cover the new size. With 10 slots and 25 entries, rows are added until
        // there are at least 25 slots; with 4 entries, the rebuild above runs first and rows are
        // then built until there are at least 4.
        addArticleViews(entries.size());
        // The adapter is told at once, so no layout pass before the posted refresh finds fewer rows
        // than it last reported.
        adapter.notifyDataSetChanged();

        populateChildren(list);
    }

    /**
     * Returns early when generateView has not run or did not build the list, since there are no
     * rows to fill.
     */
    private synchronized void populateChildren(final List articles) {
        if(components == null || recyclerView == null){
            log(TAG, "There are no components....");
            return;
        }
        log("populateChildren", articles.size());
        // Posting defers filling the rows and the adapter's refresh of their content to the view's
        // message queue, after any pending layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                    // One iterator is shared by all the components, so the elements go to the
                    // previews in row order and then in depth-first order within each row.
                    Iterator<Object> iterator = articles.iterator();
                    for(UIComponent component : components)
                        populate(component, iterator);

                    // Content was set inside existing rows, so the adapter is refreshed to rebind
                    // them.
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each ArticlePreview takes the next element; any other component passes the same iterator on
     * to its children. Once the elements run out, the remaining previews keep their earlier
     * content. An element of an unknown type is still used up, and its preview is left unchanged.
     */
    private void populate(UIComponent component, Iterator<Object> iterator){
        if(!iterator.hasNext())
            return;
        if(component instanceof ArticlePreview){
            ArticlePreview article = (ArticlePreview) component;
            Object element = iterator.next();
            if(element instanceof NewsPost)
                article.setContent((NewsPost)element);
            else if(element instanceof Stream)
                article.setContent((Stream)element);
            else if(element instanceof Channel)
                article.setContent((Channel)element);
        } else if (component.getChildren() != null){
            for (UIComponent child : component.getChildren()) {
                populate(child, iterator);
            }
        }
    }

    /**
     * Uses the same traversal as populate, so the count here equals the number of elements that
     * populate can place in this component.
     */
    private int countPressArticles(UIComponent component){
        if(component instanceof ArticlePreview)
            return 1;
        else if (component.getChildren() != null){
            int count = 0;
            for (UIComponent child : component.getChildren()) {
                count += countPressArticles(child);
            }
            return count;
        } else
            return 0;
    }

}

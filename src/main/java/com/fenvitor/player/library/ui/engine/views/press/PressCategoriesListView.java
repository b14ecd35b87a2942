/*
 * Shows the category list of one press source and opens the chosen category's articles. The source
 * is fixed in the constructor from the "press_source" attribute, or else from the station's news
 * source. generateView then inflates the list, loads the categories on an I/O thread and fills the
 * adapter on the main thread. clean cancels that load, so a result that arrives after teardown is
 * not delivered.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The categories of a press source ("press_source", by default the station's news source); a
 * category opens its articles.
 */
public class PressCategoriesListView extends UIComponent {

    public static final String TYPENAME = "press_categories_list";

    private final String pressSource;
    private Subscription subscription;

    public PressCategoriesListView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        String source = getUIAttributeStringValue("press_source", null);
        // A null attribute falls back to the station's source, which may itself be null;
        // generateView then builds no view.
        pressSource = source != null ? source : getStation().getNewsSource();
    }

    @Override
    protected View generateView() {
        // With no source there is nothing to load, so no view is built and no subscription is
        // started.
        if (pressSource == null) {
            return null;
        }
        View view = getLayoutInflater().inflate(R.layout.an_news_list_fragment, null);
        SpinKitView loading = view.findViewById(R.id.spin_kit);
        loading.setIndeterminateDrawable(new CubeGrid());
        loading.getIndeterminateDrawable().setColor(getColor(R.color.an_loading_indicator_color));
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));
        CategoriesAdapter adapter = new CategoriesAdapter();
        list.setAdapter(adapter);

        // The subscription is kept so clean can cancel it; a result and an error both hide the
        // spinner, so a failed load does not leave it spinning.
        subscription = PressManager.getInstance().getNewsCategories(pressSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> {
                    loading.setVisibility(View.GONE);
                    adapter.setCategories(categories);
                }, error -> {
                    loading.setVisibility(View.GONE);
                    error.printStackTrace();
                });
        return view;
    }

    @Override
    public void clean() {
        super.clean();
        // Null when generateView returned early or clean already ran; it is reset to null so a
        // second clean does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        // The "title" attribute wins, and the shared news title string is the fallback.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Starts empty so the list shows no rows before the load finishes.
     */
    private class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NewsPostCategory> categories = new ArrayList<>();

        void setCategories(List<NewsPostCategory> categories) {
            // The given list is kept as it is, and the whole list is redrawn since every row may
            // differ.
            this.categories = categories;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_text_view, parent, false);
            // Each row gets the same double padding on all four sides, set in code on top of the
            // shared text layout.
            int padding = parent.getResources().getDimensionPixelSize(R.dimen.an_padding_double);
            row.setPadding(padding, padding, padding, padding);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; the
            // text view is looked up again on each bind.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NewsPostCategory category = categories.get(position);
            TextView text = holder.itemView.findViewById(R.id.text);
            text.setText(category.getName());
            // The "text_color" attribute overrides the layout's color, and the row's current color
            // is the default.
            text.setTextColor(getColorUIAttribute("text_color", text.getCurrentTextColor()));
            // The click opens the PressCategoryView UI object built from this list, the press
            // source and the category id.
            holder.itemView.setOnClickListener(v -> openView(PressCategoryView.createUIObject(PressCategoriesListView.this, pressSource, category.getId())));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}

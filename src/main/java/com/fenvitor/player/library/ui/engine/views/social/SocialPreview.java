/*
 * Preview block that lists a station's social items in a single row or column, and opens the full
 * SocialList when its header is tapped. prepareView sets up the loading indicator, the recycler
 * and its SocialItemsPreviewAdapter before it subscribes, because the subscription callback uses
 * both the adapter and the indicator. Each emission of social groups is flattened into one item
 * list, filtered by the "type" attribute when that is set. The list is pushed into the adapter and
 * the indicator is hidden. clean cancels the subscription and detaches the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SocialPreview extends Preview {

    public static final String TYPENAME = "social_preview";

    private Subscription subscription;
    private RecyclerView recyclerView;
    private SocialItemsPreviewAdapter adapter;
    /**
     * Raw "list_type" attribute: only a case-insensitive match of "VERTICAL" gives a vertical
     * list, and any other value gives a horizontal one.
     */
    private String listType = null;

    private SpinKitView loadingIndicator;
    private String type = null; // selecting group based

    public SocialPreview(AppCompatActivity context, UIComponent parent, FragmentManager manager, UIObject params, UIObject privateParams) {
        super(context, parent, manager, params, privateParams);
        type = getUIAttributeStringValue("type");
        // The default is the name of ListType.HORIZONTAL.
        listType = getUIAttributeStringValue("list_type", ListType.HORIZONTAL.toString());
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_social_preview;
    }

    @Override
    protected void prepareView(View view) {
        // Loading indicator
        loadIndicator(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.social_preview_content);
        // A span count of 1 makes the grid a single row when horizontal or a single column when
        // vertical, and it is not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, getLayoutOrientation(), false));
        // The adapter gets the same orientation so it can pick the matching item layout, and it
        // gets this preview so taps can look up the station.
        adapter = new SocialItemsPreviewAdapter(getLayoutInflater(), getContentTextColor(), getLayoutOrientation(), this);
        recyclerView.setAdapter(adapter);
        log("subscribe");
        loadSocialContent();
    }

    @Override
    protected void onHeaderClicked() {
        // Builds a UIObject from SocialList's type name and this preview, and opens that view.
        openView(new UIObject(SocialList.TYPENAME, this));
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if(recyclerView != null){
            // Detaching the adapter releases the RecyclerView's held views, and nulling the fields
            // makes later clean calls skip this block.
            recyclerView.setAdapter(null);
            recyclerView = null;
            adapter = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_title));
    }

    // subscribes to the station's social items

    private void loadSocialContent() {
        subscription = StationManager.getInstance().subscribeToSocialItems(getStationId(), new Action1<List<SocialGroup>>() {
            @Override
            public void call(List<SocialGroup> socialGroups) {
                // no type: items of all groups
                // type set: only items of groups whose id is contained in it

                if (type != null) {
                    List<SocialItem> items = new ArrayList<>();
                    for (SocialGroup socialGroup : socialGroups) {
                        // This uses the same substring test as SocialList: a group counts when its
                        // id occurs anywhere in type.
                        if (type.contains(socialGroup.getId())) {
                            // Items from matching groups are appended in group order, giving one
                            // flat list with no headers.
                            items.addAll(socialGroup.getItems());
                        }
                    }

                    adapter.setItems(items);

                } else {
                    List<SocialItem> items = new ArrayList<>();
                    for (SocialGroup socialGroup : socialGroups) {
                        items.addAll(socialGroup.getItems());
                    }

                    adapter.setItems(items);
                }
                // Hidden on the first emission and again on each later one, and nothing here shows
                // it again.
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void loadIndicator(View view) {
        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        UIAttribute color = getUIAttribute("loading_indicator_color");
        CubeGrid cubeGrid = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(cubeGrid);
        if (color != null) {
            // The CubeGrid drawable takes the "loading_indicator_color" attribute when it is set,
            // and otherwise the library's default color resource.
            loadingIndicator.getIndeterminateDrawable().setColor(color.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public enum ListType {
        HORIZONTAL, VERTICAL
    }

    private int getLayoutOrientation() {
        // Returns LinearLayoutManager constants, which GridLayoutManager inherits, so the value
        // matches the GridLayoutManager.VERTICAL check in SocialItemsPreviewAdapter.
        return ListType.VERTICAL.toString().equalsIgnoreCase(listType) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
    }

    @Override
    protected int getContentViewId() {
        // Returns the same id that prepareView looks up for the recycler.
        return R.id.social_preview_content;
    }
}

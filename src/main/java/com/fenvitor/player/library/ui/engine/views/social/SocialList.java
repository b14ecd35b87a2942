/*
 * Full-screen list of a station's social items, shown in a four-column grid with a header for each
 * group. generateView subscribes to the station's social groups. On every emission it keeps the
 * groups selected by the "type" attribute, flattens their items into one list and records where
 * each group starts. It then installs a fresh SocialListAdapter wrapped in a
 * SectionedGridRecyclerViewAdapter. Taps do not come back through the adapter: SocialListAdapter
 * posts the tapped item to SocialItemListBus, and the subscription made in registerClickListener
 * runs the social action. clean cancels both subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SocialList extends UIComponent {

    public static final String TYPENAME = "social_list";

    private Subscription subscription, busSubscription;
    private RecyclerView recyclerView;
    private SocialListAdapter adapter;

    private String type; // selecting group based

    public SocialList(AppCompatActivity context, UIComponent parent, FragmentManager manager, UIObject params, UIObject privateParams) {
        super(context, parent, manager, params, privateParams);
        type = getUIAttributeStringValue("type");
        log("type=" + type);
    }

    @Override
    protected View generateView() {

        View view = getLayoutInflater().inflate(R.layout.an_social_list, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.social_list_content);
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size, so it need not resize itself when the data is replaced.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        subscription = StationManager.getInstance().subscribeToSocialItems(getStationId(), new Action1<List<SocialGroup>>() {
            @Override
            public void call(List<SocialGroup> socialGroups) {

                // no type: all groups
                // type set: only groups whose id is contained in it
                List<SocialGroup> socialGroupsToInflate;

                if(type != null){
                    socialGroupsToInflate = new ArrayList<>();
                    for (SocialGroup socialGroup: socialGroups){
                        // This is a substring test, not an equality test: a group is kept when its
                        // id occurs anywhere inside type, so one attribute value can name several
                        // group ids.
                        if(type.contains(socialGroup.getId())){
                            socialGroupsToInflate.add(socialGroup);
                        }
                    }
                }else{
                    socialGroupsToInflate = socialGroups;
                }

                List<SocialItem> items = new ArrayList<>();
                List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
                int counter = 0;
                for (int i = 0; i < socialGroupsToInflate.size(); i++) {
                    SocialGroup group = socialGroupsToInflate.get(i);
                    // A section's first argument is the index in the flat items list where that
                    // group begins. For groups of 3 and 2 items, the sections start at 0 and 3,
                    // and counter ends at 5, which is the item count.
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(counter, group.getName()));
                    counter += group.getItems().size();
                    items.addAll(group.getItems());
                }

                // A new adapter is built on each emission around the items list built just above,
                // which it keeps without copying.
                adapter = new SocialListAdapter(getLayoutInflater(), getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)), items);

                // Sized to the section count, so toArray fills this array instead of allocating
                // another one.
                SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
                SectionedGridRecyclerViewAdapter mSectionedAdapter = new
                        SectionedGridRecyclerViewAdapter(getContext(), R.layout.an_social_header, R.id.name, getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)), recyclerView, adapter);
                mSectionedAdapter.setSections(sections.toArray(dummy));
                // Replacing the adapter on every emission redraws the whole grid from the new
                // groups.
                recyclerView.setAdapter(mSectionedAdapter);
            }
        });

        registerClickListener();
        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.social_list);
        return view;
    }

    private void registerClickListener() {
        busSubscription = SocialItemListBus.getInstance().observe().subscribe(new Action1<SocialItem>() {
            @Override
            public void call(SocialItem socialItem) {
                // Acts with this list as the component and looks up the station by its station id
                // on each tap.
                Actions.executeSocialAction(SocialList.this, socialItem, StationManager.getInstance().getStation(getStationId()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Bus errors are only printed. In RxJava an error ends the subscription, so later
                // taps are no longer handled after one.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void clean() {
        super.clean();
        // The null checks let clean run before generateView or more than once, and nulling the
        // fields makes a second call do nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    @Override
    public String getTitle() {
        // Uses the "title" attribute when it is set, and otherwise the localized default social
        // title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

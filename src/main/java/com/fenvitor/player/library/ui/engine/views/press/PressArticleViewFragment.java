/*
 * Fragment for one pager page. It keeps an article id, a station id and ad placement lists in its
 * arguments, and asks PressManager for the article's UI description with those placements. It then
 * builds the matching UIComponent inside its content frame. Use newInstance so the arguments
 * exist. Call setParentComponent before the view is created, because the built component takes the
 * parent's context and the parent itself. Each view creation also reports an article view to
 * analytics.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;

import java.util.ArrayList;

public class PressArticleViewFragment extends Fragment {

    private static final String TAG = PressArticleViewFragment.class.getSimpleName();

    private static final String KEY_PRESS_SOURCE = "key_press_source";
    private static final String KEY_ARTICLE_ID = "key_article_id";
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_AD_UNITS = "key_ad_units";
    private static final String KEY_AD_POSITIONS = "key_ad_positions";

    private FrameLayout content;
    private String articleId;
    private String station;
    /**
     * Not kept in the arguments, so it must be set again on every new instance.
     */
    private UIComponent parentComponent;
    private ArrayList<String> addUnits;
    private ArrayList<String> addPositions;


    /**
     * Values go into the arguments bundle rather than fields, so they survive when the framework
     * re-creates the fragment.
     */
    public static PressArticleViewFragment newInstance(String stationId, String pressSource, String articleId,ArrayList<String> addUnits,ArrayList<String> addPositions) {
        PressArticleViewFragment detailsFragment = new PressArticleViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PRESS_SOURCE, pressSource);
        args.putString(KEY_ARTICLE_ID, articleId);
        args.putString(KEY_STATION_ID, stationId);
        args.putStringArrayList(KEY_AD_UNITS,addUnits);
        args.putStringArrayList(KEY_AD_POSITIONS,addPositions);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    public void setParentComponent(UIComponent parent) {
        this.parentComponent = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values that newInstance wrote into the arguments.
        articleId = getArguments().getString(KEY_ARTICLE_ID);
        station = getArguments().getString(KEY_STATION_ID);
        addUnits = getArguments().getStringArrayList(KEY_AD_UNITS);
        addPositions = getArguments().getStringArrayList(KEY_AD_POSITIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.an_press_article_view_fragment, container, false);
        content = view.findViewById(R.id.press_article_fragment_content);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ad units and positions travel together in one placement object for the article request.
        NewsArticleAdsPlacement placements = new NewsArticleAdsPlacement();
        placements.setAdUnits(addUnits);
        placements.setAdPositions(addPositions);

        PressManager.getInstance()
                .getNewsPostUI(articleId, placements)
                .subscribe(
                        uiObject -> {
                            // The component is built on the content view's queue, so it runs on
                            // the UI thread. Its type comes from the typename attribute of the
                            // returned UI object.
                            content.post(() -> {
                                UIComponent child = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), parentComponent.getContext(), parentComponent, getFragmentManager());
                                content.addView(child.getView());

                            });
                        }
                        , throwable -> Log.e(TAG, "Could not retrieve article" + articleId, throwable));

        // This runs on every view creation, whether or not the article itself loads.
        AnalyticsManager.getInstance().trackPressArticleView(StationManager.getInstance().getStation(station), articleId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

}

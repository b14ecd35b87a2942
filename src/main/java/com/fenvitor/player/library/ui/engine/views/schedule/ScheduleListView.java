/*
 * Builds the schedule screen: a ViewPager of day pages driven by ScheduleListAdapter, with a
 * TabLayout strip above it. The colours come from the component's UI attributes, with resource
 * defaults, and are packed into ScheduleCardParams for every day page. The pager opens on
 * DEFAULT_TAB_POSITION. A page-change listener then marks the current tab by giving it the header
 * text colour as its background, and restores the header background on the tab it leaves.
 * previousTabPosition is shared between the listener's callbacks and starts at -1 until the first
 * tab has been marked.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.google.android.material.tabs.TabLayout;

public class ScheduleListView extends UIComponent {

  private static final String TAG = ScheduleListView.class.getSimpleName();
  public static final String TYPENAME = "schedule_list";
  /**
   * The pager opens on today's page.
   */
  private static final int DEFAULT_TAB_POSITION = ScheduleListAdapter.DAYS_BEFORE_TODAY;
  /**
   * -1 means no tab has been highlighted yet. Otherwise it is the index of the tab currently drawn
   * in the highlight colour.
   */
  private int previousTabPosition = -1;
  private int backgroundColor =
      getColorUIAttribute("background_color", getDefaultColor(R.color.schedule_background_color));
  /**
   * Defaults to the same resource as the page background.
   */
  private int headerBackgroundColor = getColorUIAttribute("header_background_color",
      getDefaultColor(R.color.schedule_background_color));
  private int headerTextColor =
      getColorUIAttribute("header_text_color", getDefaultColor(R.color.schedule_header_text_color));
  private int titleTextColor =
      getColorUIAttribute("title_text_color", getDefaultColor(R.color.schedule_title_text_color));
  private int descriptionTextColor = getColorUIAttribute("description_text_color",
      getDefaultColor(R.color.schedule_description_text_color));
  private int cardBackgroundColor = getColorUIAttribute("card_background",
      getDefaultColor(R.color.schedule_card_background_color));

  public ScheduleListView(AppCompatActivity context, UIComponent parent,
      FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
    super(context, parent, fragmentManager, params, privateParams);
  }

  @Override protected View generateView() {
    log("generateView");

    view = getLayoutInflater().inflate(R.layout.an_schedule_list, null);
    ViewPager scheduleListViewPager = (ViewPager) view.findViewById(R.id.viewpager);
    ScheduleCardParams scheduleCardParams =
        new ScheduleCardParams.Builder().withCardBackgroundColor(cardBackgroundColor)
            .withTitleTextColor(titleTextColor)
            .withHeaderTextColor(headerTextColor)
            .withHeaderBackgroundColor(headerBackgroundColor)
            .withBackgroundColor(backgroundColor)
            .withDescriptionTextColor(descriptionTextColor)
            .build();
    ScheduleListAdapter scheduleListAdapter =
        new ScheduleListAdapter(getFragmentManager(), getStationId(), scheduleCardParams);
    scheduleListViewPager.setAdapter(scheduleListAdapter);
    // Called before the page-change listener is added below, so this initial selection reaches no
    // listener. onPageScrolled covers that first highlight.
    scheduleListViewPager.setCurrentItem(DEFAULT_TAB_POSITION);
    TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
    tabLayout.setupWithViewPager(scheduleListViewPager);
    // Normal tabs use the header text colour for their text, and the selected tab uses the header
    // background colour, the reverse of the tab backgrounds set later.
    tabLayout.setTabTextColors(headerTextColor, headerBackgroundColor);
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      // The TabLayout's first child is the container whose children are the tab views. That is why
      // index i is taken from it, not from the TabLayout.
      ViewGroup node = (ViewGroup) tabLayout.getChildAt(0);
      node.getChildAt(i).setBackgroundColor(headerBackgroundColor);
    }

    scheduleListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TAG, "onPageScrolled -> current tab is:" + position + " previous tab is:" + previousTabPosition);
        // Acts only on the first scroll callback, to highlight the page the pager opened on. Once
        // a position is stored, onPageSelected takes over.
        if (previousTabPosition != -1) {
          return;
        }
        ViewGroup node = (ViewGroup) tabLayout.getChildAt(0);
        View childNode = node.getChildAt(position);

        if (childNode != null) {
          childNode.setBackgroundColor(headerTextColor);
        }

        previousTabPosition = position;
      }

      // Highlights the new tab and restores the header background on the previous one. If the new
      // tab view is missing, previousTabPosition keeps its old value.
      @Override public void onPageSelected(int newPosition) {
        Log.d(TAG, "onPageSelected -> current tab is:" + newPosition + " previous tab is:" + previousTabPosition);
        ViewGroup node = (ViewGroup) tabLayout.getChildAt(0);
        View childNode = node.getChildAt(newPosition);

        if (childNode != null) {
          childNode.setBackgroundColor(headerTextColor);

          // Moving from tab 3 to tab 2, for example, paints tab 2 with the header text colour and
          // tab 3 back to the header background.
          if (previousTabPosition != -1) {
            ViewGroup previousNode = (ViewGroup) tabLayout.getChildAt(0);
            View previousChildNode = previousNode.getChildAt(previousTabPosition);
            if (previousChildNode != null) {
              previousChildNode.setBackgroundColor(headerBackgroundColor);
            }
          }
          previousTabPosition = newPosition;
        }
      }

      @Override public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged ->" + state);
      }
    });

    return view;
  }

  @Override public String getTitle() {
    // Uses the "title" UI attribute when it is present, and otherwise the localized schedule
    // string.
    return getUIAttributeStringValue("title",
        StringsManager.getInstance().getString(R.string.an_schedule));
  }

  @Override public void clean() {
    super.clean();
  }

  /**
   * Resolves a colour resource through the context's Resources. Used only for the attribute
   * defaults in the field initializers.
   */
  private int getDefaultColor(int defaultColorId) {
    return getContext().getResources().getColor(defaultColorId);
  }

  @Override public String getTYPENAME() {
    return TYPENAME;
  }
}

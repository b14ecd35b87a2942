/*
 * Shows one day of a station's program schedule as a list of cards. newInstance stores the station
 * id, the day as a yyyy-MM-dd string and the card colours in the fragment arguments. onViewCreated
 * reads them back and subscribes to the station's schedule table through StationManager. Each
 * delivery keeps only the schedules whose start falls on that day, wraps them as coloured
 * ScheduleItem objects and pushes them to a ScheduleItemAdapter. That adapter is created once per
 * view. onDestroyView drops both the adapter and the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ScheduleListFragment extends Fragment {

  private static final String TAG = ScheduleListFragment.class.getSimpleName();

  /**
   * Argument keys. Each value put in newInstance is read back in onViewCreated.
   */
  private static final String KEY_BACKGROUND_COLOR = "key_background_color";
  private static final String KEY_STATION_ID = "key_station_id";
  private static final String KEY_SCHEDULE_DAY = "key_schedule_day";
  private static final String KEY_CARD_BACKGROUND_COLOR = "key_card_background_color";
  private static final String KEY_TITLE_TEXT_COLOR = "key_title_text_color";
  private static final String KEY_DESCRIPTION_TEXT_COLOR = "key_description_text_color";
  private static final String KEY_HEADER_TEXT_COLOR = "key_header_text_color";
  private static final String KEY_HEADER_BACKGROUND_COLOR = "key_header_background_color";
  /**
   * Must produce the same pattern as the scheduleDay string, because matching is a plain string
   * equality.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private List<ScheduleItem> scheduleItemList = new ArrayList<>();
  private RecyclerView scheduleItems;
  private ScheduleItemAdapter scheduleItemAdapter;
  private String stationId;
  private String scheduleDay;
  private int cardBackgroundColor;
  private int textTitleColor;
  private int descriptionTextColor;
  private int headerTextColor;
  private int headerBackgroundColor;
  private Subscription scheduleSubscription;
  private SpinKitView spinKit;

  /**
   * The values go into the arguments Bundle rather than fields, because Android restores the
   * arguments when it recreates the fragment.
   */
  public static ScheduleListFragment newInstance(final String stationId,
      final ScheduleCardParams cardLayoutParams, final String scheduleDay) {
    Bundle args = new Bundle();
    args.putString(KEY_STATION_ID, stationId);
    args.putString(KEY_SCHEDULE_DAY, scheduleDay);
    args.putInt(KEY_CARD_BACKGROUND_COLOR, cardLayoutParams.getCardBackgroundColor());
    args.putInt(KEY_TITLE_TEXT_COLOR, cardLayoutParams.getTitleTextColor());
    args.putInt(KEY_DESCRIPTION_TEXT_COLOR, cardLayoutParams.getDescriptionTextColor());
    args.putInt(KEY_HEADER_BACKGROUND_COLOR, cardLayoutParams.getHeaderBackgroundColor());
    args.putInt(KEY_HEADER_TEXT_COLOR, cardLayoutParams.getHeaderTextColor());
    args.putInt(KEY_BACKGROUND_COLOR, cardLayoutParams.getBackgroundColor());
    ScheduleListFragment fragment = new ScheduleListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View scheduleListFragment = inflater.inflate(R.layout.an_schedule_page, container, false);
    return scheduleListFragment;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    Log.d(TAG, "onViewCreated");
    spinKit = (SpinKitView) view.findViewById(R.id.spin_kit);
    scheduleItems = (RecyclerView) view.findViewById(R.id.list);
    // The page background comes straight from the arguments. It is not kept in a field, since
    // nothing else uses it.
    view.setBackgroundColor(getArguments().getInt(KEY_BACKGROUND_COLOR));
    stationId = getArguments().getString(KEY_STATION_ID);
    scheduleDay = getArguments().getString(KEY_SCHEDULE_DAY);
    scheduleItems.setLayoutManager(new LinearLayoutManager(getContext()));
    textTitleColor = getArguments().getInt(KEY_TITLE_TEXT_COLOR);
    descriptionTextColor = getArguments().getInt(KEY_DESCRIPTION_TEXT_COLOR);
    cardBackgroundColor = getArguments().getInt(KEY_CARD_BACKGROUND_COLOR);
    headerBackgroundColor = getArguments().getInt(KEY_HEADER_BACKGROUND_COLOR);
    headerTextColor = getArguments().getInt(KEY_HEADER_TEXT_COLOR);
    loadContent();
  }

  /**
   * Nulling the adapter makes the next view build a fresh one attached to its own RecyclerView.
   * Unsubscribing stops deliveries from touching the destroyed views.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    scheduleItemAdapter = null;
    if (scheduleSubscription != null) {
      scheduleSubscription.unsubscribe();
      scheduleSubscription = null;
    }
  }

  /**
   * Each delivery rebuilds scheduleItemList from scratch, so repeated updates replace the list
   * instead of growing it.
   */
  private void loadContent() {
    Log.d(TAG, "loadContent scheduleDay:" + scheduleDay);
    scheduleSubscription = StationManager.getInstance()
        .subscribeToScheduleTable(stationId, programSchedules -> {
          Log.d(TAG, "got schedule: " + (programSchedules != null ? programSchedules.size() : 0));
          // A null delivery is only logged. The spinner stays visible and the current rows stay as
          // they are.
          if (programSchedules != null) {
            scheduleItemList.clear();
            spinKit.setVisibility(View.GONE);
            for (ProgramSchedule schedule : programSchedules) {
              // A schedule belongs to the day it starts on, in the device time zone. A show
              // running from 23:30 to 00:30 appears only on the earlier day.
              final String date = dateFormat.format(schedule.getStartTime());
              if (date.equals(scheduleDay)) {
                // Each item carries the station id so the adapter can look up the poster fallback
                // and the live stream.
                ScheduleItem scheduleItem = new ScheduleItem(schedule, false);
                scheduleItem.setCardBackgroundColor(cardBackgroundColor);
                scheduleItem.setDescriptionTextColor(descriptionTextColor);
                scheduleItem.setTitleTextColor(textTitleColor);
                scheduleItem.setStationId(stationId);
                scheduleItem.setHeaderTextColor(headerTextColor);
                scheduleItem.setHeaderBackgroundColor(headerBackgroundColor);
                scheduleItemList.add(scheduleItem);
              }
            }
            setupAdapter();
          }
        });
  }

  /**
   * Runs after every delivery. Only the first call in a view's life creates and attaches the
   * adapter. Later calls reuse it.
   */
  private void setupAdapter() {
    Log.d(TAG, "setupAdapter");
    if (scheduleItemAdapter == null) {

      scheduleItemAdapter = new ScheduleItemAdapter();
      scheduleItems.setAdapter(scheduleItemAdapter);
    }
    // The adapter copies the list, so the next delivery can clear scheduleItemList safely.
    scheduleItemAdapter.addAll(scheduleItemList);
  }
}

/*
 * Shows one card per program schedule entry and keeps each card's play button in step with the
 * player. ScheduleItemAdapter holds the list that addAll replaces. Each row's holder restyles its
 * card in bind and subscribes to player entry events. onViewRecycled calls clean, which ends that
 * subscription, so the event callback never outlives the row binding it belongs to. A schedule
 * counts as available when it is live now, or has ended and names a stream id. Only available
 * cards get a play button, a click action and the live styling.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.programs.ExpandableItemUtil;
import com.fenvitor.player.library.ui.engine.views.programs.StreamListUtility;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Stream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscription;

public class ScheduleItemAdapter extends RecyclerView.Adapter {

  private static final String TAG = ScheduleItemAdapter.class.getSimpleName();
  /**
   * Filled only through addAll, which replaces the whole contents each time.
   */
  private List<ScheduleItem> itemList = new ArrayList<>();

  /**
   * viewType is the layout resource id returned by getItemViewType, so the id can be inflated
   * directly with no mapping.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View rowView =
        LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    return new ScheduleItemHolder(rowView);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ScheduleItem item = itemList.get(position);
    ScheduleItemHolder streamHolder = (ScheduleItemHolder) holder;
    streamHolder.bind(item);
  }

  /**
   * Every row uses the same card layout. The layout id doubles as the single view type.
   */
  @Override public int getItemViewType(int position) {
    return R.layout.an_schedule_card;
  }

  @Override public int getItemCount() {
    return itemList.size();
  }

  /**
   * Replaces the rows instead of appending them. The items are copied into this adapter's own
   * list, so the caller may clear or refill its list afterwards without changing what is shown.
   */
  public synchronized void addAll(List<ScheduleItem> items) {
    itemList.clear();
    itemList.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * Stops the row's player subscription so a reused holder does not keep swapping the icon for the
   * stream of the item it showed before.
   */
  @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    ScheduleItemHolder scheduleItemHolder = (ScheduleItemHolder) holder;
    scheduleItemHolder.clean();
  }

  class ScheduleItemHolder extends RecyclerView.ViewHolder {

    private ImageView imgLeft;
    private ImageView miniPlayBtn;
    private View detailsContainer;
    private TextView itemTitle;
    private TextView itemDetails;
    private TextView itemDescription;
    private ImageView expandItemIcon;
    private TextView itemInterval;
    private CardView itemCard;
    private TextView itemOnAir;
    /**
     * Set by bind only for available schedules and released by clean. Null when nothing is
     * subscribed.
     */
    private Subscription playerSubscription;
    private View imageContainer;
    /**
     * Captured from the inflated layout so bind can undo the header-coloured details text that a
     * live card leaves on a reused holder.
     */
    private ColorStateList defaultDetailsColors;

    ScheduleItemHolder(View itemView) {
      super(itemView);
      imgLeft = (ImageView) itemView.findViewById(R.id.image_left);
      itemTitle = (TextView) itemView.findViewById(R.id.item_title);
      itemInterval = (TextView) itemView.findViewById(R.id.item_interval);
      itemDetails = (TextView) itemView.findViewById(R.id.item_details);
      defaultDetailsColors = itemDetails.getTextColors();
      itemDescription = (TextView) itemView.findViewById(R.id.item_description);
      expandItemIcon = (ImageView) itemView.findViewById(R.id.an_expand_item_icon);
      itemCard = (CardView) itemView.findViewById(R.id.item);
      detailsContainer = itemView.findViewById(R.id.item_details_container);
      miniPlayBtn = (ImageView) itemView.findViewById(R.id.mini_button_play);
      itemOnAir = (TextView) itemView.findViewById(R.id.item_onAir);
      imageContainer = itemView.findViewById(R.id.image_container);
    }

    /**
     * Safe to call repeatedly, because the field is nulled after unsubscribing.
     */
    public void clean() {
      if (playerSubscription != null) {
        playerSubscription.unsubscribe();
        playerSubscription = null;
      }
    }

    /**
     * Starts by resetting everything the live branch changes (on-air label, colours, button
     * visibility), because holders are reused across items with different states.
     */
    public void bind(ScheduleItem item) {
      final ProgramSchedule schedule = item.getProgramSchedule();
      itemCard.setCardBackgroundColor(item.getCardBackgroundColor());
      detailsContainer.setBackgroundColor(item.getCardBackgroundColor());
      itemOnAir.setVisibility(View.GONE);
      itemTitle.setText(schedule.getShowTitle());
      itemTitle.setTextColor(item.getTitleTextColor());
      itemDetails.setText(composeScheduleDetails(schedule));
      itemDetails.setTextColor(defaultDetailsColors);
      itemInterval.setText(composeScheduleInterval(schedule));
      itemInterval.setTextColor(item.getHeaderBackgroundColor());
      miniPlayBtn.setVisibility(View.GONE);
      GlideManager.getGlide(itemView.getContext(), composeImgUrl(item.getStationId(), schedule))
          .placeholder(StreamListUtility.resourcePlaceHolder(schedule.getStream()))
          .into(imgLeft);

      ExpandableItemUtil.getInstance()
          .loadExpandLogic(item, itemDescription, expandItemIcon, null, detailsContainer);
      // Drawable alpha runs from 0 to 255, so 102 leaves the button background at about 40%
      // opacity.
      miniPlayBtn.getBackground().setAlpha(102);

      if (isScheduleAvailable(schedule)) {
        miniPlayBtn.setVisibility(View.VISIBLE);
        // Can be null for a past schedule with no stream object. The button then shows the play
        // icon and clicking does nothing.
        final Stream stream = findScheduleStream(item.getStationId(), schedule);
        miniPlayBtn.setImageResource(
            stream != null && PlayerManager.getInstance().isStreamPlaying(stream.getId())
                ? R.drawable.p_u_pause_stream_simple_alternate
                : R.drawable.p_u_play_stream_simple_alternate);

        // A live card swaps colours: the details area takes the header background and the texts
        // take the header text colour, while the on-air label reuses the card colour.
        if (isLive(schedule)) {
          detailsContainer.setBackgroundColor(item.getHeaderBackgroundColor());
          itemOnAir.setVisibility(View.VISIBLE);
          itemOnAir.setText(
              StringsManager.getInstance().getString(R.string.an_on_air));
          itemOnAir.setBackgroundColor(item.getCardBackgroundColor());
          itemInterval.setTextColor(item.getHeaderTextColor());
          itemTitle.setTextColor(item.getHeaderTextColor());
          itemDetails.setTextColor(item.getHeaderTextColor());
          miniPlayBtn.setVisibility(View.VISIBLE);
        }

        // Subscribed even when stream is null. The callback then only filters out every event.
        subscribeToPlayerEntryEvents(stream);

        // The click target is the image container, not the mini button itself.
        imageContainer.setOnClickListener(view -> {
          if (stream != null) {
            if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
              // already playing, just show the player
              GeneralActionBus.getInstance().post("show_player");
            } else {
              // try to trigger playback of the stream
              PlayerManager.getInstance().triggerPlay(stream);
              // ask for a scroll up
              GeneralActionBus.getInstance().post("scroll_up");
            }
          }
        });
      } else {
        // Removing the listener stops a reused holder from still starting the stream of an earlier
        // available item.
        miniPlayBtn.setVisibility(View.GONE);
        imageContainer.setOnClickListener(null);
      }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Either one falls back to the station poster,
     * which is run through Util.getEncodedUrl first.
     */
    private String composeImgUrl(String id, ProgramSchedule schedule) {
      String imgUrl = schedule.getImageURL();

      if (TextUtils.isEmpty(imgUrl)) {
        imgUrl = Util.getEncodedUrl(StationManager.getInstance()
            .getStation(id)
            .getImages()
            .getPoster());
      }
      return imgUrl;
    }

    /**
     * Episode title "Part 1" with subtitle "Pilot" gives "Part 1,\nPilot". Only a subtitle gives
     * "Pilot". Neither gives "".
     */
    private String composeScheduleDetails(ProgramSchedule schedule) {
      StringBuilder details = new StringBuilder();

      if (!TextUtils.isEmpty(schedule.getEpisodeTitle())) {
        details.append(schedule.getEpisodeTitle());
      }

      if (!TextUtils.isEmpty(schedule.getEpisodeSubtitle())) {
        if (details.length() != 0) {
          details.append(",");
          details.append("\n");
        }
        details.append(schedule.getEpisodeSubtitle());
      }

      return details.toString();
    }

    /**
     * 24-hour clock in the device's default time zone, e.g. a show from 9:05 to 13:30 renders as
     * "09:05-13:30".
     */
    private String composeScheduleInterval(ProgramSchedule schedule) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
      return dateFormat.format(schedule.getStartTime()) + "-" + dateFormat.format(schedule.getEndTime());
    }

    /**
     * Both bounds are exclusive. For a 10:00–11:00 show, 10:30 is live, but exactly 10:00 or 11:00
     * is not.
     */
    private boolean isLive(ProgramSchedule schedule) {
      Date startDate = schedule.getStartTime();
      Date endDate = schedule.getEndTime();
      Date currentDate = Calendar.getInstance().getTime();
      return currentDate.after(startDate) && currentDate.before(endDate);
    }

    /**
     * For a 10:00–11:00 show at 12:00, the result is true only when getStreamId is non-empty.
     * Before 10:00 the result is always false.
     */
    private boolean isScheduleAvailable(ProgramSchedule schedule) {
      Date endDate = schedule.getEndTime();
      Date currentDate = Calendar.getInstance().getTime();
      return isLive(schedule) || (endDate.before(currentDate) && !TextUtils.isEmpty(schedule.getStreamId()));
    }

    private void subscribeToPlayerEntryEvents(Stream stream) {
      playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(
          event -> {
            // Events missing an entry or an entry id are logged and dropped without touching the
            // icon.
            if (event != null && event.getEntry() != null && event.getEntry().getId() != null) {

              // Ids are compared ignoring case. Events for any other stream are ignored.
              if (stream != null && event.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                // STARTED shows pause. Every other state falls back to the play icon.
                if (event.getState() == EntryEvent.State.STARTED) {
                  miniPlayBtn.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);
                } else {
                  miniPlayBtn.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                }
              }
            } else {
              Log.e(TAG, "Receive incomplete entry event....");
            }
          });
    }

    /**
     * A live schedule plays the station's live stream from ChannelsManager. Otherwise the
     * schedule's own stream is used, and it is given the schedule's channel in place before being
     * returned.
     */
    private Stream findScheduleStream(String stationId, final ProgramSchedule schedule) {
      if (isLive(schedule)) {
        return ChannelsManager.getInstance().getLiveStream(stationId);
      }

      Channel channel = ChannelsManager.getInstance().getChannel(schedule.getChannelId());
      Stream scheduleStream = schedule.getStream();

      if (scheduleStream != null) {
        scheduleStream.setChannel(channel);
      }

      return scheduleStream;
    }
  }
}

/*
 * Builds the tab pages for a programs list. The first pages are content tabs: a single "all" tab,
 * all/audio/video tabs, or "all" plus one tab per channel. Optional downloads and
 * personal-recordings tabs are appended after them. getCount works out this layout once and caches
 * the page count and the two extra-tab indices. getItem and getPageTitle check a position against
 * those indices before falling back on the content-type rules. notifyDataSetChanged clears the
 * cache. Every setting comes from the ProgramsList passed in and is read once, in the constructor.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;
import java.util.Locale;

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG           = ProgramPagerAdapter.class.getSimpleName();
    /**
     * Length handed to StringUtil.truncateText for channel-name tab titles.
     */
    private static final int    TRUNCATE_AT   = 25;
    /**
     * Set by getCount; -1 means no such tab, so it never equals a real position.
     */
    private              int    downloadsIndex      = -1;
    private              int    recordingIndex      = -1;
    /**
     * -1 means the layout has not been computed yet; any positive value is returned as is by
     * getCount.
     */
    private              int    count               = -1;
    private              List<Channel> channels;
    private              String        contentType;
    private              int           audioCount;
    private              int           videoCount;
    private              boolean       hideTab;
    private              ProgramsEnums.ContentType contentTypeEnum;
    /**
     * Stays false until clean() is called; while false, destroyItem keeps page 0 alive.
     */
    private              boolean       allItemsDisposable;
    private              boolean       showChannelAsTab;
    private              boolean       showDownloadsTab;
    private              ProgramsList  programsList;

    ProgramPagerAdapter(FragmentManager fm, ProgramsList programsList) {
        super(fm);

        Log.d(TAG, "constructor");

        this.programsList = programsList;
        showChannelAsTab = programsList.getUIAttributeBooleanValue("show_channel_as_tab", false);
        channels = programsList.getChannels();

        contentType = programsList.getUIAttributeStringValue("content_type", "all");
        // These counts only affect the layout in the ALL case, where both must be non-zero to get
        // audio and video tabs.
        audioCount = ProgramsUtils.filterAudioChannels(channels).size();
        videoCount = ProgramsUtils.filterVideoChannels(channels).size();
        hideTab = programsList.getUIAttributeBooleanValue("hide_tabs", false);
        // Must run after showChannelAsTab is read, because that flag overrides the content_type
        // value.
        contentTypeEnum = retrieveContentType();
        showDownloadsTab = programsList.getUIAttributeBooleanValue("show_downloads_tab", true);
    }

    @Override
    public Fragment getItem(int position) {
        // The extra tabs are checked first because their indices follow the content tabs and would
        // otherwise be treated as content positions.
        if (position == downloadsIndex) {
            return ProgramsListFragment.newInstance(programsList, position, "downloaded");
        } else if (position == recordingIndex) {
            return ProgramsListFragment.newInstance(programsList, position, "personal_recording");
        } else if (showChannelAsTab) {
            if (position == 0)
                return ProgramsListFragment.newInstance(programsList, position, false);
            else return ProgramsListFragment.newInstance(programsList, position);
        } else {
            // Outside channel-tab mode, positions 1 and 2 are the audio and video tabs; position 0
            // and anything else get the unfiltered list.
            switch (position) {
                case 1:
                    return ProgramsListFragment.newInstance(programsList, position, ProgramsEnums.ContentType.AUDIO);
                case 2:
                    return ProgramsListFragment.newInstance(programsList, position, ProgramsEnums.ContentType.VIDEO);
                default:
                    return ProgramsListFragment.newInstance(programsList, position);
            }
        }
    }


    @Override
    public int getCount() {
        // count is at least 1 once computed, so a positive value always means the cache is valid.
        if (count > 0) {
            return count;
        }
        count = 1;
        // The indices are reset because a recomputation may drop a downloads or recordings tab
        // that existed before.
        downloadsIndex = -1;
        recordingIndex = -1;
        if (!hideTab) {
            // Only TAB_CHANNEL and ALL change the count; AUDIO and VIDEO keep the single tab.
            switch (contentTypeEnum) {
                case TAB_CHANNEL:
                    // One "all" tab plus one per channel; for example, 4 channels give 5 tabs.
                    count = channels.size() + 1;
                    break;
                case ALL:
                    // Audio and video tabs appear only when both kinds exist; otherwise ALL stays
                    // at one tab.
                    if (audioCount > 0 && videoCount > 0) {
                        count = 3; //show all  tab
                    }
                    break;
            }
        }

        if (showDownloadsTab && this.downloadsPresent())
            downloadsIndex = ++count - 1;

        // Unlike downloads, this tab has no config flag; it depends only on whether recordings
        // exist, so it always comes after downloads.
        if (this.recordingsPresent()) {
            recordingIndex = ++count - 1;
        }

        Log.d(TAG, "count=" + count);
        return count;

    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The "all" title is the default, used for position 0 and any position no rule below
        // matches.
        String tabTitle = StringsManager.getInstance().getString(R.string.an_all);

        if (position == downloadsIndex) {
            tabTitle = StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_title);
        } else if (position == recordingIndex) {
            tabTitle = StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title);
        } else
            switch (contentTypeEnum) {
                case TAB_CHANNEL:
                    // Channel tabs are offset by the leading "all" tab; for example, position 2
                    // shows channels.get(1).
                    if (position > 0)
                        tabTitle = StringUtil.truncateText(channels.get(position - 1).getName(), TRUNCATE_AT);
                    break;
                // In single-type modes there is only one content tab, so it takes the type's title
                // instead of "all".
                case VIDEO:
                    tabTitle = StringsManager.getInstance().getString(R.string.an_video);
                    break;
                case AUDIO:
                    tabTitle = StringsManager.getInstance().getString(R.string.an_audio);
                    break;
                case ALL:
                    if (position == 1) {
                        tabTitle = StringsManager.getInstance().getString(R.string.an_audio);
                    } else if (position == 2) {
                        tabTitle = StringsManager.getInstance().getString(R.string.an_video);
                    }
                    break;
            }

        return tabTitle;
    }

    private ProgramsEnums.ContentType retrieveContentType() {
        // content_type is upper-cased with Locale.ENGLISH to match the enum constant names; a
        // value matching no constant makes valueOf throw IllegalArgumentException. The default
        // "all" becomes ALL.
        return ProgramsEnums.ContentType.valueOf((showChannelAsTab ? "tab_channel" : this.contentType).toUpperCase(Locale.ENGLISH));
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");
        // The cache is cleared before calling super so that the getCount calls made during the
        // refresh recompute the tabs.
        count = -1;
        super.notifyDataSetChanged();
    }

    public boolean downloadsPresent() {
        return RecordingsManager.getInstance().hasDownloadedPodcasts(programsList.getStationId());
    }

    public boolean recordingsPresent() {
        // Reads the recordings observable's current value synchronously and reports true when it
        // holds at least one stream.
        return RecordingsManager.getInstance().getRecordingsObservable(programsList.getStationId()).getValue().getStreams().size() > 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The empty branch deliberately skips super, so the first page survives being scrolled
        // away from until clean() is called.
        if (position == 0 && !allItemsDisposable) {
            //the first fragment is NOT destroyed while allItemsDisposable is false
        } else
            super.destroyItem(container, position, object);
    }

    protected void clean() {
        // After this, destroyItem treats page 0 like any other page.
        this.allItemsDisposable = true;
    }


}

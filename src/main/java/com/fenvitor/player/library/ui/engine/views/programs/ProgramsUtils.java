/*
 * Turns a station's channel list into the ordered elements a programs view displays. The filter
 * helpers keep streams by type ("all", "live", "recording", "downloaded") and content type
 * ("audio", "video") and drop channels left with no streams. Channels are cloned before streams
 * are removed, so the input channels' own stream lists stay intact. The stream sort puts other
 * streams before low-priority ones, live before recorded, then orders by position within the
 * channel or by newest creation time. ProgramsBuilder collects the options, and build() picks one
 * of four paths from showChannel and sort.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProgramsUtils {
    /**
     * Uses ProgramsPreview's name, so log lines from here appear under that tag.
     */
    private static final String TAG = ProgramsPreview.class.getSimpleName();

    private static final String CONTENT_TYPE_AUDIO = "audio";
    private static final String CONTENT_TYPE_VIDEO = "video";
    private final static String TYPE_LIVE="live";
    private final static String TYPE_RECORDING="recording";
    final static String TYPE_DOWNLOADED="downloaded";
    private static final String ALL = "all";
    final static String TYPE_PERSONAL_RECORDING ="personal_recording";


    public static ProgramsBuilder builder(List<Channel> channels) {
        return new ProgramsBuilder(channels);
    }

    /**
     * Works in place on the list. Channels without streams are removed; every other channel is
     * replaced by a clone holding only matching streams, or removed if none match. Channels listed
     * in lowPriorityIds then move to the end, so [A,B,C] with [A] becomes [B,C,A].
     */
    static void filterStreamChannels(final List<Channel> channels, String type, String contentType, List<String> lowPriorityIds) {

        // Loops over a snapshot so the remove and set calls on channels don't disturb the
        // iteration; indexOf finds the slot of the original object before it is replaced.
        for (Channel clonedChannel : new ArrayList<>(channels)) {
            if ( clonedChannel.getStreams() == null || clonedChannel.getStreams().size() == 0 ) {
                Log.e(TAG, "Channel:" + clonedChannel.getId() + "does not contain any stream..It will be ignored");
                channels.remove(clonedChannel);
            } else {
                // Streams are removed from the clone's own list, leaving the source channel's
                // stream list unchanged.
                Channel copyClonedChannel = cloneChannel(clonedChannel);

                for ( Stream stream : new ArrayList<>(copyClonedChannel.getStreams())) {
                    if (!matches(stream, type, contentType)){
                        copyClonedChannel.getStreams().remove(stream);
                    }
                }
                if (copyClonedChannel.getStreams().size() == 0) {
                    channels.remove(clonedChannel);
                } else {
                    channels.set(channels.indexOf(clonedChannel), copyClonedChannel);
                }

            }
        }
        if (lowPriorityIds != null){
            // The snapshot keeps the original order, so several low-priority channels stay in
            // their relative order as each is moved to the end.
            for (Channel clonedChannel : new ArrayList<>(channels)) {
                if (lowPriorityIds.contains(clonedChannel.getId())) {
                    channels.remove(clonedChannel);
                    channels.add(channels.size(), clonedChannel);
                }
            }
        }

    }

    /**
     * When showSingleEntries is false, removes in place every channel with exactly one stream;
     * stream lists must be non-null.
     */
    static void filterChannelsBySingleEntries(List<Channel> channels, boolean showSingleEntries) {
        if (!showSingleEntries) {
            for (Channel clonedChannel : new ArrayList<>(channels)) {
                if (clonedChannel.getStreams().size() == 1){
                    channels.remove(clonedChannel);
                }
            }
        }
    }

    /**
     * Flattens matching streams in channel order, then stream order, into a new list; channels
     * without streams are logged and skipped, and the input is left unchanged.
     */
    private static List<Stream> filterStreams(List<Channel> channels, String type, String contentType) {

        List<Stream> streams = new ArrayList<>();

        for (Channel channel: channels) {
            if ( channel.getStreams() == null || channel.getStreams().size() == 0 ) {
                Log.e(TAG, "Channel:" + channel.getId() + "does not contain any stream..It will be ignored");
            } else {

                for ( Stream stream : new ArrayList<>(channel.getStreams())) {
                    if (matches(stream, type, contentType)){
                        streams.add(stream);
                    }
                }

            }
        }
        return streams;
    }

    static List<Stream> filterAndSortStreams(List<Channel> channels, String type, String contentType, List<String> lowPriorityIds, boolean considerPosition) {

        List<Stream> streams=filterStreams(channels,type,contentType);

        sortStreams(streams,lowPriorityIds,considerPosition);

        return streams;
    }

    /**
     * Greedy interleave: each pass takes every remaining stream whose channel differs from the one
     * last taken, and when a pass takes nothing the leftovers are appended. A1,A2,B1,B2 becomes
     * A1,B1,A2,B2; A1,A2,A3,B1 becomes A1,B1,A2,A3. The passed list is emptied in the process; it
     * is returned untouched when considerPosition is false or the list is empty.
     */
    private static List<Stream> alternateStreamByChannel(List<Stream> streams,boolean considerPosition) {

        if (streams != null && streams.size() != 0 && considerPosition) {
            List<Stream> list = new ArrayList<> ();
            Stream selectedStream = streams.remove(0);
            list.add(selectedStream);
            while (streams.size() != 0){
                int lastList = list.size();
                for (Stream stream : new ArrayList<>(streams)) {
                    if ( !stream.getChannel().getId().equals(selectedStream.getChannel().getId()) ) {
                        list.add( stream );
                        streams.remove(stream);
                        selectedStream = stream;
                    }
                }
                if (list.size() == lastList ) {
                    list.addAll(streams);
                    break;
                }
            }
            return list;
        } else {
            return streams;
        }

    }

    /**
     * Classifies each channel by its first stream only; channels with no streams are left out of
     * both this result and filterVideoChannels.
     */
    public static List<Channel> filterAudioChannels(List<Channel> channels) {
        List<Channel> audioChannels = new ArrayList<>();

        for (Channel channel: channels) {
            if ( channel.getStreams() == null || channel.getStreams().size() == 0 ) {
                continue;
            }
            if (!isVideoChannel(channel)){
                audioChannels.add(channel);
            }
        }

        return audioChannels;
    }

    static List<Channel> filterVideoChannels(List<Channel> channels) {
        List<Channel> videoChannels = new ArrayList<>();

        for (Channel channel: channels) {
            if ( channel.getStreams() == null || channel.getStreams().size() == 0 ) {
                continue;
            }
            if (isVideoChannel(channel)){
                videoChannels.add(channel);
            }
        }

        return videoChannels;
    }

    private static boolean isVideoChannel(Channel channel) {
        return isVideoStream(channel.getStreams().get(0));
    }

    public static boolean isVideoStream(Stream stream) {
       return Util.isVideo(stream);
    }

    /**
     * A stream is low priority if either its own id or its channel's id is listed; a null list
     * means none are.
     */
    private static boolean isLowPriority(Stream playerEntry, List<String> lowPriorityIds){
        return (lowPriorityIds != null && (lowPriorityIds.contains(playerEntry.getId()) || lowPriorityIds.contains(playerEntry.getChannel().getId())));
    }

    /**
     * Live streams come first, and two live streams compare equal; only two non-live streams reach
     * the position or time comparison.
     */
    private static int samePriorityCompare(Stream playerEntry, Stream compareTo, boolean considerPosition) {
        if (playerEntry.getLive()) {
            if (compareTo.getLive()) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (compareTo.getLive()) {
                return 1;
            } else {
                return compareByPosition(playerEntry, compareTo,considerPosition);
            }
        }
    }

    /**
     * Without considerPosition, newest creation time comes first. With it, each stream's index in
     * its own channel's list is used: in the same channel the lower index wins; across channels
     * the lower index wins and equal indexes fall back to time. For example, index 1 of X against
     * index 0 of Y gives 1, so Y's stream sorts first.
     */
    private static int compareByPosition(Stream playerEntry, Stream compareTo, boolean considerPosition) {
        if(!considerPosition){
            return compareTime(playerEntry, compareTo) ;
        } else {
            if (playerEntry.getChannel().getId().equals(compareTo.getChannel().getId())) {
                return Util.getIndexOfStream(playerEntry.getChannel().getStreams(), playerEntry) - Util.getIndexOfStream(compareTo.getChannel().getStreams(), compareTo);
            } else {
                int playerEntryPosition = Util.getIndexOfStream(playerEntry.getChannel().getStreams(), playerEntry);
                int compareToPosition = Util.getIndexOfStream(compareTo.getChannel().getStreams(), compareTo);
                if (playerEntryPosition == compareToPosition) {
                    return compareTime(playerEntry, compareTo);
                } else {
                    return playerEntryPosition - compareToPosition;
                }
            }
        }
    }
    /**
     * Collections.sort is stable, so streams the comparator treats as equal (for example, two live
     * ones) keep the channel-then-stream order from filterStreams.
     */
    private static void sortStreams(List<Stream> streams, final List<String> lowPriorityIds, final boolean considerPosition) {
        Collections.sort(streams, (Stream playerEntry, Stream compareTo) -> {
            if (isLowPriority(playerEntry, lowPriorityIds)) {
                if (isLowPriority(compareTo, lowPriorityIds)) {
                    return samePriorityCompare(playerEntry, compareTo, considerPosition);
                } else {
                    return 1;
                }
            } else {
                if (isLowPriority(compareTo, lowPriorityIds)) {
                    return -1;
                } else {
                    return samePriorityCompare(playerEntry, compareTo, considerPosition);
                }
            }
        });
    }

    /**
     * Negating compareTo gives descending order (newest first), and streams without a creation
     * time sort after those that have one.
     */
    private static int compareTime(Stream playerEntry, Stream compareTo) {
        if (playerEntry.getCreationTime() != null) {
            if ( compareTo.getCreationTime() != null ) {
                return -playerEntry.getCreationTime().compareTo(compareTo.getCreationTime());
            } else {
                return -1;
            }

        } else {
            if (compareTo.getCreationTime() != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * A null or "all" type accepts every stream; "live" accepts live streams, "recording" non-live
     * ones, and "downloaded" those RecordingsManager reports as downloaded, while any other value
     * rejects all streams. The content type works the same way, with "audio" meaning any stream
     * that Util.isVideo does not count as video.
     */
    private static boolean matches(Stream stream, String type, String contentType) {
        boolean typeMatches = true;
        if (type != null && !ALL.equals(type) && !(TYPE_LIVE.equals(type) && stream.getLive()) && !(TYPE_RECORDING.equals(type) && !stream.getLive()) && !(TYPE_DOWNLOADED.equals(type) && RecordingsManager.getInstance().isDownloaded(stream))) {
            typeMatches=false;
        }
        boolean contentTypeMatches = true;
        if (contentType != null && !ALL.equals(contentType) && !(CONTENT_TYPE_AUDIO.equals(contentType) && !(isVideoStream(stream))) && !(CONTENT_TYPE_VIDEO.equals(contentType) && (isVideoStream(stream)))) {
            contentTypeMatches=false;
        }
        return typeMatches && contentTypeMatches;
    }

    /**
     * Linear search returning the first stream with this id across the channels in order, or null;
     * streamId must be non-null and every channel must have a stream list.
     */
    public static Stream getStreamForId(List<Channel> channels, String streamId){
        for (Channel channel : channels ) {
            List<Stream> streams = channel.getStreams();
            for (Stream stream : streams) {
                if (streamId.equals(stream.getId())) {
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * Copies the listed fields and wraps the streams in a new ArrayList, so the clone's list can
     * shrink without touching the source; the Stream objects themselves are shared.
     */
    static Channel cloneChannel(Channel channel) {
    Channel ch = new Channel();
    ch.setId(channel.getId());
    ch.setDescription(channel.getDescription());
    ch.setImage(channel.getImage());
    ch.setName(channel.getName());
    ch.setPriority(channel.getPriority());
    ch.setQuality(channel.getQuality());
    ch.setStreams(new ArrayList<>(channel.getStreams()));
    ch.setPremiumContent(channel.getPremiumContent());
    ch.setStreamCount(channel.getStreamCount());
    return ch;
}
    /**
     * Applies the "streams" allow-list first and the "hidden_streams" block-list second; an empty
     * or null list skips its step but still yields a new list.
     */
    public static List<Channel> filterChannels(List<Channel> streams, List<String> streamIds, List<String> hiddenStreams) {
        List<Channel> list = filterVisible(streams, streamIds);
        return filterHidden(list, hiddenStreams);
    }

    /**
     * A channel whose id is listed is dropped entirely; otherwise listed stream ids are removed
     * from a clone, and the clone is kept only if streams remain.
     */
    private static List<Channel> filterHidden(List<Channel> list, List<String> hiddenStreams) {
        if (hiddenStreams == null || hiddenStreams.size()==0){
            return new ArrayList<> (list);
        } else {
            List<Channel> finalList=new ArrayList<>();
            for (Channel channel : list){
                if (!hiddenStreams.contains(channel.getId())){
                    Channel clonedChannel=cloneChannel(channel);
                    Iterator<Stream> iterator = clonedChannel.getStreams().iterator();
                    while (iterator.hasNext()){
                        Stream stream=iterator.next();
                        if (hiddenStreams.contains(stream.getId())){
                            iterator.remove();
                        }
                    }
                    if (clonedChannel.getStreams().size()>0){
                        finalList.add(clonedChannel);
                    }

                }

            }
            return finalList;
        }
    }

    /**
     * Ids may name channels or streams: a listed channel is kept whole as a clone, while for
     * others only streams whose own id or channel id is listed remain. For example, [s1] with
     * channel C holding s1 and s2 yields a clone of C with only s1.
     */
    private static List<Channel> filterVisible(List<Channel> list, List<String> streamIds) {
        if ( streamIds == null || streamIds.size()==0 ) {
            return new ArrayList<>(list);
        } else {

            List<Channel> finalList=new ArrayList<>();
            for (Channel channel:list){
                if (!streamIds.contains(channel.getId())){
                    Channel clonedChannel=cloneChannel(channel);
                    Iterator<Stream> iterator = clonedChannel.getStreams().iterator();
                    while (iterator.hasNext()){
                        Stream stream=iterator.next();
                        if ((!streamIds.contains(stream.getId())) && (!streamIds.contains(stream.getChannel().getId()))){
                            iterator.remove();
                        }
                    }
                    if (clonedChannel.getStreams().size()>0){
                        finalList.add(clonedChannel);
                    }
                } else {
                    finalList.add(cloneChannel(channel));

                }
            }
            return finalList;
        }
    }



    /**
     * Every option defaults to false or null, so sort is off unless withSort(true) is called.
     */
    public final static class ProgramsBuilder {
        private List<Channel> channels;
        private boolean showChannel;
        private String type;
        private String contentType;
        private List<String> lowPriorityIds;
        private boolean considerPositionOnSort;
        private boolean considerPosition;
        private boolean sort;


        ProgramsBuilder(List<Channel> channels) {
            this.channels = channels;
        }

        ProgramsBuilder withShowChannel(boolean showChannel) {
            this.showChannel = showChannel;
            return this;
        }

        ProgramsBuilder withType(String type) {
            this.type = type;
            return this;
        }

        ProgramsBuilder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        ProgramsBuilder withLowPriorityIds(List<String> lowPriorityIds) {
            this.lowPriorityIds = lowPriorityIds;
            return this;
        }

        ProgramsBuilder withConsiderPositionOnSort(boolean considerPositionOnSort) {
            this.considerPositionOnSort = considerPositionOnSort;
            return this;
        }

        ProgramsBuilder withConsiderPosition(boolean considerPosition) {
            this.considerPosition = considerPosition;
            return this;
        }

        ProgramsBuilder withSort(boolean sort) {
            this.sort = sort;
            return this;
        }

        public List<Object> build() {


            List<Object> elements = new ArrayList<>();

            if ( showChannel ) {
                // Filtering works on this copy, leaving the caller's list unchanged.
                List<Channel> channelsCopy = new ArrayList<>(channels);


                if (sort) {
                    // Channels are reordered by their best-ranked matching stream, each appearing
                    // once where its first stream falls: sorted streams [B2,A1,B1] give [B,A]. The
                    // channel objects come from stream.getChannel(), not from the input list.
                    List<Stream> streams = filterAndSortStreams(channelsCopy, type, contentType, lowPriorityIds, considerPositionOnSort);
                    List<String> channelIds = new ArrayList<>();
                    channelsCopy.clear();
                    for (Stream stream : streams) {
                        if (!channelIds.contains(stream.getChannel().getId())) {
                            channelsCopy.add(stream.getChannel());
                            channelIds.add(stream.getChannel().getId());
                        }
                    }

                } else {
                   // Without sort, channels keep input order, except that non-matching ones are
                   // dropped and low-priority ones move to the end.
                   filterStreamChannels(channelsCopy, type, contentType, lowPriorityIds);
                }

                elements.addAll(channelsCopy);

            } else {

                List<Stream> streams = filterStreams(channels, type, contentType);


                if ( sort ) {
                    sortStreams(streams, lowPriorityIds, considerPositionOnSort);

                } else {

                    // Without sort, streams stay in channel order or are interleaved by channel
                    // when considerPosition is set.
                    streams = alternateStreamByChannel(streams, considerPosition);


                }


                elements.addAll(streams);


            }

            return elements;
        }
    }


}

/*
 * A Preview component that reads its configuration in the constructor, builds one child component
 * from the "layout" attribute in prepareView, and then subscribes to the station's channel list.
 * Each received list can be narrowed to channels whose ids are in the subscribed-topic list. It is
 * then filtered by the stream id lists and turned by the ProgramsUtils builder into either
 * channels or streams, depending on show_channel. A depth-first walk of the child tree hands the
 * items, in order, to each ArticlePreview it reaches, using streamIndex as a shared cursor, and
 * hides the previews left over. clean() cancels both subscriptions and cleans the child.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Displays multiple streams (articles) or channels in a single child layout, with a title
 */
public class ProgramArticlesGroup extends Preview {
    public static final String TYPENAME = "program_articles_group";

    private String titleText;
    private UIObject layoutObject;
    private UIComponent childComponent;
    /**
     * Only assigned when showChannel is false. Once it is set, populateChildren fills previews
     * from it and ignores channels.
     */
    private List<Stream> streams = null;
    /**
     * Holds the filtered channels and is replaced by the builder's result when showChannel is
     * true.
     */
    private List<Channel> channels = null;
    /**
     * The next item to hand out during a walk of the child tree. It is reset for every result
     * batch.
     */
    private int streamIndex = 0;

    private Subscription subscription;
    private Subscription topicSubscription;

    private String type, contentType;
    private boolean sort;
    private boolean considerPosition;
    private boolean considerPositionOnSort;
    private List<String> lowPriorityIds;
    private List<String> filterStreams;
    private List<String> filterHideStreams;
    private boolean showChannel;
    private boolean showSubscribed;

    public ProgramArticlesGroup(AppCompatActivity activity, final UIComponent parent,
                                FragmentManager childFragmentManager, UIObject params,
                                UIObject privateParams) {
        super(activity, parent, childFragmentManager, params, privateParams);

        // A null title means one is taken from the first loaded item in processResults.
        titleText = getUIAttributeStringValue("title", null);
        layoutObject = getUIAttributeUIObjectValue("layout", null);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
        lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        // Defaults: sorting is on, sorting considers position, and position is otherwise not
        // considered.
        sort = getUIAttributeBooleanValue("sort", true);
        considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        considerPosition = getUIAttributeBooleanValue("consider_position", false);
        filterStreams = getUIAttributeStringListValue("streams", null);
        filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);

        showChannel = getUIAttributeBooleanValue("show_channel", false);
        showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void prepareView(View view) {
        final LinearLayout linearLayout = view.findViewById(R.id.linear);
        // Requires the "layout" attribute with a typename; otherwise this line throws a
        // NullPointerException.
        childComponent = UIComponentFactory.getUIComponent(
                layoutObject.getAttribute("typename").getValue().toString(),
                layoutObject.getParams(),
                layoutObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        // The child is attached before loadStreams, so it is in the tree when results are
        // distributed.
        linearLayout.addView(childComponent.getView());

        loadStreams();
    }

    @Override
    protected void onHeaderClicked() {
        // A target with a typename takes priority. Without one, show_channel chooses between the
        // channels view and the streams view.
        UIObject targetObject = getUIAttributeUIObjectValue("target", null);
        if (targetObject != null && targetObject.getAttribute("typename") != null) {
            targetObject.applyParentParams(this);

            openView(targetObject);
        } else if (showChannel) {
            openView(ProgramChannelsView.createUIObject(this));
        } else {
            openView(ProgramStreamsView.createUIObject(this));
        }
    }

    private void loadStreams() {

        // Each time this callback runs, the group's contents are recomputed from the new channel
        // list.
        subscription = ChannelsManager.getInstance().subscribeToChannels(
                getStationId(), new Action1<List<Channel>>() {
                    @Override
                    public void call(final List<Channel> channels) {
                        final LinearLayout linearLayout = view.findViewById(R.id.linear);
                        // Shown first, then hidden again below if the list is empty.
                        linearLayout.setVisibility(View.VISIBLE);

                        // An empty or null list hides the group and leaves the previews as they
                        // were.
                        if (channels == null || channels.size() == 0) {
                            Log.e(TAG, "Received no channels");
                            linearLayout.setVisibility(View.GONE);
                        } else {
                            if (showSubscribed) {
                                // The inner subscription is kept separately so clean() can cancel
                                // it. Each new channel list cancels the topic subscription
                                // opened for the one before it.
                                if (topicSubscription != null) {
                                    topicSubscription.unsubscribe();
                                }
                                topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(
                                        new Action1<List<String>>() {
                                            @Override
                                            public void call(final List<String> subscribedChannelIds) {
                                                linearLayout.setVisibility(View.VISIBLE);
                                                // A non-empty id list with no matching channel still
                                                // reaches processResults, with an empty list. An
                                                // empty id list hides the group instead.
                                                if (subscribedChannelIds != null && subscribedChannelIds.size() != 0) {
                                                    // match subscribed ids with these channels
                                                    List<Channel> matchedChannels = new ArrayList<Channel>();
                                                    // The matched channels keep the station's channel
                                                    // order, not the order of the subscribed ids.
                                                    for (Channel channel : channels) {
                                                        if (subscribedChannelIds.contains(channel.getId())) {
                                                            matchedChannels.add(channel);
                                                        }
                                                    }
                                                    processResults(matchedChannels);
                                                } else {
                                                    Log.e(TAG, "Received no topic channels");
                                                    linearLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                );
                            } else {
                                processResults(channels);
                            }
                        }
                    }
                }
        );
    }

    private void processResults(final List<Channel> channels) {
        // Filtering always runs before the builder, in both modes.
        this.channels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);

        if (showChannel) {
            // This raw cast is unchecked, so a wrong element type only fails when an element is
            // later read as a Channel.
            this.channels = (List) ProgramsUtils.builder(this.channels) // build() returns List<Object>
                    .withShowChannel(showChannel)
                    .withType(type)
                    .withContentType(contentType)
                    .withLowPriorityIds(lowPriorityIds)
                    .withSort(sort)
                    .withConsiderPosition(considerPosition)
                    .withConsiderPositionOnSort(considerPositionOnSort)
                    .build();
            log("populate with", this.channels.size(), "channels");
        } else {
            // In stream mode, this.channels keeps the filtered channel list, but populateChildren
            // uses streams.
            this.streams = (List) ProgramsUtils.builder(this.channels) // build() returns List<Object>
                    .withShowChannel(showChannel)
                    .withType(type)
                    .withContentType(contentType)
                    .withLowPriorityIds(lowPriorityIds)
                    .withSort(sort)
                    .withConsiderPosition(considerPosition)
                    .withConsiderPositionOnSort(considerPositionOnSort)
                    .build();
            log("populate with", this.streams.size(), "streams");
        }

        // Resetting here makes every batch fill the previews from the first one again.
        streamIndex = 0;
        populateChildren(childComponent);

        // The title is only derived while none is set. Once it is assigned here, later batches
        // keep it.
        if (titleText == null) {
            if (streams != null && streams.size() > 0) {
                // The stream branch is checked first, so in stream mode the title is the first
                // stream's channel name.
                titleText = streams.get(0).getChannel().getName();
                setTitle(titleText);
            } else if (this.channels != null && this.channels.size() > 0) {
                titleText = this.channels.get(0).getName();
                setTitle(titleText);
            }
        }
    }

    private void populateChildren(UIComponent component) {
        // Each ArticlePreview takes one item, in the order the depth-first walk reaches it.
        if (component instanceof ArticlePreview) {
            ArticlePreview articleView = (ArticlePreview) component;

            // Once streams has been set, channels is never used to fill previews.
            if (streams != null) {
                if (streamIndex < streams.size()) {
                    Stream stream = streams.get(streamIndex);
                    log("insert stream", stream.getName());
                    articleView.setHidden(false);
                    articleView.setContent(stream);
                    articleView.getView().setVisibility(View.VISIBLE);
                } else {
                    articleView.setHidden(true);
                    articleView.getView().setVisibility(View.GONE);
                }

            } else if (channels != null && streamIndex < channels.size()) {
                Channel channel = channels.get(streamIndex);
                log("insert channel", channel.getName());
                articleView.setHidden(false);
                articleView.getView().setVisibility(View.VISIBLE);
                articleView.setContent(channel);
            } else {
                articleView.setHidden(true);
                articleView.getView().setVisibility(View.GONE);
            }
            // The index advances for hidden previews too. With three previews and two streams, the
            // first two show streams 0 and 1 and the third is hidden.
            streamIndex++;
        } else {
            // Children are visited in getChildren order, and that order decides which item each
            // preview gets.
            if (component != null && component.getChildren() != null) {
                for (UIComponent child : component.getChildren()) {
                    populateChildren(child);
                }
            }
            // Called after the whole subtree has been filled, so the container sees its final
            // content.
            component.onChildrenUpdated();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        // Null until a title is configured or derived from the first non-empty results.
        return titleText;
    }

    @Override
    public void clean() {
        // The superclass cleanup runs first, then this component's subscriptions and child.
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            // Nulling each field after cancelling makes a second clean() call do nothing for that
            // field.
            subscription = null;
        }

        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }

        if (childComponent != null) {
            // The child built in prepareView is cleaned here, because this component created it.
            childComponent.clean();
            childComponent = null;
        }
    }
}

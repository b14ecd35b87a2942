/*
 * Shows the newest poll from a station's poll stream as a card of answer rows, and can move that
 * card into a modal dialog. generateView inflates the layout, styles the loading indicator and
 * subscribes to PollManager, and each emitted list goes to loadEntries. loadEntries picks the last
 * poll, sets the open or closed header, hides polls closed more than seven days, and adds one
 * PollAnswerView row per answer. Clicking a row of an active, unvoted poll posts the vote and
 * bumps the local count. The card then either fades out or rebuilds its rows with the updated
 * poll, and clean stops the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.poll;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Poll;
import com.fenvitor.playerlibrary.model.PollAnswer;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class PollPreview extends UIComponent {

    public static final String TYPENAME = "poll_preview";
    /**
     * Kept so clean can stop further poll emissions; it is null after clean.
     */
    private Subscription pollSubscription;
    private TextView pollStatus;
    private TextView pollName;
    private ViewGroup pollsContent;
    private SpinKitView loadingIndicator;
    /**
     * Blocks a second post while one is in flight. The click sets it false and only the failure
     * callback sets it back to true, so it stays false after a successful vote.
     */
    private boolean canVote = true;
    /**
     * Created only on the show_as_popup path. It is kept so later emissions don't open a second
     * dialog and so the vote callbacks can dismiss or unlock it.
     */
    private AlertDialog dialog;
    private FrameLayout frameLayout;
    /**
     * The card is held as a field because the popup path detaches it from frameLayout and reuses
     * it as the dialog content.
     */
    private View cardView;

    public PollPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected final View generateView() {
        final View vh = getLayoutInflater().inflate(R.layout.an_poll_preview, null);

        frameLayout = (FrameLayout) vh.findViewById(R.id.frameLayout);
        cardView =  frameLayout.findViewById(R.id.cardView);

        loadingIndicator = (SpinKitView) vh.findViewById(R.id.spin_kit);

        // Uses the loading_indicator_color attribute when present, otherwise the library's default
        // color resource.
        final int loadingIndicatorColor = getColorUIAttribute("loading_indicator_color", getContext().getResources().getColor(R.color.an_loading_indicator_color));
        CubeGrid loadingIndicatorStyle = new CubeGrid();
        // CubeGrid is a SpinKit sprite drawable, so it can serve as the indeterminate drawable and
        // be recolored on the next line.
        loadingIndicator.setIndeterminateDrawable((Drawable) loadingIndicatorStyle);
        loadingIndicator.getIndeterminateDrawable().setColor(loadingIndicatorColor);

        pollsContent = (ViewGroup) vh.findViewById(R.id.poll_answers);
        pollName = (TextView) vh.findViewById(R.id.poll_name);
        pollStatus = (TextView) vh.findViewById(R.id.poll_status);

        final boolean isHeaderHidden = getUIAttributeBooleanValue("hide_header", false);

        if (isHeaderHidden) {
            pollStatus.setVisibility(View.GONE);
        }

        // Every emission rebuilds the rows through loadEntries, so the card follows vote counts
        // and open or closed status as they change.
        pollSubscription = PollManager.getInstance().subscribeToPollsStats(getStationId(),  pollList -> {
            loadEntries(pollList);
        });

        return vh;
    }

    /**
     * Method to clean view holder
     */
    @Override
    public void clean() {
        // The vote success callback checks pollsContent for null before reloading, so a vote that
        // finishes after clean skips the rebuild.
        super.clean();
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
            pollSubscription = null;
        }
        if (pollsContent != null) {
            pollsContent.removeAllViews();
            pollsContent = null;
        }
    }


    /**
     * Rebuilds the whole card from a poll list; a null or empty list hides the preview entirely.
     */
    private void loadEntries(List<Poll> pollList) {

        if (pollList == null || pollList.size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            // Existing rows are removed first so repeated emissions replace the answer rows rather
            // than stacking them.
            cleanContent();
            // Only the last poll of the list is shown; earlier entries are ignored.
            final Poll poll = pollList.get(pollList.size() - 1);
            loadingIndicator.setVisibility(View.GONE);

            if (poll.getActive()) {
                pollStatus.setText(StringsManager.getInstance().getString(R.string.an_poll_opened));
                pollStatus.setTextColor(getColor(R.color.poll_opened));
                pollStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poll_opened, 0, 0, 0);
            } else {

                // A closed poll must carry an end time, since getTime is called on it here.
                final long pollEndTime = poll.getEndTime().getTime();
                long currentTime = new Date().getTime();

                // hide polls closed for more than 7 days
                if (currentTime > pollEndTime) {
                    final long difference = currentTime - pollEndTime;
                    // The conversion truncates to whole days: 7 days 20 hours gives 7, which is
                    // not above 7 and stays shown, while 8.5 days gives 8 and hides the preview.
                    final long convert = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                    if (convert > 7) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                }

                pollStatus.setText(StringsManager.getInstance().getString(R.string.an_poll_closed));
                pollStatus.setTextColor(getColor(R.color.poll_closed));
                pollStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poll_closed, 0, 0, 0);
            }

            final boolean hideResults = getUIAttributeBooleanValue("hide_results", false);
            final int votedRowBg = getVotedRowBg();
            boolean alreadyVoted = false;

            pollName.setText(poll.getName());

            // Passed to every row as the percentage base; counts of 3 and 1 give a total of 4,
            // shown as 75 % and 25 %.
            final int totalVotes = computeTotalVotes(poll);

            // The shuffle reorders the poll's own answer list, so every reload, including the one
            // after voting, shows a new order.
            if (getUIAttributeBooleanValue("shuffle_answers", false)) {
                Collections.shuffle(poll.getAnswers());
            }

            // build the call back action when a poll answer view is clicked
            for (final PollAnswer answer : poll.getAnswers()) {

                // The builder is created per answer; the click listener is added below only when
                // voting is still possible.
                PollAnswerView.Builder pollAnswerViewBuilder = new PollAnswerView.Builder(getContext())
                        .withParent(this)
                        .withFragmentManager(getFragmentManager())
                        .withTotalVotes(totalVotes)
                        .withPollAnswer(answer)
                        .withHideResults(hideResults)
                        .withVotedRowBg(votedRowBg);

                // user did not vote yet and the poll is active
                if (TextUtils.isEmpty(poll.getUserAnswerId()) && poll.getActive()) {
                    pollAnswerViewBuilder = pollAnswerViewBuilder.withOnClickListener(view -> {

                        // check user did not vote and the poll is active
                        if (canVote && TextUtils.isEmpty(poll.getUserAnswerId()) && poll.getActive()) {

                            // block further votes until the request completes
                            canVote = false;

                            // On success the poll is updated locally, the user's answer set and
                            // its count raised by one, rather than waiting for a new emission.
                            PollManager.getInstance().postAnswer(poll.getId(), answer.getId(), pollAnswer -> {
                                poll.setUserAnswerId(answer.getId());

                                // add +1 for the vote result
                                for (final PollAnswer pollAnswer1 : poll.getAnswers()) {
                                    if (pollAnswer1.getId().equals(answer.getId())) {
                                        pollAnswer1.setCount(pollAnswer1.getCount() + 1);
                                    }
                                }

                                // Hide-after-voting shows a check icon tinted with the voted row
                                // color or the default. After 2000 ms the card fades over 400 ms,
                                // then the preview is hidden and any dialog dismissed.
                                final boolean hideAfterVoting = getUIAttributeBooleanValue("hide_after_voting", false);

                                if (hideAfterVoting) {

                                    cardView.findViewById(R.id.pollContent).setVisibility(View.INVISIBLE);
                                    ((AppCompatImageView) cardView.findViewById(R.id.checkImageView)).setColorFilter(votedRowBg == 0 ?
                                            getContext().getResources().getColor(R.color.poll_voted) :
                                            votedRowBg);
                                    cardView.findViewById(R.id.checkImageView).setVisibility(View.VISIBLE);
                                    cardView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                cardView.animate()
                                                        .alpha(0f)
                                                        .setDuration(400)
                                                        .setInterpolator(new AccelerateInterpolator())
                                                        .withEndAction(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (PollPreview.this.view != null) {
                                                                    PollPreview.this.view.setVisibility(View.GONE);
                                                                }
                                                                if (dialog != null) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        })
                                                        .start();
                                            } catch (Throwable ignored) {}
                                        }
                                    }, 2000);
                                } else {
                                    // Otherwise the dialog becomes cancelable, and the rows are
                                    // rebuilt from this poll alone; with userAnswerId now set,
                                    // they show results instead of choices.
                                    if (dialog != null) {
                                        dialog.setCancelable(true);
                                    }
                                    if (pollsContent != null) {
                                        loadEntries(Arrays.asList(poll));
                                    }
                                }
                            }, throwable -> {
                                // On failure voting is re-enabled and the dialog, which is not
                                // cancelable, is closed.
                                Log.e(TAG, "Could not post answer to poll ");
                                canVote = true;

                                // dismiss the dialog if available
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

                // user has already voted
                } else {

                    // Also reached for closed polls that were never voted, where the userAnswerId
                    // is empty or null.
                    if (!TextUtils.isEmpty(poll.getUserAnswerId()) && poll.getUserAnswerId().equals(answer.getId())) {
                        final boolean hideAfterVoting = getUIAttributeBooleanValue("hide_after_voting", false);

                        if (hideAfterVoting) {
                            view.setVisibility(View.GONE);
                        }

                        alreadyVoted = true;
                    }

                }

                // This local view shadows the component's view field within the loop body.
                final View view = pollAnswerViewBuilder.build();
                pollsContent.addView(view);

            }

            // if the poll should be shown as a popup
            final boolean showAsPopup = getUIAttributeBooleanValue("show_as_popup", false);
            // In popup mode the inline preview is always hidden. A dialog opens only for an active
            // poll the user has not voted on, and only if none is already showing.
            if (showAsPopup) {

                // hide poll preview
                view.setVisibility(View.GONE);

                // show the popup only if the poll was not voted yet and is active
                if (!alreadyVoted && poll.getActive() && (dialog == null || !dialog.isShowing())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // detach the card from the preview layout
                    frameLayout.removeAllViews();

                    // use the card as the dialog content
                    builder.setView(cardView);

                    // Not cancelable until a vote succeeds; otherwise the dialog closes only
                    // through the vote fade-out or a post failure.
                    builder.setCancelable(false);

                    dialog = builder.show();
                }

            }

        }

    }

    /**
     * Returns 0 when the voted_row_background attribute lookup throws, and rows treat 0 as using
     * the default voted color.
     */
    private int getVotedRowBg() {
        int votedRowBackground = 0;
        try {
            votedRowBackground = getUIAttributeColorValue("voted_row_background");
        } catch (Throwable ignored) {}

        return votedRowBackground;
    }

    private void cleanContent() {
        pollsContent.removeAllViews();
    }

    /**
     * Sums the answer counts; a poll with no answers gives 0.
     */
    private int computeTotalVotes(Poll poll) {
        int totalVotes = 0;
        for (PollAnswer pollAnswer : poll.getAnswers()) {
            totalVotes += pollAnswer.getCount();
        }
        return totalVotes;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}

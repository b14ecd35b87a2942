package com.fenvitor.player.library.ui.engine.views.poll;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.PollAnswer;

/**
 * A single poll answer row. State is set through the Builder before the view is first generated,
 * and bind applies it.
 */
public class PollAnswerView extends UIComponent {

    public static final String TYPENAME = "POLL_ANSWER_VIEW";
    private static final String SPACE = " ";
    private ViewHolder viewHolder;
    private PollAnswer pollAnswer;
    private int totalVotes;
    private boolean hideResults;
    private View.OnClickListener onCLickListener;
    private int votedRowBg = 0;

    public PollAnswerView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // When pollAnswer is still null, the layout is inflated without binding, so its widgets
        // keep their layout defaults.
        final View vh = getLayoutInflater().inflate(R.layout.an_poll_answer_view, null);
        viewHolder = new ViewHolder(vh, this);
        if (pollAnswer!= null) {
            viewHolder.bind(pollAnswer, totalVotes, hideResults, votedRowBg, onCLickListener);
        }
        return vh;
    }

    @Override
    public View getView() {
        // The view is inflated once and then reused. Later changes to fields do not rebind an
        // existing holder.
        if (viewHolder == null) {
            return generateView();
        } else {
            return viewHolder.itemView;
        }
    }

    private void setPollAnswer(PollAnswer pollAnswer) {
        this.pollAnswer  = pollAnswer;
    }

    private void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    private void setVotedRowBg(int votedRowBg) {
        this.votedRowBg = votedRowBg;
    }

    private void setHideResults(boolean hideResults) {
        this.hideResults = hideResults;
    }

    private void setOnClickListener(View.OnClickListener onCLickListener) {
        this.onCLickListener  = onCLickListener;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Main view holder component
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView pollAnswerText;
        private AppCompatRadioButton pollAnswerChecked;
        private PollAnswerView pollAnswerView;

        public ViewHolder(final View itemView, PollAnswerView pollAnswerView) {
            super(itemView);

            this.pollAnswerView = pollAnswerView;
            this.pollAnswerText = (TextView) itemView.findViewById(R.id.poll_answer);
            this.pollAnswerChecked = (AppCompatRadioButton) itemView.findViewById(R.id.poll_answer_checked);
        }

        /**
         * Main data binder for poll row
         * @param pollAnswer pollAnswer
         */
        public void bind(PollAnswer pollAnswer, int totalVotes, boolean hideResults, int votedRowBg, View.OnClickListener onClickListener) {


            // A null or empty userAnswerId means "not voted".
            final String userAnswerId = pollAnswer.getPollAnswerPoll().getUserAnswerId();

            // Here the id match ignores case, but the highlight check below uses case-sensitive
            // equals.
            pollAnswerChecked.setChecked(userAnswerId != null && userAnswerId.equalsIgnoreCase(pollAnswer.getId()));
            pollAnswerChecked.setOnClickListener(onClickListener);

            // A closed poll always shows results, or only the text when hideResults is set, and is
            // never clickable.
            if (!pollAnswer.getPollAnswerPoll().getActive()) {
                pollAnswerChecked.setVisibility(View.GONE);
                pollAnswerText.setText(buildPercentageInfo(hideResults, pollAnswer, totalVotes));
                itemView.setClickable(false);

            // if poll is active
            } else {

                // if the poll has the result, so display percentage and mark the current vote
                if (!TextUtils.isEmpty(userAnswerId)) {

                    // if this text view represents the user answer, so highlight it
                    if (pollAnswer.getId().equals(userAnswerId)) {

                        // if user has set a custom background, use it, otherwise use the default one
                        if (votedRowBg == 0) {
                            // Zero is the "no custom colour" sentinel, so a fully transparent
                            // custom colour (0) cannot be chosen.
                            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.poll_voted));
                        } else {
                            itemView.setBackgroundColor(votedRowBg);
                        }

                        pollAnswerText.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
                        pollAnswerChecked.setSupportButtonTintList(ColorStateList.valueOf(itemView.getContext().getResources().getColor(R.color.white)));
                    } else {
                        // After voting, only the chosen row keeps its radio button.
                        pollAnswerChecked.setVisibility(View.GONE);
                    }

                    pollAnswerText.setText(buildPercentageInfo(hideResults, pollAnswer, totalVotes));
                    itemView.setClickable(false);

                } else {

                    pollAnswerText.setText(pollAnswer.getText());
                    itemView.setClickable(true);
                }
            }

        }


        /**
         * Method to build percentage information with a specific poll answer
         * @param hideResults if true the percentage will not be shown
         * @param pollAnswer poll answer
         * @param totalVotes total votes
         * @return a formatted string with all information
         */
        private String buildPercentageInfo(boolean hideResults, PollAnswer pollAnswer, int totalVotes) {

            // When results are hidden, the text comes back without any percentage prefix.
            if (hideResults) {
                return pollAnswer.getText();
            }

            // show votes as percentage
            final int value = Math.round(((float)pollAnswer.getCount()/(float)totalVotes) * 100f);
            String pollRowText = "" + (value);

            // add spaces to align text
            int spacesCount = 3 - pollRowText.length();
            final StringBuilder stringBuilder = new StringBuilder();

            // Padding count is spacesCount + 3 spaces: one digit gets 5 and two digits get 4, so
            // shorter numbers are pushed right. Three digits ("100") get none.
            if (pollRowText.length() != 3) {
                for (int i = 0; i <= spacesCount + 2; i++) {
                    stringBuilder.append(SPACE);
                }
            }

            // add percentage symbol
            stringBuilder.append(pollRowText);
            stringBuilder.append(SPACE);
            stringBuilder.append("%");
            stringBuilder.append(SPACE);
            stringBuilder.append(SPACE);
            stringBuilder.append(pollAnswer.getText());

            return stringBuilder.toString();
        }

    }

    /**
     * Builder class for {@link PollAnswerView}
     */
    public final static class Builder  {

        private UIComponent parent;
        private PollAnswer pollAnswer;
        private FragmentManager fragmentManager;
        private AppCompatActivity context;
        private View.OnClickListener onCLickListener;
        private int totalVotes;
        private int votedRowBg;
        private boolean hideResults;

        //------------------- Builder Style -----------------------//

        /**
         * Set up the required dependencies to build the PollAnswerView
         *
         * @param context Activity required to create fragments
         */
        public Builder(AppCompatActivity context) {
            this.context = context;
            this.fragmentManager = context.getSupportFragmentManager();
        }

        /**
         * Set up the pollAnswer
         *
         * @param pollAnswer the pollAnswer value
         * @return {@link Builder}
         */
        public Builder withPollAnswer(PollAnswer pollAnswer) {
            this.pollAnswer = pollAnswer;
            return this;
        }

        /**
         * Set up the parent
         *
         * @param parent the parent value
         * @return {@link Builder}
         */
        public Builder withParent(UIComponent parent) {
            this.parent = parent;
            return this;
        }

        /**
         * Set up the fragmentManager
         *
         * @param fragmentManager the fragmentManager value
         * @return {@link Builder}
         */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        /**
         * Set up the onClickListener
         *
         * @param onCLickListener the onClickListener value
         * @return {@link Builder}
         */
        public Builder withOnClickListener(View.OnClickListener onCLickListener) {
            this.onCLickListener = onCLickListener;
            return this;
        }

        /**
         * Set up the totalVotes
         *
         * @param totalVotes the totalVotes value
         * @return {@link Builder}
         */
        public Builder withTotalVotes(int totalVotes) {
            this.totalVotes = totalVotes;
            return this;
        }

        /**
         * Set up the votedRowBg
         *
         * @param votedRowBg the votedRowBg value
         * @return {@link Builder}
         */
        public Builder withVotedRowBg(int votedRowBg) {
            this.votedRowBg = votedRowBg;
            return this;
        }

        /**
         * Set up the hideResults
         *
         * @param hideResults the hideResults value
         * @return {@link Builder}
         */
        public Builder withHideResults(boolean hideResults) {
            this.hideResults = hideResults;
            return this;
        }


        /**
         * Build the PollAnswerView
         * @return {@link View}
         */
        public View build() {
            // Each call to build creates a new component through the factory.
            return buildPollAnswerView().getView();
        }


        //------------------- Builder Methods -----------------------//

        /**
         * Build the PollAnswerView logic
         * @return {@link PollAnswerView}
         */
        private PollAnswerView buildPollAnswerView() {

            // The factory result is cast, so it must be registered to return a PollAnswerView for
            // this TYPENAME.
            PollAnswerView uiComponent = (PollAnswerView) UIComponentFactory
                    .getUIComponent(PollAnswerView.TYPENAME, null, null, context, parent, fragmentManager);

            // These setters must run before the first getView call, because that call is what
            // binds the data.
            uiComponent.setPollAnswer(this.pollAnswer);
            uiComponent.setTotalVotes(this.totalVotes);
            uiComponent.setHideResults(this.hideResults);
            uiComponent.setVotedRowBg(this.votedRowBg);
            uiComponent.setOnClickListener(this.onCLickListener);
            // getView here inflates and binds the row. The listener goes on both the whole row and
            // the radio button.
            uiComponent.getView().setOnClickListener(this.onCLickListener);

            return uiComponent;
        }


    }

}

package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;

/**
 * Singleton shared by program rows for animating the expanding description.
 */
public class ExpandableItemUtil {

    private static final ExpandableItemUtil instance = new ExpandableItemUtil();
    private boolean addExtraHeight = false;

    private ExpandableItemUtil() {
        try {
            // If the resource is missing, no extra height is added.
            addExtraHeight = PlayerApplication.getInstance().getResources().getBoolean(R.bool.add_extra_expandable_height);
        } catch (Throwable ignored) {
            // ignored, fallback to false value
        }
    }

    public static ExpandableItemUtil getInstance() {
        return instance;
    }

    public void loadExpandLogic(final ExpandableItem _program, TextView descriptionView, ImageView arrowView, ValueAnimator currentAnimator, View firstRow) {
        String _description = _program.getDescription();

        if (!TextUtils.isEmpty(_description)) {
            arrowView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(Html.fromHtml(_description));
            // Posted so the description has a measured width before its height is computed.
            descriptionView.post(() -> setupDescription(descriptionView, arrowView, -1, _program));
            if (!_program.isCollapsedDisabled()) {
                // Reads the state before toggling: loadAnimation treats true as "currently
                // expanded, so collapse".
                View.OnClickListener listener = v -> {
                    // check if showing or hiding details
                    boolean isExpanded = _program.isExpanded();
                    // load animation
                    loadAnimation(descriptionView, arrowView, currentAnimator, -1, isExpanded);
                    // set the flag
                    _program.setExpanded(!isExpanded);
                };
                arrowView.setOnClickListener(listener);
                descriptionView.setOnClickListener(listener);
                if (firstRow != null)
                    firstRow.setOnClickListener(listener);
            }
        } else {
            // invisible
            descriptionView.setVisibility(View.GONE);
            arrowView.setVisibility(View.INVISIBLE);
            if (firstRow != null)
                firstRow.setOnClickListener(null);
        }
    }

    /**
     * This method is used to update the layout params of the item according to its expanded/collapsed state.
     *
     * @param descriptionView Text object
     * @param arrowView       The arrow in item
     * @param _height         If -1, we'll calculate it; otherwise we'll use it as current height
     * @param _program        The program item
     */
    private void setupDescription(TextView descriptionView,
                                  ImageView arrowView,
                                  int _height,

                                  ExpandableItem _program) {
        int height = _height;
        // -1 means measure the full text height from the view's current width.
        if (height == -1) {
            // compute the description height
            // this is very implicit, please look for an alternative to force MEASURE_SPEC_UNSPECIFIED mode
            StaticLayout tmpLayout = new StaticLayout(descriptionView.getText().toString(), descriptionView.getPaint(),
                    descriptionView.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, descriptionView.getLineSpacingMultiplier(), descriptionView.getLineSpacingExtra(), true);

            height = tmpLayout.getHeight() + descriptionView.getPaddingTop() + descriptionView.getPaddingBottom();
            if (addExtraHeight) {
                // Optional 16% allowance so the measured height does not clip text; for example,
                // 250 px becomes 290.
                height = (int) (height * 1.16);
            }
        }
        // set the height based on current expanded/collapsed state
        descriptionView.getLayoutParams().height = _program.isExpanded() ? height : 0;
        descriptionView.requestLayout(); // this means: update view height

        // if the button is collapsed (no text to show), hide the arrow button
        if (_program.isCollapsedDisabled()) {
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setRotation(_program.isExpanded() ? 180 : 0);
        }
    }

    /**
     * This method should be used to run an animation. Initial height of the object should still be known before.
     *
     * @param descriptionView  The text object
     * @param arrowView        The arrow object
     * @param currentAnimator  The current animator, if any
     * @param _currentHeight   Its height before animation started
     * @param _expandedLogic   has two values: expanded (true) / collapsed (false)
     */
    private void loadAnimation(final TextView descriptionView, final ImageView arrowView, ValueAnimator currentAnimator, int _currentHeight, boolean _expandedLogic) {
        // will be used by the value animator
        int currentHeight = _currentHeight;
        boolean expandedLogic = _expandedLogic;

        // cancel animation
        if (currentAnimator != null) {
            // Cancelling stops a running animation from fighting over the height with the new one.
            currentAnimator.cancel();
        }

        // check current display height
        if (currentHeight == -1) {
            StaticLayout tmpLayout = new StaticLayout(descriptionView.getText().toString(), descriptionView.getPaint(),
                    descriptionView.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL,
                    descriptionView.getLineSpacingMultiplier(), descriptionView.getLineSpacingExtra(), true);
            currentHeight = tmpLayout.getHeight() + descriptionView.getPaddingTop() + descriptionView.getPaddingBottom();
            if (addExtraHeight) {
                currentHeight = (int) (currentHeight * 1.16);
            }
        }

        // Expanded animates from full height to 0, collapsed from 0 to full; for example, expanded
        // with 300 px runs 300 → 0.
        ValueAnimator animator = ValueAnimator.ofInt(expandedLogic ? currentHeight : 0, expandedLogic ? 0 : currentHeight);
        animator.addUpdateListener(valueAnimator -> {
            int animatedValue = (Integer) valueAnimator.getAnimatedValue();

            descriptionView.getLayoutParams().height = animatedValue;
            descriptionView.requestLayout();

            // compute rotation value
            float rotationValue = valueAnimator.getAnimatedFraction();
            if (expandedLogic) {
                rotationValue = 1 - rotationValue;
            }
            // set rotation of icon
            arrowView.setRotation(rotationValue * 180);
        });
        animator.start();
    }
}

package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Transformer that manipulates a view's layout dimensions and position
 */
public class ResizeAndMoveTransformer {

    /**
     * Log tag for this class
     */
    private static final String TAG = "ResizeAndMoveTransformer";

    /**
     * Holds the view's own layout params object, so changing its fields and calling
     * setLayoutParams updates the live view rather than a copy.
     */
    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;

    private float widthScale;
    private float heightScale;
    private float leftScale;
    private float topScale;

    private int originalWidth;
    private int originalHeight;
    private int originalMarginLeft;
    private int originalMarginTop;
    private int targetHeight;
    private int targetWidth;
    private int targetMarginLeft;
    private int targetMarginTop;



    /**
     * Main constructor
     * @param view view to be transformed
     */
    public ResizeAndMoveTransformer(View view) {
        this.view = view;

        // The cast fails with ClassCastException unless the view's parent supplies margin-aware
        // layout params.
        this.layoutParams = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();

        this.originalWidth = this.layoutParams.width;
        this.originalHeight = this.layoutParams.height;
        this.originalMarginLeft = this.layoutParams.leftMargin;
        this.originalMarginTop = this.layoutParams.topMargin;

        // Targets start equal to the originals, so until a setter changes them both update methods
        // leave size and margins unchanged.
        this.targetHeight = originalHeight;
        this.targetWidth = originalWidth;
        this.targetMarginLeft = originalMarginLeft;
        this.targetMarginTop = originalMarginTop;

        Log.d(TAG, "originalLeft=" + originalMarginLeft + " originalTop=" + originalMarginTop);
    }


    /**
     * Internal method to update scale indicators based on a scale factor
     * @param scaleFactor scale factor used in between 0.0 and 1.0
     */
    public void updateScale(float scaleFactor) {

        // recompute width (new value)
        if (this.originalWidth != this.targetWidth) {
            this.layoutParams.width = getNewValue(originalWidth, targetWidth, scaleFactor, widthScale);
        } else {
            this.layoutParams.width = originalWidth;
        }

        // recompute height (new value)
        if (originalHeight != this.targetHeight) {
            this.layoutParams.height = getNewValue(originalHeight, targetHeight, scaleFactor, heightScale);
        } else {
            this.layoutParams.height = originalHeight;
        }

        // resize view
        view.setLayoutParams(layoutParams);
    }


    /**
     * Internal method to update position indicators based on a scale factor
     * @param scaleFactor scale factor used in between 0.0 and 1.0
     */
    public void updatePosition(float scaleFactor) {

        // recompute left position (new value)
        if (this.originalMarginLeft != this.targetMarginLeft) {
            // Linear interpolation: original 10, target 50 gives leftScale 40, and scaleFactor 0.5
            // yields margin 30. Unlike size, the margins are not clamped, so a factor outside 0..1
            // overshoots.
            float marginLeft = originalMarginLeft + (scaleFactor * leftScale);
            // The cast truncates toward zero, so 30.9 becomes 30.
            this.layoutParams.leftMargin = (int)marginLeft;
        }

        // recompute top position (new value)
        if (this.originalMarginTop != this.targetMarginTop) {
            float marginTop = originalMarginTop + (scaleFactor * topScale);
            this.layoutParams.topMargin = (int)marginTop;
        }

        // move view
        view.setLayoutParams(layoutParams);
    }


    /**
     * Method to set a new target width
     * @param targetWidth target value
     */
    public void setTargetWidth(int targetWidth) {
        // The delta is recomputed only when the target differs, so setting the target back to the
        // original keeps the old widthScale; updateScale then skips interpolation because the
        // values are equal.
        this.targetWidth = targetWidth;
        if (targetWidth != originalWidth) {
            this.widthScale = targetWidth - originalWidth;
        }
    }


    /**
     * Method to set a new target height
     * @param targetHeight target value
     */
    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        if (targetHeight != originalHeight) {
            this.heightScale = targetHeight - originalHeight;
        }
    }


    /**
     * Method to set a new target left position
     * @param targetMarginLeft target value
     */
    public void setTargetMarginLeft(int targetMarginLeft) {
        this.targetMarginLeft = targetMarginLeft;
        if (targetMarginLeft != originalMarginLeft) {
            this.leftScale = targetMarginLeft - originalMarginLeft;
        }
    }


    /**
     * Method to set a new target top position
     * @param targetMarginTop target value
     */
    public void setTargetMarginTop(int targetMarginTop) {
        this.targetMarginTop = targetMarginTop;
        if (targetMarginTop != originalMarginTop) {
            this.topScale = targetMarginTop - originalMarginTop;
        }
    }


    /**
     * Method to resize a value between 2 known values
     * @param initialValue initial value
     * @param targetValue target value
     * @param scaleFactor a value between 0.0 and 1.0
     * @param ratio difference between targetValue and initialValue
     * @return the new scaled value obtained from initialValue, clamped between initialValue and targetValue
     */
    private int getNewValue(int initialValue, int targetValue, float scaleFactor, float ratio) {
        // Example: initial 100, target 200, ratio 100, scaleFactor 1.2 gives 220, which is clamped
        // to 200. A factor of -0.1 gives 90, which is clamped to 100.
        int newVal = (int) (initialValue + (scaleFactor * ratio));
        // Clamping depends on direction, so shrinking (initial greater than target) keeps the
        // result within [target, initial].
        if (initialValue < targetValue) {
            if (newVal < initialValue) {
                newVal = initialValue;
            }
            if (newVal > targetValue) {
                newVal = targetValue;
            }
        } else {
            if (newVal < targetValue) {
                newVal = targetValue;
            }
            if (newVal > initialValue) {
                newVal = initialValue;
            }
        }
        return newVal;
    }

}

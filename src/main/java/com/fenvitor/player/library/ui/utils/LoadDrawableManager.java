/*
 * One shared ValueAnimator drives every registered loading placeholder, counting 0 to 100 over 1.5
 * s and repeating forever. Each value goes to all LoadDrawable instances in the list. It runs only
 * while the list is non-empty, starting on the first add and ending on the removal that empties
 * it, so each add needs a matching remove.
 */
package com.fenvitor.player.library.ui.utils;

import android.animation.ValueAnimator;

import com.fenvitor.player.library.ui.engine.Util;

import java.util.LinkedList;
import java.util.List;

public class LoadDrawableManager {

    private static LoadDrawableManager sInstance;

    static {
        sInstance = new LoadDrawableManager();
    }

    private ValueAnimator mAnimator;

    private List<LoadDrawable> mDrawables;

    private int mBackgroundColor;
    private int mGradientColor;

    public static LoadDrawableManager getInstance() {
        return sInstance;
    }

    private LoadDrawableManager() {
        mDrawables = new LinkedList<>();

        mAnimator = ValueAnimator.ofInt(0, 100);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LoadDrawableManager.this.updateDrawables((int) animation.getAnimatedValue());
            }
        });

        mBackgroundColor = Util.parseColor("#EDEEF2");
        mGradientColor = Util.parseColor("#DDDEE2");
    }

    /**
     * The three list methods lock the same instance, so an add or remove cannot change the list
     * during this loop.
     */
    private synchronized void updateDrawables(int updatePercent) {
        for (LoadDrawable loaddrawable : mDrawables) {
            loaddrawable.updatePercent(updatePercent);
        }
    }

    public synchronized void addDrawable(LoadDrawable ld) {
        mDrawables.add(ld);
        // Starting only on the step from empty to one keeps later adds from restarting the cycle.
        // Adding the same drawable twice stores it twice, so it gets two updates per frame.
        if (mDrawables.size() == 1) {
            mAnimator.start();
        }
    }

    public synchronized void removeDrawable(LoadDrawable ld) {
        mDrawables.remove(ld);
        // Ending the animator once the list is empty stops update callbacks while nothing is
        // loading.
        if (mDrawables.size() == 0) {
            mAnimator.end();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getGradientColor() {
        return mGradientColor;
    }

    public static interface LoadDrawable {
        public void updatePercent(int percent);
    }
}

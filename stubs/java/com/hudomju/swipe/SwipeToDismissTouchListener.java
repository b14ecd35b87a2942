package com.hudomju.swipe;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.hudomju.swipe.adapter.ViewAdapter;

/**
 * Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.SwipeToDismissTouchListener: the touch
 * listener of a list whose rows are swiped away with undo. A row is a ViewGroup whose first child
 * is the content that slides and whose second child is the undo view, GONE until the row is
 * swiped. A horizontal drag moves the content; released past half the width (or flung) it slides
 * out, the undo view shows and the row is pending (onPendingDismiss). A pending row is dismissed
 * (onDismiss, then the row is put back as it was for the adapter's next binding) by
 * processPendingDismisses, after the dismiss delay, on a touch on another row, or when the list
 * is dragged (see makeScrollListener); undoPendingDismiss slides the content back instead.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    private static final long ANIMATION_TIME = 200;

    /**
     * What the list does with swipes.
     */
    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {

        boolean canDismiss(int position);

        void onPendingDismiss(SomeCollectionView recyclerView, int position);

        void onDismiss(SomeCollectionView view, int position);
    }

    private final SomeCollectionView collectionView;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::processPendingDismisses;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private long dismissDelayMillis = -1;
    private boolean paused;

    private float downX;
    private float downY;
    private View downRow;
    private int downPosition;
    private boolean swiping;
    private int swipingSlop;
    private VelocityTracker velocityTracker;

    private View pendingRow;
    private int pendingPosition;

    public SwipeToDismissTouchListener(SomeCollectionView collectionView, DismissCallbacks<SomeCollectionView> callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(collectionView.getContext());
        this.slop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.collectionView = collectionView;
        this.callbacks = callbacks;
    }

    /**
     * How long a swiped row waits for undo before it is dismissed; negative waits for a touch
     * elsewhere, a scroll or processPendingDismisses.
     */
    public void setDismissDelay(long dismissDelayMillis) {
        this.dismissDelayMillis = dismissDelayMillis;
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * The list's scroll listener (for a RecyclerView, a RecyclerView.OnScrollListener).
     */
    public Object makeScrollListener() {
        return collectionView.makeScrollListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                View row = findRow(event.getX(), event.getY());
                if (pendingRow != null && row != pendingRow) {
                    processPendingDismisses();
                }
                if (row != null && row != pendingRow) {
                    int position = collectionView.getChildPosition(row);
                    if (position >= 0 && callbacks.canDismiss(position)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        downRow = row;
                        downPosition = position;
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    collectionView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    View content = content(downRow);
                    content.setTranslationX(deltaX - swipingSlop);
                    content.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / collectionView.getWidth())));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > collectionView.getWidth() / 2f && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                boolean consumed = swiping;
                if (dismiss) {
                    slideOut(downRow, downPosition, dismissRight);
                } else if (swiping) {
                    slideBack(downRow);
                }
                reset();
                return consumed;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    slideBack(downRow);
                }
                reset();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Dismisses the pending row now, if there is one.
     */
    public void processPendingDismisses() {
        if (pendingRow == null) {
            return;
        }
        handler.removeCallbacks(dismissRunnable);
        View row = pendingRow;
        int position = pendingPosition;
        pendingRow = null;
        callbacks.onDismiss(collectionView, position);
        View content = content(row);
        content.animate().cancel();
        content.setTranslationX(0f);
        content.setAlpha(1f);
        setUndoVisible(row, false);
    }

    /**
     * Brings the pending row back; false when nothing was pending.
     */
    public boolean undoPendingDismiss() {
        if (pendingRow == null) {
            return false;
        }
        handler.removeCallbacks(dismissRunnable);
        setUndoVisible(pendingRow, false);
        slideBack(pendingRow);
        pendingRow = null;
        return true;
    }

    private void slideOut(View row, int position, boolean right) {
        content(row).animate().translationX(right ? collectionView.getWidth() : -collectionView.getWidth())
                .alpha(0f).setDuration(ANIMATION_TIME).withEndAction(() -> {
                    processPendingDismisses();
                    pendingRow = row;
                    pendingPosition = position;
                    setUndoVisible(row, true);
                    callbacks.onPendingDismiss(collectionView, position);
                    if (dismissDelayMillis >= 0) {
                        handler.postDelayed(dismissRunnable, dismissDelayMillis);
                    }
                });
    }

    private static void slideBack(View row) {
        content(row).animate().translationX(0f).alpha(1f).setDuration(ANIMATION_TIME);
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downRow = null;
        swiping = false;
        collectionView.requestDisallowInterceptTouchEvent(false);
    }

    private View findRow(float x, float y) {
        for (int i = collectionView.getChildCount() - 1; i >= 0; i--) {
            View child = collectionView.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /** the sliding part of a row: its first child (or the row itself when it has none) */
    private static View content(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
            return ((ViewGroup) row).getChildAt(0);
        }
        return row;
    }

    private static void setUndoVisible(View row, boolean visible) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ((ViewGroup) row).getChildAt(1).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

package com.hudomju.swipe;

import android.view.View;

/**
 * Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.OnItemClickListener: a tap on a row,
 * with the view tapped (see SwipeableItemClickListener) and the row's adapter position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}

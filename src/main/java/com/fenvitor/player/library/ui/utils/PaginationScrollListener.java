package com.fenvitor.player.library.ui.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of a paged list: the list says whether it is on its last page or loading one;
 * the subclass loads the next page from onScrolled.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Checked along with isLoading, so that no page is requested past the end and none is
     * requested twice.
     */
    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}

/*
 * Presents a base RecyclerView adapter with title rows spliced in. Each Section records the base
 * position of its first item, and setSections turns that into the title's position in the combined
 * list. The combined positions then drive every call. A title position is answered here; any other
 * position is shifted back to a base position and handed to the base adapter for view type,
 * creation and binding. The constructor also ties the grid's span lookup to the same position
 * test, so it must run with the grid's layout manager already set.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps a grid adapter and puts a full-width title row before each section of its items. The
 * grid's span lookup is set here, so the titles take a whole row.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private final LayoutInflater inflater;
    private final int sectionLayout;
    private final int sectionTextId;
    private final int textColor;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Starts empty, so before setSections is called the adapter passes every position straight
     * through with an offset of zero.
     */
    private Section[] sections = new Section[0];

    /**
     * A section title and the base-adapter position of its first item.
     */
    public static class Section {
        private final int firstPosition;
        private final String title;
        /**
         * Position of this title in the combined list. It is written by setSections and read by
         * the lookups below.
         */
        private int sectionedPosition;

        public Section(int firstPosition, String title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SectionedGridRecyclerViewAdapter(Context context, @LayoutRes int sectionLayout, @IdRes int sectionTextId, int textColor,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.sectionLayout = sectionLayout;
        this.sectionTextId = sectionTextId;
        this.textColor = textColor;
        this.baseAdapter = baseAdapter;

        // Only the base adapter's full-change notification is forwarded, as a full change of this
        // adapter. The observer overrides no range callbacks, so they reach nothing here.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });

        // The RecyclerView must already have a GridLayoutManager. Any other manager fails the
        // cast, and no manager leaves a null here.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A title spans the full row count of the grid, and every base item takes one
                // cell.
                return isSection(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Sets the sections, in any order; each title row goes before its first item.
     */
    public void setSections(Section[] newSections) {
        // Sorting a copy leaves the caller's array in its order. The Section objects are shared,
        // though, and their sectionedPosition is overwritten.
        sections = newSections.clone();
        Arrays.sort(sections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < sections.length; i++) {
            // i titles precede the i-th sorted section, so its title sits i places later. Example:
            // first positions 0 and 3 give titles at 0 and 4, with base items 0 to 2 at 1 to 3 and
            // base 3 at 5. Equal first positions give consecutive titles, kept in their given
            // order because the object sort is stable.
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private boolean isSection(int position) {
        return sectionAt(position) != null;
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * Counts the titles at or before the position and subtracts them. The early break depends on
     * the sorted order from setSections. Example with titles at 0 and 4: position 5 passes both
     * titles, so it maps to base 5 - 2 = 3.
     */
    private int toBasePosition(int position) {
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > position) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getItemViewType(int position) {
        // the base adapter's types are shifted by one to keep clear of the title type
        return isSection(position) ? SECTION_TYPE : baseAdapter.getItemViewType(toBasePosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = inflater.inflate(sectionLayout, parent, false);
            return new SectionViewHolder(view, sectionTextId);
        }
        // Undoes the shift made in getItemViewType before asking the base adapter.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A title position always got SECTION_TYPE from getItemViewType, so its holder is a
        // SectionViewHolder and the casts below hold.
        Section section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
            ((SectionViewHolder) holder).title.setTextColor(textColor);
        } else {
            baseAdapter.onBindViewHolder(holder, toBasePosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // One row per base item plus one per title.
        return baseAdapter.getItemCount() + sections.length;
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        SectionViewHolder(View view, int textId) {
            super(view);
            title = view.findViewById(textId);
        }
    }
}

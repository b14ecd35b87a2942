/*
 * Shows a list of photo URIs in a full-screen ViewPager, one PhotoListFragment per URI, starting
 * at a given index. The setters write into the fragment's argument Bundle, which is created on
 * demand, and onCreateView reads them back. Callers must therefore set the photos and position
 * before the view is created. The pager's generated view id is also stored in the arguments, so a
 * recreated dialog reuses the same id.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen dialog paging through the photos of an album, opened on the tapped photo. The
 * photos and position are kept in the arguments, so the dialog survives being recreated.
 */
public class PhotoDialog extends DialogFragment {

    private static final String KEY_PHOTOS = "photos";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PAGER_ID = "pager_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setPhotosUri(List<String> photosUri) {
        // The list is copied into an ArrayList, the type Bundle stores, so later changes to the
        // caller's list do not reach the dialog.
        arguments().putStringArrayList(KEY_PHOTOS, new ArrayList<>(photosUri));
    }

    public void setCurrentPosition(int position) {
        arguments().putInt(KEY_POSITION, position);
    }

    /**
     * Creates the argument Bundle lazily, so the setters work on a freshly constructed instance.
     */
    private Bundle arguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If no photos were set, an empty list is used and the pager shows zero pages instead of
        // failing.
        final List<String> photos = arguments().getStringArrayList(KEY_PHOTOS) != null
                ? arguments().getStringArrayList(KEY_PHOTOS) : new ArrayList<>();
        ViewPager pager = new ViewPager(inflater.getContext());
        // A stable id lets the restored page fragments be matched to this pager after recreation.
        // JELLY_BEAN_MR1 is the first API level with View.generateViewId, so older devices use the
        // engine's own generator.
        if (!arguments().containsKey(KEY_PAGER_ID)) {
            arguments().putInt(KEY_PAGER_ID, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : Util.generateViewId());
        }
        pager.setId(arguments().getInt(KEY_PAGER_ID));
        // Only the visible page is resumed; pages kept off-screen stay started.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return PhotoListFragment.newInstance(photos.get(position));
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });
        // On recreation the pager keeps its restored page, so the initial position is applied only
        // on first creation.
        if (savedInstanceState == null) {
            pager.setCurrentItem(arguments().getInt(KEY_POSITION));
        }
        return pager;
    }
}

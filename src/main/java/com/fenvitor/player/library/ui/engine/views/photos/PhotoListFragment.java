/*
 * Shows a single photo in a fragment. The URI travels in the arguments bundle under "URI", so it
 * comes back when the fragment is recreated. Tapping the image dismisses the fragment tagged
 * "photoDialog", which is the PhotoDialog that PhotoListViewAdapter shows.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

public class PhotoListFragment extends Fragment {

    private static final String TAG = "PhotoListFragment";

    private String photoUri;

    /**
     * Build instances through this method, because onCreate reads the URI from the arguments it
     * sets.
     */
    public static PhotoListFragment newInstance(String photoUri) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putString("URI", photoUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null for a fragment created without newInstance, and this line would
        // then throw.
        photoUri = getArguments().getString("URI");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + photoUri);

        View view = inflater.inflate(R.layout.an_photo_fragment, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        GlideManager.getGlide(getContext(), photoUri).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "photoDialog" is the tag PhotoListViewAdapter passes when it shows the dialog.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("photoDialog");

                if (prev != null) {
                    // The cast assumes that whatever fragment holds that tag is a PhotoDialog.
                    PhotoDialog df = (PhotoDialog) prev;
                    df.dismiss();
                }

            }
        });

        return view;
    }
}

/*
 * Shows the photos of one album in a grid fed by a PhotoGalleryManager subscription. The album id
 * arrives in the private params that createUIObject sets. Each delivery hides the spinner and
 * installs a new PhotoListViewAdapter with the photo list and the activity's fragment manager.
 * clean ends the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.UIParams;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import rx.Subscription;

/**
 * The photos of one album ("album_id") in a three-column grid; a photo opens the full-screen
 * photo dialog.
 */
public class PhotoListView extends UIComponent {

    public static final String TYPENAME = "photos_album";
    private static final int SPAN_COUNT = 3;

    /**
     * Kept so that clean can unsubscribe. It is null before generateView and after clean.
     */
    private Subscription subscription;

    public PhotoListView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent, String galleryId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // The album id is stored under PARAM_ALBUM_ID, the key that generateView looks up.
        uiObject.getPrivateParams().addAttribute(new UIAttribute(UIParams.PARAM_ALBUM_ID, galleryId));
        return uiObject;
    }

    @Override
    protected View generateView() {
        // Uses the same spinner-and-list layout as the gallery list.
        View view = getLayoutInflater().inflate(R.layout.an_news_list_fragment, null);
        SpinKitView loading = view.findViewById(R.id.spin_kit);
        loading.setIndeterminateDrawable(new CubeGrid());
        loading.getIndeterminateDrawable().setColor(getColor(R.color.an_loading_indicator_color));
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // Each photo gets half padding on every side, so neighbours sit two half paddings apart.
        list.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_half));

        // the dialog goes to the activity's manager, where a tapped photo looks it up to close it
        subscription = PhotoGalleryManager.getInstance().subscribeToPhotos(photos -> {
            loading.setVisibility(View.GONE);
            // Each delivery installs a new adapter rather than updating the old one, so the grid
            // starts over from the new list.
            list.setAdapter(new PhotoListViewAdapter(getLayoutInflater(), getContext().getSupportFragmentManager(), photos));
        }, getStationId(), getUIAttributeStringValue(UIParams.PARAM_ALBUM_ID, null));
        return view;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check covers clean running before generateView, or running twice.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Shows up to three photo albums for the current station as a preview block. prepareView collects
 * the three slot views, sets up the spinner, subscribes to PhotoGalleryManager for this station
 * and renders once. Each list the subscription delivers is stored in photoAlbums and drawn by
 * showAlbums, which fills the slots through showPhotoAlbumInView and hides the rest. Tapping the
 * header opens the full gallery list, and tapping a slot opens that album's photos. clean() ends
 * the subscription and detaches the slot listeners.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Diaporama preview.
 */
public class PhotoGalleryPreview extends Preview {

    /**
     * Type name that getTYPENAME reports for this component.
     */
    public final static String TYPENAME = "photos_preview";

    // default max number of albums to show in preview
    private final static int DEFAULT_COUNT_MAX = 3;

    // track photos subscription
    private Subscription subscription;

    // albums to show, in order
    private List<PhotoGallery> photoAlbums = null;

    // main content of the view
    private LinearLayout contentLayout;
    /**
     * Spins until the first usable list arrives, and showAlbums hides it from then on.
     */
    private SpinKitView loadingIndicator;

    /**
     * Slot views in display order: album i goes into slot i. prepareView fills the list and clean
     * sets it back to null.
     */
    private List<View> photoAlbumsViews;

    public PhotoGalleryPreview(AppCompatActivity activity, UIComponent parent, FragmentManager manager, UIObject params, UIObject privateParams) {
        super(activity, parent, manager, params, privateParams);
    }

    @Override
    protected int getLayoutViewId() {
        // The layout must hold photo_gallery_preview_content, article1 to article3 and spin_kit,
        // because prepareView looks them up.
        return R.layout.an_photo_gallery_preview;
    }

    @Override
    protected void prepareView(View view) {
        // Rebuilt on every prepareView, so slots from an earlier view are not kept.
        photoAlbumsViews = new ArrayList<>();

        contentLayout = (LinearLayout) view.findViewById(R.id.photo_gallery_preview_content);

        // all photo art views, up to MAX count
        photoAlbumsViews.add(view.findViewById(R.id.article1));
        photoAlbumsViews.add(view.findViewById(R.id.article2));
        // Three slots, matching DEFAULT_COUNT_MAX, so the count computed in showAlbums never
        // indexes past this list.
        photoAlbumsViews.add(view.findViewById(R.id.article3));

        // showAlbums touches loadingIndicator, so it must be assigned before the subscription or
        // the render below can run.
        setupLoadingIndicator(view);
        registerPhotoSubscribers();

        // Draws any list already stored. While photoAlbums is still null this returns with nothing
        // changed.
        showAlbums();
    }

    @Override
    protected void onHeaderClicked() {
        // The header leads to the full list of galleries.
        openView(PhotoGalleryListView.createUIObject(this));
    }

    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            // Stops callbacks that would otherwise call showAlbums on views being released.
            subscription.unsubscribe();
            subscription = null;
        }

        // The null check covers clean running before prepareView or running twice, since the field
        // is nulled afterwards.
        if (photoAlbumsViews != null) {
            for (View v : photoAlbumsViews) {
                v.setOnClickListener(null);
            }
            photoAlbumsViews = null;
        }
    }

    @Override
    public String getTitle() {
        // The server "title" attribute wins, and the localized photos title is the fallback.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
    }

    private void registerPhotoSubscribers() {
        log("registerPhotoSubscribers for");
        // Every delivery replaces the stored list and redraws. The subscription is keyed by
        // getStationId().
        subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(new Action1<List<PhotoGallery>>() {
            @Override
            public void call(List<PhotoGallery> PhotoGalleries) {
                photoAlbums = PhotoGalleries;
                showAlbums();
            }
        }, getStationId());
    }

    // calls to show or hide photo album should be synced
    synchronized private void showAlbums() {

        // Nothing is shown until a list has arrived, so the loading indicator keeps spinning in
        // that case.
        if (photoAlbums == null) {
            return;
        }
        // a failed refresh also arrives as an empty list: the albums already shown stay
        if (photoAlbums.isEmpty() && contentLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        Log.d(TAG, "showAlbums");

        // Reached with a non-empty list, or with an empty one while the content is still hidden.
        // Either way loading has ended.
        loadingIndicator.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // how much to show
        int count = Math.min(photoAlbums.size(), DEFAULT_COUNT_MAX);

        // Worked cases: 5 albums gives count 3 and fills every slot. 2 albums fills slots 0 and 1
        // and makes slot 2 INVISIBLE. An empty first list gives count 0, so all three slots become
        // GONE.
        int i = 0;
        for (; i < count; i++) {
            // A slot hidden by an earlier, shorter list is made visible again.
            photoAlbumsViews.get(i).setVisibility(View.VISIBLE);
            showPhotoAlbumInView(photoAlbums.get(i), photoAlbumsViews.get(i));
        }

        // hide the others arts
        for (; i < photoAlbumsViews.size(); i++) {
            // Unused slots are hidden and lose their album id and click listener.
            photoAlbumsViews.get(i).setBackgroundColor(Color.TRANSPARENT);
            // an empty slot keeps its third of the row, unless there are no albums at all
            photoAlbumsViews.get(i).setVisibility(count == 0 ? View.GONE : View.INVISIBLE);
            // Clearing the id means the check in showPhotoAlbumInView will rebind this slot when
            // an album lands here again.
            photoAlbumsViews.get(i).setTag(R.id.photo_id, null);
            photoAlbumsViews.get(i).setOnClickListener(null);
        }
    }

    private void showPhotoAlbumInView(PhotoGallery photoGallery, View view) {

        // if already set before, dont changes it
        String photoGalleryId = (String) view.getTag(R.id.photo_id);

        // A slot already tagged with this gallery id is left as it was. Name, date, image and
        // listener are only set when the id changes.
        if (photoGalleryId != null && photoGalleryId.equals(photoGallery.getId())) {
            return;
        }

        // text
        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText(photoGallery.getName());
        title.setTextColor(getContentTextColor());

        // The date view is written only when the gallery has a date.
        if (photoGallery.getDate() != null) {
            // Two-digit day, short month name and four-digit year, formatted in the device's
            // default locale.
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            String date = dateFormat.format(photoGallery.getDate());

            TextView dateView = (TextView) view.findViewById(R.id.date);
            dateView.setText(date);
        }

        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Galleries without an image show the bundled default picture.
        if (photoGallery.getImage() != null) {
            GlideManager.getGlide(getContext(), photoGallery.getImage()).into(image);
        } else {
            GlideManager.getGlide(getContext(), R.drawable.photo_gallery_preview_default_image).into(image);
        }

        // store the current id into the view
        view.setTag(R.id.photo_id, photoGallery.getId());

        // click listener to open the album's photos
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds this gallery and opens its photo list.
                UIObject link = PhotoListView.createUIObject(PhotoGalleryPreview.this, photoGallery.getId());
                openView(link);
            }
        });
    }

    private void setupLoadingIndicator(View v) {
        loadingIndicator = (SpinKitView) v.findViewById(R.id.spin_kit);

        // Get loading indicator attribute from server
        UIAttribute attribute = getUIAttribute("loading_indicator_color");

        // CubeGrid supplies the spinner's animation.
        CubeGrid progressDrawable = new CubeGrid();

        loadingIndicator.setIndeterminateDrawable((Drawable) progressDrawable);

        // A server colour attribute overrides the app's default loading colour resource.
        if (attribute != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(attribute.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    @Override
    protected int getContentViewId() {
        // Same id as contentLayout, the block that showAlbums makes visible.
        return R.id.photo_gallery_preview_content;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

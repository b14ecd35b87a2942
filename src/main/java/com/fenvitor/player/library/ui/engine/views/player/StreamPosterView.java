/*
 * Shows a station poster image inside a rounded card and sizes it to the height the view is laid
 * out with. generateView inflates the layout and applies the corner radius; onViewCreated then
 * installs a layout-change listener that computes a square size from the view height. When that
 * size changes, the holder is resized and any image already requested is loaded again through
 * Glide at the new size. clean removes the listener before the base cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

public class StreamPosterView extends UIComponent {

    public static final String TYPENAME = "stream_poster_view";

    private CardView stationPosterHolder;
    private ImageView stationPoster;

    private View.OnLayoutChangeListener viewOnLayoutChangeListener;
    /**
     * This is the pixel size requested from Glide.
     */
    private int logoSize = 512;
    /**
     * This is the last applied poster size. The listener acts only when the computed size differs from it.
     */
    private int posterSize = 512;
    /**
     * URL of the last requested image; loadLogo ignores a URL equal to it, and the layout listener
     * clears it to force a reload.
     */
    private String source = null;
    private int imageCornerRadius;

    public StreamPosterView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params,
                            UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // Falls back to the an_player_poster_radius dimension when the "image_corner_radius"
        // attribute is not given.
        imageCornerRadius = this.getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_player_poster_radius));
    }

    @Override
    protected View generateView() {
        View retView = getLayoutInflater().inflate(R.layout.an_player_poster_view, null);
        this.stationPosterHolder = retView.findViewById(R.id.station_poster_holder);
        this.stationPosterHolder.setRadius(imageCornerRadius);
        this.stationPoster = retView.findViewById(R.id.station_poster);
        return retView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        viewOnLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            //fit the square poster to the available height, capped at the poster size
            int posterHeight = v.getHeight();

            // Removes twice the double margin; for example, a height of 600 with a margin of 16
            // leaves 568, which is then capped at an_station_poster_size.
            posterHeight -= getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double) * 2;

            if (posterHeight > getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size)) {
                posterHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);
            }

            // Comparing with the last applied size makes the layout pass started by requestLayout
            // below do nothing when the size is unchanged.
            if (posterHeight != posterSize) {

                log("posterHeight=", posterHeight);

                // The holder must sit in a LinearLayout in the inflated layout, or this cast
                // throws.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stationPosterHolder.getLayoutParams();
                layoutParams.height = posterHeight;
                layoutParams.width = posterHeight;
                posterSize = posterHeight;

                // Sizes of 100 or less are applied to the holder but not used as the load size. The
                // logo keeps its previous load size.
                if (posterHeight > 100) {
                    logoSize = posterHeight;
                }

                // Clearing source first lets loadLogo pass its equality check and load the same
                // URL again at the new logoSize.
                if (this.source != null) {
                    String oneUrl = this.source;
                    this.source = null;
                    loadLogo(oneUrl);
                }

                stationPosterHolder.requestLayout();
            }


        };

        // The listener is attached to the root view, so it fires whenever the whole component is
        // laid out again.
        this.view.addOnLayoutChangeListener(viewOnLayoutChangeListener);

    }

    @Override
    public void clean() {

        // The null checks let clean run before onViewCreated or more than once without failing.
        if (this.view != null && this.viewOnLayoutChangeListener != null) {
            this.view.removeOnLayoutChangeListener(this.viewOnLayoutChangeListener);
            this.viewOnLayoutChangeListener = null;
        }

        super.clean();
    }

    private void loadLogo(String url) {

        // url must be non-null; a call with the URL already requested does nothing.
        if (!url.equals(source)) {

            log("loadLogo", logoSize, url);

            // source is set before the request, so it still holds the URL even if Glide throws
            // below.
            source = url;
            String imgUrl = Util.getEncodedUrl(url);

            try {

                GlideRequest<Drawable> req = GlideManager.getGlide(this.getContext(), imgUrl, GlideManager.getLauncherIcon());
                // override asks Glide for a logoSize by logoSize image, not the size of the target
                // view.
                req.override(logoSize, logoSize).into(this.stationPoster);

            } catch (IllegalArgumentException e) {
                // The failure is only printed; source still holds the URL, so the same URL is not
                // retried until the layout listener clears it.
                e.printStackTrace();
            }
        }
    }

    void showPoster(String oneUrl) {
        // Entry point for callers in this package; the image is loaded at the current logoSize and
        // reloaded once layout changes the size.
        loadLogo(oneUrl);
    }

    @Override
    public int getContentWidth() {
        // Width wraps the square poster, while the default height of "100%" gives the listener the
        // full height to fit into.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

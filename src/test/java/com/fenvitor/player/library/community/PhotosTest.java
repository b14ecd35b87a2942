package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.HostAndBackend;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.R;

import org.junit.Test;

/** The station's photo galleries. */
public class PhotosTest extends HostAndBackend {

    @Test
    public void anAlbumPagesThroughItsPhotos() {
        Launch.firstStation(host);
        host.scrollTo("In the studio");
        host.clickText("Summer festival");
        // Child 1 is the album's second photo, so the pager must open on item 1.
        RecyclerView grid = album(5);
        host.click(grid.getChildAt(1));
        host.await("the photo", () -> dialogPager() != null && loaded(dialogPager()));
        ViewPager pager = dialogPager();
        assertEquals(1, pager.getCurrentItem());
        // The screen's middle colour tells this photo apart from the next one.
        int second = middle();
        // a swipe to the next photo
        pager.setCurrentItem(2, true);
        // Turned, loaded and drawn: the middle pixel must differ from the second photo's.
        host.await("the third photo", () -> pager.getCurrentItem() == 2 && loaded(pager) && middle() != second);
        // a tap on the photo closes it
        host.click(host.find(view -> view instanceof android.widget.ImageView && view.getRootView() == pager.getRootView()));
        // Closing detaches the pager from its window.
        host.await("the album again", () -> !pager.isAttachedToWindow());

        Community.close(host);
        host.click(host.scrollTo("Photos"));
        host.await("every gallery", () -> host.findText("In the studio") != null && host.find(R.id.back) != null);
        host.clickText("In the studio");
        album(3);
    }

    /** The album on top, once its grid shows this many photos. */
    private RecyclerView album(int photos) {
        // Waits for exactly this many photos, not at least.
        host.await("the album's photos", () -> host.find(R.id.list) instanceof RecyclerView
                && ((RecyclerView) host.find(R.id.list)).getChildCount() == photos);
        return (RecyclerView) host.find(R.id.list);
    }

    /** The pager of the photo dialog (a window of its own), or null. */
    private ViewPager dialogPager() {
        // A pager in any window but the activity's is the dialog's; null when no dialog is open.
        View pager = host.find(view -> view instanceof ViewPager && view.getRootView() != host.activity().getWindow().getDecorView());
        return (ViewPager) pager;
    }

    /** Whether the pager's shown page has its photo. */
    private boolean loaded(ViewPager pager) {
        View page = host.find(view -> view instanceof android.widget.ImageView && view.getRootView() == pager.getRootView());
        return page != null && ((android.widget.ImageView) page).getDrawable() != null;
    }

    /** The colour in the middle of the screen. */
    private int middle() {
        Bitmap screen = host.screenshot();
        // E.g. a 1080 by 1920 screenshot is read at (540, 960).
        return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
    }
}

package com.fenvitor.player.library.community;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvitor.player.library.Host;
import com.fenvitor.player.library.R;

import java.util.ArrayList;
import java.util.List;

/** The user's steps the community tests share: into the first station, its menu, back out of a page. */
final class Community {

    /**
     * Holds only static steps; never instantiated.
     */
    private Community() {
    }

    /** Opens the station's left menu with its icon in the top bar. */
    static void openMenu(Host host) {
        host.click(host.scrollTo("icon_left_menu"));
        host.await("the menu", () -> menuOpen(host));
    }

    /** Whether a drawer (the menu) is open. */
    static boolean menuOpen(Host host) {
        // Only the drawer at the start edge counts as the menu.
        return host.find(view -> view instanceof DrawerLayout && ((DrawerLayout) view).isDrawerOpen(GravityCompat.START)) != null;
    }

    /** The intents the app sent to other apps' screens (not those to Play services' background services), oldest first. */
    static List<Intent> left(Host host) {
        List<Intent> left = new ArrayList<>();
        for (Intent intent : host.outside()) {
            // Play services' intents are left out so the tests' indices count only the app's own
            // exits.
            if (!"com.google.android.gms".equals(intent.getPackage())) {
                left.add(intent);
            }
        }
        return left;
    }

    /** Leaves the page on top with the back arrow of its bar. */
    static void close(Host host) {
        View back = host.find(R.id.back);
        host.click(back);
        // The wait is on this same arrow leaving the screen, not on any arrow, since the page
        // below may have one of its own.
        host.await("the page closed", () -> !back.isShown());
    }
}

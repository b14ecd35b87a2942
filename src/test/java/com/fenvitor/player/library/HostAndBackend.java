package com.fenvitor.player.library;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import backend.Backend;

/** What each test of the app runs on: a fresh device (Host) of the README's screen, with stubs/backend up. */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Launch.SCREEN)
public abstract class HostAndBackend {

    protected Host host;
    protected Backend backend;

    @Before
    public void startHostAndBackend() throws IOException {
        host = new Host();
        backend = Backend.start();
    }

    @After
    public void stopHostAndBackend() {
        host.close();
        backend.stop();
    }

    /** Puts the device where it is midday now, so that the shows around the hour all fall on today. */
    protected static void atMidday() {
        // The offset is 12 minus the current UTC hour, so the device clock reads 12 in that zone.
        // At 15:00 UTC this gives UTC-3; offsets stay between -11 and +12.
        TimeZone zone = TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour()));
        TimeZone.setDefault(zone);
        // Kept in step with the default zone for anything that reads the property instead of
        // TimeZone.
        System.setProperty("user.timezone", zone.getID());
    }
}

package com.fenvitor.player.library;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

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
}

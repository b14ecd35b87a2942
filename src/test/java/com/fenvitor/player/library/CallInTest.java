package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.Test;

import java.util.List;

/** The live call-in (Zeno): from the player's call button to the studio's WebRTC answer and back. */
public class CallInTest extends HostAndBackend {

    @Test
    public void aListenerCallsTheStudioAndHangsUp() {
        // the microphone was allowed before (the voice ads then ask nothing)
        host.grant(Manifest.permission.RECORD_AUDIO);
        host.launch(Host.launcherIntent());
        host.await("the station screen", () -> Launch.stationShown(host));
        host.clickText("ALLSBC Radio");
        host.click(host.find(R.id.mini_button_play));
        // the call button of the live stream lights up once the call-in server greets the app
        host.await("the call button", () -> host.find(R.id.zeno_broadcast) != null && host.find(R.id.zeno_broadcast).isEnabled());
        host.click(host.find(R.id.zeno_broadcast));
        ((EditText) host.find(R.id.name)).setText("Ana");
        ((EditText) host.find(R.id.subject)).setText("The stadium vote");
        host.click(host.find(R.id.button));

        host.await("the call joined", () -> host.find(R.id.connected_layout) != null);
        // Checked right after joining: the radio must be paused while the microphone is live.
        assertTrue("the radio paused for the call", PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PAUSED);
        host.await("the offer and the answer", () -> backend.received("callin").size() >= 2);
        // The first message carries the caller's name and subject, and the second carries the SDP
        // offer.
        List<JsonNode> received = backend.received("callin");
        assertEquals("Ana", received.get(0).path("name").asText());
        assertEquals("The stadium vote", received.get(0).path("description").asText());
        // SDP lines end in CRLF. The bandwidth line must come directly after the audio mid line,
        // so the 128 kbit/s limit is set on the audio section.
        assertTrue("an audio offer held to 128 kbit/s", received.get(1).path("sdp").asText().contains("a=mid:audio\r\nb=AS:128\r\n"));

        host.clickText("End call");
        host.await("the call over", () -> host.find(R.id.connected_layout) == null);
        // Looked up again after the call, because the connected layout has been replaced.
        View call = host.find(R.id.zeno_broadcast);
        host.await("the call button ready again", () -> call.isEnabled());
    }
}

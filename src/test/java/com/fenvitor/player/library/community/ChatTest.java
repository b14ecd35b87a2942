package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenvitor.player.library.HostAndBackend;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The station's chat: its comments, the terms, signing in with Facebook, posting and reporting. */
public class ChatTest extends HostAndBackend {

    @Test
    public void aSignedInListenerPostsAndReports() {
        // the chat profile the app saved at an earlier sign-in (from Graph's "me", which can't be reached here)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("chat_profile_id", "fb-ana").putString("chat_profile_name", "Ana Lopez")
                .putString("chat_profile_token", "token-ana").commit();
        Launch.firstStation(host);
        host.scrollTo("Good morning everyone!");
        assertTrue("the last 3 comments", host.shows("Anything by the Morning Show band"));
        // The send button is absent, not just disabled, while the input is empty.
        assertNull("nothing to send while the comment is empty", host.find(R.id.send_comment));

        // This first send, before any sign-in, posts nothing; it starts the sign-in that runs
        // through "Continue", the terms and Facebook's login.
        send("Hello from the test");
        host.clickText("Continue");
        // the chat's terms come before Facebook's login
        host.await("the chat terms", () -> host.findText("I agree") != null);
        host.clickText("I agree");
        host.await("Facebook's login", () -> host.activity() instanceof FacebookActivity);
        // Facebook's login page can't be reached here: the user signs in through the SDK's own calls
        AccessToken.setCurrentAccessToken(new AccessToken("token-ana", FacebookSdk.getApplicationId(), "fb-ana",
                Arrays.asList("public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null));
        // Backs out at most five times, so a login screen that never closes can't loop forever;
        // the wait below then fails by name.
        for (int i = 0; i < 5 && host.activity() instanceof FacebookActivity; i++) {
            host.back();
        }
        host.await("back in the app", () -> Launch.stationShown(host));

        // The comment is sent again after the sign-in, and exactly one post must reach the
        // backend: the first send never did.
        send("Hello from the test");
        host.await("the comment posted", () -> host.shows("Hello from the test") && backend.received("comments").size() == 1);
        JsonNode posted = backend.received("comments").get(0).get("body");
        // Name and code come from the chat profile saved at the start of the test.
        assertEquals("Ana Lopez", posted.path("user").path("name").asText());
        assertEquals("fb-ana", posted.path("user").path("code").asText());

        // the topic of the day opens the chat list of its topic
        host.scrollTo("What's your favourite morning song?");
        host.clickText("Join the discussion");
        host.await("the chat list", () -> host.find(R.id.chat_list_content) != null && host.shows("Good morning everyone!"));
        report("Good morning everyone!", "Report comment");
        host.await("the comment reported", () -> backend.received("comment-reports").size() == 1);
        assertTrue(backend.received("comment-reports").get(0).path("body").path("commentId").asText().equals("1"));
        // The first report's dialog is dismissed before the next long-press.
        host.clickText("OK");
        report("Good morning everyone!", "Report user");
        host.await("the user reported", () -> backend.received("user-reports").size() == 1);
        List<JsonNode> users = backend.received("user-reports");
        assertEquals("u1", users.get(0).path("body").path("userCode").asText());
    }

    /** Types the comment into the chat's input and sends it. */
    private void send(String comment) {
        ((EditText) host.find(R.id.new_comment)).setText(comment);
        // The button shows only once the input holds text, so the click waits for it.
        host.await("the send button", () -> host.find(R.id.send_comment) != null);
        host.click(host.find(R.id.send_comment));
    }

    /** Long-presses the comment and picks the report. */
    private void report(String comment, String what) {
        View row = host.findText(comment);
        // The text view itself takes no long press; the walk climbs to the row that does. The
        // comment must sit inside a long-clickable view, or the cast fails at the window's root.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        host.await("the report menu", () -> host.findText(what) != null);
        host.clickText(what);
    }
}

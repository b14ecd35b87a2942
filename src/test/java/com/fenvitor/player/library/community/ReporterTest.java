/*
 * Walks a listener through the reporter twice, first with the gallery's photo and then with a
 * recording, and checks each report the backend receives. Gallery answers the app's media queries
 * under the "media" authority, and Microphone makes a stopped recording leave a file behind, so
 * both attachments have a known size. The photo file must exist and Gallery.photo must be set
 * before the app queries the store. send fills in the message and name, sends, and waits until the
 * backend's report count reaches the number given, so calls must pass 1, then 2.
 */
package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvitor.player.library.HostAndBackend;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The radio reporter: a listener's report with a photo or a recording, sent to the station. */
@Config(qualifiers = Launch.SCREEN, shadows = ReporterTest.Microphone.class)
public class ReporterTest extends HostAndBackend {

    @Test
    public void reportsReachTheStation() throws IOException {
        // the device's gallery holds one photo; the user lets the app read it and use the microphone
        Gallery.photo = new File(Environment.getExternalStorageDirectory(), "DCIM/stage.jpg");
        // The DCIM folder may not exist yet, and the file write would fail without it.
        Gallery.photo.getParentFile().mkdirs();
        // The size is what matters: the backend reports the attachment as "(file, 3000 bytes)".
        Files.write(Gallery.photo.toPath(), new byte[3000]);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Launch.firstStation(host);
        host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        openReporter();
        // nothing written: the report is refused
        host.click(host.find(R.id.send_btn));
        host.click(host.find(R.id.send_report_btn));
        assertEquals("Please add a message, an attachment or your contact details.", ShadowToast.getTextOfLatestToast());
        host.back();

        host.click(host.find(R.id.gallery_btn));
        // One child, since Gallery's media cursor has a single row.
        host.await("the gallery", () -> ((RecyclerView) host.find(R.id.photos_recycler)).getChildCount() == 1);
        host.click(((RecyclerView) host.find(R.id.photos_recycler)).getChildAt(0));
        JsonNode report = send("Ana", "Fire on Main Street", 1);
        assertEquals("Fire on Main Street", report.path("message").asText());
        assertEquals("(file, 3000 bytes)", report.path("attachment").asText());
        assertEquals("Your report was sent. Thank you!", ShadowToast.getTextOfLatestToast());

        openReporter();
        host.click(host.find(R.id.audio_btn));
        host.click(host.find(R.id.audio_record_btn));
        // Two seconds of simulated time pass between starting and stopping the recording.
        host.run(Duration.ofSeconds(2));
        host.click(host.find(R.id.audio_record_btn));
        report = send("Ana", "Listen to the crowd", 2);
        assertEquals("Ana", report.path("name").asText());
        // 1600 bytes is what Microphone.stop writes.
        assertEquals("(file, 1600 bytes)", report.path("attachment").asText());
    }

    private void openReporter() {
        Community.openMenu(host);
        host.scrollTo("Send us a report");
        host.clickText("Send us a report");
        host.await("the reporter", () -> host.find(R.id.send_btn) != null);
    }

    /** Writes the message, goes to the preview, adds the name, sends, and returns what the station got. */
    private JsonNode send(String name, String message, int reports) {
        ((EditText) host.find(R.id.user_message)).setText(message);
        host.click(host.find(R.id.send_btn));
        ((EditText) host.find(R.id.username)).setText(name);
        host.click(host.find(R.id.send_report_btn));
        // The count is cumulative across the test, so the second report waits for 2, and the body
        // of the last one is returned.
        host.await("the report received", () -> backend.received("reports").size() == reports);
        // Waits for the reporter to close so the next openReporter starts from the station.
        host.await("the reporter closed", () -> host.find(R.id.send_btn) == null);
        return backend.received("reports").get(reports - 1).path("body");
    }

    /** The device's media store: one photo, no thumbnails. */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Thumbnail queries get the expected columns but no rows.
            if (uri.getPath().endsWith("/thumbnails")) {
                return new MatrixCursor(new String[]{"_id", "image_id"});
            }
            if (uri.getPath().endsWith("/media")) {
                MatrixCursor images = new MatrixCursor(new String[]{"_id", "_display_name", "bucket_id", "bucket_display_name", "width", "height"});
                // The single image row, with id 7, makes the gallery list one photo.
                images.addRow(new Object[]{7, "stage.jpg", "camera", "Camera", 640, 480});
                return images;
            }
            // Any other uri, such as the one for a single image, gets the photo's file path in
            // _data.
            MatrixCursor image = new MatrixCursor(new String[]{"_data"});
            image.addRow(new Object[]{photo.getPath()});
            return image;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's microphone: a recording writes what it heard into the recorder's file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                // Runs after the shadow's own stop. The output path is the file the app gave the
                // recorder. stop cannot throw a checked exception, so an IOException is rethrown
                // unchecked.
                Files.write(new File(getOutputPath()).toPath(), new byte[1600]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

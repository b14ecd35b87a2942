package com.fenvitor.player.library.managers.reporter;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends the reports of the radio reporter screen, with their attachment, to the station's backend.
 */
public class ReportsManager {

    private static ReportsManager instance;
    private ANRetrofit<ReportsService> anRetrofit;

    private ReportsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<ReportsService>().baseUrl(context.getString(R.string.an_player_api))
                .setService(ReportsService.class).build();
    }

    /**
     * Only the first call builds the manager; contexts passed to later calls are ignored.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ReportsManager(context);
        }
    }

    /**
     * Null until initialize has run, so callers must initialize before calling this.
     */
    public static ReportsManager getInstance() {
        return instance;
    }

    /**
     * Uploads the report on an io thread; the result arrives on the main thread.
     *
     * @param attachmentPath path of the file to attach, or null for a text-only report
     */
    public Observable<Void> sendReport(String stationId, String name, String phone, String email, String message,
                                       String attachmentPath) {
        // Stays null for a text-only report, and Retrofit then leaves the attachment part out.
        MultipartBody.Part attachment = null;
        if (attachmentPath != null) {
            File file = new File(attachmentPath);
            // The type is guessed from the file name's extension only. An unknown extension gives
            // null, so the upload falls back to a generic binary type.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file);
            attachment = MultipartBody.Part.createFormData("attachment", file.getName(), body);
        }
        return anRetrofit.getService().sendReport(stationId, name, phone, email, message, attachment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

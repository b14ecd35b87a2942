/*
 * Draws a stream's download progress as a ring that fills clockwise from the top, with a filled
 * stop square inside, and on tap offers to stop that download. The owner sets the stream, passes
 * each RecordingStatus to setDownloadIndicatorState, and may pass a fragment manager so no dialog
 * opens after state is saved. Every setter invalidates the view, so the next onDraw shows the new
 * color, stream or progress.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Ring that fills with the download progress of a stream, with a stop square in its centre; a tap
 * asks whether to stop the download.
 */
public class DownloadIndicator extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Treated as a percent: onDraw sweeps progress * 3.6 degrees, so 50 draws half the ring.
     */
    private int progress;
    private Stream stream;
    private FragmentManager fragmentManager;

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        setColor(getResources().getColor(R.color.an_programs_download_progress));
        setOnClickListener(v -> askToStop());
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        // The track uses the same color passed through Util.getColorWithOpacity with 30, so the
        // unfilled ring shares the arc's hue.
        trackPaint.setColor(Util.getColorWithOpacity(color, 30));
        invalidate();
    }

    public void setStream(Stream stream) {
        this.stream = stream;
        // A new stream starts empty until its first status arrives, so the view does not show the
        // previous stream's progress.
        progress = 0;
        invalidate();
    }

    public void setDownloadIndicatorState(RecordingStatus recordingStatus) {
        if (recordingStatus.status == RecordingStatus.Status.DOWNLOADING) {
            progress = recordingStatus.progress;
        } else {
            // A status other than downloading maps to a full ring when downloaded and to an empty
            // one otherwise.
            progress = recordingStatus.status == RecordingStatus.Status.DOWNLOADED ? 100 : 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side of the padded area; for example, 100x60 content gives
        // size 60, stroke 6 and radius 27, so the stroke's outer edge touches the short side.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, trackPaint);
        // Starts at -90 degrees, which is the top, and sweeps clockwise; useCenter false draws an
        // open arc with no wedge.
        canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
        // stop square, a third of the ring
        float half = size / 6f;
        // The progress paint is switched to fill for the square and then back to stroke, because
        // the same paint draws the arc on the next frame.
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * No dialog is shown once the screen's state is saved, since it could not be restored.
     */
    private void askToStop() {
        // With no stream there is nothing to stop; a null fragment manager skips the saved-state
        // check.
        if (stream == null || (fragmentManager != null && fragmentManager.isStateSaved())) {
            return;
        }
        // The stream is captured now, so a later setStream call before the user answers does not
        // change which download gets stopped.
        final Stream target = stream;
        new AlertDialog.Builder(getContext())
                .setMessage(StringsManager.getInstance().getString(R.string.an_stop_download))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> RecordingsManager.getInstance().stopDownload(target))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

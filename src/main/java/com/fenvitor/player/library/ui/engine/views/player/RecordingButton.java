/*
 * Draws a rounded record/stop button and starts or stops personal recording through PlayerManager.
 * While attached to a window it subscribes to RecordingsManager's status observable on the main
 * thread, keeps the latest status and redraws. That status picks both the icon (circle when
 * stopped, square otherwise) and the label ("REC" or formatted progress). A click in the stopped
 * state either shows RecordingDialog or starts recording directly; in any other state it stops
 * recording. A toast appears when a STOP status follows a non-STOP one.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RecordingButton extends View {


    private static final String TAG = RecordingButton.class.getSimpleName();
    private int textColor = Color.BLACK;
    private float borderSize = 0;
    private float borderRadius = 0;
    private float iconMargin = 0;
    private float iconSize = 0;
    private float textSize = 0;
    private float textSizeSmall = 0;
    /**
     * Live status subscription; it is non-null only between attach and detach, and the null check
     * in onAttachedToWindow keeps a second attach from subscribing twice.
     */
    private Subscription subscription = null;
    /**
     * Reused by every draw call to measure the label, so no Rect is allocated per frame.
     */
    private final Rect textBounds = new Rect();
    /**
     * Starts as a stop status, so the button draws the record circle and "REC" before the first
     * emission arrives.
     */
    private RecordingsManager.PersonalRecordingStatus recordingStatus = RecordingsManager.PersonalRecordingStatus.newStop();
    /**
     * True while the last status seen was not STOP; the stop toast is shown only on the change
     * into STOP, not for repeated STOP emissions.
     */
    private boolean recording = false;
    /**
     * Held weakly so the view does not keep the FragmentManager alive; if it was never set or has
     * been cleared, clicks skip the dialog.
     */
    private WeakReference<FragmentManager> fragmentManager;

    public RecordingButton(Context context) {
        super(context);
        init(context);
    }

    public RecordingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecordingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Reads all dimensions once as pixel values, and draw uses these cached values on every frame.
     */
    private void init(Context context) {

        borderSize = context.getResources().getDimension(R.dimen.an_default_button_stroke_size);
        borderRadius = context.getResources().getDimension(R.dimen.an_recording_button_radius);
        iconMargin = context.getResources().getDimension(R.dimen.an_recording_button_icon_margin);
        iconSize = context.getResources().getDimension(R.dimen.an_recording_button_icon_size);

        textSize = context.getResources().getDimension(R.dimen.an_recording_button_text_size);
        textSizeSmall = context.getResources().getDimension(R.dimen.an_recording_button_text_size_small);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {

                    FragmentManager fm = null;

                    if (fragmentManager != null) {
                        fm = fragmentManager.get();
                    }

                    // The dialog starts recording itself from its positive button, so this branch
                    // must not also call startRecording.
                    if (RecordingsManager.getInstance().isShowRecordingDialog() && fm != null) {
                        RecordingDialog fragmentDialog = new RecordingDialog();
                        fragmentDialog.show(fm, "dialog");
                    } else {
                        PlayerManager.getInstance().startRecording();
                    }

                } else {
                    PlayerManager.getInstance().stopRecording();
                }
            }
        });

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Log.d(TAG, "draw");

        // A width of zero means the view has not been laid out yet, so nothing beyond the base
        // drawing happens.
        if (getWidth() == 0) {
            return;
        }


        Paint paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setAntiAlias(true);
        paintFill.setStrokeWidth(borderSize);
        paintFill.setColor(Util.parseColor("#502A2A2A"));

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
        paint.setColor(this.textColor);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        // The translucent fill is drawn first and the stroke second, so the border stays visible
        // on top of the background.
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paintFill);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, paint);

        Paint paintIcon = new Paint();
        paintIcon.setStyle(Paint.Style.FILL_AND_STROKE);
        paintIcon.setColor(Util.parseColor("#F24C56"));
        paintIcon.setAntiAlias(true);


        //draw icon
        if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) { //record
            // The circle's left edge sits at iconMargin and its center at half the height; for
            // example, margin 8 and icon 16 give a center at x = 16.
            canvas.drawCircle(iconMargin + iconSize / 2, getHeight() / 2, iconSize / 2, paintIcon);
        } else {
            canvas.drawRect(iconMargin, (getHeight() - iconSize) / 2, (iconMargin + iconSize), (getHeight() - iconSize) / 2 + iconSize, paintIcon);
        }


        Paint paintText = new Paint();
        paintText.setColor(this.textColor);

        float basePadding = 2;
        float padding = basePadding;
        float localTextSize = textSize;


        // From a progress of 3600 on, the label switches to the small text size and a padding
        // factor of 1.5 instead of 2, moving it closer to the icon.
        if (recordingStatus.action != RecordingsManager.PersonalRecordingStatus.Action.STOP && recordingStatus.progress >= 3600) {
            padding = 1.5f;
            localTextSize = textSizeSmall;
        }

        paintText.setTextSize(localTextSize);
        paintText.setAntiAlias(true);
        paintText.setTypeface(Typeface.MONOSPACE);

        // Only the first two characters of "REC" are measured, and these bounds center both
        // labels, so the progress text shares the baseline of "REC".
        paintText.getTextBounds("REC", 0, 2, textBounds);

        if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) { //record
            // The x position is iconMargin * 2 + iconSize, one margin past the icon's right edge;
            // margin 8 and icon 16 put the text at 32. Subtracting exactCenterY, which is negative
            // for glyphs above the baseline, lowers the baseline so the text is centered
            // vertically.
            canvas.drawText("REC", iconMargin * basePadding + iconSize, getHeight() / 2 - textBounds.exactCenterY(), paintText);
        } else {
            canvas.drawText(TimeUtil.formatTime(recordingStatus.progress), iconMargin * padding + iconSize, getHeight() / 2 - textBounds.exactCenterY(), paintText);
        }

    }

    /**
     * The same color is also used for the border stroke, so both change together.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.d(TAG, "onDetachedFromWindow");

        // Unsubscribing stops updates to a detached view, and clearing the field lets the next
        // attach subscribe again.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.d(TAG, "onAttachedToWindow");

        if (this.subscription == null) {
            // Results are observed on the main thread, so the status field, the recording flag and
            // the toast are all handled on the UI thread.
            this.subscription = RecordingsManager.getInstance().getRecordingStatusObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RecordingsManager.PersonalRecordingStatus>() {
                @Override
                public void call(RecordingsManager.PersonalRecordingStatus recordingStatus) {

                    RecordingButton.this.recordingStatus = recordingStatus;
                    postInvalidate();

                    if (RecordingButton.this.recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {
                        if (recording) {
                            // The "%@" placeholder in the stop message is replaced with the
                            // recordings tab title.
                            Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_audio_recording_stop_toast_message)
                                    .replace("%@", StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title)), Toast.LENGTH_LONG).show();
                        }
                        recording = false;
                    } else {
                        recording = true;
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Errors are only printed; the subscription field stays non-null, so the view
                    // does not resubscribe until it is detached and attached again.
                    throwable.printStackTrace();
                }
            });
        }

    }

    /**
     * Must be called before a click for the confirmation dialog to be shown.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = new WeakReference<>(fragmentManager);
    }
}

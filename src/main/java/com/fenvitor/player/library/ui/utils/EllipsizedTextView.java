/*
 * Shrinks the shown text to the lines that fit the view's height. After each size change it counts
 * the whole lines that fit. When the laid-out text runs longer, it cuts the text at the end of the
 * last fitting line and appends "...".
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizedTextView extends AppCompatTextView {

    private final static String TAG = EllipsizedTextView.class.getSimpleName();

    public EllipsizedTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged " + getText().subSequence(0, Math.min(10, getText().length())) + " " + w + " " + h + " " + getLineHeight());

        // Integer division keeps only whole lines: h=100 with a line height of 24 gives 4. A view
        // shorter than one line gives 0 and is left alone.
        int desiredLines = h / getLineHeight();

        Log.d(TAG, "lines=" + desiredLines);

        if (desiredLines > 0) {
            if (getLineCount() > desiredLines) {
                Layout layout = getLayout();
                int indexOfLastLine = layout.getLineEnd(desiredLines - 1);
                String newContent = getText().toString();
                // Three characters are dropped to make room for the ellipsis. A cut at offset 3 or
                // less sets the text back unchanged, and setText with a String discards any spans.
                if (indexOfLastLine > 3) {
                    CharSequence ellipsized = getText().subSequence(0, indexOfLastLine - 3) + "...";
                    newContent = ellipsized.toString();
                }

                setText(newContent);
            }
        }
    }
}

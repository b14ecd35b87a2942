package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Stand-in for SeekBarCompat's app.minimize.com.seek_bar_compat.SeekBarCompat: a plain
 * (AppCompat) SeekBar; the app colours its thumb and progress drawables itself.
 */
public class SeekBarCompat extends AppCompatSeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

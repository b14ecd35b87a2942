package carbon.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for Carbon's carbon.widget.ImageView: an ImageView whose corners are rounded to the
 * radius given to setCornerRadius (in pixels), by clipping the view to a rounded outline.
 */
public class ImageView extends AppCompatImageView {

    private float cornerRadius;

    public ImageView(Context context) {
        this(context, null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        setClipToOutline(cornerRadius > 0);
        invalidateOutline();
    }
}

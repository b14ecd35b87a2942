package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The resource apk reaches Robolectric: an app layout inflates under the AppCompat theme and draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcePipelineTest {

    @Test
    public void appLayoutInflatesAndDraws() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.an_text_view, null);
        TextView text = root.findViewById(R.id.text);
        text.setText(R.string.app_name);
        text.setTextSize(40);
        text.setTextColor(Color.BLACK);
        activity.setContentView(root);
        assertEquals("All SBC TV", text.getText().toString());

        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        int dark = 0;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 400; y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 80) {
                    dark++;
                }
            }
        }
        assertNotEquals("the text was drawn", 0, dark);
    }
}

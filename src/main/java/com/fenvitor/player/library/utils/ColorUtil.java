package com.fenvitor.player.library.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ColorUtil {

    /**
     * Get a color's brightness
     * @param color The color value
     * @return The color brightness. Min: 0, Max: 255
     */
    public static int getBrightness(int color) {
        // Weighted root-mean-square of the channels; since the weights sum to 1.0, pure white
        // gives sqrt(255*255) = 255 and black gives 0, so the result stays within 0..255 and alpha
        // is ignored.
        return (int) Math.round(
                Math.sqrt(
                        (Color.red(color) * Color.red(color) * .241) +
                        (Color.green(color) * Color.green(color) * .691) +
                        (Color.blue(color) * Color.blue(color) * .068)
                )
        );
    }

    /**
     * Get the darkest swatch from a list of swatches
     * @param swatches The swatches list
     * @return The darkest swatch from the list
     */
    public static Palette.Swatch getDarkestSwatch(List<Palette.Swatch> swatches) {
        // Throws IndexOutOfBoundsException on an empty list; callers must pass at least one
        // swatch.
        Palette.Swatch darkestSwatch = swatches.get(0);
        int darkestBrightness = getBrightness(darkestSwatch.getRgb());

        // The first swatch is compared with itself, which is harmless; the strict less-than keeps
        // the earliest swatch when brightness ties.
        for (Palette.Swatch swatch : swatches) {
            int brightness = getBrightness(swatch.getRgb());
            if (brightness < darkestBrightness) {
                darkestBrightness = brightness;
                darkestSwatch = swatch;
            }
        }

        return darkestSwatch;
    }

    /**
     * Tint a drawable to a specificed color
     * @param drawable The Drawable instance
     * @param colorInt The color to which to tint
     */
    public static void tintDrawable(Drawable drawable, int colorInt) {
        // From API 21 the compat tint is used; older versions fall back to a colour filter that
        // paints the colour over the drawable's opaque pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, colorInt);
        } else {
            drawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Check if a color is light or dark
     * @param colorInt The color value
     * @return True if the color is dark, false if it's light
     */
    public static boolean isColorDark(int colorInt) {
        // Luminance runs from 0.0 to 1.0, so anything under the midpoint counts as dark, e.g. pure
        // red at about 0.21 is dark.
        return ColorUtils.calculateLuminance(colorInt) < 0.5;
    }

    /**
     * Gets a dominant color of a bitmap
     * @param bitmap The bitmap from which to extract the color
     * @return The extracted color
     */

    public static int getDominantColor(Bitmap bitmap) {
        // Fails fast on a null bitmap before any size is read.
        Objects.requireNonNull(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int pixels[] = new int[size];
        // The 4444 copy keeps only 4 bits per channel, so each channel takes at most 16 distinct
        // values and the per-channel histograms stay small.
        Bitmap reducedBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        reducedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // pixels[] contains the image's pixels in a row-major
        // format
        List<SparseIntArray> colorCounts = new ArrayList<>();
        colorCounts.add(new SparseIntArray()); // for red
        colorCounts.add(new SparseIntArray()); // for green
        colorCounts.add(new SparseIntArray()); // for blue
        // Each channel is counted on its own, so the result mixes the most frequent red, green and
        // blue and need not match any pixel in the image.
        for (int i = 0; i < size; i++) {
            final int color = pixels[i];
            final int red = Color.red(color);
            final int green = Color.green(color);
            final int blue = Color.blue(color);
            final int colors[] = {red, green, blue};
            for (int k = 0; k < colors.length; k++) {
                int counter = colorCounts.get(k).get(colors[k]);
                colorCounts.get(k).put(colors[k], ++counter);
            }
        }
        final int dominantColor[] = new int[colorCounts.size()];
        for (int k = 0; k < colorCounts.size(); k++) {
            final SparseIntArray array = colorCounts.get(k);
            int dominantColorBrightness = 0;
            int dominantColorCount = 0;
            for (int i = 0; i < array.size(); i++) {
                // Strict comparison keeps the first key reached on a tie; SparseIntArray iterates
                // keys in ascending order, so the lower channel value wins.
                if (array.valueAt(i) > dominantColorCount) {
                    dominantColorBrightness = array.keyAt(i);
                    dominantColorCount = array.valueAt(i);
                }
            }
            // A channel with no pixels keeps 0, so an empty bitmap yields opaque black.
            dominantColor[k] = dominantColorBrightness;
        }

        // Alpha is always 255 here regardless of the source pixels.
        return Color.rgb(dominantColor[0], dominantColor[1], dominantColor[2]);
    }

    /**
     * Gets a complemetry color to a given color
     * @param color The color value
     * @return The color with inverted red, green and blue channels and the same alpha
     */

    public static int getComplimentColor(int color) {
        // get existing colors
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // find compliments
        red = (~red) & 0xff;
        blue = (~blue) & 0xff;
        green = (~green) & 0xff;

        // Note the argb parameter order (red, green, blue), which differs from the order the
        // channels were read above.
        return Color.argb(alpha, red, green, blue);
    }
}

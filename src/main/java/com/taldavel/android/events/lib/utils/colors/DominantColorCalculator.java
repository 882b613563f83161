package com.taldavel.android.events.lib.utils.colors;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Finds the most frequent color of a bitmap. Pixels are read on a coarse grid of at most
 * GRID_SIZE x GRID_SIZE points, each sampled color is put in a bucket by the top 4 bits of its red,
 * green and blue (4096 buckets), and the primary accent is the average of the samples in the
 * fullest bucket. Pixels that are mostly transparent (alpha below 128) are skipped. The work is
 * done once, in the constructor.
 */
public class DominantColorCalculator {

    private static final int GRID_SIZE = 32;
    private static final int MIN_ALPHA = 128;

    private final ColorScheme colorScheme;

    /**
     * A null, recycled or empty bitmap, or one with only transparent pixels, gives Color.BLACK.
     */
    public DominantColorCalculator(Bitmap bitmap) {
        colorScheme = new ColorScheme(findDominantColor(bitmap));
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    private static int findDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.BLACK;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / GRID_SIZE);
        int stepY = Math.max(1, height / GRID_SIZE);

        int[] counts = new int[4096];
        long[] sumRed = new long[4096];
        long[] sumGreen = new long[4096];
        long[] sumBlue = new long[4096];

        // Sampling starts half a step in, so the grid sits centered on the bitmap.
        for (int y = stepY / 2; y < height; y += stepY) {
            for (int x = stepX / 2; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < MIN_ALPHA) {
                    continue;
                }
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int bucket = ((red >> 4) << 8) | ((green >> 4) << 4) | (blue >> 4);
                counts[bucket]++;
                sumRed[bucket] += red;
                sumGreen[bucket] += green;
                sumBlue[bucket] += blue;
            }
        }

        // On a tie the bucket with the lowest index wins (compared by red, then green, then blue).
        int best = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0 && (best == -1 || counts[i] > counts[best])) {
                best = i;
            }
        }
        if (best == -1) {
            return Color.BLACK;
        }
        int n = counts[best];
        return Color.rgb((int) (sumRed[best] / n), (int) (sumGreen[best] / n), (int) (sumBlue[best] / n));
    }

    /**
     * The colors found in the bitmap; primaryAccent is opaque.
     */
    public static class ColorScheme {
        public final int primaryAccent;

        public ColorScheme(int primaryAccent) {
            this.primaryAccent = primaryAccent;
        }
    }
}

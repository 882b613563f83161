package com.taldavel.android.events.lib.utils.colors;

import android.graphics.Color;

/**
 * Alpha helpers for the translucent backgrounds of list rows and of the action and system bars.
 */
public class ColorUtils {

    /**
     * Multiplies the color's alpha by factor and keeps its red, green and blue. For example, an
     * opaque color with 0.75 gets alpha 191 (0.75 x 255, rounded). The result is clamped to
     * 0..255, so factors below 0 give a fully transparent color and factors above 1 can at most
     * make it opaque.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = clamp(Math.round(Color.alpha(color) * factor));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Like adjustAlpha, but the red, green and blue channels are also changed so that the
     * translucent result drawn over a white background looks like the original color: each
     * channel c becomes (c - 255 x (1 - a)) / a, where a is the new alpha on a 0 to 1 scale.
     * A translucent bar therefore keeps the configured color over the light theme's background,
     * while content scrolling beneath it still shows through a little. Channels darker than white
     * can compensate for are clamped to 0, so very dark colors come out a little lighter. A new
     * alpha of 0 gives Color.TRANSPARENT.
     */
    public static int adjustAlphaWithCompensation(int color, float factor) {
        int alpha = clamp(Math.round(Color.alpha(color) * factor));
        if (alpha == 0) {
            return Color.TRANSPARENT;
        }
        float a = alpha / 255f;
        return Color.argb(alpha,
                compensate(Color.red(color), a),
                compensate(Color.green(color), a),
                compensate(Color.blue(color), a));
    }

    private static int compensate(int channel, float a) {
        return clamp(Math.round((channel - 255f * (1f - a)) / a));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}

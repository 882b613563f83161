package com.taldavel.android.events.lib.utils.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

/**
 * Bitmap helpers: a background blur, the screen size in pixels and a resize that keeps the aspect
 * ratio.
 */
public class ImageUtils {

    /**
     * Blurs a copy of bitmap off the main thread and hands it to listener.onDone on the main
     * thread; the given bitmap is left unchanged. The blur is a box blur (a horizontal then a
     * vertical pass, each averaging 2 x radius + 1 pixels, edges repeated), so it needs no
     * RenderScript; context is not used by it. A radius below 1 gives an unblurred copy, and a
     * null bitmap gives onDone(null) at once. This must be called from the main thread.
     */
    public static void getBlurredImage(Context context, Bitmap bitmap, int radius,
                                       BlurEffectListener listener) {
        if (bitmap == null) {
            if (listener != null) {
                listener.onDone(null);
            }
            return;
        }
        new BlurTask(bitmap, radius, listener).execute();
    }

    /**
     * Width of the current display in pixels, in the current orientation.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Height of the current display in pixels, in the current orientation. System bars may be
     * left out, depending on the platform version.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Scales image down, keeping its aspect ratio, so that it fits inside maxWidth x maxHeight;
     * for example 2000x1000 into 1080x1920 gives 1080x540. An image that already fits, or a
     * bound of 0 or less, returns the same bitmap. Each side of the result is at least 1 pixel.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (image == null || maxWidth <= 0 || maxHeight <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return image;
        }
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
    }

    /**
     * Receives the blurred bitmap, on the main thread.
     */
    public interface BlurEffectListener {
        void onDone(Bitmap bitmap);
    }

    private static class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap source;
        private final int radius;
        private final BlurEffectListener listener;

        BlurTask(Bitmap source, int radius, BlurEffectListener listener) {
            this.source = source;
            this.radius = radius;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return boxBlur(source, radius);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (listener != null) {
                listener.onDone(result);
            }
        }
    }

    private static Bitmap boxBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        if (radius >= 1 && width > 0 && height > 0) {
            int[] buffer = new int[width * height];
            // Rows: pixels -> buffer, then columns: buffer -> pixels.
            blurLines(pixels, buffer, height, width, width, 1, radius);
            blurLines(buffer, pixels, width, height, 1, width, radius);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of lineCount lines of length pixels with a running sum over a window of
     * 2 x radius + 1 pixels; positions past either end read the end pixel. lineStep is the index
     * distance between the first pixels of two lines and pixelStep between two neighbours of a
     * line.
     */
    private static void blurLines(int[] in, int[] out, int lineCount, int length, int lineStep,
                                  int pixelStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clampIndex(i, length) * pixelStep];
                sumA += (p >>> 24);
                sumR += (p >> 16) & 0xFF;
                sumG += (p >> 8) & 0xFF;
                sumB += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * pixelStep] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                int leaving = in[start + clampIndex(i - radius, length) * pixelStep];
                int entering = in[start + clampIndex(i + radius + 1, length) * pixelStep];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                sumG += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                sumB += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clampIndex(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}

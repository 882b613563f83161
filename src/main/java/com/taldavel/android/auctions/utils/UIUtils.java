/*
 * Tints icon drawables with a color filter, either on a drawable loaded from resources or directly
 * on an existing ImageView.
 */
package com.taldavel.android.auctions.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class UIUtils {
    public static void colorizeIcon(int drawableId, int color, Context context) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableId);
        Drawable mDrawable = context.getResources().getDrawable(drawableId);
        mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        icon.setImageDrawable(mDrawable);
    }

    public static void colorizeIcon(int drawableId, int color, ImageView icon) {
        // -1 keeps the view's current image and only tints it. The one-argument setColorFilter
        // blends in SRC_ATOP mode.
        if (drawableId != -1) {
            icon.setImageResource(drawableId);
        }
        icon.setColorFilter(color);
    }
}

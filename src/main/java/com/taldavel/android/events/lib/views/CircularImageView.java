package com.taldavel.android.events.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

/**
 * NetworkImageView (same URL and asset loading) drawn as a circle: the image is drawn into a
 * layer, then everything outside the circle inscribed in the content area is erased from it by
 * filling the inverse of the circle with an anti-aliased DST_OUT paint. Without an android:scaleType in XML the image is center-cropped so
 * the circle is filled.
 */
public class CircularImageView extends NetworkImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float left = getPaddingLeft(), top = getPaddingTop();
        float contentW = w - left - getPaddingRight();
        float contentH = h - top - getPaddingBottom();
        if (w <= 0 || h <= 0 || contentW <= 0 || contentH <= 0) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        outside.reset();
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        outside.addCircle(left + contentW / 2f, top + contentH / 2f,
                Math.min(contentW, contentH) / 2f, Path.Direction.CW);
        canvas.drawPath(outside, maskPaint);
        canvas.restoreToCount(save);
    }
}

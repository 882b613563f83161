package com.taldavel.android.events.lib.views.quiltview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.taldavel.android.events.lib.R;

import java.util.ArrayList;

/**
 * Mosaic of "patch" views: square tiles on a grid of 3 columns (4 when the view is at least 480dp
 * wide), or rows in horizontal mode, where every fifth patch takes 2x2 cells and the others 1x1.
 * Each patch goes into the first free spot where it fits, scanning line by line, so the grid stays
 * dense. The grid sits in a ScrollView, or a HorizontalScrollView when the scrollOrientation
 * attribute is "horizontal".
 */
public class QuiltView extends FrameLayout {

    private final boolean vertical;
    private Grid grid;

    public QuiltView(Context context) {
        this(context, null);
    }

    public QuiltView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuiltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String orientation = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuiltView, defStyleAttr, 0);
            orientation = a.getString(R.styleable.QuiltView_scrollOrientation);
            a.recycle();
        }
        vertical = !"horizontal".equalsIgnoreCase(orientation);
        setup();
    }

    /** (Re)builds the scroll container and an empty grid, dropping any patch added before. */
    public void setup() {
        removeAllViews();
        ViewGroup scroll = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        grid = new Grid(getContext(), vertical);
        scroll.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Appends the views to the mosaic, in order. */
    public void addPatchViews(ArrayList<View> views) {
        for (View v : views) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            grid.addView(v);
        }
    }

    /** Places its children on square cells; "lines" are rows when vertical, columns otherwise. */
    private static class Grid extends ViewGroup {
        private final boolean vertical;
        private int cell;
        private int[] spots = new int[0]; // per child: line, slot across, span

        Grid(Context context, boolean vertical) {
            super(context);
            this.vertical = vertical;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int across = MeasureSpec.getSize(vertical ? widthMeasureSpec : heightMeasureSpec);
            float density = getResources().getDisplayMetrics().density;
            int slots = across / density >= 480 ? 4 : 3;
            cell = across / slots;

            ArrayList<boolean[]> used = new ArrayList<boolean[]>();
            spots = new int[getChildCount() * 3];
            int lines = 0;
            for (int i = 0, placed = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int span = placed++ % 5 == 0 ? 2 : 1;
                int line = 0, slot = 0;
                search:
                for (line = 0; ; line++) {
                    for (slot = 0; slot + span <= slots; slot++) {
                        if (fits(used, line, slot, span)) {
                            break search;
                        }
                    }
                }
                for (int l = line; l < line + span; l++) {
                    while (used.size() <= l) {
                        used.add(new boolean[slots]);
                    }
                    for (int s = slot; s < slot + span; s++) {
                        used.get(l)[s] = true;
                    }
                }
                spots[i * 3] = line;
                spots[i * 3 + 1] = slot;
                spots[i * 3 + 2] = span;
                lines = Math.max(lines, line + span);
                int size = MeasureSpec.makeMeasureSpec(span * cell, MeasureSpec.EXACTLY);
                child.measure(size, size);
            }
            int along = lines * cell;
            setMeasuredDimension(vertical ? across : along, vertical ? along : across);
        }

        private static boolean fits(ArrayList<boolean[]> used, int line, int slot, int span) {
            for (int l = line; l < line + span && l < used.size(); l++) {
                for (int s = slot; s < slot + span; s++) {
                    if (used.get(l)[s]) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount() && i * 3 < spots.length; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int alongPx = spots[i * 3] * cell, acrossPx = spots[i * 3 + 1] * cell;
                int x = vertical ? acrossPx : alongPx, y = vertical ? alongPx : acrossPx;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }
}

package com.taldavel.android.auctions.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView that keeps the header row of the current section drawn at the top of the list. A row
 * is a section header when its adapter's {@link PinnedSectionListAdapter#isItemViewTypePinned}
 * returns true for the row's view type. The pinned copy is drawn over the rows in dispatchDraw
 * and is pushed up by the next section header as it reaches the top. Touches are not handled by
 * the pinned copy; they go to the rows underneath.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter side: tells which view types are section headers that get pinned. */
    public interface PinnedSectionListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedViewType = ITEM_VIEW_TYPE_IGNORE;
    private ListAdapter observedAdapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { forgetPinned(); }
        @Override public void onInvalidated() { forgetPinned(); }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        // getAdapter() may be a HeaderViewListAdapter wrapping the one passed in; observing it
        // also reports the wrapped adapter's changes.
        observedAdapter = getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(observer);
        }
        pinnedView = null;
        forgetPinned();
    }

    private void forgetPinned() {
        // The row at pinnedPosition may hold other data now: rebind it on the next draw.
        pinnedPosition = -1;
        invalidate();
    }

    private static PinnedSectionListAdapter pinnedAdapter(ListAdapter adapter) {
        while (adapter != null && !(adapter instanceof PinnedSectionListAdapter)) {
            adapter = adapter instanceof WrapperListAdapter
                    ? ((WrapperListAdapter) adapter).getWrappedAdapter() : null;
        }
        return (PinnedSectionListAdapter) adapter;
    }

    private static boolean isPinned(ListAdapter adapter, PinnedSectionListAdapter pinned, int position) {
        int type = adapter.getItemViewType(position);
        // Negative types are list headers/footers and ignored rows, never sections.
        return type >= 0 && pinned.isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        PinnedSectionListAdapter pinned = pinnedAdapter(adapter);
        int first = getFirstVisiblePosition();
        if (pinned == null || getChildCount() == 0 || first >= adapter.getCount()) {
            return;
        }
        int section = first;
        while (section >= 0 && !isPinned(adapter, pinned, section)) {
            section--;
        }
        int top = getPaddingTop();
        if (section < 0 || (section == first && getChildAt(0).getTop() >= top)) {
            return; // no section above, or its header row is fully visible in place
        }

        View header = obtainView(adapter, section);
        if (header == null) {
            return;
        }
        int headerHeight = header.getMeasuredHeight();

        // The next visible section header pushes the pinned one up as it reaches it.
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (position > section && position < adapter.getCount()
                    && isPinned(adapter, pinned, position)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + headerHeight) {
                    offset = nextTop - (top + headerHeight);
                }
                break;
            }
        }

        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        header.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Binds (when needed), measures and lays out the header view of the row at position. */
    private View obtainView(ListAdapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (position != pinnedPosition || pinnedView == null
                || pinnedView.getMeasuredWidth() != width) {
            View convert = type == pinnedViewType ? pinnedView : null;
            pinnedView = adapter.getView(position, convert, this);
            pinnedViewType = type;
            pinnedPosition = position;
            if (pinnedView == null) {
                return null;
            }
            ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
            if (lp == null) {
                // Rows inflated without a parent have none; TextView needs some to be rebound.
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                pinnedView.setLayoutParams(lp);
            }
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        return pinnedView;
    }
}

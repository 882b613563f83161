// Stand-in for dinuscxj's RecyclerRefreshLayout: the support library's SwipeRefreshLayout, declared
// in XML around one scrolling child; its own OnRefreshListener is a SwipeRefreshLayout listener, so
// setOnRefreshListener and setRefreshing are SwipeRefreshLayout's. Not the real library.
package com.dinuscxj.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    /** onRefresh() is called when the user pulls. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

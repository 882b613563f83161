// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (actionbarcompat flavour): the
// support library's SwipeRefreshLayout, declared in XML around one scrolling child; a pull calls
// the OnRefreshListener given through ActionBarPullToRefresh. Not the real library.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;

public class PullToRefreshLayout extends SwipeRefreshLayout {
    private DefaultHeaderTransformer headerTransformer;
    private float scrollDistance;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultHeaderTransformer getHeaderTransformer() {
        if (headerTransformer == null) {
            headerTransformer = new DefaultHeaderTransformer(this);
        }
        return headerTransformer;
    }

    /** Used by ActionBarPullToRefresh.SetupWizard.setup. (Named in full: SwipeRefreshLayout's own
     *  nested OnRefreshListener shadows an import here.) */
    public void setOnRefreshStartedListener(
            final uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener listener) {
        setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefreshStarted(pulledView());
            }
        });
    }

    /** Used by ActionBarPullToRefresh.SetupWizard.setup: share of the height to pull. */
    public void setScrollDistance(float fractionOfHeight) {
        scrollDistance = fractionOfHeight;
        applyScrollDistance(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScrollDistance(h);
    }

    private void applyScrollDistance(int height) {
        if (scrollDistance > 0 && height > 0) {
            setDistanceToTriggerSync(Math.round(height * scrollDistance));
        }
    }

    // SwipeRefreshLayout puts its spinner at index 0; the content declared in XML follows.
    private View pulledView() {
        return getChildCount() > 1 ? getChildAt(1) : this;
    }
}

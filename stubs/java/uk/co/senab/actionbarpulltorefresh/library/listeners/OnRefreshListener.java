// Stand-in for ActionBar-PullToRefresh's OnRefreshListener: called when the user pulls.
// Not the real library.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** @param view the view that was pulled */
    void onRefreshStarted(View view);
}

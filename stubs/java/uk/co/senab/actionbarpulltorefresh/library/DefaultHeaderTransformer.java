// Stand-in for ActionBar-PullToRefresh's DefaultHeaderTransformer: the progress colour goes to the
// SwipeRefreshLayout spinner; the header view is a TextView carrying the app's R.id.ptr_text (looked
// up by name) that is not put on screen. Not the real library.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

public class DefaultHeaderTransformer {
    private final SwipeRefreshLayout layout;
    private View headerView;

    public DefaultHeaderTransformer(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    public void setProgressBarColor(int color) {
        layout.setColorSchemeColors(color);
    }

    /** Made on first use; findViewById(R.id.ptr_text) on it finds the view itself. */
    public View getHeaderView() {
        if (headerView == null) {
            Context context = layout.getContext();
            TextView text = new TextView(context);
            text.setText("Pull to refresh");
            int id = context.getResources().getIdentifier("ptr_text", "id", context.getPackageName());
            if (id != 0) {
                text.setId(id);
            }
            headerView = text;
        }
        return headerView;
    }
}

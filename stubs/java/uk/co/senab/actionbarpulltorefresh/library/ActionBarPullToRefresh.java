// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh setup wizard: wires the options and
// the listener onto a PullToRefreshLayout (itself a SwipeRefreshLayout). Not the real library.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {
    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private Options options = Options.create().build();
        private OnRefreshListener listener;

        SetupWizard() {
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /** The layout's content is always the pullable view here. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setScrollDistance(options.scrollDistance);
            layout.setOnRefreshStartedListener(listener);
        }
    }
}

// Stand-in for ActionBar-PullToRefresh's Options: only the scroll distance (the share of the
// layout's height to pull before a refresh starts). Not the real library.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {
    final float scrollDistance;

    private Options(float scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private float scrollDistance = 0.5f;

        Builder() {
        }

        public Builder scrollDistance(float fractionOfHeight) {
            scrollDistance = fractionOfHeight;
            return this;
        }

        public Options build() {
            return new Options(scrollDistance);
        }
    }
}

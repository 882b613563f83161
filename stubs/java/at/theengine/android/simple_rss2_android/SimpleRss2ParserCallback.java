// Stand-in for simple_rss2_android's SimpleRss2ParserCallback: both calls arrive on the main
// thread. Not the real library.
package at.theengine.android.simple_rss2_android;

import java.util.List;

public interface SimpleRss2ParserCallback {
    void onFeedParsed(List<RSSItem> items);

    void onError(Exception ex);
}

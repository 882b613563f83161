// Stand-in for simple_rss2_android's RSSItem: one <item> of an RSS 2.0 feed (title, description,
// pubDate as given, link). Not the real library.
package at.theengine.android.simple_rss2_android;

public class RSSItem {
    String title;
    String description;
    String date;
    String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The item's pubDate text, unparsed. */
    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return title;
    }
}

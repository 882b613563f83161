// Stand-in for simple_rss2_android's SimpleRss2Parser: parseAsync() fetches the feed on a
// background thread (HttpURLConnection), reads the RSS 2.0 items with Android's XmlPullParser and
// calls back on the main thread with the items or the error. Not the real library.
package at.theengine.android.simple_rss2_android;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SimpleRss2Parser {
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final SimpleRss2ParserCallback callback;

    public SimpleRss2Parser(String url, SimpleRss2ParserCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void parseAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<RSSItem> items = fetch();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeedParsed(items);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "SimpleRss2Parser");
        worker.setDaemon(true);
        worker.start();
    }

    private List<RSSItem> fetch() throws IOException, XmlPullParserException {
        if (url == null) {
            throw new IOException("No feed URL");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the direct title, description, pubDate and link children of each item element. */
    static List<RSSItem> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<RSSItem> items = new ArrayList<>();
        RSSItem item = null;
        int itemDepth = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (item == null) {
                    if ("item".equals(name)) {
                        item = new RSSItem();
                        itemDepth = parser.getDepth();
                    }
                } else if (parser.getDepth() == itemDepth + 1) {
                    if ("title".equals(name)) {
                        item.title = readText(parser);
                    } else if ("description".equals(name)) {
                        item.description = readText(parser);
                    } else if ("pubDate".equals(name)) {
                        item.date = readText(parser);
                    } else if ("link".equals(name)) {
                        item.link = readText(parser);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && item != null && parser.getDepth() == itemDepth
                    && "item".equals(parser.getName())) {
                items.add(item);
                item = null;
            }
        }
        return items;
    }

    // All text (CDATA included) inside the current element, up to its end tag; trimmed.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        int event;
        while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
        return text.toString().trim();
    }
}

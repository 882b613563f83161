/*
 * Tests the informations, About, web-view and documents modules, each opened from the main
 * screen's left drawer and judged by the screen it shows and the intents it records. openModule
 * picks a module by type and, optionally, by display name, because two web-view modules share type
 * 21. installPdfViewer and filter register a made-up viewer activity in the package manager so
 * that the app's view intents resolve. viewedPdf then checks the intent handed to that viewer and
 * reads back the file shared under the app's file provider.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.AboutActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.WebViewActivity;
import com.taldavel.android.events.lib.model.Module;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The informations (module 5), About (14), web view (21) and documents (15) screens.
 */
public class InformationsTest extends EventsAppTest {

    /**
     * The host that the app's file URLs are expected to start with, as the build sets it.
     */
    private static final String HOST = System.getProperty("events.host");

    private static MainActivity openModule(int type, String name) {
        MainActivity activity = startMain();
        waitUntil("the modules", () -> activity.getLeftDrawerList().getCount() > 0);
        for (int i = 0; i < activity.getLeftDrawerList().getCount(); i++) {
            Module module = (Module) activity.getLeftDrawerList().getItemAtPosition(i);
            // A null name takes the first module of the type.
            if (module.getModuleType() == type && (name == null || name.equals(module.getDisplay_name()))) {
                shadowOf(activity.getLeftDrawerList()).performItemClick(i);
                return activity;
            }
        }
        throw new AssertionError("no module of type " + type);
    }

    private static ListView informations(MainActivity activity) {
        // Waits for a title known to be in the data, so that the list has loaded and not just been
        // created.
        waitUntil("the informations", () -> activity.findViewById(R.id.infos_listview) != null
                && shownTexts(activity.findViewById(R.id.infos_listview)).contains("Welcome video"));
        return activity.findViewById(R.id.infos_listview);
    }

    /** A PDF viewer, as a device has one. */
    private static void installPdfViewer(Activity activity) {
        // Robolectric's mime map starts with no mappings, so without this the app could not turn
        // the pdf extension into a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        // Registering the activity with a matching filter lets the app's view intent resolve to a
        // handler as on a device.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter(Intent.ACTION_VIEW, "application/pdf"));
    }

    private static IntentFilter filter(String action, String type) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started with startActivity always carry the default category, so a
        // filter without it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        return filter;
    }

    /** Waits for the viewer's intent and returns the text of the file it is given. */
    private static String viewedPdf(Activity activity, String fileName) throws Exception {
        // peek leaves the recorded start in place, so the following get can still take it once the
        // download has finished.
        waitUntil("the file to open", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.taldavel.android.events.application.fileprovider/downloads/" + fileName, open.getDataString());
        // Without the read grant flag the viewer could not open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file that the provider shares under that name.
        File file = new File(activity.getCacheDir(), "downloads/" + fileName);
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes decode without loss and can
        // be searched for ASCII text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void anInformationOpensByItsTypeAndTheFooterMailsTheFeedbackAddress() {
        MainActivity activity = openModule(5, null);
        ListView list = informations(activity);

        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Item 0 is a web page, opened in the app's WebViewActivity with the URL as an extra.
        assertEquals(HOST + "/files/welcome.html", web.getStringExtra("url"));

        ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter videos = filter(Intent.ACTION_VIEW, "video/*");
        // The video intent has both an http URL and a type, and a filter that lists types but no
        // scheme matches only content and file data, so http is added.
        videos.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, videos);
        shadowOf(list).performItemClick(3);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(HOST + "/files/welcome.mp4", video.getDataString());

        // The About page is the item's about_pages link, resolved when the list loads.
        shadowOf(list).performItemClick(4);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(shownTexts(page.findViewById(R.id.about_container)).contains("Stand-in Summit"));

        activity.findViewById(R.id.feedback_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The feedback mail goes through a chooser, which wraps the real send intent in its
        // EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals("Stand-in Summit feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aPdfInformationIsDownloadedFromTheStandInAndViewed() throws Exception {
        MainActivity activity = openModule(5, null);
        ListView list = informations(activity);
        installPdfViewer(activity);

        // Item 2 is the PDF information, downloaded before the viewer intent is started.
        shadowOf(list).performItemClick(2);

        String pdf = viewedPdf(activity, "guide.pdf");
        // The file starts with the PDF header and holds its own name, so it is the file the test
        // backend served.
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("guide.pdf"));
    }

    @Test
    public void theAboutPageShowsItsHeaderAndItsRowsMailCallAndBrowse() {
        MainActivity activity = openModule(14, null);
        View frame = activity.findViewById(R.id.content_frame);
        waitUntil("the About page", () -> shownTexts(frame).contains("Stand-in Summit"));

        // "Version $version" with the manifest's versionName.
        assertEquals("Version 2.0.0", ((TextView) frame.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("This event is made up. Its data comes from the stand-in backend.",
                ((TextView) frame.findViewById(R.id.description)).getText().toString().trim());

        // tapRow walks up from the shown text to the nearest ancestor with a click listener and
        // clicks that ancestor.
        tapRow(frame, "Write to us");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());
        tapRow(frame, "Call us");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+1 555 0100", call.getData().getSchemeSpecificPart());
        tapRow(frame, "Event website");
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(HOST + "/files/page.html", site.getDataString());
    }

    private static WebView webView(MainActivity activity, String url) {
        waitUntil("the page " + url, () -> activity.findViewById(R.id.webview) != null
                && url.equals(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl()));
        return activity.findViewById(R.id.webview);
    }

    @Test
    @Config(qualifiers = "fr")
    public void theWebViewLoadsItsReferencesUrlInTheUsersLanguage() {
        // With the locale set to fr by the test's qualifiers, the expected URL carries lang=fr,
        // and the display name picks this module out of the two of type 21.
        MainActivity activity = openModule(21, "Venue page");
        webView(activity, HOST + "/files/venue.html?lang=fr");
    }

    @Test
    public void aRelativeWebViewUrlLoadsFromTheAssets() throws Exception {
        MainActivity activity = openModule(21, "Practical info");
        // A URL without a scheme is loaded from the app's assets, so the page is checked there
        // too.
        webView(activity, "file:///android_asset/Web/practical.html");
        try (InputStream page = activity.getAssets().open("Web/practical.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Practical information"));
        }
    }

    private static ListView documents(MainActivity activity) {
        waitUntil("the documents", () -> activity.findViewById(R.id.documents_list) != null
                && shownTexts(activity.findViewById(R.id.documents_list)).contains("Keynote slides"));
        return activity.findViewById(R.id.documents_list);
    }

    private static Toolbar documentsMenu(MainActivity activity) {
        Toolbar bar = activity.findViewById(R.id.action_bar);
        waitUntil("the documents' menu", () -> bar.getMenu().findItem(R.id.by_pdf) != null);
        return bar;
    }

    @Test
    public void theDocumentsAreGroupedByTypeAndTheMenuFiltersThemAndKeepsTheChoice() {
        MainActivity activity = openModule(15, null);
        ListView list = documents(activity);
        // Grouped under type headers, each document followed by its size.
        assertEquals(Arrays.asList("PDF", "Keynote slides", "1 KB", "Workshop notes", "1 KB", "Image", "Venue photo", "1 KB"),
                shownTexts(list));

        Toolbar bar = documentsMenu(activity);
        // The by_document item keeps only the non-PDF group.
        bar.getMenu().performIdentifierAction(R.id.by_document, 0);
        waitUntil("the other documents only", () -> !shownTexts(list).contains("Keynote slides"));
        assertEquals(Arrays.asList("Image", "Venue photo", "1 KB"), shownTexts(list));

        MenuItem search = bar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("work", false);
        // "work" matches only a PDF, which the filter already hides, so the search applies within
        // the filter and leaves the list empty.
        waitUntil("the search", () -> shownTexts(list).isEmpty());
        ((SearchView) search.getActionView()).setQuery("", false);
        // Clearing the query brings back the filtered list, not the whole one.
        waitUntil("the other documents again", () -> shownTexts(list).equals(Arrays.asList("Image", "Venue photo", "1 KB")));

        // The PDF choice is made on this screen and then seen in a newly started main screen, so
        // the filter choice is kept beyond this activity.
        documentsMenu(activity).getMenu().performIdentifierAction(R.id.by_pdf, 0);
        MainActivity again = openModule(15, null);
        waitUntil("the PDFs only", () -> again.findViewById(R.id.documents_list) != null
                && shownTexts(again.findViewById(R.id.documents_list)).equals(
                        Arrays.asList("PDF", "Keynote slides", "1 KB", "Workshop notes", "1 KB")));
    }

    @Test
    public void aTappedDocumentIsDownloadedAndViewed() throws Exception {
        MainActivity activity = openModule(15, null);
        ListView list = documents(activity);
        installPdfViewer(activity);

        // Position 0 is the PDF header, so position 1 is the first PDF document.
        shadowOf(list).performItemClick(1);

        assertTrue(viewedPdf(activity, "keynote.pdf").contains("keynote.pdf"));
    }
}

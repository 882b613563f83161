/*
 * Robolectric tests of the products module in MainActivity and of ProductActivity. openProducts
 * opens module 27 and waits for a product name, and openProduct taps the row whose Item holds that
 * Product and builds ProductActivity from the started Intent. The tests combine search, the sort
 * menu, favourites stored through Storage and the category switches of the right drawer, checking
 * that each filter holds alongside the others. They then check a product's price, images, website
 * and share buttons, and a document that is downloaded and opened through a FileProvider URI.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.ProductActivity;
import com.taldavel.android.events.lib.fragments.ProductImageFrag;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The products list (module 27) with its categories drawer, and a product (ProductActivity).
 */
public class ProductsTest extends EventsAppTest {

    /**
     * The wait makes sure the list has loaded before callers read or tap it.
     */
    private static MainActivity openProducts(String shown) {
        MainActivity activity = openModule(startMain(), 27);
        waitUntil(shown, () -> shownTexts(list(activity)).contains(shown));
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.products_listview);
    }

    /**
     * The match is on the Product behind each Item, so header rows never match. The tap's Intent
     * must name ProductActivity, which is built and waited on until its container shows the name,
     * and a missing name throws AssertionError.
     */
    private static ProductActivity openProduct(MainActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            Object product = ((Item<?>) list.getItemAtPosition(i)).getItemObject();
            if (product instanceof Product && name.equals(((Product) product).getName())) {
                shadowOf(list).performItemClick(i);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
                ProductActivity shown = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
                waitUntil("the product", () -> shownTexts(shown.findViewById(R.id.product_container)).contains(name));
                return shown;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void theProductsShowByCategoryASearchNarrowsThemAndTheSortIsKept() {
        // By default products are grouped under their categories, and each one is followed by its
        // price with two decimals and the currency symbol.
        MainActivity activity = openProducts("Summit mug");
        assertEquals(Arrays.asList("Apparel", "Summit T-shirt", "25.00$", "Kitchen", "Summit mug", "1200.00¥"),
                shownTexts(list(activity)));

        MenuItem search = menuItem(activity, R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("summit m", false);
        waitUntil("the search", () -> !shownTexts(list(activity)).contains("Summit T-shirt"));
        // Unlike the exhibitor search, this one hides only the products that do not match: both
        // category headers stay, even the one left with nothing under it.
        assertEquals(Arrays.asList("Apparel", "Kitchen", "Summit mug", "1200.00¥"), shownTexts(list(activity)));
        // The search is collapsed before sorting, so the name sort lists every product again.
        search.collapseActionView();

        menuItem(activity, R.id.action_sort);
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.by_name, 0);
        // The name sort groups under first letters, so both products fall under S. The mug comes
        // before the T-shirt, the stored products_sort_type is last_name, and a fresh MainActivity
        // restores that sort.
        waitUntil("the name sort", () -> shownTexts(list(activity)).contains("S"));
        assertEquals(Arrays.asList("S", "Summit mug", "1200.00¥", "Summit T-shirt", "25.00$"), shownTexts(list(activity)));
        assertEquals("last_name", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("products_sort_type", null));

        MainActivity again = openProducts("Summit mug");
        assertEquals(Arrays.asList("S", "Summit mug", "1200.00¥", "Summit T-shirt", "25.00$"), shownTexts(list(again)));
    }

    @Test
    public void aSearchInTheFavouritesSortShowsTheFavouritesThatMatch() {
        MainActivity activity = openProducts("Summit mug");
        // Products 1 and 2 are added straight through Storage before the favourites sort is
        // chosen, so that sort has two items to show.
        Storage.addToProductFavorites("1", activity);
        Storage.addToProductFavorites("2", activity);
        menuItem(activity, R.id.action_sort);
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.by_favorites, 0);

        MenuItem search = menuItem(activity, R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("summit m", false);
        waitUntil("the search", () -> !shownTexts(list(activity)).contains("Summit T-shirt"));
        // Within the favourites sort the search keeps only the match under its letter header S.
        assertEquals(Arrays.asList("S", "Summit mug", "1200.00¥"), shownTexts(list(activity)));
    }

    @Test
    public void aSortChosenWhenTheProductsCouldNotLoadListsNothing() {
        withBackendDown(() -> {
            MainActivity activity = startMain();
            // With the backend down and spoilStoredFile applied to store_products.json before the
            // module opens, a name sort chosen afterwards must leave the list with zero items.
            spoilStoredFile(activity, "store_products.json");
            openModule(activity, 27);
            settle();
            menuItem(activity, R.id.action_sort);
            ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.by_name, 0);
            assertEquals(0, list(activity).getCount());
        });
    }

    @Test
    public void switchingACategoryOffHidesItsProducts() {
        MainActivity activity = openProducts("Summit mug");
        ListView drawer = activity.getRightDrawerList();
        // The drawer opens without animation, so its category rows can be read without waiting for
        // it to slide in.
        activity.getDrawerLayout().openDrawer(GravityCompat.END, false);
        waitUntil("the categories", () -> shownTexts(drawer).contains("Kitchen"));
        assertEquals(Arrays.asList("Apparel", "Kitchen"), shownTexts(drawer));

        // Position 1 is the second category. One tap hides its products but keeps its header, and
        // a second tap on the same row brings them back in the first order.
        shadowOf(drawer).performItemClick(1);
        waitUntil("the kitchen off", () -> !shownTexts(list(activity)).contains("Summit mug"));
        assertEquals(Arrays.asList("Apparel", "Summit T-shirt", "25.00$", "Kitchen"), shownTexts(list(activity)));

        shadowOf(drawer).performItemClick(1);
        waitUntil("the kitchen on", () -> shownTexts(list(activity)).contains("Summit mug"));
        assertEquals(Arrays.asList("Apparel", "Summit T-shirt", "25.00$", "Kitchen", "Summit mug", "1200.00¥"),
                shownTexts(list(activity)));
    }

    @Test
    public void aSortKeepsASwitchedOffCategorysProductsHidden() {
        MainActivity activity = openProducts("Summit mug");
        ListView drawer = activity.getRightDrawerList();
        activity.getDrawerLayout().openDrawer(GravityCompat.END, false);
        waitUntil("the categories", () -> shownTexts(drawer).contains("Kitchen"));
        shadowOf(drawer).performItemClick(1);
        waitUntil("the kitchen off", () -> !shownTexts(list(activity)).contains("Summit mug"));

        // With that category switched off, a name sort must not bring its product back, so only
        // the T-shirt stays under S.
        menuItem(activity, R.id.action_sort);
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.by_name, 0);
        waitUntil("the name sort", () -> shownTexts(list(activity)).contains("S"));
        assertEquals(Arrays.asList("S", "Summit T-shirt", "25.00$"), shownTexts(list(activity)));
    }

    @Test
    public void thePriceShowsInUnitsFromTheCurrencysSubunitToUnit() {
        MainActivity activity = openProducts("Summit mug");
        ProductActivity mug = openProduct(activity, "Summit mug");
        // On the product screen the price has one decimal, then a space, then the symbol: the
        // list's 1200.00¥ and 25.00$ show here as 1200.0 ¥ and 25.0 $.
        assertTrue(shownTexts(mug.findViewById(R.id.product_container)).contains("1200.0 ¥"));
        ProductActivity shirt = openProduct(activity, "Summit T-shirt");
        assertTrue(shownTexts(shirt.findViewById(R.id.product_container)).contains("25.0 $"));
    }

    @Test
    public void theProductShowsItsImagesLinkAndDocumentsAndADocumentOpensFromItsDownload() throws Exception {
        MainActivity activity = openProducts("Summit T-shirt");
        ProductActivity shirt = openProduct(activity, "Summit T-shirt");
        row(shirt, "T-shirt size chart");
        assertEquals("Summit T-shirt", shirt.getSupportActionBar().getTitle().toString());
        // The container lists name, price, description, the website and share buttons and a single
        // document row, in that order.
        assertEquals(Arrays.asList("Summit T-shirt", "25.0 $", "A summit t-shirt from the summit shop.", "Visit the website",
                "Share", "T-shirt size chart"), shownTexts(shirt.findViewById(R.id.product_container)));

        ViewPager pager = shirt.findViewById(R.id.pager);
        // One image gives one pager page and the indicator must snap. Once the page is added, the
        // pager's only child must be a NetworkImageView, and the activity's first fragment must
        // hold a ProductImageFrag as its first child fragment.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((CirclePageIndicator) shirt.findViewById(R.id.featuredIndicator)).isSnap());
        waitUntil("the image page", () -> pager.getChildCount() == 1);
        assertTrue(pager.getChildAt(0) instanceof NetworkImageView);
        assertTrue(shirt.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .getFragments().get(0) instanceof ProductImageFrag);

        // The website button must start ACTION_VIEW on the backend's page URL.
        shirt.findViewById(R.id.moreOnWebBtn).performClick();
        Intent web = shadowOf(shirt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(backend.baseUrl() + "/files/page.html", web.getDataString());

        // The like button must store product 1 as a favourite, read back through Storage.
        shirt.findViewById(R.id.like_btn).performClick();
        assertTrue(Storage.isInProductFavorites("1", shirt));

        // A viewer for PDF files, as a device has.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Besides the pdf MIME mapping, the package manager gets an activity with an ACTION_VIEW
        // filter in the default category for application/pdf, so a PDF view Intent can resolve to
        // it.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(shirt.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(shirt.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);

        // The viewer is started only after the download, so the test waits with
        // peekNextStartedActivity, which leaves the Intent in the queue for the get below.
        row(shirt, "T-shirt size chart").performClick();
        waitUntil("the document to open", () -> shadowOf(shirt).peekNextStartedActivity() != null);
        Intent open = shadowOf(shirt).getNextStartedActivity();
        // The Intent must carry the PDF type, a content URI under the app's file provider for
        // downloads/size_chart.pdf, and the read-permission flag. That flag lets the viewer read a
        // file that lives in the app's cache directory.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.taldavel.android.events.application.fileprovider/downloads/size_chart.pdf", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved copy in the cache's downloads folder must start with %PDF. ISO-8859-1 maps
        // each byte to one char, so the prefix check works on binary data.
        byte[] saved = Files.readAllBytes(new File(shirt.getCacheDir(), "downloads/size_chart.pdf").toPath());
        assertTrue(new String(saved, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }
}

/*
 * Drives the auctions screens end to end under Robolectric. Before each test an AuctionsBackend is
 * started and BaseRequest.HOST_PROPERTY points the app at its base URL; after each test the
 * activity, the backend, the host property, the static bids cache and the preferences singleton
 * are all cleared. openAuction goes through MainActivity's left drawer to the AuctionActivity
 * intent and builds that activity from it. The interaction helpers find views by their exact shown
 * text: tap climbs from a matching TextView to the first ancestor with a click listener, and the
 * dialog helpers read only ShadowDialog's latest dialog. Tests also change the backend directly
 * with bid and verify, to act as another bidder or as the email confirmation, and then read back
 * its prices and bidders.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.activities.AuctionActivity;
import com.taldavel.android.auctions.utils.PreferencesManager;
import com.taldavel.android.auctions.webservice.requests.BaseRequest;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.model.Module;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import backend.AuctionsBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The auctions module, opened from the drawer's auction entry against the auctions stand-in
 * (stubs/backend/AuctionsBackend), which each test starts afresh.
 */
public class AuctionsTest extends EventsAppTest {

    /**
     * These must equal the backend's data character for character, because textViews and
     * waitForText match shown text by equality, not by substring.
     */
    private static final String AUCTION = "Stand-in Summit charity auction";
    private static final String BOOK = "Signed keynote book";
    private static final String LAKE = "Weekend for two at the lake";
    private static final String ANN = "ann@example.org";

    /**
     * The tests use it beyond serving requests: they place competing bids, confirm registrations
     * and read stored prices, bidders and uuids.
     */
    private AuctionsBackend auctions;
    /**
     * Set only once openAuction has run, so it is still null when a test fails earlier; the
     * teardown checks for that.
     */
    private ActivityController<AuctionActivity> auction;

    @Before
    public void startAuctionsBackend() {
        auctions = AuctionsBackend.start(0);
        // Set before any activity starts, so that the requests the app builds go to this backend's
        // base URL.
        System.setProperty(BaseRequest.HOST_PROPERTY, auctions.baseUrl());
    }

    @After
    public void stopAuctionsBackend() {
        if (auction != null) {
            auction.pause().stop().destroy(); // which cancels its image loads
        }
        // Real draw traversals are a global Robolectric switch, which the pull-to-refresh test
        // turns on. It is turned off again here, only under real graphics, so that later tests do
        // not inherit it.
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(false);
        }
        auctions.stop();
        System.clearProperty(BaseRequest.HOST_PROPERTY);
        // The bids cache and the preferences field are static and outlive the activity. Clearing
        // them keeps one test's bids and registered bidder out of the next test.
        com.taldavel.android.auctions.cache.AppCache.bidsMap.clear();
        PreferencesManager.preferences = null;
    }

    @Test
    public void theDrawersAuctionEntryOpensTheAuctionInTheConfigurationsColours() {
        AuctionActivity activity = openAuction();

        // The drawer entry's intent carries auction id 1 and the backend's token; the toolbar
        // colour comes from the configuration.
        assertEquals(1, activity.getIntent().getIntExtra(AuctionActivity.AUCTION_ID, 0));
        assertEquals("stand-in-auction-token", activity.getIntent().getStringExtra(AuctionActivity.TOKEN));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#0066a4"), ((ColorDrawable) toolbar.getBackground()).getColor());
        waitForText(activity, AUCTION);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAuctionListsItsProductsByGroupAndAPullRefreshesThem() {
        // The screen is drawn: a pull refreshes once its spinner's animation has run.
        ShadowView.setUseRealDrawTraversals(true);
        AuctionActivity activity = openAuction();
        waitForText(activity, BOOK);

        // Texts come in view-tree order. The countdown sits two entries after the auction name,
        // and each product adds its name, two amounts and a count after its group header.
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.get(texts.indexOf(AUCTION) + 2).startsWith("Ends in 2 days 4 hours"));
        assertEquals(List.of("Other items", "Coffee with the speakers", "$15.00", "$15.00", "0",
                        BOOK, "$20.00", "$20.00", "0", LAKE, "$800.00", "$950.00", "1"),
                texts.subList(texts.indexOf("Other items"), texts.size()));

        // Dana's bid of 30 on product 1 (the book, priced 20) reaches the backend only. Only the
        // pull's refresh can bring $30.00 onto the screen.
        auctions.bid("dana@example.org", 1, 30);
        pullDown(activity.findViewById(R.id.swipeContainer));
        waitForText(activity, "$30.00");
    }

    @Test
    public void aProductShowsItsImagesPricesStatusAndWebsite() {
        AuctionActivity activity = openAuction();
        tap(activity, BOOK);
        // "No bids yet" appears only once the product's details have loaded, so the checks below
        // run against the detail screen.
        waitForText(activity, "No bids yet");

        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of(BOOK, "$20.00", "0", "Place a bid",
                "The opening keynote's book, signed by its author.", "Visit the website", "Share")));
        // The image pager holds two pages for this product.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.product_images)).getAdapter().getCount());

        tap(activity, "Visit the website");
        // Robolectric records the VIEW intent instead of launching a browser, so its action and
        // URL can be read here.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://auctions.example.org/items/1", browser.getDataString());
    }

    @Test
    public void aProductWithoutImagesIsSharedAsTextAndItsUpArrowLeadsBack() {
        AuctionActivity activity = openAuction();
        tap(activity, "Coffee with the speakers");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // On the product screen the toolbar shows an up arrow; after returning to the list it has
        // none.
        assertTrue(toolbar.getNavigationIcon() != null);

        tap(activity, "Share");
        // The started intent carries the share intent in EXTRA_INTENT. For a product without
        // images that intent is plain text with no stream.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.onSupportNavigateUp();
        // Idling the main looper runs whatever the up navigation queued before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        waitForText(activity, AUCTION);
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void aBidAboveTheCurrentPriceIsStoredAndShowsTheProductAsWinning() {
        AuctionActivity activity = openAuction();
        tap(activity, LAKE);
        tap(activity, "Place a bid"); // no bidder yet: the registration opens
        register("Ann", "Smith", ANN);
        auctions.verify(ANN); // she follows the link of the confirmation email

        tap(activity, "Place a bid");
        // The bid field opens at 1000.00, and each "+" adds 50: one tap gives 1050.00.
        waitForText(activity, "1000.00");
        tap(activity, "+");
        waitForText(activity, "1050.00");
        tap(activity, "Send bid");
        // The confirmation dialog formats the amount with a thousands separator: 1050 shows as
        // $1,050.00.
        waitForDialogText("Ann Smith, do you confirm your bid of $1,050.00 on " + LAKE + "?");
        tap(dialogView(), "Yes");
        waitForText(activity, "You are the leading bidder");
        // The backend now holds 1050 as product 2's price, with Ann as its last bidder; the delta
        // 0 demands an exact value.
        assertEquals(1050, auctions.currentPrice(2), 0);
        assertEquals(ANN, auctions.lastBidderEmail(2));

        // Back on the list, the lake product must sit directly under the "Winning" header.
        activity.onBackPressed();
        waitUntil("the product among the winning ones", () -> {
            List<String> texts = texts(activity);
            return texts.indexOf("Winning") >= 0 && texts.indexOf(LAKE) == texts.indexOf("Winning") + 1;
        });
    }

    @Test
    public void aBidByAnUnverifiedBidderShowsTheRegisterAgainAlert() {
        AuctionActivity activity = openAuction();
        tap(activity, BOOK);
        tap(activity, "Place a bid");
        // Ann registers but is never verified, so the backend refuses her bid with the
        // register-again alert.
        register("Ann", "Smith", ANN);

        tap(activity, "Place a bid");
        tap(activity, "Send bid");
        tap(dialogView(), "Yes");
        waitForDialogText("Sorry Ann Smith, your bid could not be placed. Please confirm the registration sent to "
                + ANN + " and try again.");
        tap(dialogView(), "Reset registration");
        // "Reset registration" reopens the registration form with an empty email field. The book's
        // price stays at 20 because the bid was never stored.
        waitForDialogText("First name");
        assertEquals("", ((EditText) dialogView().findViewById(R.id.email_input)).getText().toString());
        assertEquals(20, auctions.currentPrice(1), 0);
    }

    @Test
    public void aBidRefusedForAnotherReasonSaysThatItWasNotPlaced() {
        AuctionActivity activity = openAuction();
        tap(activity, LAKE);
        tap(activity, "Place a bid");
        register("Ann", "Smith", ANN);
        auctions.verify(ANN);

        tap(activity, "Place a bid");
        waitForText(activity, "1000.00");
        auctions.bid("dana@example.org", 2, 1200); // someone bids more meanwhile
        tap(activity, "Send bid");
        tap(dialogView(), "Yes");
        // A refusal for any other reason shows only a toast with bid_error. The price stays at the
        // other bidder's 1200.
        waitUntil("the toast", () -> activity.getString(R.string.bid_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1200, auctions.currentPrice(2), 0);
    }

    @Test
    public void aRegistrationKeepsTheUuidTheStandInReturns() {
        AuctionActivity activity = openAuction();
        waitForText(activity, AUCTION);
        tapRegisterAction(activity);
        register("Ann", "Smith", ANN);
        // The uuid the backend assigned to Ann is kept with the bidder stored in
        // PreferencesManager.
        assertEquals(auctions.uuidOf(ANN), PreferencesManager.INSTANCE.getBidder().getUuid());

        auctions.verify(ANN);
        tapRegisterAction(activity); // reopened, the dialog verifies the kept registration
        waitForDialogText("Confirmed");
        EditText email = dialogView().findViewById(R.id.email_input);
        assertEquals(ANN, email.getText().toString());
        // A confirmed registration shows its email locked against editing.
        assertFalse(email.isEnabled());

        // Reset empties the form and removes the stored bidder altogether.
        tap(dialogView(), "Reset");
        assertEquals("", email.getText().toString());
        assertNull(PreferencesManager.INSTANCE.getBidder());
    }

    /**
     * Taps the drawer's auction entry and opens the activity that it starts.
     */
    private AuctionActivity openAuction() {
        // The drawer fills only once the modules have loaded, hence the wait before searching it.
        MainActivity main = startMain();
        ListView drawer = main.getLeftDrawerList();
        waitUntil("the modules", () -> drawer.getCount() > 0);
        // The entry is found by its display name rather than by position, so the order of modules
        // in the configuration does not matter.
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("Charity auction".equals(((Module) drawer.getItemAtPosition(i)).getDisplay_name())) {
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
            }
        }
        // The click only records the intent. The activity is then built from that intent, so its
        // extras are exactly what the drawer set.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AuctionActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the teardown can destroy it.
        auction = Robolectric.buildActivity(AuctionActivity.class, started).setup();
        return auction.get();
    }

    /**
     * Fills the open registration dialog, sends it and closes the alert that follows.
     */
    private static void register(String firstName, String lastName, String email) {
        // The form is filled only once the dialog shows, because dialogView reads whichever dialog
        // is latest.
        waitForDialogText("First name");
        ((EditText) dialogView().findViewById(R.id.first_name_input)).setText(firstName);
        ((EditText) dialogView().findViewById(R.id.last_name_input)).setText(lastName);
        ((EditText) dialogView().findViewById(R.id.email_input)).setText(email);
        tap(dialogView(), "Register");
        // The confirmation alert must be dismissed here, otherwise the next dialog lookup would
        // find this alert instead of the following dialog.
        waitForDialogText("Please check your email and follow the link to confirm your registration.");
        tap(dialogView(), "OK");
    }

    private static void tapRegisterAction(AuctionActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item exists only once the toolbar menu has been inflated.
        // performIdentifierAction then fires it as a tap on the item would.
        waitUntil("the register action", () -> toolbar.getMenu().findItem(R.id.register_action) != null);
        toolbar.getMenu().performIdentifierAction(R.id.register_action, 0);
    }

    private static void tap(AuctionActivity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the shown text: the nearest view under it that reacts to a tap.
     */
    private static void tap(View root, String text) {
        // A one-element array lets the lambda hand back the view it found, since a lambda cannot
        // assign a local variable.
        View[] target = new View[1];
        waitUntil("something to tap showing \"" + text + "\"", () -> (target[0] = tappable(root, text)) != null);
        // performClick runs the listener directly. The main looper is then idled so that queued
        // work, such as showing a dialog, is done before the next step.
        target[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tappable(View root, String text) {
        // Views showing exactly the text are tried in tree order, and from each the walk climbs
        // parents until one has an OnClickListener. This finds, for example, the clickable
        // container of a label. Null means nothing reacts yet, so tap keeps waiting.
        for (View view : textViews(root, text)) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * A finger drawn down the view from its top, and a second for the spinner to settle.
     */
    private static void pullDown(View view) {
        // All events share one timestamp. The finger goes down at y=10, then twenty moves of 30 px
        // each reach y=600, where it lifts.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
        // idleFor moves the main looper's clock on by one second, running the tasks that fall due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> texts(AuctionActivity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    private static void waitForText(AuctionActivity activity, String text) {
        waitUntil("\"" + text + "\"", () -> texts(activity).contains(text));
    }

    /**
     * Null only if no dialog has been shown yet; callers use it after waiting for dialog text.
     */
    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    private static void waitForDialogText(String text) {
        // The latest dialog must still be showing, so a dismissed alert carrying the same text
        // does not end the wait.
        waitUntil("\"" + text + "\" in a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shownTexts(dialogView()).contains(text);
        });
    }

    private static List<View> textViews(View view, String text) {
        List<View> found = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so text in hidden
        // or gone parts is never matched or tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return found;
    }
}

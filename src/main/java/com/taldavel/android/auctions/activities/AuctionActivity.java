/*
 * Hosts the auction's screens in one fragment container. It starts with an AuctionScreen for the
 * auction id and token carried by its intent, and swaps in other screens when a fragment calls
 * replaceFragment. Each swap goes on the back stack, and the toolbar's up arrow is shown only
 * while a ProductScreen is in the container, so replaceFragment, onBackPressed and
 * onSupportNavigateUp keep it in step. On creation it also requests the auction and its products
 * in parallel off the main thread and joins them into one Auction. That subscription is held so
 * onDestroy can dispose it.
 */
package com.taldavel.android.auctions.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.interfaces.OnFragmentInteractionListener;
import com.taldavel.android.auctions.model.Auction;
import com.taldavel.android.auctions.model.Design;
import com.taldavel.android.auctions.model.Product;
import com.taldavel.android.auctions.screens.AuctionScreen;
import com.taldavel.android.auctions.screens.ProductScreen;
import com.taldavel.android.auctions.utils.NetworkUtils;
import com.taldavel.android.auctions.webservice.requests.auctions.AuctionRequest;
import com.taldavel.android.auctions.webservice.requests.auctions.ProductsRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * This activity is responsible of replacing the fragments
 * available on the auction:
 * 1. List of products
 * 2. Details of product
 */
public class AuctionActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * Extra keys. newIntent also looks them up by the same names in the configurations map, so a
     * map entry named "auctionId" or "token" flows straight into the intent.
     */
    public static final String AUCTION_ID = "auctionId";
    public static final String TOKEN = "token";
    public static final String DESIGN = "design";
    private Auction auction;
    /**
     * Subscription of the auction fetch. It stays null when there was no network at creation,
     * which is why onDestroy checks it.
     */
    private Disposable auctionDisposable;

    /**
     * Opens the auction in these colours; the auction id and token are taken from a module's
     * configurations when it gives them under the extras' names, else the activity's defaults
     * hold.
     */
    public static Intent newIntent(Context context, Design design, Map<String, Object> configurations) {
        Intent intent = new Intent(context, AuctionActivity.class);
        intent.putExtra(DESIGN, design);
        // Only an Integer value is copied. A Long or a String such as "5" is ignored, and onCreate
        // then falls back to auction id 1.
        if (configurations != null && configurations.get(AUCTION_ID) instanceof Integer) {
            intent.putExtra(AUCTION_ID, (Integer) configurations.get(AUCTION_ID));
        }
        if (configurations != null && configurations.get(TOKEN) instanceof String) {
            intent.putExtra(TOKEN, (String) configurations.get(TOKEN));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // A missing auction id becomes 1; a missing token stays null and is passed on to
        // AuctionScreen as is.
        int auctionId = getIntent().getIntExtra(AUCTION_ID, 1);
        String token = getIntent().getStringExtra(TOKEN);
        // The design extra must hold a color string that Color.parseColor accepts, or creation
        // fails. Without it, the Design defaults serve.
        Design design = (Design) getIntent().getSerializableExtra(DESIGN);
        if (design == null) {
            design = new Design();
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(design.getNavigationBarColor())));

        // The fetch runs alongside the first screen, which gets only the id, token and design, not
        // the fetched Auction.
        fetchAuction(auctionId);
        replaceFragment(AuctionScreen.newInstance(auctionId, token, design));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the pending fetch from delivering into this activity after it is gone.
        // Without the null check, an activity created without network would throw here.
        if (auctionDisposable != null) {
            auctionDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void displayLoadingAnimation(Boolean display) {
    }

    /**
     * Retrieves the Auction object from the server.
     *
     * @param auctionId The auction id.
     */
    private void fetchAuction(int auctionId) {
        // Both requests get the same single-element parameter array holding the auction id.
        Object[] params = new Object[]{auctionId};
        Observable<ArrayList<Auction>> auctionOb = new AuctionRequest(this, params).execute();
        Observable<ArrayList<Product>> productsOb = new ProductsRequest(this, params).execute();

        // Without a connection nothing is subscribed, so the auction field stays null and no error
        // is reported.
        if (NetworkUtils.isConnected(this)) {
            // zip waits for one emission from each request and pairs them: the first auction in
            // the list receives the product list and becomes the single result. Work runs on the
            // io scheduler and results arrive on the main thread. An empty auction list makes
            // get(0) throw, and that exception reaches the error consumer below.
            auctionDisposable = Observable.zip(auctionOb, productsOb, new BiFunction<ArrayList<Auction>, ArrayList<Product>, Auction>() {
                @Override
                public Auction apply(ArrayList<Auction> auctions, ArrayList<Product> products) {
                    auctions.get(0).setProducts(products);
                    return auctions.get(0);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Auction>() {
                                   @Override
                                   public void accept(Auction result) {
                                       // Runs on the main thread because of observeOn above.
                                       auction = result;
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // Errors, a network IOException included, are only printed,
                                    // and the screen is left as it was.
                                    throwable.printStackTrace();
                                    if (throwable instanceof IOException) {
                                        // NO INTERNET!
                                    }
                                }
                            }, new Action() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {/*NOP*/}
                                    });
                                }
                            });
        }
    }

    /**
     * Replaces the current fragment with a new one and adds the transaction to the back stack.
     *
     * @param fragment the new fragment
     */
    @Override
    public void replaceFragment(Fragment fragment) {
        // The up arrow is shown for a product's details and hidden for every other screen.
        final ActionBar actionBar = getSupportActionBar();
        if (fragment instanceof ProductScreen) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first pair animates the forward replace; the second pair plays in reverse when this
        // transaction is popped.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,R.anim.slide_in_left, R.anim.slide_out_right);

        transaction.replace(R.id.container, fragment);
        // Every fragment is pushed, the first AuctionScreen included. After the first screen the
        // count is therefore 1, and each product opened adds one; onBackPressed relies on that
        // count.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Pops the back stack while more than one fragment is on it; otherwise closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
            // The arrow follows whichever fragment is now in the container, since
            // popBackStackImmediate has already completed the pop.
            getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductScreen);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key and pops one screen; returning true marks
        // navigation as handled.
        onBackPressed();
        return true;
    }
}

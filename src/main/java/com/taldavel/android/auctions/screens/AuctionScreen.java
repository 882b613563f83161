/*
 * Shows one auction: a header with its name, description and a timing message, plus a
 * pinned-section list of its products. fetchAuction requests the auction and its product list in
 * parallel and zips them into one Auction held in the auction field. When the stream completes,
 * populateView rebuilds the header and adapter from that field. When the layout contains a product
 * container (two-pane), picking a product opens ProductScreen beside the list; otherwise it
 * launches AuctionActivity. Fetches run on every resume, on pull-to-refresh and from updateScreen,
 * and the latest subscription is disposed in onPause.
 */
package com.taldavel.android.auctions.screens;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.activities.AuctionActivity;
import com.taldavel.android.auctions.adapters.ProductListAdapter;
import com.taldavel.android.auctions.model.Auction;
import com.taldavel.android.auctions.model.Design;
import com.taldavel.android.auctions.model.Product;
import com.taldavel.android.auctions.utils.DateUtils;
import com.taldavel.android.auctions.utils.NetworkUtils;
import com.taldavel.android.auctions.utils.PreferencesManager;
import com.taldavel.android.auctions.utils.UIUtils;
import com.taldavel.android.auctions.views.PinnedSectionListView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AuctionScreen extends CustomFrag {

    // Constants -----------------------------------------------------------------------------------

    private static final String TAG = AuctionScreen.class.getSimpleName();

    /**
     * Key for the auction id, used both in the fragment arguments and in the extras sent to
     * AuctionActivity.
     */
    private static final String ARG_AUCTION_ID = "auctionId";

    /**
     * Key for the Design, used in the arguments and in the extras for AuctionActivity.
     */
    public static final String DESIGN = "design";

    // Members -------------------------------------------------------------------------------------

    private int auctionId;
    /**
     * Set only by the fetch success callback and null until a fetch delivers; populateView skips
     * all dynamic views while it is null.
     */
    private Auction auction;
    /**
     * Taken from the arguments and forwarded unchanged when a product opens in AuctionActivity.
     */
    private Design design;
    private ProductListAdapter productListAdapter;
    private SwipeRefreshLayout swipeContainer;
    private PinnedSectionListView pinnedSectionListView;
    private View productContainer;
    /**
     * Holds only the most recent fetch subscription; each call to fetchAuction overwrites it.
     */
    private Disposable fetchDisposable;

    // Constructor ---------------------------------------------------------------------------------

    public static AuctionScreen newInstance(int auctionId, String token, Design design) {
        // The token goes under the literal key "token", which onCreate reads back with the same
        // literal.
        AuctionScreen fragment = new AuctionScreen();
        Bundle args = new Bundle();
        args.putInt(ARG_AUCTION_ID, auctionId);
        args.putString("token", token);
        args.putSerializable(DESIGN, design);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are initialised before setToken and the INSTANCE design calls below use
        // them.
        PreferencesManager.initPreferences(getContext());
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!isTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getArguments() != null) {
            auctionId = getArguments().getInt(ARG_AUCTION_ID);
            String token = getArguments().getString("token");

            // A null or empty token leaves whatever token is already stored unchanged.
            if (token != null && !token.isEmpty()) {
                PreferencesManager.setToken(getContext(), token);
            }

            design = (Design) getArguments().getSerializable(DESIGN);
        }

        // The design is stored in PreferencesManager because onCreateOptionsMenu and populateView
        // read it from there, not from this field; with no design in the arguments, the stored one
        // stays.
        if (design != null) {
            PreferencesManager.INSTANCE.setDesign(design);
        }
        setHasOptionsMenu(true);
    }

    // Override ------------------------------------------------------------------------------------

    @Override
    protected void updateScreen() {
        // Shows the refresh spinner before fetching, because fetchAuction only clears it.
        swipeContainer.setRefreshing(true);
        fetchAuction();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.auction_registration_actions, menu);
        MenuItem menuItem = menu.findItem(R.id.register_action);

        Design design = PreferencesManager.INSTANCE.getDesign();
        // Tints the register icon with the design's navigation bar title colour.
        menuItem.getIcon().setColorFilter(new PorterDuffColorFilter(Color.parseColor(design.getNavigationBarTitleColor()), PorterDuff.Mode.SRC_ATOP));

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Passes whatever auction the last completed fetch stored.
                showRegisterDialog(auction);
                // Returning false leaves the click unconsumed, so normal menu handling still runs.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.auctions_screen, container, false);
        productContainer = rootView.findViewById(R.id.product_container);
        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Pull-to-refresh refetches; the layout shows its own spinner, so none is set here.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAuction();
            }
        });
        pinnedSectionListView = (PinnedSectionListView) rootView.findViewById(R.id.products_list);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        swipeContainer.setRefreshing(true);
        // Every resume refetches, so returning to the screen reloads the auction and products.
        fetchAuction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Still null if no fetch was subscribed, for example when offline.
        if (fetchDisposable != null) {
            fetchDisposable.dispose();
        }
    }

    @Override
    public void populateView(View rootView) {
        // rootView is null when called through getView() while no view exists.
        if (rootView != null) {
            TextView auctionDescription = (TextView) rootView.findViewById(R.id.auction_description);
            TextView auctionName = (TextView) rootView.findViewById(R.id.auction_name);
            TextView auctionEndTime = (TextView) rootView.findViewById(R.id.auction_end_time);
            ImageView auctionTimeIcon = (ImageView) rootView.findViewById(R.id.chronometer_icon);
            Design design = PreferencesManager.INSTANCE.getDesign();

            // Theme colours are the defaults. If the indicator colour parses but the navigation
            // colour throws, the indicator keeps the design value and the name keeps the theme
            // primary colour.
            int indicatorColor = getContext().getResources().getColor(R.color.colorAccent);
            int navColor = getContext().getResources().getColor(R.color.colorPrimary);

            if (design != null) {
                try {
                    indicatorColor = Color.parseColor(design.getIndicatorsColor());
                    navColor = Color.parseColor(design.getNavigationBarColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UIUtils.colorizeIcon(R.drawable.icon_chronometer, indicatorColor, auctionTimeIcon);
            // Init the dynamic views.
            if (auction != null) {
                auctionTimeIcon.setVisibility(View.VISIBLE);
                auctionName.setText(auction.getName());
                auctionName.setTextColor(navColor);
                auctionDescription.setText(auction.getDescription());
                String datemessage = "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sssZZZZ");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdf.format(new Date());

                // Picks a format string: not yet started gives the start message, started and not
                // ended gives the end message, and ended gives the ended message.
                if (!DateUtils.isAuctionStarted(auction.getStartsAt())) {
                    datemessage = getResources().getString(R.string.auction_start);
                } else if (DateUtils.isAuctionStarted(auction.getStartsAt()) && !DateUtils.isAuctionEnded(auction.getEndsAt())) {
                    datemessage = getResources().getString(R.string.auction_end);
                } else if (DateUtils.isAuctionEnded(auction.getEndsAt())) {
                    datemessage = getResources().getString(R.string.auction_ended);
                }

                // The placeholder always receives the difference DateUtils computes from the start
                // and end times, whichever message was chosen.
                String timeToAuction = String.format(datemessage, formatDateDifference(DateUtils.getTimeDifference(auction.getStartsAt(), auction.getEndsAt())));
                auctionEndTime.setText(timeToAuction);
                // End init
                productListAdapter = new ProductListAdapter(getContext(), R.layout.item_product_row, this.auction, mListener);
                pinnedSectionListView.setOnItemClickListener(new ProductsOnItemClickListener());
                pinnedSectionListView.setAdapter(productListAdapter);
                pinnedSectionListView.setFastScrollEnabled(true);
                // Fills the adapter and, in two-pane mode, opens the detail panel for the
                // preselected row.
                updateProducts(auction.getProducts());
            }
        }
    }

    /**
     * Splits milliseconds into days, hours and minutes. For example, 90061000 ms is 90061 s,
     * giving 1 s, 1501 min, then 1 min, 25 h, then 1 h and 1 day, so the result is "1 days 1 hours
     * 1 minutes" with the localized words. Seconds are never shown, so anything under a minute,
     * and any negative input, yields an empty string. With zero days the text starts with a space.
     */
    public String formatDateDifference(long aTime) {
        String timeElapsed = "";
        long duration = TimeUnit.MILLISECONDS.toSeconds(aTime);

        long seconds = duration % 60;
        duration /= 60;
        long minutes = duration % 60;
        duration /= 60;
        long hours = duration % 24;
        duration /= 24;
        int days = (int) (duration);

        if (days > 0) {
            timeElapsed += Integer.toString(days) + " " + getString(R.string.days);
        }
        if (hours > 0) {
            timeElapsed += " " + Long.toString(hours) + " " + getString(R.string.hours);
        }
        if (minutes > 0) {
            timeElapsed += " " + Long.toString(minutes) + " " + getString(R.string.minutes);
        }

        return timeElapsed;
    }

    //------------------------------------------------------------------------------------------------------------------
    private void fetchAuction() {
        // Both requests receive the same single-element parameter array holding the auction id.
        Object[] params = new Object[] {auctionId};

        Observable<ArrayList<Auction>> auctionObservable = new AuctionRequest(this.getContext(), params).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<ArrayList<Product>> productListObservable = new ProductsRequest(this.getContext(), params).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The loading animation starts before the connectivity check, so the offline branch must
        // hide it again.
        mListener.displayLoadingAnimation(true);

        if (NetworkUtils.isConnected(getContext())) {

            // zip pairs one emission from each request and attaches the product list to the first
            // auction. An empty auction list makes get(0) throw, which RxJava routes to the error
            // consumer below.
            fetchDisposable = Observable.zip(auctionObservable, productListObservable, new BiFunction<ArrayList<Auction>, ArrayList<Product>, Auction>() {
                @Override
                public Auction apply(ArrayList<Auction> auctions, ArrayList<Product> products) {
                    auctions.get(0).setProducts(products);
                    return auctions.get(0);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Auction>() {
                        @Override
                        public void accept(Auction auction) throws Exception {
                            // Success only stores the auction; the views are built in the
                            // completion action.
                            AuctionScreen.this.auction = auction;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On error the indicators are cleared but the views are not
                            // repopulated, so the previous data stays shown.
                            throwable.printStackTrace();
                            if (throwable instanceof IOException) {
                            }

                            swipeContainer.setRefreshing(false);
                            mListener.displayLoadingAnimation(false);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs once the zipped stream completes; getView() may be null, which
                            // populateView tolerates.
                            populateView(getView());
                            swipeContainer.setRefreshing(false);
                            mListener.displayLoadingAnimation(false);
                        }
                    });
        } else {
            // Offline, nothing is subscribed and only the indicators are reset.
            swipeContainer.setRefreshing(false);
            mListener.displayLoadingAnimation(false);
        }
    }

        /**
         * A null list leaves the adapter untouched and opens no detail panel.
         */
        private void updateProducts(ArrayList<Product> products) {
            if (products != null) {
                productListAdapter.setItems(products);
                refreshDetailPanel();
            }
        }

        /**
         * In two-pane layouts a selected product is shown in the side container; in single-pane
         * layouts AuctionActivity is started for it.
         */
        private class ProductsOnItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows for which the adapter returns no product ignore the click.
                Product product = productListAdapter.getProductAt(position);
                if (product != null) {
                    if (productContainer != null) {
                        // Marks the row as selected and redraws the list so the highlight appears
                        // before the detail fragment replaces the old one.
                        productListAdapter.setSelectedItem(position);
                        productListAdapter.notifyDataSetChanged();
                        ProductScreen productFragment = new ProductScreen();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        bundle.putSerializable("auction", auction);
                        bundle.putBoolean("isTwoPane", true);
                        productFragment.setArguments(bundle);
                        // The detail screen reports changes back, so list rows redraw with its
                        // updates.
                        productFragment.setDataChangedListener(new OnNotifyDataChangedListenerImpl());
                        replaceFrag(productFragment, R.id.product_container);
                    } else {
                        // Single pane sends the auction id and design instead of the auction
                        // object, so the new activity fetches its own data.
                        Intent intent = new Intent(context, AuctionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        bundle.putInt(ARG_AUCTION_ID, auctionId);
                        bundle.putSerializable(DESIGN, design);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }

    /**
     * Redraws the product list when a ProductScreen reports changed data, and does nothing until
     * the adapter exists.
     */
    private class OnNotifyDataChangedListenerImpl implements ProductScreen.OnNotifyDataChangedListener {

        @Override
        public void onDataChanged() {
            if (productListAdapter != null) {
                productListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * In two-pane mode, selects and opens the row at adapter position 1 whenever the adapter holds
     * any rows, reusing the same bundle keys as a manual click.
     */
    private void refreshDetailPanel() {
        if (productContainer != null && productListAdapter.getCount() > 0) {
            ProductScreen productFragment = new ProductScreen();
            productListAdapter.setSelectedItem(1);
            productListAdapter.notifyDataSetChanged();
            Bundle bundle = new Bundle();
            Product product = (Product) productListAdapter.getItem(1).getItemObject();
            bundle.putSerializable("product", product);
            bundle.putSerializable("auction", auction);
            bundle.putBoolean("isTwoPane", true);
            productFragment.setArguments(bundle);
            productFragment.setDataChangedListener(new OnNotifyDataChangedListenerImpl());
            replaceFrag(productFragment, R.id.product_container);
        }
    }
}

/*
 * Shows one auction product with its images, prices, bid count and links, and lets a registered
 * bidder choose an amount and place a bid. The product and auction come from the fragment
 * arguments. The product is then reloaded from the server through its "self" link, which replaces
 * the product field and redraws the view, and its bids are reloaded through its "bids" link. The
 * bid button state depends on whether the auction is live and on whether the product is leading or
 * already has a bid. populateView and the bids callback share this rule and the button, row and
 * label fields. fetchProduct needs swipeContainer, so it can only run once onCreateView has set
 * it; the network results arrive on the main thread and check getView() before touching any view.
 */
package com.taldavel.android.auctions.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.adapters.CustomPagerAdapter;
import com.taldavel.android.auctions.cache.AppCache;
import com.taldavel.android.auctions.model.Auction;
import com.taldavel.android.auctions.model.Bid;
import com.taldavel.android.auctions.model.Bidder;
import com.taldavel.android.auctions.model.Design;
import com.taldavel.android.auctions.model.Product;
import com.taldavel.android.auctions.utils.DateUtils;
import com.taldavel.android.auctions.utils.PreferencesManager;
import com.taldavel.android.auctions.utils.UIUtils;
import com.taldavel.android.auctions.viewpagerindicator.CirclePageIndicator;
import com.taldavel.android.auctions.webservice.requests.auctions.BidRequest;
import com.taldavel.android.auctions.webservice.requests.auctions.BidsRequest;
import com.taldavel.android.auctions.webservice.requests.auctions.ProductRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ProductScreen extends CustomFrag {

    private static final String TAG = ProductScreen.class.getSimpleName();
    /**
     * Read from the "product" argument in onCreate, then replaced by the first element of each
     * successful product fetch; the click listeners read this field when clicked, so they see the
     * latest product.
     */
    private Product product;
    /**
     * Assigned only from the "auction" argument in onCreate; its start and end times decide
     * whether bidding controls are shown.
     */
    private Auction auction;
    /**
     * Uses the default locale's currency and is fixed to exactly two fraction digits in onCreate,
     * so 7.5 is shown as a price with ".50" or the locale's equivalent.
     */
    private NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    /**
     * Locale.ROOT always writes '.' as the decimal separator, which is what Float.parseFloat
     * expects when the amount text is read back; 12.5 becomes "12.50".
     */
    private NumberFormat floatFormat = NumberFormat.getNumberInstance(Locale.ROOT);
    /**
     * Set in populateView and rewritten by the bids callback with the leading, no-bid or outbid
     * message.
     */
    private TextView bidButtonLabel;
    /**
     * The row with the amount and the +/- buttons; its visibility tells the submit click whether
     * to reveal the row or send the bid.
     */
    private RelativeLayout bidLayout;
    /**
     * Stays null until populateView first runs; updateBids uses that null to skip UI updates when
     * bids arrive before the view is populated.
     */
    private Button submitBid;
    private OnNotifyDataChangedListener dataChangedListener;
    private int navigationBarColor;
    private SwipeRefreshLayout swipeContainer;


    /**
     * Returns a fragment with no arguments, so product and auction stay null and nothing is loaded
     * unless a bundle with "product" and "auction" entries is set before onCreate.
     */
    public static ProductScreen newInstance() {
        ProductScreen fragment = new ProductScreen();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Exactly two fraction digits for shown prices.
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);
        floatFormat.setMinimumFractionDigits(2);
        floatFormat.setMaximumFractionDigits(2);
        // Without grouping: Float.parseFloat refuses the "1,000.00" that Locale.ROOT would write.
        floatFormat.setGroupingUsed(false);
        // Both values are Serializable extras; a missing key leaves the field null.
        Bundle b = getArguments();
        if (b != null) {
            product = (Product) b.getSerializable("product");
            auction = (Auction) b.getSerializable("auction");
        }
        // Loads bids early so they are cached; at this point submitBid is still null, so the
        // callback only stores the bids and changes no views.
        if (product != null) {
            updateBids();
        }
        Design design = PreferencesManager.INSTANCE.getDesign();
        getContext().getResources().getColor(R.color.colorAccent);
        // Starts from the accent color, so the design colors only override it when a design is
        // stored and its strings parse.
        navigationBarColor = getContext().getResources().getColor(R.color.colorAccent);
        if (design != null) {
            // The indicators color is parsed first and its result discarded; if that parse throws,
            // the navigation bar color line is skipped and the accent color remains.
            try {
                Color.parseColor(design.getIndicatorsColor());
                navigationBarColor = Color.parseColor(design.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    protected void updateScreen() {
        // A screen update is a full product reload, which also redraws the view and reloads bids.
        fetchProduct();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from the activity's inflater, not the inflater passed in; both inflate
        // the same resource into the given menu.
        getActivity().getMenuInflater().inflate(R.menu.auction_registration_actions, menu);
        MenuItem registerMenuItem = menu.findItem(R.id.register_action);
        Design design = PreferencesManager.INSTANCE.getDesign();
        if (design != null) {
            // Tints the register icon with the design's title color; without a stored design the
            // icon keeps its own color.
            registerMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(Color.parseColor(design.getNavigationBarTitleColor()), PorterDuff.Mode.SRC_ATOP));
        }
        registerMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showRegisterDialog(auction);
                // Returning false does not consume the click, so the normal options-item handling
                // still runs after the dialog is shown.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.product_details_screen, container, false);

        // Must be set before any fetchProduct call, because fetchProduct turns the refresh spinner
        // on first.
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the product, which in turn redraws the view and reloads
                // bids.
                fetchProduct();
            }
        });

        // Starts loading only when a product was passed in; the result callback fills the view
        // once getView() is available.
        if (product != null) {
            fetchProduct();
        }
        return v;
    }

    @Override
    void populateView(View v) {
        Design design = PreferencesManager.INSTANCE.getDesign();
        // Local colors default to the accent color and are replaced only when the stored design
        // strings parse; a failure on the first parse keeps both at the default.
        int indicatorsColor = getContext().getResources().getColor(R.color.colorAccent);
        int navigationBarColor = getContext().getResources().getColor(R.color.colorAccent);
        if (design != null) {
            try {
                indicatorsColor = Color.parseColor(design.getIndicatorsColor());
                navigationBarColor = Color.parseColor(design.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The details block is made visible here, once product data is about to be shown.
        RelativeLayout rlDetailProduct = (RelativeLayout) getView().findViewById(R.id.rlDetailProduct);
        rlDetailProduct.setVisibility(View.VISIBLE);
        RelativeLayout noViewPagerHeader = (RelativeLayout) getView().findViewById(R.id.no_viewpager_layout);
        RelativeLayout viewPagerHeader = (RelativeLayout) getView().findViewById(R.id.viewpager_layout);
        RelativeLayout webRow = (RelativeLayout) getView().findViewById(R.id.website_row);
        RelativeLayout shareRow = (RelativeLayout) getView().findViewById(R.id.share_row);
        TextView descTv = (TextView) getView().findViewById(R.id.product_description);
        TextView startPrice = (TextView) getView().findViewById(R.id.start_price_value);
        TextView atStartLabel = (TextView) getView().findViewById(R.id.atStartLabel);
        TextView bidCountTv = (TextView) getView().findViewById(R.id.bid_count);
        TextView website = (TextView) getView().findViewById(R.id.website);
        TextView offersLabel = (TextView) getView().findViewById(R.id.offers_label);
        TextView shareLabel = (TextView) getView().findViewById(R.id.share_label);
        final TextView nextBid = (TextView) getView().findViewById(R.id.next_bid_value);
        final Button incrementBid = (Button) getView().findViewById(R.id.increment_bid);
        final Button decrementBid = (Button) getView().findViewById(R.id.decrement_bid);
        submitBid = (Button) getView().findViewById(R.id.bid_button);
        bidButtonLabel = (TextView) getView().findViewById(R.id.bid_button_label);
        Button cancelBid = (Button) getView().findViewById(R.id.cancel_bid);
        bidLayout = (RelativeLayout) getView().findViewById(R.id.next_bid_row);
        ImageView startPriceIcon = (ImageView) getView().findViewById(R.id.start_price_icon);
        UIUtils.colorizeIcon(R.drawable.icon_start, indicatorsColor, startPriceIcon);
        ImageView bidIcon = (ImageView) getView().findViewById(R.id.bid_icon);
        UIUtils.colorizeIcon(R.drawable.icon_bid, indicatorsColor, bidIcon);
        ImageView websiteIcon = (ImageView) getView().findViewById(R.id.icon_website);
        UIUtils.colorizeIcon(R.drawable.ic_action_web_site, indicatorsColor, websiteIcon);
        ImageView shareIcon = (ImageView) getView().findViewById(R.id.icon_share);
        UIUtils.colorizeIcon(R.drawable.ic_action_share, indicatorsColor, shareIcon);
        // The submit button gets the shared round shape tinted with the navigation bar color.
        Drawable roundDrawable = getResources().getDrawable(R.drawable.button_shape);
        roundDrawable.setColorFilter(navigationBarColor, PorterDuff.Mode.SRC_ATOP);
        submitBid.setBackground(roundDrawable);
        // With no product nothing below is filled in or wired, leaving the layout's defaults.
        if (product != null) {
            // Bidding is offered only while the auction has started and not yet ended: a leading
            // product hides the button and amount row, a product with no bid shows "place bid",
            // and one that has been bid on but is not leading shows "outbid". Outside that window
            // the button is hidden.
            if (DateUtils.isAuctionStarted(auction.getStartsAt()) && !DateUtils.isAuctionEnded(auction.getEndsAt())) {
                if (product.isLeading()) {
                    submitBid.setVisibility(View.GONE);
                    bidLayout.setVisibility(View.GONE);
                } else {
                    if (!product.hasBid()) {
                        submitBid.setVisibility(View.VISIBLE);
                        submitBid.setText(getContext().getResources().getString(R.string.place_bid));
                    } else {
                        submitBid.setVisibility(View.VISIBLE);
                        submitBid.setText(getContext().getResources().getString(R.string.outbid));
                    }
                }
            } else {
                submitBid.setVisibility(View.GONE);
            }
            TextView nameTv;
            TextView currentPrice;
            // Two header layouts exist; the name and current price views are picked from whichever
            // one is shown, so later code writes into the visible pair.
            if (product.hasImages()) {
                noViewPagerHeader.setVisibility(View.GONE);
                viewPagerHeader.setVisibility(View.VISIBLE);
                nameTv = (TextView) getView().findViewById(R.id.product_name);
                currentPrice = (TextView) getView().findViewById(R.id.current_price_value);
                String[] images = product.getSquareImagesUrls();
                ViewPager pager = (ViewPager) getView().findViewById(R.id.product_images);
                PagerAdapter adapter = new CustomPagerAdapter(getContext(), images);
                pager.setAdapter(adapter);
                CirclePageIndicator circleIndicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
                circleIndicator.setViewPager(pager);
                // Each image page is instantiated up front through the adapter, one call per URL.
                for (int i = 0; i < images.length; i++) {
                    adapter.instantiateItem(pager, i);
                }
            } else {
                noViewPagerHeader.setVisibility(View.VISIBLE);
                viewPagerHeader.setVisibility(View.GONE);
                nameTv = (TextView) getView().findViewById(R.id.product_name_no_viewpager);
                currentPrice = (TextView) getView().findViewById(R.id.current_price_value_no_viewpager);
            }
            nameTv.setText(product.getName());
            descTv.setText(product.getDescription());
            // Leading, no-bid or outbid text, as chosen by getBidStatusMessage.
            bidButtonLabel.setText(getBidStatusMessage());
            bidCountTv.setText(Integer.toString(product.getBidCount()));
            bidCountTv.setTextColor(indicatorsColor);
            offersLabel.setTextColor(indicatorsColor);

            website.setTextColor(indicatorsColor);
            shareLabel.setTextColor(indicatorsColor);
            webRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product's website string as a URI in whatever app handles
                    // ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getWebsite()));
                    startActivity(browserIntent);
                }
            });
            shareRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
                    String[] originalImages = product.getOriginalImagesUrls();
                    // With at least one original image, its first URL is attached as the stream
                    // and the type is image/jpeg; otherwise only the text is sent as text/plain.
                    if (originalImages != null && originalImages.length > 0) {
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(originalImages[0]));
                        sharingIntent.setType("image/jpeg");
                    } else {
                        sharingIntent.setType("text/plain");
                    }
                    // Lets the receiving app read the attached URI.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sharingIntent, getContext().getResources().getString(R.string.share)));
                }
            });
            startPrice.setText(currencyFormat.format(product.getStartPrice()));
            startPrice.setTextColor(indicatorsColor);
            atStartLabel.setTextColor(indicatorsColor);
            currentPrice.setText(currencyFormat.format(product.getCurrentPrice()));
            currentPrice.setTextColor(indicatorsColor);
            // The first suggested bid is the minimum: current price plus one increment, e.g. 100 +
            // 5 gives "105.00". Decrement starts disabled because going lower would fall under
            // that minimum.
            nextBid.setText(floatFormat.format(product.getCurrentPrice() + product.getBidIncrement()));
            decrementBid.setEnabled(false);
            incrementBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount is read back from the text rather than kept in a field, which
                    // works because floatFormat writes '.' decimals without grouping.
                    Float bidValue = Float.parseFloat(nextBid.getText().toString());
                    Float nextValue = bidValue + product.getBidIncrement();
                    nextBid.setText(floatFormat.format(nextValue));
                    // Any step up makes a step down possible again.
                    decrementBid.setEnabled(true);
                }
            });
            decrementBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Float bidValue = Float.parseFloat(nextBid.getText().toString());
                    Float nextValue = bidValue - product.getBidIncrement();
                    // Disables the button once the new amount is at or below the minimum; from 110
                    // with increment 5 the result 105 is not above 100 + 5, so the button turns
                    // off and the minimum cannot be passed.
                    if (nextValue <= product.getCurrentPrice() + product.getBidIncrement()) {
                        decrementBid.setEnabled(false);
                    }
                    nextBid.setText(floatFormat.format(nextValue));
                }
            });

            submitBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No stored bidder means no bid can be sent, so registration is offered
                    // instead.
                    Bidder bidder = PreferencesManager.INSTANCE.getBidder();
                    if (bidder == null) {
                        showRegisterDialog(auction);
                    } else {
                        // The first press only reveals the amount row and relabels the button
                        // "send"; the second press reads the amount and asks for confirmation.
                        if (bidLayout.getVisibility() == View.GONE) {
                            submitBid.setText(R.string.send_bid);
                            bidLayout.setVisibility(View.VISIBLE);
                        } else {
                            Float bidValue = Float.parseFloat(nextBid.getText().toString());
                            showBidConfirmation(bidValue, bidder);
                        }
                    }
                }
            });

            cancelBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the label the bidding rules chose for a non-leading product and
                    // hides the amount row, undoing the first submit press.
                    submitBid.setText(product.hasBid() ? R.string.outbid : R.string.place_bid);
                    bidLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    public String getShareMessage() {
        // Picks one of three share texts, winning when leading, no-bids when there is no bid,
        // losing otherwise; each gets the product name, formatted current price and auction name.
        return product.isLeading() ? getContext().getResources().getString(R.string.share_message_winning, product.getName(), currencyFormat.format(product.getCurrentPrice()), auction.getName()) :
                (!product.hasBid()) ? getContext().getResources().getString(R.string.share_message_no_bids, product.getName(), currencyFormat.format(product.getCurrentPrice()), auction.getName()) :
                        getContext().getResources().getString(R.string.share_message_losing, product.getName(), currencyFormat.format(product.getCurrentPrice()), auction.getName());
    }

    public String getBidStatusMessage() {
        // Same three-way choice as the share text; only the outbid message has an argument, the
        // product's last bid price passed unformatted.
        return product.isLeading() ? getContext().getResources().getString(R.string.bid_label_leading) :
                (!product.hasBid()) ? getContext().getResources().getString(R.string.bid_label_no_bid) :
                        getContext().getResources().getString(R.string.bid_label_outbid, product.lastBidPrice());
    }

    /**
     * Callback type for observers of data changes; the fragment stores and returns one instance
     * through the accessors below.
     */
    public interface OnNotifyDataChangedListener {
        void onDataChanged();
    }

    public OnNotifyDataChangedListener getDataChangedListener() {
        return dataChangedListener;
    }

    public void setDataChangedListener(OnNotifyDataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    private void showBidConfirmation(final Float bidValue, final Bidder bidder) {
        // A custom alert layout is used for the title and message; the dialog cannot be dismissed
        // by back or outside taps, so only yes or no closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alert, null);
        TextView alertTitle = (TextView) view.findViewById(R.id.title);
        alertTitle.setText(R.string.warning);
        TextView message = (TextView) view.findViewById(R.id.message);
        // The confirmation names the bidder, the amount in currency format and the product.
        message.setText(getResources().getString(R.string.bid_confirmation, bidder.getName(), currencyFormat.format(bidValue), product.getName()));
        builder.setView(view).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The amount confirmed here is the one parsed from the text at submit time, passed
                // through unchanged.
                placeBid(bidValue, bidder);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showBidFailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alert, null);
        TextView alertTitle = (TextView) view.findViewById(R.id.title);
        alertTitle.setText(R.string.warning);
        TextView message = (TextView) view.findViewById(R.id.message);
        // Reads the stored bidder for its name and email; this alert is only shown after a bid
        // attempt by a stored bidder.
        message.setText(getResources().getString(R.string.bid_fail, PreferencesManager.INSTANCE.getBidder().getName(), PreferencesManager.INSTANCE.getBidder().getEmail()));
        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.reset_registration, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Resetting clears the stored registration and immediately reopens the register
                // dialog for this auction.
                PreferencesManager.INSTANCE.resetRegistration();
                showRegisterDialog(auction);
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The width and height settings are applied after show(), so the already shown window is
        // widened to full width with content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void placeBid(final Float price, final Bidder bidder) {
        // The request takes the amount, the bidder's uuid and the product's submit URL, in that
        // order.
        Object[] params = {price, bidder.getUuid(), product.getSubmitBidUrl()};
        BidRequest bidRequest = new BidRequest(getContext(), params);
        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // views can be touched there.
        bidRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                new Consumer<ArrayList<Bid>>() {
                    @Override
                    public void accept(final ArrayList<Bid> bid) throws Exception {
                        // Only the first returned Bid is kept; it is stored with the bidder's uuid
                        // before the view check, so it is recorded even if the screen is gone.
                        Bid b = bid.get(0);
                        PreferencesManager.INSTANCE.addBid(b, bidder.getUuid());
                        if (getView() == null) {
                            return;
                        }
                        // Shows the submitted amount at once in the pager header's price field,
                        // then reloads the product so every field is updated from the server.
                        TextView currentPrice = (TextView) getView().findViewById(R.id.current_price_value);
                        currentPrice.setText(currencyFormat.format(price));
                        fetchProduct();
                        showBidSuccessAlert();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only this server message leads to the re-registration alert. Every other
                        // failure says that the bid was not placed.
                        if (getView() != null && throwable.getMessage() != null && throwable.getMessage().contains("This device is not verified yet")) {
                            showBidFailAlert();
                        } else if (getView() != null) {
                            Toast.makeText(getContext(), R.string.bid_error, Toast.LENGTH_LONG).show();
                        }
                        // The stack trace is printed whether or not a message was shown.
                        throwable.printStackTrace();
                    }
                });
    }

    private void showBidSuccessAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alert, null);
        TextView alertTitle = (TextView) view.findViewById(R.id.title);
        alertTitle.setText(R.string.congratulation);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(getResources().getString(R.string.bid_success));
        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void fetchProduct() {
        // Shows the spinner first; every path that reaches the view or the error handler turns it
        // off again.
        swipeContainer.setRefreshing(true);
        // The product is reloaded from its own "self" link, so a product without links cannot be
        // refreshed.
        Object[] params = {product.getLinks().get("self")};
        ProductRequest productRequest = new ProductRequest(getContext(), params);
        productRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                new Consumer<ArrayList<Product>>() {
                    @Override
                    public void accept(final ArrayList<Product> product) throws Exception {
                        // The product field is replaced before the view check, so later clicks and
                        // fetches use the new data even if no view is drawn.
                        ProductScreen.this.product = product.get(0);
                        if (getView() == null) {
                            return;
                        }
                        // The view is redrawn first so that submitBid and the other view fields
                        // exist before updateBids' callback uses them.
                        populateView(getView());
                        updateBids();
                        swipeContainer.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        swipeContainer.setRefreshing(false);
                    }
                });
    }

    private void updateBids() {
        // Bids are loaded from the product's "bids" link and cached by product id.
        Object[] params = {product.getLinks().get("bids")};
        BidsRequest bidsRequest = new BidsRequest(getContext(), params);
        bidsRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                new Consumer<ArrayList<Bid>>() {
                    @Override
                    public void accept(final ArrayList<Bid> bids) throws Exception {
                        // Caching happens before the view check, so the bids are stored even when
                        // the UI is not updated.
                        AppCache.setBids(product.getId(), bids);
                        // A null submitBid means populateView has not run yet, as on the call from
                        // onCreate; there is then nothing to update.
                        if (submitBid == null || getView() == null) {
                            return;
                        }
                        // Applies the same live-auction rules as populateView, from the product
                        // field rather than from the bids just received, then refreshes the status
                        // label.
                        if (DateUtils.isAuctionStarted(auction.getStartsAt()) && !DateUtils.isAuctionEnded(auction.getEndsAt())) {
                            if (product.isLeading()) {
                                submitBid.setVisibility(View.GONE);
                                bidLayout.setVisibility(View.GONE);
                            } else {
                                if (!product.hasBid()) {
                                    submitBid.setVisibility(View.VISIBLE);
                                    submitBid.setText(getContext().getResources().getString(R.string.place_bid));
                                } else {
                                    submitBid.setVisibility(View.VISIBLE);
                                    submitBid.setText(getContext().getResources().getString(R.string.outbid));
                                }
                            }
                        } else {
                            submitBid.setVisibility(View.GONE);
                        }
                        bidButtonLabel.setText(getBidStatusMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

}

/*
 * Shows the store's products as a list, filtered by which store categories are switched on in the
 * host activity's right drawer, and opens a product either in a side pane or in its own activity.
 * onAttach keeps the host activity, and onCreate then builds the request and starts the first
 * fetch, so the activity must already be attached. onCreateView builds the list. Each successful
 * fetch reads the categories from the app cache, rebuilds the drawer and then rebuilds the list.
 * The sort choice is kept in the app's private preferences under "products_sort_type" and read
 * back whenever the view is built.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.ProductActivity;
import com.taldavel.android.events.lib.adapters.ProductsListAdapter;
import com.taldavel.android.events.lib.adapters.RightNavProductsCategoriesListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.model.StoreCategory;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.taldavel.android.events.lib.webservice.requests.products.ProductsRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ProductsFrag extends CustomFrag {
    private static final String TAG = ProductsFrag.class.getSimpleName();

    /**
     * Host activity, cast in onAttach, so attaching to any other activity type throws
     * ClassCastException there. fetchProducts, the drawer calls and the preference reads all go
     * through it.
     */
    private MainActivity context;

    /**
     * Stays null until the first successful fetch, then is replaced from the app cache on each
     * success. The sort handlers and updateProducts treat null as "nothing to show".
     */
    private ArrayList<StoreCategory> categories;
    private ArrayList<Product> products;
    private ProductsListAdapter adapter;
    private PinnedSectionListView listview;
    private RecyclerRefreshLayout mPullToRefreshLayout;
    /**
     * Starts as "categories" and is overwritten by the stored preference in populateView. The menu
     * handlers write a new choice only to preferences and not to this field, so it keeps the value
     * read when the view was last built.
     */
    private String sortType = "categories";
    private boolean fromOnCreate = false;
    /**
     * Non-null only when the inflated layout has a product detail container. Its presence alone
     * decides between two-pane and single-pane behaviour.
     */
    private View productContainer;

    private ProductsRequest productsRequest;
    private Subscription productsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built once with the catalog flag and the matching conference id from the cache. Every
        // later fetch, including pull-to-refresh, runs this same request again.
        productsRequest = new ProductsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        // The first fetch starts before any view exists, so its result can arrive while
        // mPullToRefreshLayout is still null. That is why the handlers check it for null.
        fetchProducts();
        fromOnCreate = true;
    }

    @Override
    void populateView(View v) {

        // context is typed as MainActivity, so this check passes whenever it is non-null. The
        // drawer stays locked until updateCategoriesRightMenu finds categories to show.
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }

        Design d = null;

        if (AppCache.getInstance().getConfig() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        if (d != null) {
            try {
                Color.parseColor(d.getLabelPrimaryColor());
                Color.parseColor(d.getNavigationBarColor());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPullToRefreshLayout=(RecyclerRefreshLayout) v.findViewById(R.id.ptr_layout);
        // A pull re-runs the same request. Both the success and the error handler clear the
        // refreshing spinner.
        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchProducts();
            }
        });

        adapter = new ProductsListAdapter(context, R.layout.item_product);

        // The preferences file is named after the package. The same file and key are written by
        // the sort menu handlers.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sortType = prefs.getString("products_sort_type", sortType);

        adapter.setSortType(sortType);

        listview = (PinnedSectionListView) v.findViewById(R.id.products_listview);
        productContainer = (View) v.findViewById(R.id.product_container);

        // In two-pane mode the adapter is told so it can render the selected row differently.
        if (productContainer!=null){
            adapter.setTwoPane(true);
        }

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Product p =  adapter.getProductAt(pos);

                // Two-pane: highlight the row and swap a new ProductFrag into the container,
                // passing the serialized product and isTwoPane=true. Otherwise start
                // ProductActivity with the product in its extras.
                if (productContainer!=null) {
                    adapter.setSelectedItem(pos);
                    adapter.notifyDataSetChanged();

                    ProductFrag frag = new ProductFrag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", p);
                    bundle.putBoolean("isTwoPane",true);
                    frag.setArguments(bundle);
                    replaceFrag(frag,R.id.product_container);
                }
                else {
                    Intent intent = new Intent(context, ProductActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("product", p);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the progress indicator and cancels any earlier subscription, so an older response
     * cannot overwrite a newer one. The result is observed on the main thread because the handlers
     * touch views. updateProducts hides the indicator again on success.
     */
    private void fetchProducts() {
        context.setSupportProgressBarIndeterminateVisibility(true);

        if (productsSubscription != null) {
            productsSubscription.unsubscribe();
        }
        productsSubscription = productsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Product>>() {
                    @Override
                    public void call(List<Product> products) {
                        ProductsFrag.this.products = new ArrayList<>(products);
                        // Categories come from the app cache under "store_categories", not from
                        // the response. The drawer must be rebuilt before updateProducts, because
                        // updateProducts reads the categories back from the drawer's adapter.
                        categories = AppCache.getInstance().getResourcesList("store_categories");
                        updateCategoriesRightMenu();
                        updateProducts();
                        if (mPullToRefreshLayout!=null)
                            mPullToRefreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mPullToRefreshLayout!=null)
                            mPullToRefreshLayout.setRefreshing(false);
                        Log.e(TAG, "Couldn't load products", throwable);
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_products, container, false);
        // populateView needs context, which onAttach has already set by the time the view is
        // created.
        populateView(v);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // Inflates through the activity's own MenuInflater rather than the inflater passed in.
        getActivity().getMenuInflater().inflate(R.menu.products_actions, menu);

        Design d = null;

        if (AppCache.getInstance().getConfig() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        if (d != null) {
            try {
                Color.parseColor(d.getNavigationBarTitleColor());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each sort item rebuilds a flat list from the activated categories, as updateProducts
        // does. It then regenerates the adapter's indexes and stores the choice. Returning
        // false leaves the menu's default handling in place.
        final MenuItem sortByFavorites = menu.findItem(R.id.by_favorites);
        sortByFavorites.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                                       @Override
                                                       public boolean onMenuItemClick(MenuItem item) {
                                                           adapter.setSortType("favorite");
                                                           ArrayList<Product> products = new ArrayList<>();

                                                           // categories is null until the first successful
                                                           // fetch has completed, and then nothing is listed.
                                                           if (categories != null) for (StoreCategory category : categories) {
                                                               if (category.isActivated())
                                                                   products.addAll((Collection<? extends Product>) category.getDependencies("store_products"));
                                                           }

                                                           // Favourites ordering: the adapter builds its
                                                           // section indexes from the flat list, then the list
                                                           // is redrawn.
                                                           adapter.generateProductsFavoritesIndexes(products);
                                                           adapter.notifyDataSetChanged();

                                                           sortByFavorites.setChecked(true);

                                                           SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                                           // commit() writes synchronously, so populateView
                                                           // sees the new choice the next time the view is
                                                           // built.
                                                           prefs.edit().putString("products_sort_type", "favorite").commit();

                                                           return false;
                                                       }
                                                   }
        );

        // The "by name" item stores the sort type "last_name".
        final MenuItem sortByName = menu.findItem(R.id.by_name);
        sortByName.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                                  @Override
                                                  public boolean onMenuItemClick(MenuItem item) {
                                                      adapter.setSortType("last_name");
                                                      ArrayList<Product> products = new ArrayList<>();

                                                      if (categories != null) for (StoreCategory category : categories) {
                                                          if (category.isActivated())
                                                              products.addAll((Collection<? extends Product>) category.getDependencies("store_products"));
                                                      }

                                                      adapter.generateProductsAlphaIndexes(products);
                                                      adapter.notifyDataSetChanged();

                                                      sortByName.setChecked(true);

                                                      SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                                      prefs.edit().putString("products_sort_type", "last_name").commit();

                                                      return false;
                                                  }
                                              }
        );

        final MenuItem sortByCategories = menu.findItem(R.id.by_categories);
        sortByCategories.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                adapter.setSortType("categories");
                ArrayList<Product> products = new ArrayList<>();

                if (categories != null) for (StoreCategory category : categories) {
                    if (category.isActivated())
                        products.addAll((Collection<? extends Product>) category.getDependencies("store_products"));
                }

                // Category ordering is the default sort type when no preference has been stored.
                adapter.generateProductsCategoriesIndexes(products);
                adapter.notifyDataSetChanged();

                sortByCategories.setChecked(true);

                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                prefs.edit().putString("products_sort_type", "categories").commit();

                return false;
            }
        });

        final MenuItem sortByOrganization = menu.findItem(R.id.by_organization);
        sortByOrganization.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                adapter.setSortType("organization");
                ArrayList<Product> products = new ArrayList<>();

                if (categories != null) for (StoreCategory category : categories) {
                    if (category.isActivated())
                        products.addAll((Collection<? extends Product>) category.getDependencies("store_products"));
                }

                adapter.generateProductsOrgIndexes(products);
                adapter.notifyDataSetChanged();

                sortByOrganization.setChecked(true);

                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                prefs.edit().putString("products_sort_type", "organization").commit();

                return false;
            }
        });

        // The organization item is always hidden, but its handler and its checked-state restore
        // below stay in place.
        sortByOrganization.setVisible(false);

        // Restores the check mark from the last value read from preferences. An unrecognised value
        // leaves every item unchecked.
        if (sortType.equals("organization")) {
            sortByOrganization.setChecked(true);
        } else if (sortType.equals("last_name")) {
            sortByName.setChecked(true);
        } else if (sortType.equals("categories")) {
            sortByCategories.setChecked(true);
        } else if (sortType.equals("favorite")) {
            sortByFavorites.setChecked(true);
        }

        initSearchItem(context, menu, adapter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * With a non-empty category list, the drawer is unlocked and given a fresh adapter and click
     * handler. With null or empty categories it is locked. In both cases the options menu is
     * invalidated, so onCreateOptionsMenu runs again and rebuilds the sort handlers and check
     * marks.
     */
    private void updateCategoriesRightMenu() {
        if (categories != null && !categories.isEmpty()) {
            ((MainActivity) context).unlockRightDrawer();
            RightNavProductsCategoriesListAdapter adapter = new RightNavProductsCategoriesListAdapter(context, R.layout.item_nav_drawer_right_theme, categories);
            context.getRightDrawerList().setAdapter(adapter);

            context.getRightDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The category is read back from the drawer adapter and its activated flag is
                    // flipped. The row's indicator shows the category's colour when on and light
                    // grey when off. An unparsable colour leaves the previous colour. The list is
                    // then rebuilt from the new flags.
                    StoreCategory category = (StoreCategory) context.getRightDrawerList().getAdapter().getItem(pos);
                    boolean activated = category.isActivated();
                    category.setActivated(!activated);

                    View indicator = view.findViewById(R.id.indicator);

                    if (category.isActivated()) {
                        try {
                            indicator.setBackgroundColor(Color.parseColor(category.getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        indicator.setBackgroundColor(Color.LTGRAY);
                    }

                    updateProducts();
                }
            });
        } else {
            ((MainActivity) context).lockRightDrawer();
        }

        context.supportInvalidateOptionsMenu();
    }

    /**
     * Rebuilds the shown list from the activated categories held by the drawer adapter. If that
     * adapter is missing or of another type, the list becomes empty.
     */
    private void updateProducts() {
        // Hides the progress indicator shown by fetchProducts.
        context.setSupportProgressBarIndeterminateVisibility(false);

        // While categories is still null, the shown list is left untouched.
        if (categories != null) {
            ArrayList<Product> filteredItems = new ArrayList<Product>();

            // instanceof is already false for null, so the null check adds nothing. With no such
            // adapter the list becomes empty.
            if (context.getRightDrawerList().getAdapter() != null && context.getRightDrawerList().getAdapter() instanceof RightNavProductsCategoriesListAdapter) {
                ArrayList<StoreCategory> categoriesThemesList = ((RightNavProductsCategoriesListAdapter) context.getRightDrawerList().getAdapter()).getCategories();

                if (categoriesThemesList != null && !categoriesThemesList.isEmpty()) {
                    for (StoreCategory category : categoriesThemesList) {
                        if (category.isActivated()) {
                            filteredItems.addAll((Collection<? extends Product>) category.getDependencies("store_products"));
                        }
                    }
                }
            }

            // setItems replaces the list with the filtered products, whatever the currently
            // selected sort.
            adapter.setItems(filteredItems);

            adapter.notifyDataSetChanged();

            // In two-pane mode the row at index 1, not 0, is auto-selected and opened. A list with
            // a count of 1 or less therefore opens nothing, while a count of 2 opens the row at
            // index 1.
            if (productContainer!=null && adapter.getCount()>1){
                adapter.setSelectedItem(1);
                adapter.notifyDataSetChanged();

                Product p =  adapter.getProductAt(1);

                ProductFrag frag = new ProductFrag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", p);
                bundle.putBoolean("isTwoPane",true);
                frag.setArguments(bundle);
                replaceFrag(frag,R.id.product_container);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name has the form "HostActivityName/ProductsFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);


        fromOnCreate = false;
    }

    @Override
    public void onDestroy() {
        // Drops any pending request so its response cannot reach views or the adapter after the
        // fragment is destroyed.
        if (productsSubscription != null) {
            productsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}

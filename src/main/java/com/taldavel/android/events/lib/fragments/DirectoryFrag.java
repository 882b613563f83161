/*
 * Shows a directory of items in a pinned-section list and lets the user filter it by toggling
 * themes in the host MainActivity's right drawer. Items and themes come from two web requests
 * chained with RxJava. fetchDirectoryItems stores the items, filters them by the current
 * listThemes, then requests the themes. updateThemes builds the drawer from those themes, and each
 * drawer toggle flips a Theme's activated flag and reruns updateDirectoryItems. When the layout
 * has an organization container, the fragment runs two-pane: a selected item opens in a
 * DirectoryItemFrag in that container instead of in DirectoryItemActivity.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.DirectoryItemActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.DirectoryListAdapter;
import com.taldavel.android.events.lib.adapters.RightNavDrawerThemesListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.taldavel.android.events.lib.webservice.requests.directory.DirectoryItemsRequest;
import com.taldavel.android.events.lib.webservice.requests.directory.DirectoryThemesRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class DirectoryFrag extends CustomFrag {

    /**
     * Host activity, cast in onAttach; the adapter, drawer calls and analytics all go through it.
     */
    private MainActivity context;
    /**
     * Themes from the latest themes response; updateDirectoryItems filters by their activated
     * flags, and the drawer adapter is built on this same list.
     */
    private ArrayList<Theme> listThemes;
    private DirectoryListAdapter adapter;
    private PinnedSectionListView listview;
    /**
     * Set by updateThemes and read by onCreateOptionsMenu to decide whether the themes action is
     * visible.
     */
    private boolean hasThemes;
    /**
     * Non-null only when the inflated layout has an organization_container, which is what switches
     * the fragment into two-pane mode.
     */
    private View orgContainer;

    private DirectoryItemsRequest directoryItemsRequest;
    private DirectoryThemesRequest directoryThemesRequest;

    /**
     * Unfiltered copy of the last items response; updateDirectoryItems always filters from this
     * list, so toggling a theme off and back on restores items.
     */
    private ArrayList<DirectoryItem> directoryItems;
    private RecyclerRefreshLayout mPullToRefreshLayout;
    /**
     * Kept so a new fetch or onDestroy can cancel the chain still running.
     */
    private Subscription directorySubscription;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests are scoped by isForCatalog() and the matching conference id from AppCache,
        // so they target the same directory.
        directoryItemsRequest = new DirectoryItemsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        directoryThemesRequest = new DirectoryThemesRequest(getActivity(), isForCatalog(),
                                                            AppCache.getInstance().getConfId(isForCatalog()));
        // context is already set here because onAttach runs before onCreate.
        adapter = new DirectoryListAdapter(context, R.layout.item_directory_row);
        setHasOptionsMenu(true);
        // The load starts before any view exists, which is why the refresh layout is null-checked
        // in both callbacks.
        fetchDirectoryItems();
    }

    /**
     * Can be called from onCreate and from pull-to-refresh. Each call drops the previous
     * subscription so that two responses cannot overwrite directoryItems and listThemes out of
     * order.
     */
    public void fetchDirectoryItems () {
        if (directorySubscription != null) {
            directorySubscription.unsubscribe();
        }
        directorySubscription = directoryItemsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<List<DirectoryItem>, Observable<List<Theme>>>() {
                    @Override
                    public Observable<List<Theme>> call (List<DirectoryItem> directoryItems) {
                        // A copy is stored, so later filtering never changes the response list.
                        DirectoryFrag.this.directoryItems = new ArrayList<>(directoryItems);
                        // Until the directory's themes have arrived, every item is shown
                        // unfiltered.
                        updateDirectoryItems();
                        // The themes request starts only after the items succeed; an items failure
                        // goes straight to the error callback and the themes are not fetched.
                        return directoryThemesRequest.execute();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<List<Theme>>() {
                            @Override
                            public void call (List<Theme> themes) {
                                listThemes = new ArrayList<>(themes);
                                updateThemes();
                                if (mPullToRefreshLayout != null) {
                                    mPullToRefreshLayout.setRefreshing(false);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call (Throwable throwable) {
                                // On failure, the list and drawer keep whatever they showed
                                // before; only the spinner is cleared.
                                Log.e("Directory", "couldn't load directories", throwable);
                                if (mPullToRefreshLayout != null) {
                                    mPullToRefreshLayout.setRefreshing(false);
                                }
                            }
                        }
                );
    }

    @Override
    void populateView (View v) {
        // The drawer stays locked until updateThemes finds themes to show.
        context.lockRightDrawer();

        listview = (PinnedSectionListView) v.findViewById(R.id.list);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new DirectoryItemsOnItemClickListener());

        Design design = null;

        if (AppCache.getInstance().getCatalogueConfig() != null) {
            design = AppCache.getInstance().getCatalogueConfig().getDesign();
        }

        if (design != null) {
            try {
                Color.parseColor(design.getLabelPrimaryColor());
                Color.parseColor(design.getNavigationBarColor());
            }
            catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

        mPullToRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.ptr_layout);
        // A pull repeats the full items-then-themes load; the spinner is cleared in either
        // subscribe callback.
        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                fetchDirectoryItems();
            }
        });

        orgContainer = (View) v.findViewById(R.id.organization_container);
        if (orgContainer != null) {
            // In two-pane mode the adapter is told so, and updateDirectoryItems also fills the
            // detail pane.
            adapter.setTwoPane(true);
        }
        listview.setFastScrollEnabled(true);
        listview.setFastScrollAlwaysVisible(true);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity.
        context = (MainActivity) activity;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_directory, container, false);
        populateView(v);


        return v;
    }

    /**
     * Returns a copy of the list without the themes whose directory list is null or empty; the
     * list passed in is left unchanged.
     */
    private ArrayList<Theme> filterThemesForDirectory (ArrayList<Theme> list) {

        ArrayList<Theme> listCopy = new ArrayList<Theme>(list);

        Iterator<Theme> it = listCopy.iterator();

        Theme t;

        Log.d("DirectoryFrag", "filterThemesForDirectory");

        while (it.hasNext()) {
            t = it.next();
            if (t.getDirectory() == null || t.getDirectory().size() <= 0) {
                Log.d("DirectoryFrag", "removing cause no association with directories");
                it.remove();
            }
        }

        return listCopy;
    }

    /**
     * Runs on the main thread after each themes response. It rebuilds the drawer adapter and click
     * listener from listThemes each time, so earlier listeners are replaced, not stacked.
     */
    void updateThemes () {

        // A catalogue page that isn't shown leaves the drawer to the page shown; MediaNavFrag
        // calls this again when the page is shown.
        if (!getUserVisibleHint()) {
            return;
        }
        Log.d("updateThemes", "1");

        // The drawer is enabled only when the cached directory_themes list and the fetched themes
        // are both non-empty. If the cache has themes but none were fetched, hasThemes and the
        // lock state stay as they were.
        if ((ArrayList) AppCache.getInstance().getResourcesList("directory_themes") == null || (AppCache.getInstance().getResourcesList
                ("directory_themes")).isEmpty()) {
            hasThemes = false;
            context.lockRightDrawer();
        }
        else {
            Log.d("updateThemes", "2");

            if (listThemes != null && listThemes.size() > 0) {
                Log.d("updateThemes", "3");

                // show VISIBLE right drawer
                hasThemes = true;
                context.unlockRightDrawer();

                if (context instanceof MainActivity) {
                    // Passes the key naming this screen's drawer showcase.
                    context.showcaseRightDrawerMenu("isFirstRun_showcase_drawer_right_directory");
                }

                RightNavDrawerThemesListAdapter themesAdapter = new RightNavDrawerThemesListAdapter(context, R.layout
                        .item_nav_drawer_right_theme, listThemes);
                // Marks the drawer adapter as catalogue-style for this directory.
                themesAdapter.setForCatalog(true);

                context.getRightDrawerList().setAdapter(themesAdapter);

                context.getRightDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int pos, long id) {

                        // The drawer adapter's items are listThemes' own, which
                        // updateDirectoryItems filters by.
                        Theme theme = ((Theme) DirectoryFrag.this.context.getRightDrawerList().getAdapter().getItem(pos));

                        boolean activated = theme.isActivated();
                        // The flag lives on the shared Theme object, so the next
                        // updateDirectoryItems call sees the change.
                        theme.setActivated(!activated);

                        View indicator = (View) view.findViewById(R.id.indicator);

                        if (theme.isActivated()) {
                            try {
                                // If the theme's color string cannot be parsed, the indicator
                                // keeps its previous background, but the theme stays activated and
                                // the list is still refiltered.
                                indicator.setBackgroundColor(Color.parseColor(theme.getColor()));
                            }
                            catch ( Exception ex ) {
                                ex.printStackTrace();
                            }
                        }
                        else {
                            // Opaque light grey marks a theme that is switched off.
                            indicator.setBackgroundColor(0xffCCCCCC);
                        }

                        Log.d("updateThemes", "4");

                        updateDirectoryItems();

                        Log.d("updateThemes", "5");
                    }
                });
            }
        }

        // Asks the activity to rebuild the options menu so onCreateOptionsMenu applies the new
        // hasThemes value.
        context.supportInvalidateOptionsMenu();
    }

    /**
     * Rebuilds the list from directoryItems, keeping only items that pass
     * isDirectoryItemInActivatedThemes against listThemes. If no items have loaded, or the last
     * response was empty, it returns without touching the adapter, so the list keeps its old rows.
     */
    private void updateDirectoryItems () {

        if (directoryItems != null && !directoryItems.isEmpty()) {
            ArrayList<DirectoryItem> filteredItems = new ArrayList<DirectoryItem>(directoryItems);

            // The directory's own themes, not whatever the activity's shared drawer holds.
            ArrayList<Theme> themes = listThemes;

            if (themes != null) {
                Iterator<DirectoryItem> itr = filteredItems.iterator();

                while (itr.hasNext()) {
                    if (!isDirectoryItemInActivatedThemes(itr.next(), themes)) {
                        itr.remove();
                    }
                }
            }

            adapter.setItems(filteredItems);
            adapter.notifyDataSetChanged();
            // In two-pane mode every refilter resets the selection to adapter position 1 and
            // replaces the detail fragment with that entry. If that position holds no item, the
            // detail fragment gets a null item and shows only its empty layout.
            if (orgContainer != null) {
                DirectoryItemFrag fragment = new DirectoryItemFrag();

                DirectoryItem dir = (DirectoryItem) adapter.getDirectoryItemAt(1);
                adapter.setSelectedItem(1);
                adapter.notifyDataSetChanged();

                Bundle bundle = new Bundle();
                bundle.putSerializable("directoryItem", dir);
                bundle.putBoolean("isTwoPane", true);

                fragment.setArguments(bundle);
                replaceFrag(fragment, R.id.organization_container);
            }
        }
    }

    /**
     * Decides whether one item stays in the list. With no themes, or an item theme id of -1, the
     * loop exits before changing active, so the item is kept. Otherwise the item is kept only if
     * its theme is present and activated. For example, with themes [3, 7] and item theme 7: theme
     * 3 sets active to false, then theme 7 sets it to 7's activated flag. An item with theme 9
     * ends false.
     */
    private boolean isDirectoryItemInActivatedThemes (DirectoryItem dir, ArrayList<Theme> themes) {
        boolean active = true;

        if (themes != null && themes.size() > 0) {
            for (Theme theme : themes) {
                if (dir.getTheme_id() == -1) {
                    break;
                }

                if (dir.getTheme_id() == theme.getId()) {
                    active = theme.isActivated();
                    break;
                }
                active = false;
            }
        }

        return active;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {

        // The activity's inflater is used here, not the one passed in.
        super.getActivity().getMenuInflater().inflate(R.menu.directory_actions, menu);

        MenuItem themesItem = (MenuItem) menu.findItem(R.id.action_themes);

        // Forced into the action bar, then hidden at once when no themes are available.
        MenuItemCompat.setShowAsAction(themesItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (!hasThemes) {
            themesItem.setVisible(false);
        }

        Design design = null;

        if (AppCache.getInstance().getCatalogueConfig() != null) {
            design = AppCache.getInstance().getCatalogueConfig().getDesign();
        }

        if (design != null) {
            try {
                Color.parseColor(design.getNavigationBarTitleColor());
            }
            catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

        // Wires the menu's search item to this list's adapter through the base class.
        initSearchItem(context, menu, adapter);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_themes) {// Open the right themes drawer
            // The event is still passed to the base class, whose return value is returned.
            context.toggleRightDrawer();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override public void onResume(){
        super.onResume();
        // For example, "MainActivity/DirectoryFrag" when hosted by MainActivity.
        String screenName=super.getActivity().getClass().getSimpleName()+"/"+this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onDestroy () {
        // Unsubscribing stops later responses from reaching views or the activity after the
        // fragment is gone.
        if (directorySubscription != null) {
            directorySubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Opens the tapped item either in the two-pane detail container or in its own
     * DirectoryItemActivity.
     */
    private class DirectoryItemsOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick (AdapterView<?> adapterView, View view, int index, long position) {

            DirectoryItem dir = (DirectoryItem) DirectoryFrag.this.adapter.getDirectoryItemAt(index);
            // Positions for which the adapter returns null are ignored.
            if (dir != null) {
                if (orgContainer != null) {
                    // Highlights the tapped row, then replaces the detail fragment with this item.
                    DirectoryFrag.this.adapter.setSelectedItem(index);
                    DirectoryFrag.this.adapter.notifyDataSetChanged();

                    DirectoryItemFrag fragment = new DirectoryItemFrag();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("directoryItem", dir);
                    bundle.putBoolean("isTwoPane", true);

                    fragment.setArguments(bundle);
                    replaceFrag(fragment, R.id.organization_container);
                }
                else {
                    Intent intent = new Intent(context, DirectoryItemActivity.class);

                    // put data to bundle;
                    Bundle bundle = new Bundle();
                    // No isTwoPane flag is added here, so the item screen reads it as false and
                    // runs single-pane.
                    bundle.putSerializable("directoryItem", dir);

                    intent.putExtras(bundle);
                    DirectoryFrag.this.startActivity(intent);
                }
            }
        }
    }

}

/*
 * Shows an RSS feed as a list with a pull-to-refresh gesture, and opens the tapped item either in
 * a detail pane beside the list or in a separate detail activity. The fragment is not given the
 * feed URL. It gets a reference string and an id, asks the web service for the list of RSS
 * references, and keeps the URL whose id matches before it parses the feed. Pull-to-refresh and
 * the refresh action only re-run the parse step, so they rely on the URL stored by that lookup.
 * Two-pane mode depends only on whether the inflated layout contains the detail container.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.Toast;

import at.theengine.android.simple_rss2_android.RSSItem;
import at.theengine.android.simple_rss2_android.SimpleRss2Parser;
import at.theengine.android.simple_rss2_android.SimpleRss2ParserCallback;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.RssDetailActivity;
import com.taldavel.android.events.lib.adapters.RssListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Message;
import com.taldavel.android.events.lib.model.RSSReference;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;
import com.taldavel.android.events.lib.webservice.requests.rss.RssFeedsRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RssFrag extends CustomFrag {

    /**
     * Holds the parsed feed items. Every fetchRss call clears it, and the parser callback refills
     * it.
     */
    private RssListAdapter rssListAdapter;
    private ListView rssListView;
    /**
     * Non-null only when the layout has a detail pane. Each two-pane branch tests this field.
     */
    private View rssDetailContainer;
    /**
     * The list pane, which the show-list action hides or shows.
     */
    private View leftPane;

    private String reference;
    /**
     * Stays -1 when there are no arguments. Bundle.getInt returns 0 when the "id" key is missing.
     */
    private int rssId = -1;
    /**
     * Set only when a fetched reference's id equals rssId. Until then it stays null.
     */
    private String rssUrl;

    private RecyclerRefreshLayout mPullToRefreshLayout;
    /**
     * Kept so onDestroyView can unsubscribe the reference lookup.
     */
    private Subscription rssFeedsSubscription;

    public RssFrag() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        Bundle b = getArguments();
        if (b != null) {
            reference = b.getString("reference");
            rssId = b.getInt("id");
        }

    }


    /**
     * Called from onCreateView. It wires up the views and, if the device is online, finishes by
     * starting the reference lookup.
     */
    @Override
    void populateView(View v) {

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

        // Now find the PullToRefreshLayout to setup
        mPullToRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.ptr_layout);

        // We can now setup the PullToRefreshLayout
        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Re-parses the feed with the stored URL and does not repeat the reference lookup.
                fetchRss();
            }

        });

        rssDetailContainer = v.findViewById(R.id.rss_detail_container);
        rssListView = (ListView) v.findViewById(R.id.rss_listview);

        rssListAdapter = new RssListAdapter(context, R.layout.item_rss_row);
        rssListView.setAdapter(rssListAdapter);
        rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // The title and the description are copied into the Message passed to the
                // detail view.
                RSSItem rssItem = (RSSItem) rssListAdapter.getItem(pos);
                Message message = new Message();
                message.setTitle(rssItem.getTitle());
                message.setDescription(rssItem.getDescription());

                // Both branches pass the item under the "msg" key. Two-pane replaces the fragment
                // in the detail pane, while single-pane launches a separate activity.
                if (rssDetailContainer != null) {
                    RssDetailFrag frag = new RssDetailFrag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", message);
                    bundle.putBoolean("isTwoPane", true);
                    frag.setArguments(bundle);
                    replaceFrag(frag, R.id.rss_detail_container);

                    // Highlight the selected item in the list
                    rssListAdapter.setSelectedItem(pos);
                    rssListAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(context, RssDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("msg", message);
                    intent.putExtras(b);
                    startActivity(intent);
                }

            }
        });

        leftPane = v.findViewById(R.id.left_layout);

        // When offline at start, only a toast is shown and rssUrl stays unset, so a later
        // pull-to-refresh has no URL to parse.
        if (NetworkUtil.isNetworkAvailable(context)) {
            fetchUrl();
        } else {
            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(
                R.layout.frag_rss, container, false
        );

        populateView(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Null when fetchUrl never ran, for example when the device was offline at start.
        if (rssFeedsSubscription != null) {
            rssFeedsSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void fetchUrl() {

        // Turns the progress indicator on. Both the success callback and the error callback turn
        // it off again.
        context.setSupportProgressBarIndeterminateVisibility(true);

        RssFeedsRequest request = new RssFeedsRequest(getActivity(),
                isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()), reference);

        // Results are moved to the main thread because the callbacks touch views and the activity.
        rssFeedsSubscription = request.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<RSSReference>>() {
                    @Override
                    public void call(List<RSSReference> rssReferences) {

                        context.setSupportProgressBarIndeterminateVisibility(false);

                        // Every reference whose id matches triggers its own fetch, and the last
                        // match leaves its URL in rssUrl. With no match, no feed is loaded and the
                        // list stays empty.
                        for (RSSReference r : rssReferences) {
                            if (r.getId() == rssId) {
                                rssUrl = r.getUrl();

                                fetchRss();

                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the error is only logged and the spinner stopped. The user
                        // sees no message.
                        Log.e("RssFrag", "Couldn't load RSS feed", throwable);

                        context.setSupportProgressBarIndeterminateVisibility(false);
                    }
                });

    }

    /**
     * Parses the feed at rssUrl into the list. It is used for the initial load, the pull gesture
     * and the refresh action.
     */
    private void fetchRss() {
        if (NetworkUtil.isNetworkAvailable(context)) {

            context.setSupportProgressBarIndeterminateVisibility(true);

            if (rssListAdapter != null) {
                // Clearing first makes a refresh replace the items instead of appending
                // duplicates.
                rssListAdapter.clear();
            }

            SimpleRss2Parser parser = new SimpleRss2Parser(
                    rssUrl, new SimpleRss2ParserCallback() {
                @Override
                public void onFeedParsed(List<RSSItem> items) {

                    for (int i = 0; i < items.size(); i++) {
                        rssListAdapter.add(items.get(i));
                    }

                    // In two-pane mode the first item is selected and shown automatically. With
                    // three parsed items, item 0 is highlighted and its title and description go
                    // to the detail pane.
                    if (rssDetailContainer != null && rssListAdapter.getCount() > 0) {
                        RssDetailFrag frag = new RssDetailFrag();
                        Bundle bundle = new Bundle();

                        RSSItem rssItem = (RSSItem) rssListAdapter.getItem(0);

                        rssListAdapter.setSelectedItem(0);
                        rssListAdapter.setTwoPane(true);

                        Message message = new Message();
                        message.setTitle(rssItem.getTitle());
                        message.setDescription(rssItem.getDescription());

                        bundle.putSerializable("msg", message);
                        bundle.putBoolean("isTwoPane", true);

                        frag.setArguments(bundle);
                        replaceFrag(frag, R.id.rss_detail_container);
                    }


                    // A single notify after all items and the selection have been set.
                    rssListAdapter.notifyDataSetChanged();

                    context.setSupportProgressBarIndeterminateVisibility(false);

                    // Ends the pull gesture's spinner. The null check covers a call made before
                    // populateView has run.
                    if (mPullToRefreshLayout != null) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(Exception ex) {

                    context.setSupportProgressBarIndeterminateVisibility(false);

                    if (mPullToRefreshLayout != null) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            );
            parser.parseAsync();
        } else {

            // Without this line, a pull started while offline would leave the spinner running.
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }

            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity and throws a ClassCastException
        // otherwise. The stored context is used by every other method here.
        context = (MainActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Design d = null;
        // White stays in use when there is no config or the configured title colour cannot be
        // parsed.
        int iconColor = Color.WHITE;
        if (AppCache.getInstance().getConfig() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        if (d != null) {
            try {
                iconColor = Color.parseColor(d.getNavigationBarTitleColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The icons are tinted before the menu is inflated, so the menu items get the coloured
        // drawables.
        UIUtil.colorizeIcon(R.drawable.ic_action_list, iconColor, context);
        UIUtil.colorizeIcon(R.drawable.ic_action_refresh, iconColor, context);


        context.getMenuInflater().inflate(R.menu.rss_actions, menu);

        final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        final MenuItem showListItem = menu.findItem(R.id.action_show_list);

        // The show-list toggle only makes sense with two panes, so it is forced into the action
        // bar there and hidden otherwise.
        if (rssDetailContainer != null) {
            showListItem.setVisible(true);
            MenuItemCompat.setShowAsAction(showListItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        } else {
            showListItem.setVisible(false);
        }

        // The refresh action is always hidden, so a refresh can only be reached through the pull
        // gesture.
        refreshItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        int id = item.getItemId();

        if (id == R.id.action_show_list) {
            if (leftPane != null) {
                // isShown is also false when an ancestor is hidden. In that case the pane is set
                // to VISIBLE even if its own visibility was already VISIBLE.
                if (leftPane.isShown()) {
                    leftPane.setVisibility(View.GONE);
                } else {
                    leftPane.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.action_refresh) {
            fetchRss();
        }

        // Both handled items still return the parent class's result, not true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // here you can hide or show items dynamically

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Yields a name such as "MainActivity/RssFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" +
                getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);

    }
}

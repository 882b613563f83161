/*
 * Shows the tweets for one conference Twitter reference in a pull-to-refresh list and lets the
 * user share that reference's hashtag. Each time the fragment resumes, it either reloads the
 * tweets straight away or first requests the Twitter references for the "reference" argument and
 * keeps the first one. Loading the tweets goes through a LoadTweetsTask, whose completion listener
 * replaces the adapter's contents on the UI thread. Pausing cancels the task and the reference
 * subscription but keeps the chosen reference, so the next resume skips that request. Icon and
 * indicator colours come from the cached Design and fall back to fixed defaults.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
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

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.TwitterListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.TwitterReference;
import com.taldavel.android.events.lib.task.LoadTweetsTask;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;
import com.taldavel.android.events.lib.webservice.requests.thirdparty.TwitterReferencesRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import twitter4j.Status;

public class TwitterFrag extends CustomFrag {
    private ListView listview;
    private TwitterListAdapter adapter;
    /**
     * This field shadows the inherited context and is typed as MainActivity. onAttach sets it, and
     * onAttach runs before onCreate and onCreateView, which both rely on it.
     */
    private MainActivity context;

    private LoadTweetsOnCompleteImpl onCompleteListener;

    private RecyclerRefreshLayout mPullToRefreshLayout;

    /**
     * The tweet-loading task currently running. onPause needs this handle to cancel it.
     */
    private LoadTweetsTask task;

    /**
     * First reference returned by the request. While it is null, onResume requests references
     * before any tweets.
     */
    private TwitterReference twitterRef;

    private TwitterReferencesRequest twitterReferencesRequest;

    private Subscription twitterReferencesSubscription;

    /**
     * Reference key from the fragment arguments, passed to the references request; it is null when
     * there are no arguments.
     */
    private String reference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built once here and outlives view recreation; onCreateView attaches it to
        // each new list.
        adapter = new TwitterListAdapter(context, R.layout.item_twitter_row);
        setHasOptionsMenu(true);
        // White is the fallback when there is no config or design, or when the navigation bar
        // title colour string can't be parsed. In that case parseColor throws and the catch keeps
        // white.
        int iconColor = Color.WHITE;
        int navColor;

        if (AppCache.getInstance().getConfig() != null) {
            Design d = AppCache.getInstance().getConfig().getDesign();
            if (d != null) {
                try {
                    navColor = Color.parseColor(d.getNavigationBarTitleColor());
                    iconColor = navColor;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The compose and refresh drawables are tinted here, before onCreateOptionsMenu inflates
        // the menu that shows them.
        UIUtil.colorizeIcon(R.drawable.ic_action_compose, iconColor, context);
        UIUtil.colorizeIcon(R.drawable.ic_action_refresh, iconColor, context);

        Bundle b = this.getArguments();
        if (b != null) {
            reference = b.getString("reference");
        }
    }

    @Override
    void populateView(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A reference kept from an earlier resume goes straight to loading tweets. Otherwise
        // fetchTweeterReference calls fetchTweets from its own callback.
        if (twitterRef != null) {
            fetchTweets();
        } else {
            fetchTweeterReference();
        }

        String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);

    }

    @Override
    public void onPause() {
        // Dismisses the task's dialog and cancels the task without interrupting it. Clearing the
        // subscription lets a later resume start a fresh request.
        if (task != null) {
            task.cancelDialog();
            task.cancel(false);
        }
        if (twitterReferencesSubscription != null) {
            twitterReferencesSubscription.unsubscribe();
            twitterReferencesSubscription = null;
        }
        super.onPause();
    }

    private void fetchTweeterReference() {
        twitterReferencesRequest = new TwitterReferencesRequest(getActivity(), isForCatalog(), AppCache.getInstance()
                .getConfId(isForCatalog()), reference);
        twitterReferencesSubscription = twitterReferencesRequest.execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TwitterReference>>() {

                    @Override
                    public void call(List<TwitterReference> refs) {
                        // Only the first reference is used. An empty or null list leaves
                        // twitterRef null, so no tweets load and the next resume asks again.
                        if (refs != null && !refs.isEmpty()) {
                            twitterRef = refs.get(0);
                            if (twitterRef != null) {
                                Log.d("refs", "" + refs.size());
                                fetchTweets();
                            }
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        Log.e("TwitterFrag", "Couldn't load twitter references", throwable);
                    }

                });

    }

    private void fetchTweets() {
        // Without a network, this shows a toast and turns off the refresh spinner, which a pull
        // gesture may have started. mPullToRefreshLayout exists only after onCreateView.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (twitterRef != null) {
                onCompleteListener = new LoadTweetsOnCompleteImpl();
                // The task gets the refresh layout so it can manage the spinner itself. Each call
                // creates a new task and replaces the task field, so onPause cancels only the
                // latest one.
                task = new LoadTweetsTask(context, true, mPullToRefreshLayout, twitterRef);
                task.setOnCompleteListener(onCompleteListener);
                task.execute();
            }
        } else {
            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    private void updateTweets(final List<Status> tweets) {
        // Posts to the UI thread so the adapter is changed there whichever thread delivers
        // onComplete.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (tweets != null) {
                    // The whole list is replaced, not appended: clear and re-add each status, then
                    // notify once.
                    adapter.clear();
                    for (Status t : tweets) {
                        adapter.add(t);
                    }
                    adapter.notifyDataSetChanged();

                    // The banner is fetched only when displayBanner allows it for the "twitter"
                    // screen. Because this happens after each successful load, it repeats on every
                    // refresh.
                    if (displayBanner(context, "twitter")) {
                        fetchBannerItem(context);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_twitter_news, container, false);
        context.lockRightDrawer();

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

        mPullToRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchTweets();
            }
        });
        listview = (ListView) v.findViewById(R.id.twitter_listview);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }

        });

        featuredPager = (ViewPager) v.findViewById(R.id.pager);
        circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
        shadow = v.findViewById(R.id.shadow);
        // The featured pager, its shadow and its indicator start hidden; nothing in this fragment
        // makes them visible again.
        featuredPager.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        circleIndicator.setVisibility(View.GONE);

        // Black is the indicator fill colour unless the design's indicators colour parses.
        int indicatorColor = Color.BLACK;
        if (d != null) {
            try {
                Color.parseColor(d.getTableSectionHeaderColor());
                Color.parseColor(d.getLabelPrimaryColor());
                indicatorColor = Color.parseColor(d.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Radius is 6 dp converted to pixels for this device. Snap makes the filled circle jump
        // between pages instead of sliding.
        circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
        circleIndicator.setSnap(true);
        circleIndicator.setFillColor(indicatorColor);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.twitter_actions, menu);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        MenuItem composeItem = menu.findItem(R.id.action_compose);
        MenuItemCompat.setShowAsAction(composeItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The refresh action is hidden, so refreshing is done by pulling the list; the menu branch
        // for it stays reachable only if the item is shown again.
        refreshItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            fetchTweets();
        } else if (itemId == R.id.action_compose) {
            // Compose does nothing until a reference has loaded. Once one has, it sends the
            // hashtag as plain text to any app that accepts ACTION_SEND.
            if (twitterRef != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, twitterRef.getHashtag());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pager adapter backed by a fixed list of FeaturedFrag pages. Its count and pages come
     * straight from that list.
     */
    class FeaturedPageAdapter extends FragmentStatePagerAdapter {
        private List<FeaturedFrag> fragments;

        public FeaturedPageAdapter(FragmentManager fm, List<FeaturedFrag> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    private class LoadTweetsOnCompleteImpl implements LoadTweetsTask.OnLoadCompleteListener {

        @Override
        public void onComplete(List<Status> tweets) {
            // A null result leaves the current tweets on screen.
            if (tweets != null) {
                updateTweets(tweets);
            }
        }

        @Override
        public void onFailure(String code, String message) {

        }

    }

}

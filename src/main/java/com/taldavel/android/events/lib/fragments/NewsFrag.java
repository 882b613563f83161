/*
 * Lists news items and offers a right-drawer panel of themes that re-filters the list. onCreate
 * builds the news and themes requests and shows the request's initial data right away. It then
 * chains them: fresh news replaces the adapter contents on the main thread, and only after that
 * are the themes fetched and loaded into the host MainActivity's right drawer. The hasThemes flag,
 * set by updateThemes, controls the drawer lock and the themes menu item. The menu is invalidated
 * after every update so the item stays in step. Tapping a row opens NewsDetailActivity with the
 * item in the bundle, and onDestroy ends the subscription.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.NewsDetailActivity;
import com.taldavel.android.events.lib.adapters.NewsListAdapter;
import com.taldavel.android.events.lib.adapters.RightNavDrawerThemesListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.News;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.webservice.requests.news.NewsItemsRequest;
import com.taldavel.android.events.lib.webservice.requests.news.NewsThemesRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class NewsFrag extends CustomFrag {

    private ArrayList<News> news;
    private NewsListAdapter newsListAdapter;
    private ListView listview;
    /**
     * This field hides the inherited context. It is set in onAttach, which Android calls before
     * onCreate, so the adapter built in onCreate already has it.
     */
    private MainActivity context;
    /**
     * Starts true, so the drawer is unlocked and the themes item is shown until updateThemes finds
     * an empty or absent list.
     */
    private boolean hasThemes = true;
    private NewsItemsRequest newsItemsRequest;

    private NewsThemesRequest newsThemesRequest;
    private Subscription newsSubscription;
    /**
     * Stays null until the themes request delivers; updateThemes treats null like an empty list.
     */
    ArrayList<Theme> themes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both requests use the same catalogue flag and conference id, so news and themes come
        // from the same source.
        newsItemsRequest = new NewsItemsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        newsThemesRequest = new NewsThemesRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));

        // The list is filled from this data at once, before the network result arrives.
        news = newsItemsRequest.getInitialData();
        newsListAdapter = new NewsListAdapter(context, R.layout.item_news_row, news);
        setHasOptionsMenu(true);


        // Load the news first, then the themes
        newsSubscription = newsItemsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<List<News>, Observable<List<Theme>>>() {
                    @Override
                    public Observable<List<Theme>> call(List<News> newses) {
                        // A copy of the result becomes the fragment's list and is handed to the
                        // adapter. Returning the themes request here means themes are fetched only
                        // after the news succeeds.
                        news = new ArrayList<>(newses);
                        newsListAdapter.setNews(news);
                        updateNewsView();
                        return newsThemesRequest.execute();
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Theme>>() {
            @Override
            public void call(List<Theme> themses) {
                // This runs on the main thread because of the second observeOn, so updateThemes
                // can touch the drawer views.
                themes = new ArrayList<>(themses);
                updateThemes();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error in either request ends the chain here and is only logged; the list
                // keeps whatever it already shows.
                Log.e("News", "Error fetching news", throwable);
            }
        });
    }

    @Override
    void populateView(View v) {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.lockRightDrawer();
        }
        this.listview = (ListView) v.findViewById(R.id.news_list);

        this.listview.setAdapter(newsListAdapter);
        this.listview.setFastScrollEnabled(true);
        this.listview.setFastScrollAlwaysVisible(true);

        // The drawer state follows hasThemes, which may already be false if themes loaded before
        // the view was built.
        if (hasThemes) {
            context.unlockRightDrawer();
        } else {
            context.lockRightDrawer();
        }

        // The keys "news" and "isTwoPane" match what NewsDetailFrag reads in onCreate; false makes
        // it draw no left border.
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News item = (News) newsListAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("news", item);
                bundle.putBoolean("isTwoPane", false);


                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        this.context = (MainActivity) activity;

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is filled here rather than in onCreateView, so the list and drawer are set up
        // only once the view exists.
        populateView(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        context.getMenuInflater().inflate(R.menu.program_actions, menu);

        MenuItem themesItem = menu.findItem(R.id.action_themes);
        // The themes item is forced into the action bar, then hidden when no themes were found;
        // updateThemes invalidates the menu so this runs again.
        MenuItemCompat.setShowAsAction(themesItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        if (!hasThemes) {
            themesItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
        initSearchItem(context, menu, newsListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;


        int id = item.getItemId();

        // Only the themes item is handled here; the drawer is opened or closed, and all other
        // items go to the superclass.
        if (id == R.id.action_themes) {
            context.toggleRightDrawer();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void updateNewsView() {
        // The adapter contents are replaced with the current news list and redrawn, and the
        // progress spinner is stopped.
        newsListAdapter.clear();
        newsListAdapter.addAll(news);
        newsListAdapter.notifyDataSetChanged();
        context.setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        String className = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(className, context);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops later callbacks from touching the adapter or activity after the
        // fragment is destroyed.
        if (newsSubscription != null) {
            newsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    void updateThemes() {
        // A catalogue page that isn't shown leaves the drawer to the page shown; MediaNavFrag
        // calls this again when the page is shown.
        if (!getUserVisibleHint()) {
            return;
        }
        // With at least one theme, the drawer is unlocked and a new adapter and click handler are
        // installed. With none, the drawer is locked and the themes item is hidden on the next
        // menu build.
        if (themes != null && themes.size() > 0) {
            hasThemes = true;
            context.unlockRightDrawer();


            RightNavDrawerThemesListAdapter themesAdapter = new RightNavDrawerThemesListAdapter(context, R.layout.item_nav_drawer_right_theme, themes);
            context.getRightDrawerList().setAdapter(themesAdapter);
            context.getRightDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Toggle the theme and re-filter the news list

                    Theme theme = (Theme) context.getRightDrawerList().getAdapter().getItem(pos);
                    // The clicked Theme is one of the objects in themes, so flipping its flag
                    // changes the shared list the filter reads.
                    boolean activated = theme.isActivated();
                    theme.setActivated(!activated);


                    View indicator = view.findViewById(R.id.indicator);
                    if (theme.isActivated()) {
                        try {
                            // An unparseable theme colour leaves the indicator unchanged and only
                            // prints the stack trace.
                            indicator.setBackgroundColor(Color.parseColor(theme.getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        indicator.setBackgroundColor(Color.LTGRAY);
                    }
                    // The current search text is applied again, so the list is filtered anew with
                    // the changed theme selection.
                    newsListAdapter.getFilter().filter(currentSearch);

                }
            });
        } else {
            hasThemes = false;
            context.lockRightDrawer();
        }

        // Rebuilding the menu makes onCreateOptionsMenu show or hide the themes item to match the
        // new hasThemes.
        context.supportInvalidateOptionsMenu();
        context.setSupportProgressBarIndeterminateVisibility(false);
    }

}

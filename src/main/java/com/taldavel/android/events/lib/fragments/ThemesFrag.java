/*
 * Shows the conference's program themes in an expandable list, sorted, and reloads them only when
 * the server reports new data. On creation a CheckIfNewDataTask compares the themes URL with the
 * saved file "<confId>_program_themes.json". Its listener then either requests fresh themes or
 * uses the list already in AppCache under "program_themes". Both paths end in updateThemes, which
 * rereads that cache entry and rebuilds the adapter. A themes request still running when the
 * fragment is destroyed is unsubscribed.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.ThemesListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.task.CheckIfNewDataTask;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.webservice.EventsAPI;
import com.taldavel.android.events.lib.webservice.requests.program.ProgramThemesRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ThemesFrag extends CustomFrag {

    private ExpandableListView listview;

    /**
     * Last list read from the "program_themes" cache entry; it stays null until one of the cache
     * reads runs.
     */
    private ArrayList<Theme> themes;
    private ThemesListAdapter listAdapter;
    private Subscription themesSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The URL and the saved-file name are both keyed by the current conference id, so each
        // conference keeps its own copy of the themes.
        String url = EventsAPI.getThemes(AppCache.getInstance().getConfId());
        new CheckIfNewDataTask(context, url, new OnCheckCompleteListenerImpl(), AppCache.getInstance()
                .getConfId() + "_program_themes.json").execute();
    }

    /**
     * Receives the result of the new-data check and picks between a network request and the cached
     * list.
     */
    class OnCheckCompleteListenerImpl implements CheckIfNewDataTask.OnCheckCompleteListener {
        @Override
        public void onComplete(boolean newData) {
            if (newData) {
                fetchThemes();
            } else {
                fetchStoredThemes();
                // When the cache was empty, fetchStoredThemes has started an asynchronous request
                // and themes is still null, so nothing is drawn here; the request's success
                // callback draws the list instead.
                if (themes != null) {
                    updateThemes();
                }
            }
        }

    }

    @Override
    void populateView(View v) {

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_themes, container, false);
        // Only a MainActivity host has a right drawer to lock; any other host gets the plain list.
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }
        listview = (ExpandableListView) v.findViewById(R.id.themes_listview);
        // Null removes the default expand and collapse arrow from the group rows.
        listview.setGroupIndicator(null);

        return v;
    }

    /**
     * The themes already in the app cache; when there are none, the request reads them (from the
     * server, else the saved or bundled file).
     */
    private void fetchStoredThemes() {
        if (MainActivity.isAppCacheListEmpty("program_themes")) {
            fetchThemes();
        } else {
            themes = AppCache.getInstance().getResourcesList("program_themes");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void updateThemes() {
        // Rereads the cache instead of taking a list as a parameter, so the network path and the
        // cache path both show the same source. This needs listview from onCreateView to already
        // exist.
        themes = AppCache.getInstance().getResourcesList("program_themes");
        // Collections.sort uses the natural ordering of Theme, so the list order comes from the
        // Theme class and not from server order.
        Collections.sort(themes);
        listAdapter = new ThemesListAdapter(context, themes);
        listview.setAdapter(listAdapter);
    }

    /**
     * As ProgramFrag loads them: the request puts the themes in the app cache under
     * "program_themes", where updateThemes reads them.
     */
    private void fetchThemes() {
        themesSubscription = new ProgramThemesRequest(context, isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()))
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Theme>>() {
                    @Override
                    public void call(List<Theme> themes) {
                        // The emitted list is ignored; the request has already filled the cache,
                        // and updateThemes reads from there.
                        updateThemes();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("Themes", "Couldn't load the program themes", throwable);
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name joins host and fragment class names, for example "MainActivity/ThemesFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops a late success callback from calling updateThemes on a fragment that
        // no longer has a view.
        if (themesSubscription != null) {
            themesSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}

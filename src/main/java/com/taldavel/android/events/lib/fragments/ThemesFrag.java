package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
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

import java.util.ArrayList;

/**
 * Fragment for the conference themes, shown in an expandable list.
 */
public class ThemesFrag extends CustomFrag {

    private ExpandableListView listview;

    private ArrayList<Theme> themes;
    private ThemesListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The data check is keyed per conference, so each conference id gets its own cache file,
        // e.g. "42_program_themes.json".
        String url = EventsAPI.getThemes(AppCache.getInstance().getConfId());
        new CheckIfNewDataTask(context, url, new OnCheckCompleteListenerImpl(), AppCache.getInstance()
                .getConfId() + "_program_themes.json").execute();
    }

    class OnCheckCompleteListenerImpl implements CheckIfNewDataTask.OnCheckCompleteListener {
        @Override
        public void onComplete(boolean newData) {
            if (newData) {
                fetchThemes();
            } else {
                fetchStoredThemes();
                // themes can still be null after reading stored data, so the list is only updated
                // when there is something to show.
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
        // The right drawer is locked only when the host is MainActivity; other hosts are left
        // alone.
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }
        listview = (ExpandableListView) v.findViewById(R.id.themes_listview);
        // A null group indicator removes the default expand/collapse arrow.
        listview.setGroupIndicator(null);

        return v;
    }

    private void fetchStoredThemes() {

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

    }

    private void fetchThemes() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen name is "<activity>/<fragment>", e.g. "MainActivity/ThemesFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }
}

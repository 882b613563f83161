/*
 * Shows an event program as swipeable day tabs, where each page is a ProgramDayFrag listing one
 * day's sessions filtered by the themes activated in the right drawer. onCreate builds the day and
 * theme requests, and onCreateView hands the inflated layout to populateView, which wires the
 * views and starts fetchProgram. fetchProgram loads the days, rebuilds the pages through
 * getFragments then initView, then loads themes and runs updateThemes. Search mode replaces the
 * day tabs with one page holding every day's sessions and filters it by the query. getFragments
 * must run before initView, because initView wraps the current fragments list in a new adapter.
 */
package com.taldavel.android.events.lib.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.astuetz.PagerSlidingTabStrip;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.ProgramExpandListAdapter;
import com.taldavel.android.events.lib.adapters.RightNavDrawerThemesListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Day;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.program.ProgramDaysRequest;
import com.taldavel.android.events.lib.webservice.requests.program.ProgramThemesRequest;
import com.taldavel.commonlibs.AnyExtKt;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The program fragment: one tab per program day
 */
public class ProgramFrag extends CustomFrag implements ViewPager.OnPageChangeListener {

    private final static String TAG = ProgramFrag.class.getSimpleName();

    /**
     * This flag is static, so it is shared by every instance of this fragment; each new instance
     * clears it in onCreate.
     */
    public static boolean isSearchResultView = false;
    private ViewPager pager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PagerSlidingTabStrip tabs;
    private ProgramPageAdapter adapter;
    private List<ProgramDayFrag> fragments;
    private boolean isTwoPane = false;
    /**
     * Page to show after each rebuild; it is set by onPageSelected, by the first upcoming day in
     * getFragments, and by saved state in onCreate.
     */
    private int currentTabIndex = 0;
    /**
     * Recomputed by updateThemes; it drives the drawer lock and whether the themes menu item is
     * visible.
     */
    private boolean hasThemes = false;
    private ArrayList<Day> programDays;
    private View tabsLayout;
    /**
     * Never reset, so the jump to the first upcoming day happens only on the first page build of
     * each instance, and later rebuilds keep the user's tab.
     */
    private boolean foundFirstDateNotPassed;
    private SearchView searchView;

    private ProgramDaysRequest programDaysRequest;
    private ProgramThemesRequest programThemesRequest;
    /**
     * Holds the running load chain so that a refresh or onDestroyView can cancel it.
     */
    private Subscription programSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSearchResultView = false;

        // Both requests are built once per instance with the catalog flag and its conference id,
        // and every refresh reuses them.
        programDaysRequest = new ProgramDaysRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        programThemesRequest = new ProgramThemesRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            //retrieve the current tab index
            currentTabIndex = savedInstanceState.getInt("currentTabIndex");
        }
    }

    private void fetchProgram() {
        context.setSupportProgressBarIndeterminateVisibility(true);

        // Cancelling the previous chain means only the latest load rebuilds the pages when a
        // pull-to-refresh arrives mid-load.
        if (programSubscription != null) {
            programSubscription.unsubscribe();
        }
        programSubscription = programDaysRequest
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .defaultIfEmpty(null)
                .doOnNext(new Action1<List<Day>>() {
                    @Override
                    public void call(List<Day> days) {
                        // A request that ends with no value keeps the days shown before.
                        if (days != null) programDays = new ArrayList<Day>(days);
                        // Runs on the main thread because of the observeOn above, since it
                        // replaces pager pages.
                        getFragments();
                        initView();
                    }
                })
                .flatMap(new Func1<List<Day>, Observable<List<Theme>>>() {
                    @Override
                    public Observable<List<Theme>> call(List<Day> days) {
                        return programThemesRequest.execute();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Theme>>() {
                    @Override
                    public void call(List<Theme> themes) {
                        // The emitted list is not read; updateThemes reads the themes from
                        // AppCache under "program_themes" instead.
                        updateThemes();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error from either request ends the chain and is only logged, leaving
                        // the pages as they were.
                        Log.e("Program", "Couldn't load data for programs", throwable);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_program, container, false);

        populateView(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops callbacks from touching pager and tabs after they are destroyed.
        if (programSubscription != null) {
            programSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    void populateView(View v) {
        pager = (ViewPager) v.findViewById(R.id.program_viewpager);
        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabsLayout = v.findViewById(R.id.tabs_layout);

        // Uses hasThemes from the last updateThemes run; on first creation it is false, so the
        // drawer stays locked until themes arrive.
        if (context instanceof MainActivity) {
            if (hasThemes) {
                ((MainActivity) context).unlockRightDrawer();
            } else {
                ((MainActivity) context).lockRightDrawer();
            }
        }

        //set if view is two pane (tablet) or one pane (mobile)
        isTwoPane = getResources().getBoolean(R.bool.is_two_pane);

        //set the design of the view
        Design d = null;
        // Fallback colors are used when there is no config or design. The parses run in order, so
        // if the nav bar color fails to parse, the label color has already been applied and the
        // other two keep their defaults.
        int primaryColor = Color.BLACK;
        int bgColor = Color.DKGRAY;
        int indicatorColor = Color.BLACK;
        if ( AppCache.getInstance().getConfig() != null ) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        if ( d != null ) {

            try {
                primaryColor = Color.parseColor(d.getLabelPrimaryColor());
                bgColor = Color.parseColor(d.getNavigationBarColor());
                indicatorColor = Color.parseColor(d.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Featured banner

        shadow = v.findViewById(R.id.shadow);
        // Banner views start hidden and are not shown anywhere in this class.
        shadow.setVisibility(View.GONE);

        featuredPager = (ViewPager) v.findViewById(R.id.pager);
        featuredPager.setVisibility(View.GONE);

        circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
        circleIndicator.setVisibility(View.GONE);

        // A 6 dp radius is converted to pixels for the screen density.
        circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
        circleIndicator.setSnap(true);
        circleIndicator.setFillColor(indicatorColor);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        // The refresh spinner cycles through four colors, with the primary color appearing twice.
        swipeRefreshLayout.setColorSchemeColors(bgColor, primaryColor, indicatorColor, primaryColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is stopped at once; during the reload the progress indicator set in
                // fetchProgram shows loading instead.
                swipeRefreshLayout.setRefreshing(false);

                if (displayBanner(context, "program")) {
                    fetchBannerItem(context);
                }

                fetchProgram();
            }
        });

        // Starting the load here means every recreation of the view fetches the program again.
        fetchProgram();

        if (displayBanner(context, "program")) {
            fetchBannerItem(context);
        }
    }

    /**
     * Makes theme filtering available only when the cache holds a non-empty theme list; otherwise
     * it locks the drawer. Either way it invalidates the menu so onCreateOptionsMenu re-runs with
     * the new hasThemes.
     */
    private void updateThemes() {
        //set list of themes
        if ( AppCache.getInstance().getResourcesList("program_themes") != null && !AppCache.getInstance().getResourcesList("program_themes").isEmpty() ) {

            hasThemes = true;

            if ( context instanceof MainActivity ) {
                //unlock the right drawer menu
                ((MainActivity) context).unlockRightDrawer();
                //showcase the right drawer menu
                ((MainActivity) context).showcaseRightDrawerMenu("isFirstRun_showcase_drawer_right_program");
            }

            // The cast assumes the cache returns an ArrayList, and the sort reorders that returned
            // list in place before the drawer adapter shows it.
            ArrayList<Theme> themes = (ArrayList<Theme>) AppCache.getInstance().<Theme>getResourcesList("program_themes");
            Collections.sort(themes);
            RightNavDrawerThemesListAdapter themesAdapter = new RightNavDrawerThemesListAdapter(context, R.layout.item_nav_drawer_right_theme, themes);
            if ( context instanceof MainActivity ) {
                ((MainActivity) context).getRightDrawerList().setAdapter(themesAdapter);
                ((MainActivity) context).getRightDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Flips the theme's activated flag, recolors its indicator, then rebuilds
                        // the pages so getFragments filters the sessions again.
                        Theme theme = (Theme) ((MainActivity)context).getRightDrawerList().getAdapter().getItem(position);
                        boolean activated = theme.isActivated();
                        theme.setActivated(!activated);

                        View indicator = view.findViewById(R.id.indicator);

                        if ( theme.isActivated() ) {
                            try {
                                // If the theme's color string does not parse, the indicator keeps
                                // its previous color.
                                indicator.setBackgroundColor(Color.parseColor(theme.getColor()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            indicator.setBackgroundColor(Color.LTGRAY);
                        }

                        getFragments();
                        initView();
                    }
                });

            }
        }
        else {
            hasThemes = false;
            if ( context instanceof MainActivity ) {
                //lock the right drawer menu
                ((MainActivity) context).lockRightDrawer();
            }
        }
        //invalidate the options menu to show/hide the themes menu button
        context.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        context.getMenuInflater().inflate(R.menu.program_actions, menu);
        MenuItem themesItem = menu.findItem(R.id.action_themes);
        // The themes item is hidden while no themes are loaded, and updateThemes invalidates the
        // menu to re-check this.
        if ( !hasThemes ) {
            themesItem.setVisible(false);
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The current query, which may be empty, is applied as soon as search opens.
                initSearchResultView(searchView.getQuery().toString());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The per-day pages are rebuilt and the flag is cleared before initView, so the
                // tab strip becomes visible again.
                getFragments();
                isSearchResultView = false;
                initView();
                return true;
            }
        });

        if ( searchView != null ) {

            UIUtil.colorizeSearchView(context, searchView);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Submitting only drops focus to close the keyboard; returning false leaves
                    // default handling to the SearchView, since filtering already happens as the
                    // text changes.
                    searchView.clearFocus();;
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    // Empty text is ignored, so deleting the whole query leaves the last non-empty
                    // filter applied.
                    if( !searchView.isIconified() && !s.isEmpty()) {
                        initSearchResultView(s);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The first call switches to single-page mode and builds the all-days page. Later calls
     * re-create the adapter over the same list, then filter page 0's list. If that page's adapter
     * does not exist yet, no filter is applied.
     */
    private void initSearchResultView(String filter) {
        if (!isSearchResultView) {
            isSearchResultView = true;
            fragments = getSearchResultFragments();
            initView();
        } else {
            adapter = new ProgramPageAdapter(getChildFragmentManager(), fragments);
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        if (fragments != null && !fragments.isEmpty()) {
            ProgramExpandListAdapter adapter = fragments.get(0).getAdapter();
            if (adapter != null) {
                adapter.getFilter().filter(filter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Returns true only for MainActivity hosts; in any other host the item falls through to
        // the superclass.
        if (id == R.id.action_themes) {
            if ( context instanceof MainActivity ) {
                //toggle the right drawer menu
                ((MainActivity) context).toggleRightDrawer();
                return true;
            }
        } else if (id == R.id.action_search) {
            // Expanding the action view triggers onMenuItemActionExpand above, which enters search
            // mode.
            MenuItemCompat.expandActionView(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void initView() {
        // A new adapter is created on each rebuild with whatever list getFragments or
        // getSearchResultFragments last stored. An IllegalStateException from setAdapter is only
        // logged.
        adapter = new ProgramPageAdapter(getChildFragmentManager(), fragments);
        try {
            pager.setAdapter(adapter);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }

        Design d = null;
        if ( AppCache.getInstance().getConfig() != null ) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        int tAccentColor = Color.WHITE;
        int tPrimaryColor = Color.BLACK;

        if ( d != null ) {

            try {
                // The tab strip background takes the design's label primary color and the
                // indicator takes the navigation bar color; white and black are the fallbacks.
                tAccentColor = Color.parseColor(d.getLabelPrimaryColor());
                tPrimaryColor = Color.parseColor(d.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isSearchResultView) {
            // Search mode has a single page, so the tab strip is hidden.
            tabsLayout.setVisibility(View.GONE);

        } else {
            tabsLayout.setVisibility(View.VISIBLE);
            tabsLayout.setBackgroundColor(tAccentColor);
            tabs.setIndicatorColor(tPrimaryColor);
            tabs.setUnderlineColor(tPrimaryColor);
            tabs.setTextColor(Color.WHITE);
            tabs.setDividerColor(Color.parseColor("#48ffffff"));
            tabs.setBackgroundColor(tAccentColor);
            // Binding the strip reads titles through getPageTitle, so it must follow setAdapter.
            tabs.setViewPager(pager);
            tabs.setUnderlineHeight(0);
            // The strip forwards page changes here so onPageSelected keeps currentTabIndex up to
            // date.
            tabs.setOnPageChangeListener(this);
        }
        // restore the pager position one frame later
        AnyExtKt.skipFrame(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                pager.setCurrentItem(currentTabIndex);
                // Called directly so the two-pane first-session selection also runs when the index
                // matches the page already shown.
                onPageSelected(currentTabIndex);
                adapter.notifyDataSetChanged();
                return null;
            }
        });
        // The progress indicator turned on in fetchProgram is cleared only here.
        context.setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Instantiate the tabbed fragments
     */
    private void getFragments() {
        // Builds one page per sorted day and picks the first future day as the start tab. For
        // example, with days yesterday, tomorrow and next week, currentTabIndex becomes 1 on the
        // first build. If every day has passed, it keeps its earlier value.
        List<ProgramDayFrag> fList = new ArrayList<ProgramDayFrag>();

        int tabIndex = 0;

        if ( programDays != null ) {
            //sort the program days
            Collections.sort(programDays);
            for (final Day day : programDays) {

                if ( day.getDateObject().after(new Date()) && !foundFirstDateNotPassed) {
                    currentTabIndex = tabIndex;
                    foundFirstDateNotPassed = true;
                }

                tabIndex++;

                //get sessions for this day
                ArrayList<Session> daySessions = new ArrayList<Session>();
                //sessions of the current day
                for ( Session s : (List<Session>) (List) day.getDependencies("program_sessions") ) {
                    if ( isSessionInActivatedThemes(s) ) {
                        daySessions.add(s);
                    }
                }
                Collections.sort(daySessions);
                // Pages follow the sorted order of programDays, which is the order getPageTitle
                // indexes for the tab labels.
                fList.add(ProgramDayFrag.newInstance(daySessions, isTwoPane, ProgramFrag.this));
            }
        }

        // Only the list is replaced; the pager shows it only after initView builds a new adapter.
        fragments = fList;
    }

    /**
     * Instantiate the single fragment holding the sessions of all days
     */
    private List<ProgramDayFrag> getSearchResultFragments() {

        // Merges every day's theme-filtered sessions, sorted as one list, into a single page. With
        // no days loaded the list is empty and the pager shows nothing.
        List<ProgramDayFrag> fList = new ArrayList<ProgramDayFrag>();

        if ( programDays != null ) {
            //sort the program days
            Collections.sort(programDays);

            //get sessions of all days
            ArrayList<Session> daySessions = new ArrayList<Session>();
            for (final Day day : programDays) {
                for (Session s : (List<Session>) (List) day.getDependencies("program_sessions")) {
                    if (isSessionInActivatedThemes(s)) {
                        daySessions.add(s);
                    }
                }
            }
            Collections.sort(daySessions);
            fList.add(ProgramDayFrag.newInstance(daySessions, isTwoPane, ProgramFrag.this));
        }

        return fList;
    }

    /**
     * Serves pages straight from the list it was given; a new instance is made on every rebuild.
     */
    class ProgramPageAdapter extends FragmentStatePagerAdapter {

        private List<ProgramDayFrag> fragments;

        public ProgramPageAdapter(FragmentManager fm, List<ProgramDayFrag> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";

            // Position is used as an index into programDays, which matches the one-page-per-day
            // order. In search mode page 0 would carry the first day's title, but the strip is
            // hidden.
            if ( programDays != null ) {
                Day d = programDays.get(position);
                if ( d != null ) {
                    title = d.getFormatedDate(context);
                }
            }
            return title;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            //saved pager state is not restored
        }

        /**
         * Returns the fragment instances built by getFragments or getSearchResultFragments rather
         * than creating new ones.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Before the first load the list is null, which gives zero pages.
            return fragments != null ? fragments.size() : 0;
        }
    }

    public void setSessionDetail(Session s) {

        // Opens the session detail in the side container, always flagged as two-pane, with a
        // listener that refreshes the visible list when the session changes.
        SessionFrag fragment = new SessionFrag();
        fragment.setDataChangedListener(new OnNotifyDataChangedListenerImpl());

        Bundle bundle = new Bundle();
        bundle.putSerializable("session", s);
        bundle.putBoolean("isTwoPane", true);
        fragment.setArguments(bundle);

        replaceFrag(fragment, R.id.session_container);
    }

    private class OnNotifyDataChangedListenerImpl implements SessionFrag.OnNotifyDataChangedListener {

        @Override
        public void onDataChanged() {

            // Only the list on the page shown is refreshed after a session changes. The pager's
            // page is 0 in search mode, whatever day tab was open before.
            if ( fragments != null ) {
                ProgramDayFrag fragment = fragments.get(pager.getCurrentItem());
                if ( fragment != null && fragment.getAdapter() != null ) {
                    fragment.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps a session when it has no themes, or when any of its themes is activated in the cached
     * copy looked up by id. For example, themes A off and B on gives true, and all off gives
     * false. A null session is always excluded.
     */
    private boolean isSessionInActivatedThemes(Session s) {
        boolean result = true;
        if ( s != null ) {
            List<Theme> themes = (List<Theme>) s.getDependencies("program_themes");
            if ( themes != null && themes.size() > 0 ) {
                result = false;
                for( Theme theme : themes ) {
                    Theme storedTheme = (Theme) AppCache.getInstance().getResource("program_themes", theme.getId());
                    if (storedTheme.isActivated()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save the current tab index
        outState.putInt("currentTabIndex", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // The index is recorded so it survives page rebuilds and saved state. In two-pane mode the
        // page's first session is also selected, and the size check skips indexes beyond a
        // rebuilt, shorter list.
        currentTabIndex = index;

        if ( isTwoPane ) {
            ProgramDayFrag frag = null;

            if ( fragments != null && !fragments.isEmpty() ) {
                if ( index < fragments.size() ) {
                    frag = fragments.get(index);
                }
                if ( frag != null ) {
                    frag.setFirstSelectedSession();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name joins the activity and fragment class names; for example, a host named
        // MainActivity gives "MainActivity/ProgramFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    /**
     * Returns the refresh layout set up in populateView; it is null before the view is created.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {return swipeRefreshLayout;}
}

/*
 * Shows a list of conferences. onCreate builds the list adapter and starts an asynchronous request
 * for conference configurations, whose result arrives on the main thread and is added to that
 * adapter. The view built in onCreateView binds the adapter to a ListView, and a tapped row opens
 * that conference through the host MainActivity. The banner pager inherited from CustomFrag starts
 * hidden and is fetched in onActivityCreated only when the banner module lists "calendar". The
 * host must be a MainActivity, since onAttach casts to it and later steps call into it; onDestroy
 * drops the request subscription.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.ConferenceListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.BannerItem;
import com.taldavel.android.events.lib.model.CalendarItem;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.conferences.ConferenceConfigurationsRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ConferencesFrag extends CustomFrag {

    private ArrayList<BannerItem> bannerItems;
    /**
     * The host, cast to MainActivity in onAttach; it hides the base class's own context field,
     * which super.onAttach fills with the same activity.
     */
    private MainActivity context;
    private ListView listview;
    private ConferenceListAdapter adapter;
    private ArrayList<CalendarItem> calendarItems;
    private ArrayList<Theme> themes;
    private View eventDetailContainer;
    private ConferenceConfigurationsRequest conferencesRequest;
    private Subscription conferencesSubscription;
    private ArrayList<Configuration> conferences;
    private RecyclerRefreshLayout mPullToRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here, before any view exists, so results from the fetch started
        // below can be added even if they arrive before populateView binds the list; context is
        // already set because onAttach runs before onCreate.
        adapter = new ConferenceListAdapter(context, R.layout.item_conference_row);

        // The request is scoped by isForCatalog, so the fragment arguments must be set before
        // onCreate runs.
        conferencesRequest = new ConferenceConfigurationsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        fetchConferences();

    }

    /**
     * displayBanner needs isAdded(), which holds only once the fragment is added: a page of the
     * catalogue's pager is created before it is added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(displayBanner(context, "calendar")){
            fetchBannerItem(context);
        }
    }

    private void fetchConferences(){
        // The progress indicator turned on here is turned off in updateEventWraps once results
        // arrive.
        context.setSupportProgressBarIndeterminateVisibility(true);
        // observeOn moves both callbacks to the main thread, so they may touch the adapter and
        // views; the subscription is kept so onDestroy can cancel it.
        conferencesSubscription = conferencesRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Configuration>>() {
                               @Override
                               public void call(List<Configuration> items) {
                                   conferences = new ArrayList<>(items);
                                   updateEventWraps();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed load is only logged, and the list keeps whatever it
                                // already shows.
                                Log.e("conf", "error loading conf", throwable);
                            }
                        });
    }

    @Override
    void populateView(View v) {
        context.lockRightDrawer();

        Design d = null;
        // Colours come from the cached catalogue configuration's design; d stays null when there
        // is none, and each colour then keeps its default.
        if(AppCache.getInstance().getCatalogueConfig()!=null)d = AppCache.getInstance().getCatalogueConfig().getDesign();
        if(d!=null) {
            try {
                Color.parseColor(d.getLabelPrimaryColor());
            }catch(Exception e) {
                e.printStackTrace();
            }
            try {
                Color.parseColor(d.getNavigationBarColor());
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        mPullToRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.ptr_layout);

        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        listview = (ListView) v.findViewById(R.id.list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Each row's item is a Configuration, so the tapped row hands the whole conference
                // to the host to open.
                Configuration configuration = (Configuration) adapter.getItem(position);
                context.loadConference(configuration);
            }
        });

        featuredPager = (ViewPager) v.findViewById(R.id.pager);
        circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
        shadow = v.findViewById(R.id.shadow);

        // The banner views start hidden; updateFeaturedPager in CustomFrag shows them once banner
        // items exist.
        featuredPager.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        circleIndicator.setVisibility(View.GONE);

        View header = v.findViewById(R.id.header);
        // Defaults used when there is no design or a colour string fails to parse; each parse has
        // its own try so one bad colour doesn't stop the others.
        int headerColor = Color.DKGRAY;
        int selectedColor = Color.BLACK;
        if(d!=null){
            try{ headerColor = Color.parseColor(d.getTableSectionHeaderColor()); }catch(Exception e) {e.printStackTrace();}
            try{ Color.parseColor(d.getLabelPrimaryColor()); }catch(Exception e) {e.printStackTrace();}
            try{ selectedColor = Color.parseColor(d.getIndicatorsColor()); }catch(Exception e) {e.printStackTrace();}
        }
        header.setBackgroundColor(headerColor);

        header.setVisibility(View.GONE);


        // A 6 dp radius is converted to pixels for the current screen density.
        circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
        circleIndicator.setSnap(true);
        circleIndicator.setFillColor(selectedColor);

        eventDetailContainer = v.findViewById(R.id.event_detail_container);

        if(eventDetailContainer!=null){
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_events_calendar, container, false);
        populateView(v);
        return v;
    }

    private void updateEventWraps(){
        context.setSupportProgressBarIndeterminateVisibility(false);
        // The layout is still null if results arrive before populateView has run.
        if(mPullToRefreshLayout!=null){
            mPullToRefreshLayout.setRefreshing(false);
        }

        if(conferences != null){
            // addAll appends the loaded conferences to the adapter in the order the request
            // returned them.
            adapter.addAll(conferences);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, a MainActivity host gives the screen name "MainActivity/ConferencesFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onDestroy() {
        if (conferencesSubscription != null) {
            // Cancelling keeps a late response from reaching a destroyed fragment and its
            // activity.
            conferencesSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}

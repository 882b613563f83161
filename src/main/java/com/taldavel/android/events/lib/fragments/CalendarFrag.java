/*
 * Lists calendar items sorted by date and opens the details of a tapped item in a side pane or in
 * a dialog. onCreate starts the fetch at once. On the main thread the result is copied, sorted and
 * wrapped in a new adapter, and pull-to-refresh runs the same fetch again. populateView binds the
 * list, the refresh layout, the hidden header and the featured pager. onActivityCreated fetches a
 * banner when displayBanner allows it. The positions that showEventDialog receives index the
 * sorted list held by the adapter.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.CalendarListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.CalendarEventWrap;
import com.taldavel.android.events.lib.model.CalendarItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.calendar.CalendarItemsRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CalendarFrag extends CustomFrag {

    private ListView listview;
    /**
     * Set in onAttach from the host activity, which must be a MainActivity or the cast there
     * throws ClassCastException. It drives the progress indicator, drawer locking and analytics.
     */
    private MainActivity context;
    private CalendarItemsRequest calendarItemsRequest;
    private ArrayList<CalendarItem> calendarItems;
    private CalendarListAdapter adapter;
    private RecyclerRefreshLayout mPullToRefreshLayout;
    private View eventDetailContainer;
    private Subscription calendarSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts here, before any view exists; populateView later attaches whatever
        // adapter has been built by then.
        calendarItemsRequest = new CalendarItemsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        fetchCalendarItems();
    }

    /**
     * The banner check waits until the fragment is added: a page of the catalogue's pager is
     * created before it is added, and displayBanner needs isAdded().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (displayBanner(context,"calendar_items")) {
            fetchBannerItem(context);
        }
    }

    private void fetchCalendarItems() {
        context.setSupportProgressBarIndeterminateVisibility(true);
        // A refresh drops the previous subscription first, so only the latest request can deliver
        // items.
        if (calendarSubscription != null) {
            calendarSubscription.unsubscribe();
        }
        calendarSubscription = calendarItemsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CalendarItem>>() {
                    @Override
                    public void call(final List<CalendarItem> calendarItems) {
                        // The items are copied into a new list, so the sort below does not reorder
                        // the list the request delivered.
                        CalendarFrag.this.calendarItems = new ArrayList<>(calendarItems);
                        updateView();
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("allo", "Allo", throwable);
                        // On failure only the spinners stop; the list keeps the items it already
                        // showed.
                        context.setSupportProgressBarIndeterminateVisibility(false);
                        if (mPullToRefreshLayout != null) {
                            mPullToRefreshLayout.setRefreshing(false);
                        }
                    }
                });

    }

    private void updateView() {
        if (calendarItems != null) {
            // Sorts by date in ascending order, parsing each date with Joda DateTime on every
            // comparison, so an item dated one day earlier than another comes first.
            Collections.sort(calendarItems, new Comparator<CalendarItem>() {
                @Override
                public int compare(CalendarItem o1, CalendarItem o2) {
                    Date do1= new DateTime(o1.getDate()).toDate();
                    Date do2= new DateTime(o2.getDate()).toDate();
                    return do1.compareTo(do2);
                }
            });
            // A new adapter replaces the old one, along with any row selection it held.
            adapter = new CalendarListAdapter(context, R.layout.item_calendar_row, calendarItems);
            listview.setAdapter(adapter);
        }
        context.setSupportProgressBarIndeterminateVisibility(false);
        // The refresh layout is still null when the first load finishes before the view is
        // created.
        if (mPullToRefreshLayout!= null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    void populateView(View v) {
        context.lockRightDrawer();
        Design d = null;
         if (AppCache.getInstance().getCatalogueConfig() != null) {
            d = AppCache.getInstance().getCatalogueConfig().getDesign();
        }
        if (d != null) {
            try {
                Color.parseColor(d.getLabelPrimaryColor());
                Color.parseColor(d.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPullToRefreshLayout = (RecyclerRefreshLayout)v.findViewById(R.id.ptr_layout);
        // Pulling down fetches the whole list again through the same path as the first load.
        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCalendarItems();
            }
        });

        listview = (ListView) v.findViewById(R.id.list);
        // This adapter is null until the first load arrives; updateView sets it on the list then.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showEventDialog(position);
            }
        });

        featuredPager = (ViewPager) v.findViewById(R.id.pager);
        circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
        shadow = v.findViewById(R.id.shadow);
        // The featured pager, its shadow and its indicator start hidden. The header below is
        // hidden too, although its color is still set.
        featuredPager.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        circleIndicator.setVisibility(View.GONE);
        View header = v.findViewById(R.id.header);
        int bgColor = Color.DKGRAY;
        int imgColor = Color.BLACK;
        if (d != null) {
            try {
                bgColor = Color.parseColor(d.getTableSectionHeaderColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Color.parseColor(d.getLabelPrimaryColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                imgColor = Color.parseColor(d.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        header.setBackgroundColor(bgColor);
        header.setVisibility(View.GONE);
        // Indicator dots get a 6 dp radius converted to pixels and the design's indicators color,
        // black by default.
        circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
        circleIndicator.setSnap(true);
        circleIndicator.setFillColor(imgColor);
        eventDetailContainer= v.findViewById(R.id.event_detail_container);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_events_calendar, container, false);
        populateView(v);
        return v;
    }


    /**
     * display a dialog or the 2nd pane depending on whether the detail container exists
     * @param position position of the selected item in the list
     */
    private void showEventDialog(int position) {
        // The position indexes the adapter's sorted list, so it matches the row that was tapped.
        CalendarItem calendarItem = adapter.getItem(position);

        // The detail container exists only in layouts with a second pane, so its presence decides
        // between pane and dialog.
        if(eventDetailContainer!=null){
            //then 2 pane
            adapter.setSelectedItem(position);
            adapter.notifyDataSetChanged();
            EventsCalendarDetailFrag frag=new EventsCalendarDetailFrag();
            Bundle bundle=new Bundle();
            bundle.putSerializable("calendar",calendarItem);
            bundle.putBoolean("isTwoPane",true);
            frag.setArguments(bundle);
            replaceFrag(frag, R.id.event_detail_container);
        }
        else{
            EventsCalendarDetailDialogFrag f = new EventsCalendarDetailDialogFrag();
            Bundle args = new Bundle();
            // The dialog gets the item wrapped in a CalendarEventWrap under "eventWrap", while the
            // pane gets the bare item under "calendar".
            args.putSerializable("eventWrap", new CalendarEventWrap(calendarItem));
            f.setArguments(args);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            f.show(transaction, "calendar");
        }
    }


    private int getUpcomingEventPos() {
        boolean process = true;
        int currentFirstPos=0;

        while(process){
            process = false;
            if(!adapter.isEmpty()){

                int count=adapter.getCount();
                int nextPos=currentFirstPos+1;

                CalendarItem currentFirstItem=adapter.getItem(currentFirstPos);
                DateTime itemDate=new DateTime(currentFirstItem.getDate());
                if(itemDate.isBeforeNow() && nextPos<count){
                    currentFirstPos=nextPos;
                    process = true;
                }
            }
        }
        return currentFirstPos;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: inside MainActivity, each resume reports the screen as
        // MainActivity/CalendarFrag.
        String screenName=getActivity().getClass().getSimpleName()+"/"+this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing keeps a fetch still in flight from touching the list or the spinners after
        // the fragment is destroyed.
        if (calendarSubscription != null) {
            calendarSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}

/*
 * Shows the conference's attendee list and opens a participant's details either in a side pane or
 * in a separate activity. onCreate builds the list adapter and both web requests and starts
 * loading right away, so the data may arrive before or after onCreateView has built the list. The
 * registration-field and attendee requests are zipped, and each entry is linked to its field from
 * AppCache. initView then fills the adapter from the cached attendees list. Whether the inflated
 * layout has a participant container decides two-pane behavior, both for the first selection in
 * initView and for taps in the click listener.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.ParticipantActivity;
import com.taldavel.android.events.lib.adapters.ParticipantsListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.model.RegistrationEntry;
import com.taldavel.android.events.lib.model.RegistrationField;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.taldavel.android.events.lib.webservice.requests.participants.AttendeesRequest;
import com.taldavel.android.events.lib.webservice.requests.registration.RegistrationFieldsRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;

public class ParticipantsFrag extends CustomFrag {
	private static final String TAG = ParticipantsFrag.class.getSimpleName();

	private ParticipantsListAdapter participantsListAdapter;
	/**
	 * Detail pane of the two-pane layout. It stays null when the layout has no such view, and then
	 * taps launch ParticipantActivity instead of swapping a fragment in place.
	 */
	private View participantContainer;
	private ArrayList<Participant> participants;

    private AttendeesRequest attendeesRequest;
    private RegistrationFieldsRequest registrationFieldsRequest;
    /**
     * Kept so onDestroy can cancel the zipped load and its callbacks stop reaching a destroyed
     * fragment.
     */
    private Subscription attendeesSubscription;

	public ParticipantsFrag() {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        participantsListAdapter = new ParticipantsListAdapter(context, R.layout.item_participant_row);

        // Both requests use the same catalog flag and conference id, so the fields and attendees
        // they return belong to the same event.
        attendeesRequest = new AttendeesRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        registrationFieldsRequest = new RegistrationFieldsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));

        setHasOptionsMenu(true);

        // Starting the load in onCreate rather than after the view exists means initView must cope
        // with participantContainer not yet being set.
        fetchAttendees();
    }

	@Override
	void populateView(View v) {
		if (context instanceof MainActivity)
			((MainActivity) context).lockRightDrawer();
		
		Design d = null;
		// Black is used when there is no config, no design, or an indicator color string that
		// Color.parseColor rejects; the catch keeps the default in that last case.
		int indicatorColor = Color.BLACK;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		if (d != null) {
			try {
				indicatorColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The featured-pager views from the shared layout are hidden on this screen.
		shadow = v.findViewById(R.id.shadow);
		shadow.setVisibility(View.GONE);
		
		featuredPager = (ViewPager) v.findViewById(R.id.pager);
		featuredPager.setVisibility(View.GONE);
		circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
		circleIndicator.setVisibility(View.GONE);
		
		circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
		circleIndicator.setSnap(true);
		circleIndicator.setFillColor(indicatorColor);
        // The banner is shown only when displayBanner allows it for the "program" key.
        if (displayBanner(context, "program")) {
            fetchBannerItem(context);
        }
		
		PinnedSectionListView listview = (PinnedSectionListView) v
				.findViewById(R.id.participants_list);

		// Taps resolve through the adapter's getParticipantAt, so the listener works in the
		// adapter's row positions.
		listview.setOnItemClickListener(new ParticipantsOnItemClickListener());

		listview.setAdapter(participantsListAdapter);
		listview.setFastScrollEnabled(true);
		// Fast scroll stays visible even when the list is idle.
		listview.setFastScrollAlwaysVisible(true); 
		
		participantContainer = v.findViewById(R.id.participant_container);

	}

    private void fetchAttendees() {
        // The progress spinner is turned off by initView on success or by the error action on
        // failure.
        context.setSupportProgressBarIndeterminateVisibility(true);
        // Both results are delivered on the main thread, so the zip function and the subscriber
        // run there too.
        Observable<List<RegistrationField>> o1 = registrationFieldsRequest.execute().observeOn(AndroidSchedulers.mainThread());
        Observable<List<Participant>> o2 = attendeesRequest.execute().observeOn(AndroidSchedulers.mainThread());

        // Link each participant's registration entries to their cached registration fields
        attendeesSubscription = Observable.zip(o1, o2, new Func2<List<RegistrationField>, List<Participant>, List<Participant>>() {
           @Override
           public List<Participant> call(List<RegistrationField> registrationFields, List<Participant> participants) {
               for (Participant p : participants) {
                   List<RegistrationEntry> entries = p.getRegistrationEntries();
                   if (entries != null && !entries.isEmpty()) {
                       for (RegistrationEntry registrationEntry : entries) {
                           // A missing "registration_fields" link makes this unboxing throw.
                           // RxJava then routes the exception to the error action, and the whole
                           // list stays unloaded.
                           int id = (Integer) registrationEntry.getLink("registration_fields");
                           // The field is looked up in AppCache by id, not searched for in the
                           // zipped registrationFields list.
                           RegistrationField rf = (RegistrationField) AppCache.getInstance().getResource("registration_fields", id);
                           registrationEntry.setDependency("registration_fields", rf);
                       }
                   }
               }
               return participants;
           }
       }).subscribe(new Action1<List<Participant>>() {
           @Override
           public void call(List<Participant> participants) {
               // initView rereads the attendees from AppCache under "attendees" instead of using
               // the emitted list.
               initView();
           }
       }, new Action1<Throwable>() {
           @Override
           public void call(Throwable throwable) {
               // On failure the spinner is hidden and the error is only logged; the list stays as
               // it was.
               context.setSupportProgressBarIndeterminateVisibility(false);
               Log.e(TAG, "Couldn't load attendees", throwable);
           }
       });
    }

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_participants, container, false);

		populateView(v);

		return v;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu items for use in the action bar
        inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.participants_actions, menu);
        // The search item is bound to this list's adapter.
        initSearchItem(context, menu, participantsListAdapter);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	private void initView() {
        context.setSupportProgressBarIndeterminateVisibility(false);

		participants = AppCache.getInstance().getResourcesList("attendees");
		// A null cache entry leaves the adapter unchanged. An empty list clears it, but no detail
		// fragment is opened.
		if (participants != null) {
			participantsListAdapter.setItems(participants);

			participantsListAdapter.notifyDataSetChanged();
			// Only in two-pane mode with at least one attendee is the first participant shown
			// right away in the detail pane.
			if(participantContainer != null && participants.size()>0) {
				Participant participant = participants.get(0);
				ParticipantFrag f = new ParticipantFrag();
				// The highlight goes to position 1 while participants.get(0) is displayed. The
				// adapter's own position numbering decides which row that marks.
				participantsListAdapter.setSelectedItem(1);
				participantsListAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putSerializable("participant", participant);
				bundle.putBoolean("isTwoPane", true);
				f.setArguments(bundle);
				replaceFrag(f, R.id.participant_container);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private class ParticipantsOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index,
				long id) {
			// The index is a list position and may map to no participant; a null result makes the
			// tap do nothing.
			Participant p = participantsListAdapter.getParticipantAt(index);

			if (p != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("participant", p);
				// The same bundle feeds both branches, so ParticipantActivity also receives
				// isTwoPane set to true.
				bundle.putBoolean("isTwoPane", true);

                if (participantContainer != null) {
                    // The tapped position is highlighted, and the adapter is refreshed before the
                    // detail fragment is replaced.
                    participantsListAdapter.setSelectedItem(index);
                    participantsListAdapter.notifyDataSetChanged();
                    ParticipantFrag f = new ParticipantFrag();
                    f.setArguments(bundle);
                    replaceFrag(f, R.id.participant_container);
                } else {
                    Intent intent = new Intent(context, ParticipantActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
			}
			
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();

		// Produces a name such as "MainActivity/ParticipantsFrag" from the hosting activity's
		// class and this fragment's class.
		String screenName = getActivity().getClass().getSimpleName()+"/"+this.getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}

	@Override
	public void onDestroy() {
		// The subscription is null only if onCreate never reached fetchAttendees.
		if (attendeesSubscription != null) {
			attendeesSubscription.unsubscribe();
		}
		super.onDestroy();
	}

}

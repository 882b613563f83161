/*
 * Lists ice breaker participants and expands cards on tap. onViewCreated sets this fragment as the
 * click listener and starts the request. On success, updateParticipants reads the participant list
 * from AppCache, records each participant's id in default shared preferences under its position,
 * and shows the list through an IceBreakerListAdapter. onItemClick toggles parts of the tapped
 * row, and onResume rebuilds the adapter from the stored list in the natural display rotation. The
 * request's subscription ends in onDestroyView.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.IceBreakerListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.webservice.requests.icebreaker.IceBreakerParticipantsRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class IceBreakerParticipantsFrag extends CustomFrag implements AdapterView.OnItemClickListener {

	private static final String TAG                 = IceBreakerParticipantsFrag.class.getSimpleName(); 
	
	public static final String SUCCESS = "success";

	private ListView participantsListView;
	private IceBreakerListAdapter participantsListAdapter;
	private ArrayList<Participant> participants;
	private String userName = "aqt";
	/**
	 * Count sent with the participants request.
	 */
	private int nbIcebreaker = 5;
	
	private IceBreakerParticipantsRequest iceBreakerParticipantsRequest;
	private Subscription participantsSubscription;
	
	public IceBreakerParticipantsFrag() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	void populateView(View v) {
		// The drawer is locked only when the host is a MainActivity.
		if(context instanceof MainActivity){
			((MainActivity) context).lockRightDrawer();
		}
		participantsListView = (ListView) v.findViewById(R.id.participants_list);
        participantsListView.setOnItemClickListener(new ParticipantsOnItemClickListener());
        participantsListView.setAdapter(participantsListAdapter);      
        participantsListView.setFastScrollEnabled(true);  
        // setFastScrollAlwaysVisible exists only from API 11 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	participantsListView.setFastScrollAlwaysVisible(true);
        }
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated runs after onCreateView, so from here on participantsListView refers to
		// the profiles_listview view, and that is the list updateParticipants and onResume fill.
		participantsListView = (ListView) view.findViewById(R.id.profiles_listview);
		participantsListView.setOnItemClickListener(this);
		// Each new view starts a fresh request, and onDestroyView ends it.
		fetchParticipants();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TextView desc = (TextView)view.findViewById(R.id.desc);
		// For any row but the last, a tap hides a shown bottom_card and shows a hidden one. For
		// the last row, bottom_card ends up visible either way, desc flips between shown and gone,
		// and the wrapper gets the bottom_card2 background.
		if(view.findViewById(R.id.bottom_card).isShown()){
			view.findViewById(R.id.bottom_card).setVisibility(View.GONE);
			if(position == adapterView.getCount()-1){
				if(desc.getVisibility() == View.VISIBLE){
					desc.setVisibility(View.GONE);
				}else{
					desc.setVisibility(View.VISIBLE);
				}
				view.findViewById(R.id.bottom_card).setVisibility(View.VISIBLE);
				view.findViewById(R.id.wrapper).setBackground(getResources().getDrawable(R.drawable.bottom_card2));
			}
		}else{
			view.findViewById(R.id.bottom_card).setVisibility(View.VISIBLE);
			if(position == adapterView.getCount()-1){
				if(desc.isShown()){
					desc.setVisibility(View.GONE);
				}else{
					desc.setVisibility(View.VISIBLE);
				}
				view.findViewById(R.id.wrapper).setBackground(getResources().getDrawable(R.drawable.bottom_card2));
			}
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_ice_breaker_participants, container, false);		
		populateView(v);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
  
	private void updateParticipants() {
		// Reads the list from AppCache rather than the list the request emitted, then writes it
		// back under the same key.
		participants = AppCache.getInstance().getResourcesList("ice_breaker_participants");		
		if(participants != null){
			Log.d("getViewAdapter", "inside updateParticipant");
			int k=0;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Keys are "p0_id", "p1_id" and so on in list order, the same "p<position>" pattern
			// the card fragment uses for its tries and found keys. Each put is committed at once.
			for(Participant p : participants){
				SharedPreferences.Editor ed = prefs.edit();			
				String key = "p"+String.valueOf(k)+"_id";
				ed.putInt(key, p.getId());						
				ed.commit();
				k++;			
			}
			
			AppCache.getInstance().setResources("ice_breaker_participants", participants);
			// A new adapter is built on each success and replaces the previous one.
			participantsListAdapter = new IceBreakerListAdapter(context, R.layout.item_ice_breaker_list, participants);
			
	        participantsListView.setAdapter(participantsListAdapter);
	        participantsListAdapter.notifyDataSetChanged();
		}		
	} 

	
	private class ParticipantsOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		}			
	}


	/**
	 * Linear search that returns the first participant with the given id, or null when none
	 * matches.
	 */
	private Participant getParticipantById(ArrayList<Participant> participants, int id) {
		for (Participant participant : participants) {
			if (participant.getId() == id) {
				return participant;
			}
		}
		return null;
	}


	private void fetchParticipants() {
		if(AppCache.getInstance().getConfig() != null){
			iceBreakerParticipantsRequest = new IceBreakerParticipantsRequest(
					getActivity(),
					isForCatalog(),
					AppCache.getInstance().getConfId(isForCatalog()),
					nbIcebreaker
					);

			participantsSubscription = iceBreakerParticipantsRequest.execute()
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
					new Action1<List<Participant>>() {
						@Override
						public void call(List<Participant> participants) {
							// Only the emitted size is logged; the list itself is read back from
							// AppCache in updateParticipants.
							Log.d(TAG, "IceBreackerParticipantSize = " + participants.size());
							updateParticipants();
							// The progress indicator is cleared on success and on error.
							context.setSupportProgressBarIndeterminateVisibility(false);
						}
					},
					new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Log.e(TAG, "Couldn't load ice breaker participants", throwable);
							context.setSupportProgressBarIndeterminateVisibility(false);
						}
					}
					);
		}

	}

	@Override
	public void onDestroyView() {
		if (participantsSubscription != null) {
			// Ends the request when the view goes, so no callback touches a destroyed list.
			participantsSubscription.unsubscribe();
		}
		super.onDestroyView();
	}

	/**
	 * Saves current state (orientation change or returning from background e.g.)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Activity host = getActivity();
		String screenName = host.getClass().getSimpleName() + "/" + getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
		
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// Rotation 0 is the device's natural orientation. Only then is the adapter rebuilt, and
    	// only from a non-empty stored list.
    	int rotation = display.getRotation();
    
		if(rotation == 0){  
			if(participants != null && participants.size()>0){
				participantsListAdapter = new IceBreakerListAdapter(context, R.layout.item_ice_breaker_list, participants);			
				participantsListView.setAdapter(participantsListAdapter);
				participantsListAdapter.notifyDataSetChanged();
			}			
		} 
		
	}
	
}

/*
 * Lists participants as numbered profile cards for an ice-breaker game whose progress lives in the
 * default SharedPreferences, keyed by row position. When a row's "found" flag is set, the card
 * shows the participant's name, and a green search icon opens ParticipantActivity with the
 * participant serialized in a bundle. Otherwise the name is hidden. Unless the row's try count has
 * reached 10, the icon opens IceBreakerParticipantsActivity with the participant's id and
 * position. The first and last cards get distinct top and bottom backgrounds.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.IceBreakerParticipantsActivity;
import com.taldavel.android.events.lib.activities.ParticipantActivity;
import com.taldavel.android.events.lib.model.Participant;

import java.util.ArrayList;

public class IceBreakerListAdapter extends ArrayAdapter<Participant> {
	/**
	 * The same list given to the superclass, so getCount and participants.get(position) read the
	 * same entries.
	 */
	private ArrayList<Participant> participants;
	private Context context;

	public IceBreakerListAdapter(Context context, int textViewResourceId, ArrayList<Participant> participants) {
		super(context, textViewResourceId, participants);
		this.context = context;
		this.participants = participants;
		Log.d("getViewAdapter", "IceBreakerListAdapterConstructer");
		
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		Log.d("getViewAdapter", "true");
		Log.d("getViewAdapter", participants.size()+"");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call and convertView is ignored, so no listener, icon or
		// visibility state carries over between rows.
		View v = inflater.inflate(R.layout.item_ice_breaker_list, parent, false);
		final Participant p = participants.get(position);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView desc = (TextView) v.findViewById(R.id.desc);
		TextView name= (TextView) v.findViewById(R.id.name);
		View layout = v.findViewById(R.id.indicator);
		final ImageView searchImg = (ImageView) v.findViewById(R.id.search_img);
		
		String key;
		boolean found;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Blue icon and search listener are the defaults. The found branch replaces both, and the
		// exhausted-tries branch swaps the icon and disables clicks.
		searchImg.setImageResource(R.drawable.ic_search_blue);
		searchImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, IceBreakerParticipantsActivity.class);
				Bundle b = new Bundle();
				intent.putExtra("participant_id", p.getId());
				intent.putExtra("participant_pos", position);
				context.startActivity(intent);
				Log.d("searchImg", "start activity IceBreakerParticipantsActivity");
				
			}
		});
		
		// Keys use the list position, not the participant id; for example, position 2 reads
		// "p2_found" and "p2_tries", so the stored state follows the slot rather than the person.
		key="p"+String.valueOf(position)+"_found";
		found=prefs.getBoolean(key, false);
		if(found){
			name.setText(p.getName());
			name.setVisibility(View.VISIBLE);
			searchImg.setImageResource(R.drawable.ic_search_green);
			searchImg.setClickable(true);
			searchImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, ParticipantActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("participant", p);
					intent.putExtras(b);										
					context.startActivity(intent);
					Log.d("searchImg", "insideOnclick");
				}
			});
		}else {
			name.setVisibility(View.GONE);
			String keyTries="p"+String.valueOf(position)+"_tries";
			int tries= prefs.getInt(keyTries, 0);
			
			// A count of 10 or more turns the icon red. setClickable(false) comes after the
			// default listener was attached, which leaves the icon unclickable.
			if(tries>=10){
				searchImg.setImageResource(R.drawable.ic_search_red);
				searchImg.setClickable(false);
			}else{
				searchImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, IceBreakerParticipantsActivity.class);
						intent.putExtra("participant_id", p.getId());
						intent.putExtra("participant_pos", position);
						context.startActivity(intent);
					}
				});
			}
			
		}
		
		// Card numbers are 1-based, so position 0 is titled with the profile string followed by "
		// 1".
		title.setText(context.getString(R.string.profile) + " " + String.valueOf(position + 1));
		
		
		// In a one-item list both checks match. The last-card branch runs second, so its
		// background wins.
		if (position == 0) {
			v.findViewById(R.id.wrapper).setBackground(context.getResources().getDrawable(R.drawable.top_card));
		}
		if (position == getCount() - 1) {
			desc.setVisibility(View.GONE);
			v.findViewById(R.id.bottom_card).setVisibility(View.VISIBLE);
			v.findViewById(R.id.wrapper).setBackground(context.getResources().getDrawable(R.drawable.bottom_card2));
		}
		return v;
	}

}

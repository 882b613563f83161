/*
 * Lists a set of sessions. onCreate takes an ArrayList of Session from the "sessions" intent extra
 * and titles the action bar with the sessions label. It then reuses ScheduleFrag to show that
 * list, passing it under "sessions". If the extra is missing, only the title is set. Home finishes
 * the activity.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.ScheduleFrag;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.util.ArrayList;

public class SpeakerSessionsActivity extends MyActionBarActivity {

	private ArrayList<Session> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBarProgressIndicator();

		setContentView(R.layout.activity_speaker_sessions);

		// Unchecked cast of the extra. getSerializableExtra returns null when the key is absent,
		// and the check below covers that case.
		list = (ArrayList<Session>) getIntent().getSerializableExtra("sessions");
		

		UIUtil.initActionBar(getSupportActionBar(),
				getString(R.string.lbl_sessions), this);

		if(list != null) {
			ScheduleFrag f = new ScheduleFrag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("sessions", list);
			f.setArguments(bundle);
			replaceFrag(f, R.id.sessions_container);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


}

/*
 * Lists ice breaker participants for one guess card and lets the user pick one. onCreate shows the
 * card's try count from shared preferences, sets up the list click handler and starts
 * fetchParticipants. The fetch's RxJava subscription delivers on the main thread, caches the list
 * in AppCache and builds the adapter through updateParticipants. A search action view in the menu
 * feeds typed text to the adapter's filter. A tapped row opens IceBreakerParticipantActivity, and
 * onDestroy drops the subscription.
 */
package com.taldavel.android.events.lib.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.adapters.IceBreakerParticipantsListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.icebreaker.IceBreakerParticipantsRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class IceBreakerParticipantsActivity extends MyActionBarActivity {
	/**
	 * Menu item id given to the search item in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected and onPrepareOptionsMenu; it must differ from android.R.id.home.
	 */
	private static final int ACTION_SEARCH = 666;

    private ArrayList<Participant> participants;
	private IceBreakerParticipantsListAdapter participantsListAdapter;
	private ListView listview;
    private int pos = -1;
	/**
	 * Holds this activity so the anonymous RxJava callbacks can hide the spinner.
	 */
	private AppCompatActivity context;

    private EditText search;
	private IceBreakerParticipantsRequest iceBreakerParticipantsRequest;
	/**
	 * Kept so onDestroy can unsubscribe from a fetch that is still running.
	 */
	private Subscription participantsSubscription;

	/**
	 * These identify the card being guessed; both default to -1 when the intent lacks them and are
	 * forwarded unchanged on each row tap.
	 */
	private int participantId;
	private int participantPos;
	/**
	 * Used here only as the denominator of the tries label.
	 */
	public static final int MAX_TRIES = 10;
	private TextView nb_tries;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		setContentView(R.layout.frag_ice_breaker_participants);

        UIUtil.initActionBar(getSupportActionBar(), getString(R.string.ice_breaker_participants_title), this);

		nb_tries = (TextView) findViewById(R.id.nb_tries);

		participantId = getIntent().getIntExtra("participant_id", -1);
		participantPos = getIntent().getIntExtra("participant_pos",-1);
		// The count is read from the default preferences under "p" + position + "_tries": position
		// 3 reads "p3_tries" and, with nothing stored, shows "0/10".
		nb_tries.setText(PreferenceManager.getDefaultSharedPreferences(this).getInt("p" + participantPos + "_tries", 0) + "/" + MAX_TRIES);
		nb_tries.setVisibility(View.VISIBLE);

        listview = (ListView) findViewById(R.id.participants_list);
        listview.setOnItemClickListener(new ParticipantsOnItemClickListener());
        listview.setFastScrollEnabled(true);
        // setFastScrollAlwaysVisible exists only from Honeycomb on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            listview.setFastScrollAlwaysVisible(true);

        // The spinner is hidden once the fetch completes or fails.
        setSupportProgressBarIndeterminateVisibility(true);
        // Started last, after the list view has been found, because the success path sets the list
        // view's adapter.
        fetchParticipants();
	}
	
	/**
	 * Posting runs the focus request and the soft keyboard call later on the UI thread, after the
	 * menu item has expanded its action view.
	 */
	private void initSearch(final MenuItem item) {

        search = (EditText) MenuItemCompat.getActionView(item);

        search.addTextChangedListener(filterTextWatcher);

        search.post(new Runnable() {
            @Override
            public void run() {
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) IceBreakerParticipantsActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering is skipped before the list has loaded.
            if (IceBreakerParticipantsActivity.this.participantsListAdapter != null) {
                IceBreakerParticipantsActivity.this.participantsListAdapter.getFilter().filter(s.toString());
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Attaches the filter watcher and styles the action view, using setBackground on Jelly
            // Bean and later and the older setBackgroundDrawable before that.
            case ACTION_SEARCH:

                search = (EditText) item.getActionView();
                search.addTextChangedListener(filterTextWatcher);

                search.setHintTextColor(Color.LTGRAY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    search.setBackground(getResources().getDrawable(R.drawable.edit_text_holo_light));
                } else {
                    search.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_light));
                }

                initSearch(item);

                return true;

            case android.R.id.home:

                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

            // COLLAPSE_ACTION_VIEW lets the search layout expand from the icon; IF_ROOM puts the
            // item in the bar when there is space.
            menu.add(0, ACTION_SEARCH, 1, R.string.menu_search).setIcon(R.drawable.ic_action_search).setActionView(R.layout.action_search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Forces the search item visible each time the menu is prepared.
        menu.findItem(ACTION_SEARCH).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Does nothing while participants is null; otherwise it builds a fresh adapter from the whole
     * list, so text typed before the list arrived is not applied as a filter.
     */
    private void updateParticipants() {
        Log.d("updateParticipants","inside");
        if (this.participants != null) {

            participantsListAdapter = new IceBreakerParticipantsListAdapter(this,R.layout.item_participant_row);
            participantsListAdapter.setItems(participants);
            participantsListAdapter.notifyDataSetChanged();
            listview.setAdapter(participantsListAdapter);
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    private void fetchParticipants() {
        // The request is built only when AppCache holds a config.
        if (AppCache.getInstance().getConfig() != null) {
            iceBreakerParticipantsRequest = new IceBreakerParticipantsRequest(this, false, AppCache.getInstance().getConfId(), null);
            participantsSubscription = iceBreakerParticipantsRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Participant>>() {
                @Override
                public void call(List<Participant> participants) {
                    // The result is copied into a new ArrayList held by this activity, while the
                    // received list itself is stored in AppCache under "ice_breaker_participants".
                    IceBreakerParticipantsActivity.this.participants = new ArrayList<>(participants);
                    Log.d("IceBreaker Activity","IceBreackerParticipantSize = "+participants.size());
                    AppCache.getInstance().setResources("ice_breaker_participants",participants);
                    updateParticipants();
                    context.setSupportProgressBarIndeterminateVisibility(false);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Failures are logged: the list stays empty and the spinner is hidden.
                    Log.e("IceBreaker Activity", "Couldn't load ice breaker participants", throwable);
                    context.setSupportProgressBarIndeterminateVisibility(false);
                }
            });

        }
    }

    /**
     * Unsubscribing stops a late result from reaching the callbacks after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (participantsSubscription != null) {
            participantsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

/**
 * Passes the tapped participant as the "participant" extra that IceBreakerParticipantActivity
 * reads, with the card's "participant_id" and "participant_pos" that the guess is judged against.
 */
private class ParticipantsOnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The row position is resolved through the adapter's getParticipantAt, not through the
         * participants field.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Participant p = participantsListAdapter.getParticipantAt(position);

            Intent intent = new Intent(IceBreakerParticipantsActivity.this, IceBreakerParticipantActivity.class);

            Bundle b = new Bundle();
            b.putSerializable("participant", p);
            b.putInt("participant_id", participantId);
            b.putInt("participant_pos", participantPos);
            intent.putExtras(b);

            startActivity(intent);
        }
    }

}

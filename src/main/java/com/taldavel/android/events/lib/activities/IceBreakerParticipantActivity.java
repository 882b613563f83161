/*
 * Shows one ice breaker participant picked on the list screen. It reads the participant from the
 * "participant" extra and titles the action bar with the participant's name or a fallback string.
 * It then passes the participant to an IceBreakerParticipantFrag together with the card's id and
 * position ints.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.IceBreakerParticipantFrag;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.utils.UIUtil;

public class IceBreakerParticipantActivity extends MyActionBarActivity {

    private Participant participant;

	/**
	 * Called when the activity is first created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_ice_breaker_participant);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            participant = (Participant) b.getSerializable("participant");
        }

        // The name is checked too, because a participant can be present without one; both cases
        // fall back to the generic detail title.
        if (participant != null && participant.getName() != null) {
            UIUtil.initActionBar(getSupportActionBar(), participant.getName(), this);
        } else {
            UIUtil.initActionBar(getSupportActionBar(), getString(R.string.lbl_participant_detail), this);
        }

        if (participant != null) {
            IceBreakerParticipantFrag f = new IceBreakerParticipantFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("participant", participant);
            // participant can be non-null only if b was read, so b is present here; an int key
            // missing from b yields 0.
            bundle.putInt("participant_id", b.getInt("participant_id"));
            bundle.putInt("participant_pos", b.getInt("participant_pos"));
            f.setArguments(bundle);
            replaceFrag(f, R.id.ice_breaker_participant_container);
        }
    }

    /**
     * Home closes this screen and returns to the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

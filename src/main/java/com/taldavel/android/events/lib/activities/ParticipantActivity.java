/*
 * Shows one participant: the Participant from the "participant" extra is passed, under the same
 * key, to a ParticipantFrag in the participant container, and the participant's name, when
 * present, becomes the action bar title.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.ParticipantFrag;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.utils.UIUtil;

public class ParticipantActivity extends MyActionBarActivity {
    private Participant participant;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_participant);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            participant = (Participant) b.getSerializable("participant");
        }

        // A null participant and a null name both fall back to the generic participant detail
        // title.
        if (participant != null && participant.getName() != null) {
            UIUtil.initActionBar(getSupportActionBar(), participant.getName(), this);
        } else {
            UIUtil.initActionBar(getSupportActionBar(), getString(R.string.lbl_participant_detail), this);
        }

        // Unlike the ice breaker detail screen, only the participant itself is forwarded, with no
        // card id or position.
        if (participant != null) {
            ParticipantFrag f = new ParticipantFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("participant", participant);
            f.setArguments(bundle);
            replaceFrag(f, R.id.participant_container);
        }
    }

    /**
     * Home closes the screen; other items go to the superclass.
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

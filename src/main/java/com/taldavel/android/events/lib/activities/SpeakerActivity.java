/*
 * Shows one speaker's details. onCreate reads a serialized Speaker and a hasFavoriteSortType flag
 * from the intent. If a speaker is present, it titles the action bar with the speaker's name and
 * places a SpeakerFrag carrying both values, under the same keys, into the speaker container.
 * Without a speaker the action bar shows a generic speaker-detail label and no fragment is added.
 * Home finishes the activity.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.SpeakerFrag;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.UIUtil;

public class SpeakerActivity extends MyActionBarActivity {


    private Speaker speaker;
    /**
     * This flag is passed on unchanged to the fragment. It stays false when the intent has no
     * extras, and Bundle.getBoolean also returns false when the key is missing.
     */
    private boolean hasFavoriteSortType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speaker);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            speaker = (Speaker)b.getSerializable("speaker");
            hasFavoriteSortType = b.getBoolean("hasFavoriteSortType");
        }


        // build action bar
        if (speaker != null) {


            UIUtil.initActionBar(getSupportActionBar(),
                    speaker.getName(), this);


            SpeakerFrag f = new SpeakerFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("speaker", speaker);
            bundle.putBoolean("hasFavoriteSortType", hasFavoriteSortType);
            f.setArguments(bundle);
            replaceFrag(f, R.id.speaker_container);


        } else {

            // Fallback title, so the action bar is still set up when no speaker was passed.
            UIUtil.initActionBar(getSupportActionBar(),
                    getString(R.string.lbl_speaker_detail), this);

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

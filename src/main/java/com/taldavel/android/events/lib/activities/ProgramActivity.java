/*
 * Hosts the program screen. onCreate sets the layout, titles the action bar with the program label
 * string and places a new ProgramFrag, given no arguments, into the program container. Unlike the
 * detail screens it takes no data from the intent. The home action finishes the activity.
 */
package com.taldavel.android.events.lib.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.ProgramFrag;
import com.taldavel.android.events.lib.utils.UIUtil;

public class ProgramActivity extends MyActionBarActivity {

    /**
     * Holds this activity itself, assigned in onCreate.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarProgressIndicator();

        setContentView(R.layout.activity_program);

        context = this;

        getIntent().getExtras();


        // build action bar
        UIUtil.initActionBar(getSupportActionBar(),
                getString(R.string.lbl_program), this);

        ProgramFrag f = new ProgramFrag();
        replaceFrag(f, R.id.program_container);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, and every other item goes to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}

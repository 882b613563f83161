/*
 * Shows one floor plan: the Floorplan in the launch intent's "floorplan" extra gives the action
 * bar its title and is passed, under the same key, to a FloorplanFrag in the floorplan container.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.FloorplanFrag;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.utils.UIUtil;

public class FloorplanActivity extends MyActionBarActivity {
    /**
     * Set from the extras in onCreate; its title is read for the action bar before the fragment is
     * added.
     */
    private Floorplan floorplan;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_floorplan);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            floorplan = (Floorplan) b.getSerializable("floorplan");
        }

        UIUtil.initActionBar(getSupportActionBar(), floorplan.getTitle(), this);

        if (floorplan != null) {
            FloorplanFrag f = new FloorplanFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("floorplan", floorplan);
            f.setArguments(bundle);
            replaceFrag(f, R.id.floorplan_container);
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

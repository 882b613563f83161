/*
 * Shows the About screen: the About object from the launch intent's "about" extra is passed, under
 * the same key, to an AboutFrag placed in the about container, under a title from a string
 * resource.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.AboutFrag;
import com.taldavel.android.events.lib.model.About;
import com.taldavel.android.events.lib.utils.UIUtil;

public class AboutActivity extends MyActionBarActivity {

    private About about;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_about);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            about = (About) b.getSerializable("about");
        }

        UIUtil.initActionBar(getSupportActionBar(), getString(R.string.about_app), this);

        // Without the extra, the layout shows with no fragment.
        if (about != null) {
            AboutFrag f = new AboutFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("about", about);
            f.setArguments(bundle);
            replaceFrag(f, R.id.about_container);
        }
    }

    /**
     * The action bar's home button closes this screen; other items go to the superclass.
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

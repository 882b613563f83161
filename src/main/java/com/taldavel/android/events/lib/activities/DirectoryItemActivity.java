/*
 * Shows one directory entry: the DirectoryItem in the launch intent's "directoryItem" extra gives
 * the catalog-style action bar its title and is passed, under the same key, to a DirectoryItemFrag
 * in the organization container.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.DirectoryItemFrag;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.utils.UIUtil;

public class DirectoryItemActivity extends MyActionBarActivity {
    /**
     * Filled from the extras in onCreate and read for the title before the fragment is built.
     */
    private DirectoryItem org;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        // Shares its layout and container id with OrganizationActivity.
        setContentView(R.layout.activity_organization);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            org = (DirectoryItem) b.getSerializable("directoryItem");
        }

        UIUtil.initActionBarForCatalog(getSupportActionBar(), org.getName(), this);

        if (org != null) {
            DirectoryItemFrag f = new DirectoryItemFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("directoryItem", org);
            f.setArguments(bundle);
            replaceFrag(f, R.id.organization_container);
        }
    }

    /**
     * Home finishes the activity; anything else falls through to the superclass.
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

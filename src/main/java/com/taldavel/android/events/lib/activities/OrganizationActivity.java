/*
 * Shows one organization: the Organization from the "organization" extra is passed, under the same
 * key, to an OrganizationFrag in the organization container, under a fixed detail title from a
 * string resource.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.OrganizationFrag;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.utils.UIUtil;

public class OrganizationActivity extends MyActionBarActivity {
    private Organization org;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_organization);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            org = (Organization) b.getSerializable("organization");
        }

        // The title does not depend on the organization, so it is set even when the extra is
        // missing.
        UIUtil.initActionBar(getSupportActionBar(), getString(R.string.lbl_organization_detail), this);

        // Without the extra, the layout shows with no fragment.
        if (org != null) {
            OrganizationFrag f = new OrganizationFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("organization", org);
            f.setArguments(bundle);
            replaceFrag(f, R.id.organization_container);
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

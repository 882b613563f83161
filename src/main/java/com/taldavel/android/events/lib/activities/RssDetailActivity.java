/*
 * Displays one feed message. onCreate takes a serialized Message from the "msg" extra, sets the
 * action bar title to the message title and places an RssDetailFrag holding that message under
 * "msg" into the detail container. The home action finishes the activity.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.RssDetailFrag;
import com.taldavel.android.events.lib.model.Message;
import com.taldavel.android.events.lib.utils.UIUtil;

public class RssDetailActivity extends MyActionBarActivity {

    /**
     * Message from the intent; it is null if the intent carries no extras or no "msg" entry.
     */
    private Message m;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss_detail);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            m = (Message)b.getSerializable("msg");
        }

        // build action bar
        UIUtil.initActionBar(getSupportActionBar(),
                m.getTitle(), this);

        // The fragment is built only when a message was found, so its arguments always hold a
        // non-null "msg".
        if (m != null) {
            RssDetailFrag f = new RssDetailFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("msg", m);
            f.setArguments(bundle);
            replaceFrag(f, R.id.rss_detail_container);
        }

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

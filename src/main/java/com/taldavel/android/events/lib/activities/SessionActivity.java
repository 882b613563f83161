/*
 * Shows one session. onCreate reads the serialized Session from the "session" extra and uses its
 * day date, formatted with this activity as context, as the action bar title. It then adds a
 * SessionFrag carrying the session under "session" to the session container. Home finishes the
 * activity.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.SessionFrag;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.utils.UIUtil;

public class SessionActivity extends MyActionBarActivity {

    /**
     * Session from the intent's "session" extra; it is null when no extras were passed.
     */
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            session = (Session)b.getSerializable("session");
        }

        // build action bar
        UIUtil.initActionBar(getSupportActionBar(),
                session.getFormatedDayDate(this), this);

        // Only a session that was found gets a fragment, and its arguments reuse the "session"
        // key.
        if (session != null) {
            SessionFrag f = new SessionFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("session", session);
            f.setArguments(bundle);
            replaceFrag(f, R.id.session_container);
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

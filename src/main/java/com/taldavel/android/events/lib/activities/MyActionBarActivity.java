package com.taldavel.android.events.lib.activities;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.taldavel.android.events.lib.R;

/**
 * Base of the events lib's activities: the action bar's progress indicator, the screen
 * orientation that the device size allows, and fragment swaps in a container.
 */
public class MyActionBarActivity extends AppCompatActivity {

    /**
     * Must run before setContentView, as every window feature.
     */
    public void initActionBarProgressIndicator() {
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    /**
     * Phones stay in portrait; large screens follow the sensor.
     */
    public void setRequestedOrientation() {
        setRequestedOrientation(getResources().getBoolean(R.bool.is_large)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void replaceFrag(Fragment frag, int containerViewId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Lets the fragment be added before it is created, so that isAdded() holds in its
        // onCreate, as the fragments' banner check expects.
        transaction.setReorderingAllowed(true);
        transaction.replace(containerViewId, frag);
        transaction.commitAllowingStateLoss();
    }
}

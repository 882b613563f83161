/*
 * Dialog listing the actions for one map location passed in its arguments: a directions row when
 * the location has a non-zero position, and a phone row when it has a phone number. The rows are
 * built with UIUtil and stacked in a LinearLayout, each one framed by dividers. The hosting
 * activity must be a MainActivity, since it is cast on attach and then used to build rows and
 * reset the orientation.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Location;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.UIUtil;

public class MarkerDialogFrag extends DialogFragment{
    private MainActivity context;
    private LinearLayout actionsContainer;

    private Location loc;
    /**
     * True until the first row is added. It puts one divider above the first row, while every row
     * adds a divider below itself, so with both rows the container holds divider, directions,
     * divider, phone, divider.
     */
    boolean isFirst = true;
    private double currentLat;
    private double currentLon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other activity throws ClassCastException here.
        this.context = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null){
            loc = (Location)b.getSerializable("loc");
            // A missing current position defaults to 0, 0, which the directions row treats as
            // unknown.
            currentLat = b.getDouble("currentLat", 0);
            currentLon = b.getDouble("currentLon", 0);
        }


        // dialog without title
        int style = 1 , theme = 0;
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default theme for that
        // style.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_marker_dialog, container, false);
        actionsContainer = (LinearLayout)v.findViewById(R.id.actionsContainer);

        if(loc != null) {

            if(loc.getPosition() != null) {
                final double lat = loc.getPosition().getLatitude();
                final double lon = loc.getPosition().getLongitude();

                // Only the exact point 0, 0 counts as having no position; any other coordinate
                // gets a directions row.
                if(lat != 0 || lon != 0) {
                    final double latFinal = lat;
                    final double lonFinal = lon;
                    if (isFirst) actionsContainer.addView(UIUtil.getActionRowDivider(context));
                    ActionItem item = new ActionItem();
                    item.setType(12);
                    item.setLabel(getString(R.string.lbl_directions));
                    actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a known current position the location is shown on a map;
                            // otherwise directions run from the current position to the location.
                            if (currentLat == 0 && currentLon == 0) {
                                IntentManager.showLocationOnMap(latFinal, lonFinal, context);
                            } else {
                                IntentManager.showDirections(currentLat, currentLon, latFinal, lonFinal, context);
                            }
                        }
                    }, -1, false));
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                    isFirst = false;
                }
            }

            if (loc.getPhone() != null && !loc.getPhone().equals("")) {
                final String phone = loc.getPhone();
                if (isFirst) actionsContainer.addView(UIUtil.getActionRowDivider(context));
                ActionItem item = new ActionItem();
                item.setType(4);
                item.setLabel(phone);
                item.setUrl(phone);
                // The phone row gets no click listener here; the item's url carries the number.
                actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;
            }
        }
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        String screenName = getActivity().getClass().getSimpleName()+"/"+getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onStop() {
        // Clears any orientation the activity requested, each time the dialog stops.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onStop();
    }
}

/*
 * Shows a featured event's banner as a single page; tapping it opens
 * EventsCalendarDetailDialogFrag with the same event. newInstance stores the event in the
 * arguments under "eventWrap", which both onCreate here and the dialog read back.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.model.CalendarEventWrap;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.views.INetworkImageView;

public class FeaturedFrag extends Fragment {

    private AppCompatActivity context;

    private CalendarEventWrap event;

    /**
     * Passing the event through arguments keeps it available when the system recreates the
     * fragment.
     */
    public static FeaturedFrag newInstance(CalendarEventWrap event) {
        FeaturedFrag frag = new FeaturedFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("eventWrap", event);

        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            event = (CalendarEventWrap) b
                    .getSerializable("eventWrap");
        }

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_featured, container, false);
        View layout1 = rootView.findViewById(R.id.featured_layout);
        // Minimum width is given in pixels.
        layout1.setMinimumWidth(1024);

        INetworkImageView img = (INetworkImageView) rootView
                .findViewById(R.id.img);

        // Without an event the page has no click action and no banner image.
        if (event != null) {
            layout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showEventDialog();
                }
            });
            img.setImageUrl(event.getBanner());
        }

        return rootView;
    }

    private void showEventDialog() {
        // The event is handed over under the same "eventWrap" key the dialog reads in its
        // onCreate.
        EventsCalendarDetailDialogFrag f = new EventsCalendarDetailDialogFrag();
        Bundle args = new Bundle();
        args.putSerializable("eventWrap", event);
        f.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // show() adds the dialog with tag "eventWrap" and commits the transaction itself.
        f.show(transaction, "eventWrap");

    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is only assigned here, right before it is used for the screen-view report.
        context = (AppCompatActivity) getActivity();
        String screenName = getActivity().getClass().getSimpleName() + "/"
                + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }
}

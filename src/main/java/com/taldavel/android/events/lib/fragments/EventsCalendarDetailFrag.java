/*
 * A detail pane for a CalendarItem passed under "calendar": it shows the item's description and
 * theme colour and title, plus a button that opens the item URL in WebViewActivity. populateView
 * binds the views and then fills them synchronously through setupView. In a two-pane layout it
 * also reveals a left border coloured from the catalogue design's navigation-bar colour. Before
 * launching the web page, goToEvent resets the host's menu state and the conference cache.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.WebViewActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.CalendarItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

public class EventsCalendarDetailFrag extends CustomFrag {
    private MainActivity context;
    private CalendarItem calendarItem;
    private TextView descTv, themeTv;
    private Button button;
    private View wrap, themeView;
    /**
     * Stays false when no arguments are passed, so the left border remains hidden.
     */
    private boolean isTwoPane;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            calendarItem = (CalendarItem) b
                    .getSerializable("calendar");
            isTwoPane = b.getBoolean("isTwoPane");
        }
    }

    @Override
    void populateView(View v) {
        descTv = (TextView) v.findViewById(R.id.desc);
        button = (Button) v.findViewById(R.id.consult);
        themeTv = (TextView) v.findViewById(R.id.themeTv);
        themeView = v.findViewById(R.id.themeView);
        wrap = v.findViewById(R.id.container);
        // Hidden first, then made visible by setupView in the same call.
        wrap.setVisibility(View.GONE);

        button.setText(R.string.consult_web);

        setupView();

        // Black unless a catalogue config exists and its navigation-bar colour parses, e.g.
        // "#FF0000"; a parse failure keeps black.
        int txtColor = Color.BLACK;
        if (AppCache.getInstance().getCatalogueConfig() != null) {
            Design d = AppCache.getInstance().getCatalogueConfig()
                    .getDesign();
            try {
                txtColor = Color.parseColor(d.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isTwoPane) {
            v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
            v.findViewById(R.id.left_border).setBackgroundColor(txtColor);
        }
    }

    private void setupView() {
        wrap.setVisibility(View.VISIBLE);
        // Without an item the container is shown empty and the button has no listener.
        if (calendarItem != null) {
            descTv.setText(calendarItem.getDescription());
            // The theme comes from the item's "calendar_themes" dependency; when it is absent the
            // theme strip keeps its layout defaults.
            Theme t = (Theme) calendarItem.getDependency("calendar_themes");
            if (t != null) {
                int color = Color.DKGRAY;
                try {
                    // An unparsable colour string leaves the dark gray fallback.
                    color = Color.parseColor(t.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                themeView.setBackgroundColor(color);
                themeTv.setText(t.getTitle());
            }
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToEvent();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_calendar_event_detail,
                container, false);
        populateView(v);
        return v;
    }

    private void goToEvent() {
        // Connectivity is checked before the item; offline only shows a toast, and a null item
        // does nothing.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (calendarItem != null) {
                context.setCurrentPos(0);
                context.setPrevPos(-1);
                context.setCurrentTypeEvent(-1);
                // Cleared before opening the event page, along with the host menu state reset
                // above.
                AppCache.getInstance().resetConferenceCache();
                final Intent intent = new Intent(context, WebViewActivity.class);
                Bundle b = new Bundle();
                String url = "";
                // A null item URL becomes "", and the web activity is still launched with it.
                if (calendarItem.getUrl() != null) {
                    url = calendarItem.getUrl();
                }
                b.putString("url", url);
                intent.putExtras(b);
                startActivity(intent);

            }
        } else {
            UIUtil.showNoInternetToast(context);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = getActivity().getClass().getSimpleName() + "/"
                + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

}

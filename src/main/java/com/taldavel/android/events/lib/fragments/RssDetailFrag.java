package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Message;
import com.taldavel.android.events.lib.utils.Analytics;

/**
 * Shows one RSS item, passed under the "msg" argument: its title and its HTML description. In
 * two-pane mode ("isTwoPane") a left border separates it from the list.
 */
public class RssDetailFrag extends CustomFrag {

    private Message msg;
    private boolean isTwoPane = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments msg stays null and the text views stay empty.
        if (args != null) {
            msg = (Message) args.getSerializable("msg");
            isTwoPane = args.getBoolean("isTwoPane");
        }
    }

    @Override
    void populateView(View view) {

        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView desc = (TextView) view.findViewById(R.id.desc);

        if (msg != null) {
            // The title row is hidden when there is no title.
            if (msg.getTitle() != null && !msg.getTitle().equals("")) {
                title.setText(msg.getTitle());
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            // The description is HTML and is rendered as styled text; its links open on tap.
            if (msg.getDescription() != null) {
                desc.setText(Html.fromHtml(msg.getDescription()));
                desc.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // In two-pane mode the left border takes the label primary colour, black when there is
        // no config, no design, or an unparsable colour.
        if (isTwoPane) {
            int txtColor = Color.BLACK;
            Design d = null;
            if (AppCache.getInstance().getConfig() != null) {
                d = AppCache.getInstance().getConfig().getDesign();
            }
            if (d != null) {
                try {
                    txtColor = Color.parseColor(d.getLabelPrimaryColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            view.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
            view.findViewById(R.id.left_border).setBackgroundColor(txtColor);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_rss_detail, container, false);
        populateView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = getActivity().getClass().getSimpleName() + "/"
                + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }
}

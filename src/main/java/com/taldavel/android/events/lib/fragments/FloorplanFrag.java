package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.views.NetworkImageView;

/**
 * Shows one floor plan, passed under the "floorplan" argument: its title and its image. In
 * two-pane mode ("isTwoPane") a left border separates it from the list.
 */
public class FloorplanFrag extends CustomFrag {

    private Floorplan floorplan;
    private boolean isTwoPane = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments floorplan stays null and the views stay empty.
        if (args != null) {
            floorplan = (Floorplan) args.getSerializable("floorplan");
            isTwoPane = args.getBoolean("isTwoPane");
        }
    }

    @Override
    void populateView(View view) {

        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);

        if (floorplan != null) {
            title.setText(floorplan.getTitle());

            // The bitmap is the stored image FloorplansRequest attached. It is transient, so a
            // copy that went through serialization comes without it and the image is loaded from
            // its URL instead: the original, else the thumbnail.
            if (floorplan.getBitmap() != null) {
                img.setImageBitmap(floorplan.getBitmap());
            } else if (floorplan.getImage() != null) {
                String url = floorplan.getImage().getOriginal() != null
                        ? floorplan.getImage().getOriginal()
                        : floorplan.getImage().getThumbnail();
                if (url != null) {
                    img.setImageUrl(url);
                }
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
        View view = inflater.inflate(R.layout.frag_floorplan, container, false);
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

/*
 * Shows floorplans as rows with a title, map text and a thumbnail, styled with the cached design
 * colours. In two-pane mode, the row at selectedItem gets a highlighted label background and an
 * arrow indicator.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.utils.colors.ColorUtils;
import com.taldavel.android.events.lib.views.NetworkImageView;

public class FloorplansListAdapter extends ArrayAdapter<Floorplan> {

	private boolean isTwoPane = false;
	private int selectedItem = -1;
	private Context context;

	public FloorplansListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			v = vi.inflate(R.layout.item_floorplan_row, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.line1Tv = (TextView) v.findViewById(R.id.line1);
			viewHolder.line2Tv = (TextView) v.findViewById(R.id.line2);
			viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);
			viewHolder.img = (NetworkImageView) v.findViewById(R.id.img);
			viewHolder.tvLayout = v.findViewById(R.id.tv_layout);
			v.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) v.getTag();

		Design d = null;
		// Without a config, d stays null and every colour keeps its black default.
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}

		final Floorplan floorplan = getItem(position);
		// A null floorplan leaves the recycled row's text and image as they were.
		if (floorplan != null) {
			holder.line1Tv.setText(floorplan.getTitle());
			holder.line2Tv.setText(floorplan.getMap());

			if (floorplan.getImage() != null && floorplan.getImage().getThumbnail() != null) {
				holder.img.setImageUrl(floorplan.getImage().getThumbnail());
			} else {
				holder.img.setImageUrl(null);
			}
		}

		int indicatorColor = Color.BLACK;
		int primaryColor = Color.BLACK;
		int navColor = Color.BLACK;
		if (d != null) {
			// Each colour is parsed separately, so one bad value falls back to black without
			// affecting the others.
			try {
				indicatorColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				primaryColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				navColor = Color.parseColor(d.getNavigationBarColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reset on every bind because a recycled row may still have the selection colour.
		holder.tvLayout.setBackgroundColor(ColorUtils.adjustAlpha(navColor, 0.75f));

		// Outside two-pane mode the indicator's visibility is left untouched.
		if (isTwoPane) {
			if (position == selectedItem) {
				// change  holder.tvLayout background color..
				holder.tvLayout.setBackgroundColor(ColorUtils.adjustAlpha(indicatorColor, 0.75f));
				UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, holder.indicator);
				holder.indicator.setImageResource(R.drawable.indicator_arrow);
				holder.indicator.setVisibility(View.VISIBLE);
			} else {
				holder.indicator.setVisibility(View.GONE);
			}
		}

		return v;
	}

	public boolean isTwoPane() {
		return isTwoPane;
	}

	public void setTwoPane(boolean isTwoPane) {
		this.isTwoPane = isTwoPane;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	static class ViewHolder {
		public TextView line1Tv;
		public TextView line2Tv;
		public NetworkImageView img;
		public ImageView indicator;
		public View tvLayout;
	}
}

/*
 * Renders map locations as list rows, coloring each row by the pin color of the map section that
 * lists its location. Each getView call first rebuilds a location-to-color map from the cached
 * "map_items" sections through getColor. It then fills a recycled row with the location's name and
 * address. The row at selectedItem gets a translucent background in that color, light text, and no
 * arrow or indicator. Every other row shows the colored indicator strip and an arrow tinted with
 * the design's indicator color. The rows themselves come from the ArrayAdapter's own list, which
 * callers fill.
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
import com.taldavel.android.events.lib.model.Location;
import com.taldavel.android.events.lib.model.LocationSection;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.utils.colors.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleMapListAdapter extends ArrayAdapter<Location> {
	
	private Context context;
	private ArrayList<LocationSection> locationSections;
	
	private boolean isTwoPane = false;
	/**
	 * Filled by getColor: only locations listed under an activated section with a non-empty
	 * "map_locations" dependency get an entry. Entries are added or overwritten but never removed.
	 */
	private HashMap<Location, Integer> colorsHashmap = new HashMap<Location, Integer>();
	/**
	 * -1 means no row is selected, because row positions start at 0.
	 */
	private int selectedItem = -1;

	public GoogleMapListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;

	}

	// Holds views of each row
	static class ViewHolder {
		public TextView line1, line2, distance;
		public View layout, indicator;
		public ImageView arrow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = convertView;
		// Runs on every row bind, so the colors read below follow the cache's current sections.
		getColor();
		// A null convertView means a new row is inflated and its child views are looked up once
		// and kept in the tag. Recycled rows reuse that holder.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_google_map_location_row, parent, false);

			// cache view
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.line1 = (TextView) rowView.findViewById(R.id.line1);
			viewHolder.line2 = (TextView) rowView.findViewById(R.id.line2);
			viewHolder.layout = rowView.findViewById(R.id.layout);
			viewHolder.arrow = (ImageView) rowView.findViewById(R.id.arrow);
			viewHolder.indicator = rowView.findViewById(R.id.indicator);

			rowView.setTag(viewHolder);
		}

		// get view holder
		ViewHolder holder = (ViewHolder) rowView.getTag();

		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		// Stays black when no design is configured or Color.parseColor rejects the configured
		// string.
		int indicatorsColor = Color.BLACK;
		if (d != null) {
			try {
				indicatorsColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// set arrow color 
		UIUtil.colorizeIcon(R.drawable.ic_next, indicatorsColor, holder.arrow);

		Location loc = getItem(position);

		// The returned view replaces the layout reference in the cached holder, so later binds of
		// this row use it.
		holder.layout= UIUtil.getSelectorBackgroundDrawable(context, holder.layout, false);
		holder.line1.setText(loc.getName());
		holder.line2.setText(loc.getPosition().getAddress());
		// Compared against the raw list position set through setSelectedItem.
		if (position == selectedItem) {
			holder.layout.setBackgroundColor(ColorUtils.adjustAlpha(colorsHashmap.get(loc), 0.35f));							
			holder.arrow.setVisibility(View.GONE);
			holder.indicator.setVisibility(View.GONE);
			holder.line1.setTextColor(Color.LTGRAY);			
			holder.line2.setTextColor(Color.WHITE);
		} else {
			holder.indicator.setVisibility(View.VISIBLE);
			holder.indicator.setBackgroundColor(colorsHashmap.get(loc));				
			holder.arrow.setVisibility(View.VISIBLE);						
			holder.line1.setTextColor(Color.BLACK);			
			holder.line2.setTextColor(Color.BLACK);
		}
		

		return rowView;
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

	/**
	 * Walks every section in the "map_items" resource list and skips inactive sections and those
	 * with no map locations. Every location of the remaining sections is mapped to that section's
	 * pin color. A location listed under several qualifying sections keeps the color of the last
	 * one visited. A pin color that fails to parse falls back to black.
	 */
	public void getColor() {

		locationSections = AppCache.getInstance().getResourcesList("map_items");
		for (LocationSection section : locationSections) {
			if (section.getDependencies("map_locations") != null && !section.getDependencies("map_locations").isEmpty() && section.isActivated()) {
				// The raw List cast lets the dependency list be iterated as Location elements.
				for (Location loc : (List<Location>) (List) section.getDependencies("map_locations")) {
					int pinColor = Color.BLACK;
					try {
						pinColor = Color.parseColor(section.getPincolor());
					} catch (Exception e) {
						e.printStackTrace();
					}

					float[] hsv = new float[3];
					Color.colorToHSV(pinColor, hsv);

					colorsHashmap.put(loc, pinColor);

				}
			}
		}
	}

}

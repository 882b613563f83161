/*
 * Shows location sections as drawer rows, each with the section name and a color bar. Activated
 * sections use their pin color; inactive ones use light gray. Rows come from the list held in this
 * adapter rather than from ArrayAdapter's own storage, which is why getCount, getItem and
 * getItemId read that field. Backgrounds come from UIUtil's selector helper on every bind.
 */
package com.taldavel.android.events.lib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.model.LocationSection;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.util.ArrayList;

public class RightNavDrawerMapListAdapter extends ArrayAdapter<LocationSection> {
	
	private Context context;
	private ArrayList<LocationSection> sections;
	
	
	/**
	 * The super constructor gets no items. The list is kept only when non-null; a null list leaves
	 * the field null.
	 */
	public RightNavDrawerMapListAdapter(final Context context,
			int textViewResourceId, ArrayList<LocationSection> sections) {
		super(context, textViewResourceId);
		if(sections != null){
			this.sections = sections;
		}
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Inflation and view lookups happen once per new row; recycled rows reuse the tagged
		// holder.
		if (v == null) {
			v = vi.inflate(R.layout.item_nav_drawer_right_map, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) v.findViewById(R.id.label);
			viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
			viewHolder.layout = (RelativeLayout)v.findViewById(R.id.drawer_list_item_bg);
			viewHolder.indicator = v.findViewById(R.id.indicator);
			v.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder)v.getTag();
		// The selector background is requested with the catalog flag false.
		holder.layout = (RelativeLayout)UIUtil.getSelectorBackgroundDrawable(context, holder.layout, false);
		if  (sections.get(position) != null){
			if (sections.get(position).isActivated()) {
				// Black is the default and stays when the pin color is null, empty or unparseable.
				// For example, "#FF0000" gives red.
				int color = Color.BLACK;
				if(sections.get(position).getPincolor() != null && !sections.get(position).getPincolor().equals("")){
					try{
						color = Color.parseColor(sections.get(position).getPincolor());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				holder.indicator.setBackgroundColor(color);
			} else {
				holder.indicator.setBackgroundColor(Color.LTGRAY);
			}
			
			holder.titleTv.setText(sections.get(position).getName());
			holder.titleTv.setTextColor(Color.BLACK);
		}
		return v;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public LocationSection getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves.
		return position;
	}
	
	
	static class ViewHolder {
		public TextView titleTv;
		public ImageView icon;
		public View indicator;
		public View layout;
	}

}

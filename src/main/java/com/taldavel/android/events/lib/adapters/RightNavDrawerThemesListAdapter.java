/*
 * Shows themes as drawer rows, each with its title and a color bar. Activated themes use their own
 * color; others get light gray. Rows are read from this adapter's own theme list, which getThemes
 * and setThemes expose. The forCatalog flag is passed to UIUtil's selector helper to choose the
 * row background.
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
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.util.ArrayList;

public class RightNavDrawerThemesListAdapter extends ArrayAdapter<Theme> {

	private ArrayList<Theme> themes;
	private Context context;
	private boolean forCatalog = false;

	/**
	 * The super constructor gets no items, and the given list reference is stored as is; getCount
	 * and getItem read only that field.
	 */
	public RightNavDrawerThemesListAdapter(Context context,
			int textViewResourceId, ArrayList<Theme> themes) {
		super(context, textViewResourceId);
		this.context = context;
		this.themes = themes;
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
			v = vi.inflate(R.layout.item_nav_drawer_right_theme, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) v.findViewById(R.id.label);
			viewHolder.layout = (RelativeLayout) v
					.findViewById(R.id.drawer_list_item_bg);
			viewHolder.indicator = v.findViewById(R.id.indicator);
			v.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();
		// forCatalog is read on each bind, so changing it affects rows bound afterward.
		holder.layout = (RelativeLayout) UIUtil.getSelectorBackgroundDrawable(
				context, holder.layout, forCatalog);

		Theme theme = this.getItem(position);
		if (theme.isActivated()) {
			// Black is the default and stays when the theme color is null, empty or unparseable.
			// For example, "#00FF00" gives green.
			int color = Color.BLACK;
			if(theme.getColor() != null && !theme.getColor().equals("")){
				try{
					color = Color.parseColor(theme.getColor());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			holder.indicator.setBackgroundColor(color);
			holder.titleTv.setTextColor(Color.BLACK);
		} else {
			holder.indicator.setBackgroundColor(Color.LTGRAY);
			holder.titleTv.setTextColor(Color.LTGRAY);
		}

		holder.titleTv.setText(theme.getTitle());
		// This runs after the branch above, so every title ends up black whatever its activation
		// state.
		holder.titleTv.setTextColor(Color.BLACK);

		return v;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Theme getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView titleTv;
		public ImageView icon;
		public View indicator;
		public View layout;
	}

	public ArrayList<Theme> getThemes() {
		return themes;
	}

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged to redraw.
	 */
	public void setThemes(ArrayList<Theme> themes) {
		this.themes = themes;
	}

	public boolean isForCatalog() {
		return forCatalog;
	}

	public void setForCatalog(boolean forCatalog) {
		this.forCatalog = forCatalog;
	}

}

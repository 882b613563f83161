/*
 * Renders each drawer module as a row, with a header style for the module of type 99 and an item
 * style for the rest, highlighting the row at checkedItem. getView reuses recycled rows through a
 * ViewHolder kept as the view tag. On some configurations it sizes the drawer from the screen
 * width, then applies colors from the design in AppCache's config. checkedItem is the state shared
 * by setCheckedItem and getView; it starts at 0, so the first row is highlighted until another
 * position is set.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

public class LeftDrawerListAdapter extends ArrayAdapter<Module> {

	private MainActivity context;
	/**
	 * Position of the highlighted row, compared with getView's position argument.
	 */
	private int checkedItem = 0;

	public LeftDrawerListAdapter(MainActivity context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Module item = (Module) getItem(position);
		View v = convertView;
		// Only a freshly inflated row gets a new holder; a recycled convertView already carries
		// one in its tag, which is read just below in both cases.
		if (v == null) {
			v = vi.inflate(R.layout.item_nav_left_drawer, parent, false);
			// view holder used to speed up and optimize getView performance
			viewHolder = new ViewHolder();
			viewHolder.indicator = v.findViewById(R.id.indicator);
			viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
			viewHolder.labelTv = (TextView) v.findViewById(R.id.label);
			viewHolder.label2Tv = (TextView) v.findViewById(R.id.label2);
			viewHolder.wrap = v.findViewById(R.id.wrap);
			viewHolder.warning = v.findViewById(R.id.warning_layout);
			v.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) v.getTag();
		
		 // The resize runs when the device is not large, or when it is large, not two-pane and
		 // is_landscape is true; the inner test also requires the actual orientation not to be
		 // landscape. Integer math divides first: 1080 px gives 1080/4 = 270, times 3 = 810.
		 if (!context.getResources().getBoolean(R.bool.is_large) || (context.getResources().getBoolean(R.bool.is_large) &&!context.getResources().getBoolean(
					R.bool.is_two_pane) && context.getResources().getBoolean(R.bool.is_landscape))) {
				if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					int width = context.getResources().getDisplayMetrics().widthPixels/4*3;
					context.findViewById(R.id.left_drawer).getLayoutParams().width = width;
					viewHolder.wrap.getLayoutParams().width = width;
					viewHolder.warning.getLayoutParams().width = width;
				}
			}

		if (item != null) {

			// Both colors default to black and are parsed in one try, so if the indicator string
			// fails neither changes; if only the label color fails, the indicator keeps its parsed
			// value.
			int indicatorColor = Color.BLACK;
			int primaryColor = Color.BLACK;
			if (AppCache.getInstance().getConfig() != null) {
				Design d = AppCache.getInstance().getConfig().getDesign();
				if (d != null) {
					try {
						indicatorColor = Color.parseColor(d
								.getIndicatorsColor());
						primaryColor = Color
								.parseColor(d.getLabelPrimaryColor());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			String icon = "";
			if (item.getIcon() != null) {
				icon = item.getIcon();
			}
			int resId = UIUtil.getDrawableIdFromName(icon);
			// Colors, indicator and typeface are written only when the icon lookup did not return
			// -1. The icon_home entry keeps its icon and label color but still gets the bold or
			// normal typeface.
			if (position == checkedItem) {
				if (resId != -1) {
					if (!icon.equals("icon_home")) {
						UIUtil.colorizeIcon(resId, indicatorColor,
								viewHolder.icon);
						viewHolder.labelTv.setTextColor(indicatorColor);
						viewHolder.indicator.setVisibility(View.VISIBLE);
						viewHolder.indicator.setBackgroundColor(indicatorColor);
					}

					viewHolder.labelTv.setTypeface(null, Typeface.BOLD);
				}

			} else {

				if (resId != -1) {
					if (!icon.equals("icon_home")) {
						UIUtil.colorizeIcon(resId, primaryColor,
								viewHolder.icon);
						viewHolder.labelTv.setTextColor(primaryColor);
						viewHolder.label2Tv.setTextColor(primaryColor);
						viewHolder.indicator.setVisibility(View.INVISIBLE);
					}

					viewHolder.labelTv.setTypeface(null, Typeface.NORMAL);

				}
			}

			viewHolder.labelTv.setText(item.getDisplay_name());
			viewHolder.labelTv.setTextSize(17);
			viewHolder.label2Tv.setTextSize(12);

			// module type 99 is the drawer header entry
			if (item.getModuleType() == 99) {
				if (item.getSubtitle() != null && !item.getSubtitle().equals("")) {
					viewHolder.label2Tv.setVisibility(View.VISIBLE);
					viewHolder.label2Tv.setTypeface(Typeface.DEFAULT);
					viewHolder.label2Tv.setText(item.getSubtitle());
				} else {
					viewHolder.label2Tv.setVisibility(View.GONE);

				}
				// The header overrides the colors above with white on a background of the label
				// primary color, shows its name instead of the display name, and shows the warning
				// with a yellow-tinted icon while no network is available.
				UIUtil.colorizeIcon(resId, Color.WHITE, viewHolder.icon);
				viewHolder.labelTv.setText(item.getName());
				viewHolder.labelTv.setTextColor(Color.WHITE);
				viewHolder.label2Tv.setTextColor(Color.WHITE);
				viewHolder.indicator.setVisibility(View.INVISIBLE);
				viewHolder.wrap.setBackgroundColor(primaryColor);
				if(!NetworkUtil.isNetworkAvailable(context)){
					viewHolder.warning.setVisibility(View.VISIBLE);
					UIUtil.colorizeIcon(R.drawable.ic_warning, context.getResources().getColor(R.color.warning_yellow), (ImageView)viewHolder.warning.findViewById(R.id.img));
				} else {
					viewHolder.warning.setVisibility(View.GONE);
				}
					
				viewHolder.wrap.getLayoutParams().height = (int)UIUtil.getPixelFromDp(90, context);
			} else {
				// Item rows undo each header change (warning, subtitle, background, height), since
				// a recycled view may have been the header.
				viewHolder.warning.setVisibility(View.GONE);
				viewHolder.wrap.setBackgroundColor(Color.WHITE);
				viewHolder.label2Tv.setVisibility(View.GONE);
				viewHolder.wrap.getLayoutParams().height = (int)UIUtil.getPixelFromDp(64, context);
			}

		}
		return v;
	}
	
	public static class ViewHolder {
		public ImageView icon;
		public View indicator;
		public TextView labelTv;
		public TextView label2Tv;
		public View wrap;
		public View warning;
	}

	public int getCheckedItem() {
		return checkedItem;
	}

	/**
	 * Only stores the position; nothing is redrawn here, so the list must be refreshed for the
	 * highlight to move.
	 */
	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
	}
}

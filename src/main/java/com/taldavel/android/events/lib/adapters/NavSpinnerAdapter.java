/*
 * Gives the navigation spinner two renderings of the same module list, both inflated from
 * item_nav_spinner and held through a ViewHolder tag. getDropDownView draws the open list with
 * black labels and fixed drop-down icons chosen by module type. getView draws the closed spinner:
 * it takes a Design from the catalogue config or the main config, depending on the activity's
 * current catalogue type, and tints the icon and label with that design's navigation bar title
 * color.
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
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.utils.Constants;

import java.util.ArrayList;

public class NavSpinnerAdapter extends ArrayAdapter<Module> {

	private MainActivity context;

	private ArrayList<Module> modules;

	public NavSpinnerAdapter(MainActivity context, int layoutResourceId,
			int textViewResourceId, ArrayList<Module> objects) {
		super(context, layoutResourceId, textViewResourceId, objects);
		this.context = context;
		this.modules = objects;
	}

	/** {@inheritDoc} */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Module item = (Module) getItem(position);
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.item_nav_spinner, parent, false);
			// view holder used to speed up and optimize getView performance
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
			viewHolder.labelTv = (TextView) v.findViewById(R.id.label);
			v.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) v.getTag();

		// Module types 100, 23, 24, 14 and 25 pick their drop-down icon here. The other types but
		// 29 show no icon.
		if (item.getModuleType() == Constants.MODULE_TYPE_EVENTS_SELECTED) {
			viewHolder.icon.setImageResource(R.drawable.ic_event_checked_dd);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_MEDIA_CALENDAR) {
			viewHolder.icon.setImageResource(R.drawable.ic_calendar_dd);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_MEDIA_DIRECTORY) {
			viewHolder.icon.setImageResource(R.drawable.ic_directory_dd);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_ABOUT) {
			viewHolder.icon.setImageResource(R.drawable.ic_about_catalog_dd);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_MEDIA_CONFERENCE) {
			viewHolder.icon.setImageResource(R.drawable.ic_action_list_dd);
		} else if (item.getModuleType() != Constants.MODULE_TYPE_NEWS) {
			viewHolder.icon.setImageDrawable(null);
		}
		
		// The drop-down label is always black, whatever the design says.
		viewHolder.labelTv.setTextColor(Color.BLACK);
		viewHolder.labelTv.setText(item.getDisplay_name());
		
		// The chain above skips the news type in its last branch, so the news icon is set only
		// here, after the label.
		if (item.getModuleType() == Constants.MODULE_TYPE_NEWS) {
			viewHolder.icon.setImageResource(R.drawable.ic_news_dd);
		}

		return v;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Module item = (Module) getItem(position);
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.item_nav_spinner, parent, false);
			// view holder used to speed up and optimize getView performance
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
			viewHolder.labelTv = (TextView) v.findViewById(R.id.label);
			v.setTag(viewHolder);
		}

		
		viewHolder = (ViewHolder) v.getTag();
		int iconColor;
		Design d = null;
		// Catalogue type 100 reads the design from the main config; any other value reads it from
		// the catalogue config. When the chosen config is missing, d stays null.
		if(context.getCurrentTypeCatalogue() != 100){
			if(AppCache.getInstance().getCatalogueConfig() != null){
				d = AppCache.getInstance().getCatalogueConfig().getDesign();
			}
		} else {
			if(AppCache.getInstance().getConfig() != null){
				d = AppCache.getInstance().getConfig().getDesign();
			}
		}
		 
		// White is the fallback when there is no design or its title color string fails to parse;
		// the same color is later applied to the label.
		iconColor = Color.WHITE;
		if(d != null){
			try {
				iconColor = Color.parseColor(d.getNavigationBarTitleColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
		// Each listed type passes a drawable id, the color and the context to UIUtil.colorizeIcon,
		// then sets that drawable on the icon. Calendar, directory and any type not listed leave
		// the icon as the row already had it.
		if (item.getModuleType() == Constants.MODULE_TYPE_EVENTS_SELECTED) {
			UIUtil.colorizeIcon(R.drawable.ic_event_checked, iconColor, context);
			viewHolder.icon.setImageResource(R.drawable.ic_event_checked);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_MEDIA_CALENDAR) {
			 
		} else if (item.getModuleType() == Constants.MODULE_TYPE_MEDIA_DIRECTORY) {
		} else if (item.getModuleType() == Constants.MODULE_TYPE_ABOUT) {
			UIUtil.colorizeIcon(R.drawable.ic_about_catalog, iconColor, context);
			viewHolder.icon.setImageResource(R.drawable.ic_about_catalog);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_NEWS) {
			UIUtil.colorizeIcon(R.drawable.ic_news, iconColor, context);
			viewHolder.icon.setImageResource(R.drawable.ic_news);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_MEDIA_CONFERENCE) {
			UIUtil.colorizeIcon(R.drawable.ic_action_list, iconColor, context);
			viewHolder.icon.setImageResource(R.drawable.ic_action_list);
		} else if (item.getModuleType() == Constants.MODULE_TYPE_EVENTS_MAIN_EVENT) {
			UIUtil.colorizeIcon(R.drawable.ic_main_event, iconColor, context);
			viewHolder.icon.setImageResource(R.drawable.ic_main_event);
		}
		// The label takes the same color as the icons even when no icon branch ran.
		viewHolder.labelTv.setTextColor(iconColor);
		
		return v;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView labelTv;

	}

}

/*
 * Shows RSS items as rows with a title and date, colors each row from the cached app design, and
 * marks one chosen row with a tinted arrow. Items live in ArrayAdapter's own storage, while
 * selectedItem records which position gets the mark, so callers set it and redraw the list to move
 * it. getView reuses rows through a ViewHolder stored in each view's tag.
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

import at.theengine.android.simple_rss2_android.RSSItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.utils.UIUtil;

public class RssListAdapter extends ArrayAdapter<RSSItem> {
	private Context context;
	/**
	 * -1 matches no position because positions start at zero, so no row shows the indicator until
	 * a selection is set.
	 */
	private int selectedItem = -1;
	private boolean isTwoPane = false;

	public RssListAdapter(Context c, int textViewResourceId) {
		super(c, textViewResourceId);
		this.context = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (v == null) {
			v = vi.inflate(R.layout.item_rss_row, null);
			holder = new ViewHolder();
			holder.layout = (View) v.findViewById(R.id.layout);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.date = (TextView) v.findViewById(R.id.date);
			holder.indicator = (View) v.findViewById(R.id.indicator);
			holder.dateLayout = (View) v.findViewById(R.id.date_layout);
			// img is found by the same id as indicator, so both fields refer to one view: the
			// arrow is tinted through img and shown or hidden through indicator.
			holder.img = (ImageView) v.findViewById(R.id.indicator);
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();

		// These defaults apply when no config or design is cached.
		int labelColor = Color.BLACK;
		int backgroundColor = Color.DKGRAY;

		Design d = null;
		if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getDesign() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}

		if (d != null) {
			// Both colors are parsed in one try block, so if the label color parses but the
			// navigation bar color throws, labelColor keeps its new value and backgroundColor
			// stays dark gray.
			try {
				labelColor = Color.parseColor(d.getLabelPrimaryColor());
				backgroundColor = Color.parseColor(d.getNavigationBarColor());
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
		RSSItem rssItem = getItem(position);
		holder.dateLayout.setBackgroundColor(backgroundColor);
		holder.layout = UIUtil.getSelectorBackgroundDrawable(context, holder.layout, false);
		
		// For a null item, title and date keep whatever text the recycled row last showed.
		if(rssItem != null) {
			holder.title.setText(rssItem.getTitle());
			holder.date.setText(rssItem.getDate());
		}
		
		// Only the selected position tints the arrow with the label color and shows it. Every
		// other row sets GONE, so a recycled row never carries over an old mark.
		if(position == selectedItem) {
			UIUtil.colorizeIcon(R.drawable.indicator_arrow, labelColor,   holder.img);
			holder.indicator.setVisibility(View.VISIBLE);
		} else {
			holder.indicator.setVisibility(View.GONE);
		}
		return v;
	}


	public int getSelectedItem() {
		return selectedItem;
	}


	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public boolean isTwoPane() {
		return isTwoPane;
	}

	public void setTwoPane(boolean isTwoPane) {
		this.isTwoPane = isTwoPane;
	}


	static class ViewHolder {
		public View layout;
		public TextView title;
		public TextView date;
		public View indicator;
		public View dateLayout;
		public ImageView img;
	}

	
}

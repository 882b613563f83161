/*
 * Lists Information entries by title, reusing recycled rows through a cached ViewHolder. In
 * single-pane mode each row shows a next arrow tinted with the design's indicator color. In
 * two-pane mode only the row at selectedItem shows a selection arrow, tinted with the primary
 * label color, and every other row hides the indicator. Both colors fall back to black when no
 * design is configured or a color string fails to parse.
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
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Information;
import com.taldavel.android.events.lib.utils.UIUtil;

public class InformationsListAdapter extends ArrayAdapter<Information> {
	private Context context;
	private boolean isTwoPane=false;
	/**
	 * -1 means no row is selected, because positions start at 0.
	 */
	private int selectedItem=-1;
	public InformationsListAdapter(Context context,int textViewResourceId) {
		super(context,textViewResourceId);
		this.context=context;
		
	}
	
	// Holds views of each row
	static class ViewHolder {
		public TextView titleTv;
		public ImageView indicator;
		public View layout, main;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means a new row is inflated and its views are looked up once and
		// stored in the tag.
		if (v == null) {
			v = vi.inflate(R.layout.item_information_row, null);
			// view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.main = v.findViewById(R.id.main);
			viewHolder.titleTv = (TextView) v.findViewById(R.id.title);			
			viewHolder.layout = v.findViewById(R.id.layout);
			viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);
			v.setTag(viewHolder);
		}		
		// get view holder
		ViewHolder holder = (ViewHolder) v.getTag();
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		
		holder.main.setVisibility(View.VISIBLE);

		Information i = getItem(position);
		int primaryColor = Color.BLACK;
		int indicatorColor= Color.BLACK;
		if (d != null) {
			try {
				primaryColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			try {
				indicatorColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}					
		
		if(!isTwoPane){
			UIUtil.colorizeIcon(R.drawable.ic_next, indicatorColor, holder.indicator);
			holder.indicator.setImageResource(R.drawable.ic_next);
		}		
		// With a null item the title keeps whatever text the recycled row last showed.
		if (i != null) {
			holder.titleTv.setText(i.getTitle());
		}		

		// The returned view replaces the layout reference in the cached holder for later binds.
		holder.layout = UIUtil.getSelectorBackgroundDrawable(context,holder.layout,false);		
		
		// Selection only changes the indicator in two-pane mode; single-pane rows were already
		// given the next arrow above.
		if(isTwoPane){
        	if(position==selectedItem){
        		UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, holder.indicator);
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

}

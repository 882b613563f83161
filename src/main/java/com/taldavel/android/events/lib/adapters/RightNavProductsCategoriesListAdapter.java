/*
 * Supplies the rows of a right-side navigation list of store categories, each showing the category
 * name and a colored indicator strip. Row data comes from the categories list held in this
 * adapter, not from ArrayAdapter's own storage, so getCount and getItem both read that list and
 * setCategories swaps it out. getView reuses rows through a ViewHolder kept in each view's tag,
 * and the forCatalog flag is passed to UIUtil when each row's background is prepared.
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
import com.taldavel.android.events.lib.model.StoreCategory;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.util.ArrayList;

public class RightNavProductsCategoriesListAdapter extends ArrayAdapter<StoreCategory> {

    private ArrayList<StoreCategory> categories;
    private Context context;
	private boolean forCatalog = false;


    /**
     * The list is not handed to the ArrayAdapter super constructor but kept in categories, so it
     * must be non-null before the list is drawn, because getCount reads its size.
     */
    public RightNavProductsCategoriesListAdapter(Context c, int textViewResourceId, ArrayList<StoreCategory> groups) {
        super(c, textViewResourceId);
        this.context = c;
        this.categories = groups;
    }

    @Override
    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Only a fresh inflation looks up the child views; a recycled convertView already carries
        // its ViewHolder in the tag, so both paths read the holder back on the next step.
        if(v == null) {
            v = vi.inflate(R.layout.item_nav_drawer_right_theme, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) v.findViewById(R.id.label);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.layout = (RelativeLayout) v.findViewById(R.id.drawer_list_item_bg);
            holder.indicator =  v.findViewById(R.id.indicator);

            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();

        // The returned view replaces the holder's layout reference and is cast to RelativeLayout,
        // so UIUtil must hand back a RelativeLayout here.
        holder.layout = (RelativeLayout) UIUtil.getSelectorBackgroundDrawable(context, holder.layout, forCatalog);

        StoreCategory category = getItem(position);

        // An activated category paints the strip with its own color string; if that string is
        // missing or malformed, parseColor throws, the stack trace is printed and the strip falls
        // back to black. Inactive categories always get light gray.
        if(category.isActivated()) {
            int color = Color.BLACK;
            try {
                color = Color.parseColor(category.getColor());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.indicator.setBackgroundColor(color);
        } else {
            holder.indicator.setBackgroundColor(Color.LTGRAY);
        }

        holder.titleTv.setText(category.getName());
        
        holder.titleTv.setTextColor(Color.BLACK);
        
        return v;
    }

    static class ViewHolder {
        public TextView titleTv;
        public ImageView icon;
        public RelativeLayout layout;
        public View indicator;
    }

    @Override
    public int getCount() {
        // The size comes from the categories field, so a list passed to setCategories changes what
        // the list view reports.
        return categories.size();
    }

    @Override
    public StoreCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // Each row's id is simply its position, so ids are not stable when the list changes.
        return pos;
    }

    public ArrayList<StoreCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<StoreCategory> categories) {
        this.categories = categories;
    }

    public boolean isForCatalog() {
        return forCatalog;
    }

    public void setForCatalog(boolean forCatalog) {
        this.forCatalog = forCatalog;
    }
}

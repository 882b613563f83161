/*
 * Renders conference rows. getView inflates item_conference_row when no recycled view is given,
 * caches the name text view and the selector view in a ViewHolder tag, marks the row at
 * selectedItem as selected and shows the Configuration's name. It also parses the label and
 * navigation bar colors from the cached catalogue configuration's Design into local values,
 * keeping light gray when parsing fails. Items come from the ArrayAdapter's own storage, since the
 * constructor passes no list.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Design;

public class ConferenceListAdapter extends ArrayAdapter<Configuration> {


	/**
	 * -1 matches no position, so no row is highlighted until setSelectedItem is called.
	 */
	private int selectedItem = -1;

    private Context context;

	public ConferenceListAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
			v = vi.inflate(R.layout.item_conference_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.layout = (View) v.findViewById(R.id.selector);
			v.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) v.getTag();

        int primaryColor = Color.LTGRAY;
        // The catalogue configuration may be absent and its design may be null, so each is checked
        // before it is used.
        if(AppCache.getInstance().getCatalogueConfig() != null) {
            Design d = AppCache.getInstance().getCatalogueConfig().getDesign();
            if(d != null) {
                try {
                    // Color.parseColor throws on unknown or malformed strings. The exception is
                    // printed and the light gray default is kept.
                    primaryColor = Color.parseColor(d.getLabelPrimaryColor());
                } catch(Exception e) {
                    e.printStackTrace();
                }

                int navColor = Color.LTGRAY;
                try {
                    navColor = Color.parseColor(d.getNavigationBarColor());
                } catch(Exception e) {
                    e.printStackTrace();
                }



            }

        }


		// Selection is set both ways because a recycled view would otherwise keep its previous
		// selected state.
		if (position == selectedItem) {
			holder.layout.setSelected(true);
		} else {
			holder.layout.setSelected(false);
		}

        // getItem reads from the adapter's internal list; a null entry is skipped and the name
        // text is left as it was.
        Configuration conference = getItem(position);
        if (conference != null) {

            holder.name.setText(conference.getName());


        }

		return v;
	}

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    static class ViewHolder {
		public TextView name;
        public View layout;

	}

}

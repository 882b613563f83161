/*
 * Builds list rows for calendar items. getView inflates item_calendar_row only when no recycled
 * view is given, caches the row's child views in a ViewHolder tag, then fills the date box, title
 * and subtitle from the CalendarItem at that position. A row's accent color comes from the item's
 * "calendar_themes" dependency, and the row at selectedItem is marked selected. getDay and
 * getMonth turn the item's date string into day and short month text, using a French Canadian
 * locale when the device language is French.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.model.CalendarItem;
import com.taldavel.android.events.lib.model.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class CalendarListAdapter extends ArrayAdapter<CalendarItem> {


	/**
	 * Position of the highlighted row. -1 matches no position, so no row is selected until
	 * setSelectedItem is called.
	 */
	private int selectedItem = -1;
    private ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();

    private Context context;

	public CalendarListAdapter(Context context, int resource,  ArrayList<CalendarItem> itemsArray) {
		super(context, resource, itemsArray);
		this.context = context;
		// getView indexes this same list that the superclass was constructed with, so the row
		// count and the row data come from one list.
		this.items = itemsArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
			v = vi.inflate(R.layout.item_calendar_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.dateLine1Tv = (TextView) v.findViewById(R.id.date_line1);
            viewHolder.dateLine2Tv = (TextView) v.findViewById(R.id.date_line2);
			viewHolder.title = (TextView) v.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) v.findViewById(R.id.subtitle);
            viewHolder.leftSquare = v.findViewById(R.id.leftSquare);
			viewHolder.selector = v.findViewById(R.id.selector);
			// The layout's original subtitle colors and square background are saved at inflation.
			// This lets a recycled row whose item has no theme be reset to them instead of keeping
			// the previous item's color.
			viewHolder.subtitleColors = viewHolder.subtitle.getTextColors();
			viewHolder.squareBackground = viewHolder.leftSquare.getBackground();
			v.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) v.getTag();
        CalendarItem event = items.get(position);
		if (event != null) {


            Theme t= (Theme) event.getDependency("calendar_themes");
            if(t != null) {
                // Dark gray remains when Color.parseColor rejects the theme's color string, for
                // example an empty or malformed value.
                int color = Color.DKGRAY;
                try {
                    color = Color.parseColor(t.getColor());

                } catch(Exception e) {
                    e.printStackTrace();
                }

                holder.leftSquare.setBackgroundDrawable(new ColorDrawable(color));
                holder.subtitle.setTextColor(color);

            } else {
                holder.leftSquare.setBackgroundDrawable(holder.squareBackground);
                holder.subtitle.setTextColor(holder.subtitleColors);
            }


            // The locale actually used is chosen inside getDay and getMonth. The date box shows
            // the day on its first line and the month abbreviation on its second.
            if(Locale.getDefault().getISO3Language().equals("fra")) {
                String day = getDay(event.getDate());
                String month = getMonth(event.getDate());

                holder.dateLine1Tv.setText(day);
                holder.dateLine2Tv.setText(month);
            } else {

                String day = getDay(event.getDate());
                String month = getMonth(event.getDate());

                holder.dateLine1Tv.setText(day);
                holder.dateLine2Tv.setText(month);


            }

			holder.title.setText(event.getTitle());
            holder.subtitle.setText(event.getSubtitle());

			// Selection is set both ways because views are recycled; otherwise a reused row would
			// keep the highlight of the position it showed before.
			if (position == selectedItem) {
				holder.selector.setSelected(true);
			} else {
				holder.selector.setSelected(false);
			}

		}

		return v;
	}

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Parses the string with Joda DateTime, so it must be a format DateTime accepts, such as ISO
     * 8601. Returns the abbreviated month name, using CANADA_FRENCH on French devices and CANADA
     * otherwise.
     */
    public String getMonth(String date) {

        String dateStr = "";
        if(Locale.getDefault().getISO3Language().equals("fra")) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.CANADA_FRENCH);
            Date d = new DateTime(date).toDate();

            dateStr = sdf.format(d);
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.CANADA);
            Date d = new DateTime(date).toDate();

            dateStr = sdf.format(d);

        }

        return dateStr;

    }

    /**
     * Long form of the date: weekday, day number, full month name and year, in the default locale.
     */
    public String getFormattedDate(String date) {
        return (new DateTime(date)).toString("EEEE d MMMM y", Locale.getDefault());
    }

    /**
     * Same parsing as getMonth, but returns the day of month as two zero-padded digits, so the 7th
     * gives "07".
     */
    public String getDay(String date) {

        String dateStr = "";
        if(Locale.getDefault().getISO3Language().equals("fra")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CANADA_FRENCH);
            Date d = new DateTime(date).toDate();

            dateStr = sdf.format(d);
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CANADA);
            Date d = new DateTime(date).toDate();

            dateStr = sdf.format(d);

        }

        return dateStr;

    }


    /**
     * Holds a row's child views, plus the defaults captured at inflation for restoring rows
     * without a theme.
     */
    static class ViewHolder {
		public TextView dateLine1Tv, dateLine2Tv, title, subtitle;
		public View selector, leftSquare;
		public ColorStateList subtitleColors;
		public Drawable squareBackground;

	}

}

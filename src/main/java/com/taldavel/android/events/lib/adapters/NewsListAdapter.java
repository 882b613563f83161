/*
 * Shows news rows with a date, a title and an optional theme badge, and filters them by theme
 * activation and title text. The adapter's own item list starts empty: the full list lives in the
 * news field, and only ItemsFilter copies matches into the items that getView reads through
 * getItem. setNews swaps the source list, but the visible rows change only when the filter runs
 * again.
 */
package com.taldavel.android.events.lib.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.model.News;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class NewsListAdapter extends ArrayAdapter<News> {

	private ArrayList<News> news;
	private ItemsFilter filter;

	public NewsListAdapter(Context context, int textViewResourceId,
			ArrayList<News> objects) {
		super(context, textViewResourceId);
		news = objects;
	}

	public void setNews(ArrayList<News> news) {
		this.news = news;
		// This redraws the current items; it does not copy the new list into them.
		this.notifyDataSetChanged();
	}

	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_news_row, null);
			viewHolder = new ViewHolder();
			viewHolder.theme = (TextView) v.findViewById(R.id.theme);
			viewHolder.dateTv = (TextView) v.findViewById(R.id.date);
			viewHolder.title = (TextView) v.findViewById(R.id.title);
			v.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) v.getTag();

		News news = getItem(position);
		if (news != null) {
			// The publication date goes through a Joda DateTime to a java.util.Date for DateUtils
			// formatting.
			DateTime publicationDate = new DateTime(
					news.getPublication_date());
			Date date = publicationDate.toDate();
			viewHolder.dateTv.setText(DateUtils.getFormattedDate(date));
			
			
			if (news.getDependency("news_themes") != null) {
				
				Theme t = (Theme) news
						.getDependency("news_themes");
				
				int indicatorColor = Color
						.parseColor(t.getColor());
				viewHolder.theme.setText(t.getTitle());
				viewHolder.theme.setTextColor(indicatorColor);

				// The badge is a rounded rectangle outline (corner radius 8, stroke 3 px) in the
				// theme color; setBackground needs API 16, which the TargetApi annotation covers.
				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				shape.setCornerRadius(8);
				shape.setStroke(3, indicatorColor);
				
				viewHolder.theme.setBackground(shape);
				viewHolder.theme.setVisibility(View.VISIBLE);
				
			} else {
				viewHolder.theme.setVisibility(View.GONE);
			}
			viewHolder.title.setText(news.getTitle());
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemsFilter();
		}

		return filter;
	}

	private class ItemsFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence filterSeq) {
			Filter.FilterResults results = new Filter.FilterResults();
			ArrayList<News> filteredNews = new ArrayList<News>();

			for (int i = 0; i < news.size(); i++) {
				News item = news.get(i);
				Theme t = (Theme) item.getDependency("news_themes");
				String title = item.getTitle();
				title = title.toLowerCase();
				if (t == null || t.isActivated()) {
					if (filterSeq.toString().isEmpty()) {
						filteredNews.add(item);
					} else {
						if (title.contains(filterSeq.toString().toLowerCase())) {
							filteredNews.add(item);
						}
					}
				}
			}

			results.values = filteredNews;
			results.count = filteredNews.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {
			// Replaces the adapter's items with the filtered list and redraws.
			clear();
			addAll((ArrayList<News>) results.values);
			notifyDataSetChanged();
		}

	}

	static class ViewHolder {
		public TextView theme;
		public TextView dateTv;
		public TextView title;
	}
}

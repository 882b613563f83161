/*
 * Binds News items held directly by the ArrayAdapter into rows showing an optional network image,
 * a formatted publication time and the title. Rows are reused through a ViewHolder stored as the
 * view tag, which is created only when a row is first inflated.
 */
package com.taldavel.android.events.lib.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.model.News;
import com.taldavel.android.events.lib.utils.DateUtils;
import com.taldavel.android.events.lib.views.NetworkImageView;

import java.util.ArrayList;
import java.util.Date;

public class NewsV3ListAdapter extends ArrayAdapter<News> {

	private Context context;

	public NewsV3ListAdapter(Context context, int textViewResourceId, ArrayList<News> news) {
		super(context, textViewResourceId, news);
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_news_v3_row, null);
			viewHolder = new ViewHolder();
			viewHolder.indicator = v.findViewById(R.id.indicator);
			viewHolder.imgnews = (NetworkImageView) v.findViewById(R.id.img_news);
			viewHolder.date = (TextView) v.findViewById(R.id.date);
			viewHolder.title = (TextView) v.findViewById(R.id.title);
			v.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) v.getTag();

		News news = getItem(position);
		if (news != null) {
			// The image view is shown and given the URL only for a non-null, non-empty image
			// string; otherwise GONE removes it from the layout.
			if (news.getImage() != null && !news.getImage().isEmpty()) {
				viewHolder.imgnews.setVisibility(View.VISIBLE);
				viewHolder.imgnews.setImageUrl(news.getImage());
			} else {
				viewHolder.imgnews.setVisibility(View.GONE);

			}
			// DateUtils parses the date string and formats it as a time; when there is no
			// publication date, the date view is not written on this bind.
			if(news.getPublication_date() != null){
				Date d = DateUtils.getDateFromString(news.getPublication_date());
				String strDate = DateUtils.getFormatedTime(d);
				viewHolder.date.setText(strDate);
			}
			viewHolder.title.setText(news.getTitle());

			
		}

		return v;
	}

	

	static class ViewHolder {
		public NetworkImageView imgnews;
		public View indicator;
		public TextView date;
		public TextView title;
	}
}

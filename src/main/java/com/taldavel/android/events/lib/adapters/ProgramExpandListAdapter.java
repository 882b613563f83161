/*
 * Binds program sessions to an expandable list. Each group is a session, and its children are the
 * sessions whose ids sit in that session's "program_threads" links, looked up in the app-wide
 * cache. Group and child rows reuse inflated views through a tagged ViewHolder and take colors
 * from the cached design config, keeping fixed defaults when a value fails to parse. A text filter
 * narrows the group list by accent-insensitive substring match on title, subtitle or room,
 * starting each time from a saved full list that setSessions clears. Two-pane mode and the
 * selected group and child positions change how indicators are drawn on the next bind.
 */
package com.taldavel.android.events.lib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.fragments.ProgramFrag;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.DateUtils;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.text.Normalizer;
import java.util.ArrayList;

public class ProgramExpandListAdapter extends BaseExpandableListAdapter implements
		Filterable {

	private Context context;
	private ArrayList<Session> sessions;
	// Full list that filtering starts from; null until the first filter run or after setSessions
	private ArrayList<Session> mOriginalSessions;
	private ItemsFilter mFilter;
	private boolean isTwoPane = false;
	/**
	 * -1 means no selection; no real position equals it, so no row is highlighted until a caller
	 * sets one.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	// Guards access to the session list while filtering
	private final Object mLock = new Object();

	/**
	 * Keeps the given list reference as the displayed list; filtering later swaps in other lists.
	 */
	public ProgramExpandListAdapter(Context context,
			ArrayList<Session> sessions) {
		this.context = context;
		this.sessions = sessions;
	}

	/**
	 * Resolves the child id at childPosition from the group's "program_threads" links, then
	 * fetches that session from the cached "program_sessions" resources. Returns null when that
	 * cache list is missing or empty.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		ArrayList<Integer> threads = sessions.get(groupPosition).getLinks(
				"program_threads");
		int id = threads.get(childPosition);
		return AppCache.getInstance().getResourcesList("program_sessions") != null
				&& !AppCache.getInstance()
						.getResourcesList("program_sessions").isEmpty() ? AppCache
				.getInstance().getResource("program_sessions", id) : null;
	}
	
	/**
	 * Dropping the saved original makes the next filter run take this new list as its base. The
	 * lock matters because performFiltering reads these fields on the filter's worker thread. This
	 * does not notify, so the caller must refresh the list.
	 */
	public void setSessions(ArrayList<Session> sessions) {
		synchronized (mLock) {
			this.sessions = sessions;
			mOriginalSessions = null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Created once and reused, so every query goes through the same saved original list.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Session s = (Session) getChild(groupPosition, childPosition);
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only fresh rows are inflated and looked up. Recycled rows already carry their holder as
		// the tag.
		if (v == null) {
			v = vi.inflate(R.layout.item_program_thread_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.date = (TextView) v.findViewById(R.id.date);
			viewHolder.titleTv = (TextView) v.findViewById(R.id.title);
			viewHolder.subtitleTv = (TextView) v.findViewById(R.id.subtitle);
			viewHolder.layout = v.findViewById(R.id.item_layout);
			viewHolder.imgStar = (ImageView) v.findViewById(R.id.star);
			viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);
			viewHolder.showHideSection = (TextView) v
					.findViewById(R.id.show_hide_section);
			viewHolder.themeView = v.findViewById(R.id.theme);
			v.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();
		Boolean isInFavorites = Storage.isInSessionFavorites(s.getId(), context);
		Design d = null;
		if(AppCache.getInstance().getConfig() != null){
			d = AppCache.getInstance().getConfig().getDesign();
		}
		// Defaults to black. If the design string is not a color Color.parseColor accepts, it
		// throws, the exception is printed, and black stays.
		int indicatorsColor = Color.BLACK;
		if (d != null) {
			try {
				indicatorsColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// INVISIBLE rather than GONE keeps the star's space, so titles line up whether or not a
		// session is a favorite.
		if (isInFavorites) {
			int resId = R.drawable.ic_action_star2;
			UIUtil.colorizeIcon(resId, Color.WHITE, context);
			holder.imgStar.setVisibility(View.VISIBLE);
		} else {
			holder.imgStar.setVisibility(View.INVISIBLE);
		}

		holder.layout = UIUtil.getSelectorThreadBackgroundDrawable(context,
				holder.layout);
		
		// ProgramFrag.isSearchResultView is a static flag, so every row bound while it is set
		// shows the date in indicator color.
		if (!ProgramFrag.isSearchResultView) {
			holder.date.setVisibility(View.GONE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(DateUtils.getFormatedTime(s.getDate()));
			holder.date.setTextColor(indicatorsColor);
		}

		holder.titleTv.setText(s.getTitle());
		if (s.getSubtitle() != null && !s.getSubtitle().equals("")) {
			holder.subtitleTv.setVisibility(View.VISIBLE);
			holder.subtitleTv.setText(s.getSubtitle());
		} else {
			holder.subtitleTv.setVisibility(View.GONE);
		}
		UIUtil.colorizeIcon(R.drawable.ic_next, indicatorsColor, holder.indicator);
		holder.indicator.setImageResource(R.drawable.ic_next);
		if (!s.isSelectable()) {
			holder.indicator.setVisibility(View.GONE);
		}

		// This block sets the indicator's final visibility. In two-pane mode the selected child
		// shows the arrow in the primary label color. Every other child ends with the indicator
		// GONE, whatever the lines above set.
		if (isTwoPane && selectedGroup == groupPosition
				&& selectedChild == childPosition) {
			int primaryColor = Color.BLACK;
			if (d != null) {
				try {
					primaryColor = Color.parseColor(d.getLabelPrimaryColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, holder.indicator);
			holder.indicator.setVisibility(View.VISIBLE);
		} else {
			holder.indicator.setVisibility(View.GONE);
		}

		// Theme stripe: transparent with no themes, gray when getDependency yields null, the theme
		// color when it parses, and black when it does not.
		if (s.getDependencies("program_themes") == null
				|| s.getDependencies("program_themes").isEmpty()) {
			holder.themeView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			Theme t = (Theme) s.getDependency("program_themes");
			if (t != null) {
				int color = Color.BLACK;
				try {
					color = Color.parseColor(t.getColor());
				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.themeView.setBackgroundColor(color);
			} else {
				int color = Color.GRAY;
				holder.themeView.setBackgroundColor(color);
			}
		}

		return v;

	}

	/**
	 * The count is the size of the group's "program_threads" link list, read from the links map.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return sessions.get(groupPosition).getLinks().get("program_threads")
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sessions.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return sessions.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		Session s = (Session) getGroup(groupPosition);
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			v = vi.inflate(R.layout.item_program_session_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.date = (TextView) v.findViewById(R.id.date);
			viewHolder.titleTv = (TextView) v.findViewById(R.id.title);
			viewHolder.subtitleTv = (TextView) v.findViewById(R.id.subtitle);
			viewHolder.timeAmPmView = (RelativeLayout) v
					.findViewById(R.id.time_indicator_view);
			viewHolder.timeTv = (TextView) v.findViewById(R.id.time);
			viewHolder.divider = v.findViewById(R.id.separator);
			viewHolder.imgStar = (ImageView) v.findViewById(R.id.star);
			viewHolder.themeView = v.findViewById(R.id.theme);
			viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);
			viewHolder.showHideSection = (TextView) v
					.findViewById(R.id.show_hide_section);
			viewHolder.layout = v.findViewById(R.id.session_bg);
			v.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();

		// The listener is attached again on each bind, because a recycled row may now stand for a
		// different group position.
		holder.showHideSection
				.setOnClickListener(new ProgramExpandClickListener(
						(ExpandableListView) parent, groupPosition));
		holder.indicator.setVisibility(View.GONE);

		Boolean isInFavorites = Storage.isInSessionFavorites(s.getId(), context);
		Design d = null;
		if(AppCache.getInstance().getConfig() != null){
			d = AppCache.getInstance().getConfig().getDesign();
		}
		// The stripe first gets the content background color, light gray by default. The first
		// theme's color replaces it further down when the session has themes.
		int bgColor = Color.LTGRAY;
		if (d != null) {
			try {
				bgColor = Color.parseColor(d.getContentBackgroundColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		holder.themeView.setBackgroundColor(bgColor);

		int primaryColor = Color.BLACK;
		int indicatorsColor = Color.BLACK;
		if (d != null) {
			try {
				primaryColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				indicatorsColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		UIUtil.colorizeIcon(R.drawable.ic_next, primaryColor, holder.indicator);

		holder.layout = UIUtil.getSelectorBackgroundDrawable(context,
				holder.layout, false);

		holder.timeTv.setTextColor(primaryColor);
		holder.divider.setBackgroundColor(primaryColor);

		if (isInFavorites) {
			int resId = R.drawable.ic_action_star2;
			UIUtil.colorizeIcon(resId, Color.WHITE, context);
			holder.imgStar.setVisibility(View.VISIBLE);
		} else {
			holder.imgStar.setVisibility(View.INVISIBLE);
		}

		holder.titleTv.setText(s.getTitle());
		// call session info section
		if (!ProgramFrag.isSearchResultView) {
			// Normal view: the subtitle when non-empty, the time block shown and the date hidden.
			if (s.getSubtitle() != null && !s.getSubtitle().equals("")) {
				holder.subtitleTv.setText(s.getSubtitle());
				holder.subtitleTv.setVisibility(View.VISIBLE);
			} else {
				holder.subtitleTv.setVisibility(View.GONE);
			}
			holder.timeAmPmView.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.GONE);
			String time = s.getFormatedTime(context);
			holder.timeTv.setText(time);
		} else {

			// Search results: the room takes the subtitle slot, and the date replaces the time
			// block.
			if (s.getRoom() != null && !s.getRoom().equals("")) {
				holder.subtitleTv.setText(s.getRoom());
				holder.subtitleTv.setVisibility(View.VISIBLE);
			} else {
				holder.subtitleTv.setVisibility(View.GONE);
			}

			holder.timeAmPmView.setVisibility(View.GONE);
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(DateUtils.getFormatedTime(s.getDate()));
			holder.date.setTextColor(primaryColor);
		}

		// Only selectable sessions show the indicator. In two-pane mode the selected group gets
		// the arrow in primary color; otherwise it gets ic_next in the indicators color.
		if (!s.isSelectable()) {
			holder.indicator.setVisibility(View.GONE);
		} else {
			holder.indicator.setVisibility(View.VISIBLE);
			if (isTwoPane && selectedGroup == groupPosition) {
				UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, holder.indicator);
			} else {
				UIUtil.colorizeIcon(R.drawable.ic_next, indicatorsColor, holder.indicator);
			}
		}

		// With no thread links the show/hide toggle is cleared and hidden. Otherwise its label
		// follows isExpanded.
		if (s.getLinks().get("program_threads") == null
				|| s.getLinks().get("program_threads").isEmpty()) {
			holder.showHideSection.setText("");
			holder.showHideSection.setVisibility(View.GONE);
		} else {
			if (isExpanded) {
				holder.showHideSection.setText(R.string.hide_detailed_schedule);
				holder.showHideSection.setVisibility(View.VISIBLE);
				if (isTwoPane) {
					// dp values are converted as value × density and truncated by the int cast.
					// For example, at density 2.0 the indicator becomes 30px square with 20px top
					// and bottom margins and a 10px right margin, aligned right and centered
					// vertically.
					int px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 15, context
									.getResources().getDisplayMetrics());
					int top_bottom = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10, context
									.getResources().getDisplayMetrics());
					int right = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 5, context
									.getResources().getDisplayMetrics());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							px, px);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(0, top_bottom, right, top_bottom);
					holder.indicator.setLayoutParams(params);
				}
			} else {
				holder.showHideSection.setText(R.string.show_detailed_schedule);
				holder.showHideSection.setVisibility(View.VISIBLE);
				if (isTwoPane) {
					// Same sizing as the expanded branch, so the indicator keeps one size whether
					// the group is open or closed.
					int px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 15, context
									.getResources().getDisplayMetrics());
					int top_bottom = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10, context
									.getResources().getDisplayMetrics());
					int right = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 5, context
									.getResources().getDisplayMetrics());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							px, px);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(0, top_bottom, right, top_bottom);
					holder.indicator.setLayoutParams(params);
				}

			}
		}

		// An empty theme list leaves the content background set above. Otherwise the first theme's
		// color (black if it fails to parse) overrides it.
		if (s.getDependencies("program_themes") == null
				|| s.getDependencies("program_themes").isEmpty()) {

		} else {
			Theme t = (Theme) s.getDependencies("program_themes").get(0);
			if (t != null) {
				int color = Color.BLACK;
				try {
					color = Color.parseColor(t.getColor());
				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.themeView.setBackgroundColor(color);
			}
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returns true for every child, regardless of Session.isSelectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so both
	 * touch shared fields only under mLock.
	 */
	private class ItemsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();
			ArrayList<Session> source;
			// The first run captures the current list as the original. Later queries filter from
			// it, so widening a query brings back items an earlier, narrower query removed.
			synchronized (mLock) {
				if (mOriginalSessions == null) {
					mOriginalSessions = sessions;
				}
				source = mOriginalSessions;
			}

			// An empty or null query returns the full, unfiltered list as is.
			if (prefix == null || prefix.length() == 0) {
				results.values = source;
				if (source != null)
					results.count = source.size();
				else
					results.count = 0;
			} else {
				// Lowercasing, NFD decomposition and stripping non-ASCII make matching
				// accent-insensitive. "CAFÉ" becomes "café", NFD splits é into e plus a combining
				// accent, and the accent is dropped, giving "cafe".
				String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

				int count = source.size();
				ArrayList<Session> newItems = new ArrayList<Session>(count);

				for (Session x : source) {
					Session item = x;

					String title = null, subtitle = null, room = null;

					if (item.getTitle() != null) {
						title = Normalizer.normalize(item.getTitle().toLowerCase(), Normalizer.Form.NFD)
								.replaceAll("[^\\p{ASCII}]", "");
					}
					if (item.getSubtitle() != null) {
						subtitle = Normalizer.normalize(item.getSubtitle().toLowerCase(), Normalizer.Form.NFD)
								.replaceAll("[^\\p{ASCII}]", "");
					}
					if (item.getRoom() != null) {
						room = Normalizer.normalize(item.getRoom().toLowerCase(), Normalizer.Form.NFD)
								.replaceAll("[^\\p{ASCII}]", "");
					}

					// A session matches if any of its normalized title, subtitle or room contains
					// the query anywhere, not only at the start. Null fields never match.
					if ((title != null && title.contains(prefixString))
							|| (subtitle != null && subtitle
									.contains(prefixString))
							|| (room != null && room.contains(prefixString))) {
						newItems.add(item);
					}
				}
				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix,
				FilterResults results) {
			// The list is swapped under the lock. A count of 0, as with a query matching nothing,
			// invalidates the list; any other count triggers a normal refresh.
			ArrayList<Session> updatedSessions = (ArrayList<Session>) results.values;
			if (updatedSessions != null) {
				synchronized (mLock) {
					sessions = updatedSessions;
				}
			}
			// Let the adapter know about the updated list
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	/**
	 * One holder type serves both row kinds. Fields a layout does not look up, such as timeTv on
	 * child rows, stay null.
	 */
	static class ViewHolder {
		public TextView date;
		public TextView titleTv;
		public TextView subtitleTv;
		public RelativeLayout timeAmPmView;
		public TextView timeTv;
		public View themeView;
		public View divider;
		public ImageView imgStar;
		public ImageView indicator;
		public TextView showHideSection;
		public View layout;
	}

	public boolean isTwoPane() {
		return isTwoPane;
	}

	/**
	 * Read at bind time; nothing is redrawn until the list rebinds its rows.
	 */
	public void setTwoPane(boolean isTwoPane) {
		this.isTwoPane = isTwoPane;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Compared in both getGroupView and getChildView; pass -1 to clear.
	 */
	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public int getSelectedChild() {
		return selectedChild;
	}

	public void setSelectedChild(int selectedChild) {
		this.selectedChild = selectedChild;
	}

}

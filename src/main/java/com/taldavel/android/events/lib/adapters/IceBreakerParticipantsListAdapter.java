/*
 * Shows participants grouped under letter headers in a pinned-section list, with a fast-scroll
 * section index and a name-prefix filter. setItems stores the full participant list and calls
 * generateParticipantsIndexes. That method flattens the groups into items (a type 1 header row
 * followed by type 0 participant rows) and fills the sections array. getCount, getItem and getView
 * read only items, never the ArrayAdapter's own storage. The filter narrows the stored full list
 * and rebuilds items from the matches through the same method, so participants always stays the
 * unfiltered source. setItems must run before the list is shown or filtered.
 */
package com.taldavel.android.events.lib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class IceBreakerParticipantsListAdapter extends ArrayAdapter<Item<Participant>> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer, Filterable {
	private Context context;
	private int selectedItem = -1;
	/**
	 * Sorted, distinct, upper-cased first letters of last names, rebuilt on each index generation.
	 */
	private String[] participantSections;
	/**
	 * Maps each upper-cased first letter to the index of the group created when that letter was
	 * first seen.
	 */
	private HashMap<String, Integer> participantIndexer;
	/**
	 * Flattened rows in group order, each header followed by its participants. Positions here are
	 * the list positions the view uses.
	 */
	private ArrayList<Item> items;
	private ArrayList<Participant> participants;
	// section header items, one per group
	private Item[] sections;
	private boolean isTwoPane = false;
	/**
	 * Created lazily by getFilter and reused for every later filtering.
	 */
	private ItemsFilter mFilter;
	/**
	 * Held while performFiltering reads the full list for an empty prefix.
	 */
	private final Object mLock = new Object();

	public IceBreakerParticipantsListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;		
		participantIndexer = new HashMap<String, Integer>();
		items = new ArrayList<Item>();
	}

	public void setItems(ArrayList<Participant> participants) {
		this.participants = participants;
		generateParticipantsIndexes(participants);
	}

	/**
	 * Participants with a null or empty last name are skipped. A new group starts only when a
	 * letter is seen for the first time, and a repeated letter is appended to the most recently
	 * created group. Input must therefore already be sorted by last name: for "Adams, Brown,
	 * Allen", Allen lands in the B group. A header keeps the case of its first member's letter.
	 */
	public void generateParticipantsIndexes(ArrayList<Participant> participants) {
		participantIndexer.clear();
		ArrayList<Group> groups = new ArrayList<Group>();
		int groupCount = 0;
		// get the indexes of the participants first letter of the last name
		for (Participant p : participants) {
			if (p.getLastname() != null && p.getLastname().length() > 0) {
				String firstLetter = p.getLastname().substring(0, 1);
				firstLetter = firstLetter.toUpperCase();
				if (!participantIndexer.containsKey(firstLetter)) {
					participantIndexer.put(firstLetter, groupCount);
					groups.add(new Group(p.getLastname().substring(0, 1)));
					groups.get(groupCount).getList().add(p);
					groupCount++;
				} else {
					groups.get(groupCount - 1).getList().add(p);
				}
			}
		}
		// sort the section letters and populate items array list
		Set<String> sectionParticipant = participantIndexer.keySet();
		ArrayList<String> sectionListParticipant = new ArrayList<String>(sectionParticipant);

		// Only the letter array is sorted; groups, sections and items keep the order in which
		// groups were created.
		Collections.sort(sectionListParticipant);
		participantSections = new String[sectionListParticipant.size()];
		sectionListParticipant.toArray(participantSections);

		items.clear();
		int listPos = 0;
		int sectionPos = 0;
		// initialize the sections array of items
		sections = new Item[participantSections.length];
		for (Group g : groups) {
			// type 1 is a section header, type 0 a participant row
			sections[sectionPos] = new Item<Participant>(1, g.getHeader(), null, sectionPos, listPos);
			items.add(new Item<Participant>(1, g.getHeader(), null, sectionPos, listPos++));
			for (Participant part : g.getList()) {
				items.add(new Item<Participant>(0, "", part, sectionPos, listPos++));
			}
			sectionPos++;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Item item = getItem(position);

		Design d = null;
		if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getDesign() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}

		// Headers skip the ViewHolder. A recycled convertView matches the row's type because
		// getItemViewType reports the same type values.
		if (item.type == 1) {

			if (v == null) {
				v = vi.inflate(R.layout.item_speaker_header, null);
			}

			TextView textTv = (TextView) v.findViewById(R.id.text);
			View wrapper = v.findViewById(R.id.wrapper);

			// Stays white when no design is configured or the header color string fails to parse.
			int bgColor = Color.WHITE;
			if (d != null) {
				try {
					bgColor = Color.parseColor(d.getTableSectionHeaderColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			wrapper.setBackgroundColor(bgColor);
			textTv.setText(item.text);

		} else if (item.type == 0) {
			if (v == null) {
				v = vi.inflate(R.layout.item_participant_row, null);

				// cache view
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.line1Tv = (TextView) v.findViewById(R.id.line1);
				viewHolder.line2Tv = (TextView) v.findViewById(R.id.line2);
				viewHolder.line3Tv = (TextView) v.findViewById(R.id.line3);

				viewHolder.contentLayout = (LinearLayout) v.findViewById(R.id.content_layout);
				viewHolder.img = (ImageView) v.findViewById(R.id.indicator);

				viewHolder.indicator = v.findViewById(R.id.indicator);
				viewHolder.thumbnailImg = (NetworkImageView) v.findViewById(R.id.participant_photo_thumbnail);

				v.setTag(viewHolder);
			}
			// view holder		
			ViewHolder holder = (ViewHolder) v.getTag();

			Participant p = (Participant) item.getItemObject();

			// The returned view replaces the content layout held by the cached holder.
			holder.contentLayout = (LinearLayout) UIUtil.getSelectorBackgroundDrawable(context, holder.contentLayout,false);
			int primaryColor = Color.BLACK;
			if (d != null) {
				try {
					primaryColor = Color.parseColor(d.getLabelPrimaryColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.line1Tv.setTextColor(primaryColor);
			holder.line1Tv.setText(p.getName());
			holder.line1Tv.setVisibility(View.VISIBLE);
			holder.line2Tv.setVisibility(View.VISIBLE);
			

			holder.thumbnailImg.setVisibility(View.VISIBLE);
			holder.thumbnailImg.bringToFront();
			String thumbPath = p.getImage().getThumbnail();

			holder.thumbnailImg.setDefaultImageResId(R.drawable.user_new);
			holder.thumbnailImg.setImageUrl(thumbPath);
			holder.line3Tv.setVisibility(View.GONE);

			// selectedItem counts flattened positions, header rows included.
			if (position == selectedItem) {
				holder.contentLayout.setSelected(true);
				UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, holder.img);
				holder.indicator.setVisibility(View.VISIBLE);
			} else {				
				holder.contentLayout.setSelected(false);
				holder.indicator.setVisibility(View.GONE);
			}
			
		}

		return v;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Header rows (type 1) are the ones pinned while scrolling.
		return viewType == 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 or 1, both below the count of two reported by getViewTypeCount.
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// type section and item
		return 2;
	}

	static class ViewHolder {

		public TextView line1Tv;
		public TextView line2Tv;
		public TextView line3Tv;
		public LinearLayout contentLayout;
		public ImageView img;
		public View indicator;
		public NetworkImageView thumbnailImg;
	}

	private class Group {
		private ArrayList<Participant> list;
		private String header;

		public Group(String header) {
			this.list = new ArrayList<Participant>();
			this.header = header;
		}

		public ArrayList<Participant> getList() {
			return list;
		}

		public void setList(ArrayList<Participant> list) {
			this.list = list;
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}

	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// return position of the section in list
		if (sectionIndex >= sections.length) {
			sectionIndex = sections.length - 1;
		}
		return sections[sectionIndex].listPosition;
	}

	@Override
	public int getSectionForPosition(int position) {
		// return section position from given item position in list
		if (position >= getCount()) {
			position = getCount() - 1;
		}
		return getItem(position).sectionPosition;
	}

	/**
	 * The header Items of each group, in the same order as the indices used by
	 * getPositionForSection.
	 */
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		// clamp position to the last item
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		return items.get(position);
	}

	@Override
	public int getPosition(Item item) {
		return items.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		// The id is the flattened position, so ids shift whenever filtering rebuilds the rows.
		return position;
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

	/**
	 * Returns null for a header row, whose item object is null.
	 */
	public Participant getParticipantAt(int position) {
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		return (Participant) items.get(position).getItemObject();
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	/**
	 * <p>
	 * Constrains the participants with a prefix. Each participant whose first name, last name or full name does not start with the supplied prefix is removed from the list.
	 * </p>
	 */
	private class ItemsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// A null or empty prefix yields the full list itself, not a copy.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = participants;
					results.count = participants.size();
				}
			} else {
				// Names and the prefix are lower-cased, decomposed and then stripped of non-ASCII
				// characters, so accents are dropped: "Émile" becomes "emile", and both "em" and
				// "ém" match it.
				String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

				// Sized for the case where every participant matches.
				int count = participants.size();
				ArrayList<Participant> newItems = new ArrayList<Participant>(count);

				for (Participant x : participants) {
					Participant item = x;
					String itemFirstName = null;
					String itemLastName = null;
					String itemName = null;
					if (item.getFirstname() != null)
						itemFirstName = Normalizer.normalize(item.getFirstname().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
					if (item.getLastname() != null)
						itemLastName = Normalizer.normalize(item.getLastname().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

					if (item.getName() != null)
						itemName = Normalizer.normalize(item.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

					// keep the participant if any of its names starts with the prefix
					if ((itemFirstName != null && itemFirstName.startsWith(prefixString)) || (itemLastName != null && itemLastName.startsWith(prefixString)) || (itemName != null && itemName.startsWith(prefixString))) {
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
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Filter calls this on the UI thread. Only items and the index structures are rebuilt
			// from the matches; participants keeps the full list for the next filtering. With zero
			// matches the view is invalidated instead of refreshed.
			ArrayList<Participant> list = (ArrayList<Participant>) results.values;
			items.clear();
			generateParticipantsIndexes(list);			
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}

/*
 * Turns a list of directory entries into a fast-scrolling list grouped under pinned letter
 * headers, and filters it by name prefix. setItems keeps the full list and calls
 * generateDirectoryIndexes. That method sorts the entries, groups them by first letter, and
 * rebuilds the flat items list of header rows (type 1) and entry rows (type 0) along with the
 * sections array. getView, the SectionIndexer methods and getItem all read from that flat list.
 * The filter searches the full list on a worker thread, and publishResults rebuilds the same
 * structures from the matches.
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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.model.comparator.DirectoryItemComparator;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class DirectoryListAdapter extends ArrayAdapter<Item<DirectoryItem>>
		implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer, Filterable {

	/**
	 * Maps each upper-cased first letter to the index of its group in creation order; a letter not
	 * yet present here marks the start of a new group.
	 */
	private HashMap<String, Integer> directoryIndexer;
	/**
	 * The unfiltered list given to setItems; every filter pass searches this list, not the current
	 * items.
	 */
	private ArrayList<DirectoryItem> directoryItems;
	private String[] directorySections;
	/**
	 * Holds one header Item per group, in group order; each one's listPosition is that header's
	 * index in items, which getPositionForSection returns.
	 */
	private Item[] sections;
	/**
	 * The flat list the ListView shows, with headers and entries interleaved; getCount, getItem
	 * and getView all read it.
	 */
	private ArrayList<Item> items;
	/**
	 * Guards the copy of directoryItems made when the filter prefix is empty.
	 */
	private final Object mLock = new Object();
	private ItemsFilter mFilter;
	/**
	 * Position in items of the highlighted row in two-pane mode; -1 matches no row.
	 */
	private int selectedItem = -1;
	private boolean isTwoPane = false;

	private Context context;

	public DirectoryListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		this.directoryIndexer = new HashMap<String, Integer>();
		items = new ArrayList<Item>();

	}

	/**
	 * generateDirectoryIndexes sorts the passed list in place, so the caller's list is reordered
	 * too.
	 */
	public void setItems(ArrayList<DirectoryItem> items) {
		this.directoryItems = items;
		generateDirectoryIndexes(items);
	}

	public void generateDirectoryIndexes(ArrayList<DirectoryItem> items) {
		this.directoryIndexer.clear();
		// When the list is null, only the letter map is cleared; items and sections keep their old
		// contents, so publishResults clears items before calling here.
		if (items != null) {
			Collections.sort(items, new DirectoryItemComparator());
			// Group the sorted entries by their first letter
			ArrayList<Group> temp = new ArrayList<Group>();
			int x = 0;
			for (DirectoryItem item : items) {
				// Entries with a null name join no group and are never shown.
				if (item.getName() != null) {
					String l = item.getName().substring(0, 1);
					l = l.toUpperCase();
					// A later entry with the same letter is added to the last group created, so
					// this relies on the sort placing all names that share an upper-cased first
					// letter next to each other.
					if (!directoryIndexer.containsKey(l)) {
						directoryIndexer.put(l, x);
						// The header keeps the original case of the group's first name while the
						// key is upper-cased; a group starting with "alex" gets header "a" and key
						// "A".
						temp.add(new Group(item.getName().substring(0, 1)));

						temp.get(x).getList().add(item);
						x++;
					} else {
						temp.get(x - 1).getList().add(item);
					}
				}
			}

			Set<String> sectionDirectory = directoryIndexer.keySet();
			ArrayList<String> sectionListDirectory = new ArrayList<String>(
					sectionDirectory);
			Collections.sort(sectionListDirectory);
			this.directorySections = new String[sectionListDirectory.size()];
			sectionListDirectory.toArray(directorySections);

			this.items.clear();
			int listPos = 0;
			x = 0;
			this.sections = new Item[directorySections.length];
			// If the sort gives Alex, Anna, Bob, items becomes header A at 0, Alex at 1, Anna at
			// 2, header B at 3, Bob at 4. sections[0].listPosition is then 0 and
			// sections[1].listPosition is 3, and every row carries its group index x.
			for (Group g : temp) {
				sections[x] = new Item<DirectoryItem>(1, g.getHeader(),
						null, x, listPos);

				this.items.add(new Item<DirectoryItem>(1, g.getHeader(), null, x,
						listPos++));
				for (DirectoryItem dir : g.getList()) {
					this.items.add(new Item<DirectoryItem>(0, "", dir, x, listPos++));
				}
				x++;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		Item item = getItem(position);

        Design d = null;
        if (AppCache.getInstance().getCatalogueConfig() != null && AppCache.getInstance().getCatalogueConfig().getDesign() != null) {
            d = AppCache.getInstance().getCatalogueConfig().getDesign();
        }

        // Header rows are inflated fresh on every call, ignoring convertView.
        if (item.type == 1) {
			v = vi.inflate(R.layout.item_speaker_header, null);
			TextView textTv = (TextView) v.findViewById(R.id.text);
            View wrapper = v.findViewById(R.id.wrapper);

            int bgColor = Color.WHITE;
            if (d != null) {
                try {
                    bgColor = Color.parseColor(d.getTableSectionHeaderColor());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            wrapper.setBackgroundColor(bgColor);

			textTv.setText(item.text);
		} else if (item.type == 0) {
            // Because getItemViewType returns the type and getViewTypeCount is 2, a recycled view
            // reaching this branch was built from the row layout, so its tag holds a ViewHolder.
            if (v == null) {
                v = vi.inflate(R.layout.item_directory_row, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.line1Tv = (TextView) v.findViewById(R.id.line1);
                viewHolder.line2Tv = (TextView) v.findViewById(R.id.line2);
                viewHolder.indicator = (View) v.findViewById(R.id.indicator);
                viewHolder.indicator2 = (View) v.findViewById(R.id.indicator2);
                viewHolder.img = (ImageView) v.findViewById(R.id.indicator);
                viewHolder.themeView = (View) v.findViewById(R.id.theme);
                viewHolder.layout = (View) v.findViewById(R.id.layout);
                v.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.layout = (RelativeLayout) UIUtil.getSelectorBackgroundDrawable(context, holder.layout, true);

            DirectoryItem dir = (DirectoryItem) item.getItemObject();

            int txtColor = Color.BLACK;
            int themeColor = Color.BLACK;
            if (d != null) {
                // Both colours are parsed in one try block. If the label colour fails, the
                // indicators colour is never read and both stay black. If only the indicators
                // colour fails, the text takes the design colour and the theme strip stays black.
                try {
                    txtColor = Color.parseColor(d.getLabelPrimaryColor());
                    themeColor = Color.parseColor(d.getIndicatorsColor());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            holder.line1Tv.setText(dir.getName());
            holder.line1Tv.setTextColor(txtColor);
            holder.line2Tv.setVisibility(View.GONE);

            // A theme that can't be found shows as no theme, not as the recycled row's colour.
            holder.themeView.setBackgroundColor(themeColor);
            // -1 means no theme, and the strip uses the indicators colour. Otherwise the theme is
            // looked up in the cached "directory_themes" resources, and a found theme whose colour
            // won't parse paints black.
            if (dir.getTheme_id() != -1) {
                if (((ArrayList<Theme>)AppCache.getInstance().<Theme>getResourcesList("directory_themes") != null)) {
                    Theme t = (Theme)AppCache.getInstance().getResource("directory_themes",dir.getTheme_id());
                    if (t != null) {
                        int color = Color.BLACK;
                        try {
                            color = Color.parseColor(t.getColor());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        holder.themeView.setBackgroundColor(color);
                    }
                }
            }else{
                holder.themeView.setBackgroundColor(themeColor);
            }

            // In two-pane mode only the row at selectedItem shows an arrow, tinted with the label
            // colour. In single-pane mode every row shows the ic_next icon, tinted with the
            // indicators colour, and makes indicator2 visible.
            if(isTwoPane){
                if (position == selectedItem) {
                    int primaryColor = Color.DKGRAY;
                    if (d != null) {
                        try {
                            primaryColor = Color.parseColor(d.getLabelPrimaryColor());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    UIUtil.colorizeIcon(R.drawable.indicator_arrow,primaryColor,holder.img);
                    holder.indicator.setVisibility(View.VISIBLE);
                } else {
                    holder.indicator.setVisibility(View.GONE);
                }
            }else{
                int indicatorColor = Color.DKGRAY;
                if (d != null) {
                    try {
                        indicatorColor = Color.parseColor(d.getIndicatorsColor());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                UIUtil.colorizeIcon(R.drawable.ic_next,indicatorColor,holder.img);
                holder.indicator2.setVisibility(View.VISIBLE);
            }
		}

		return v;
	}

    static class ViewHolder {
        public TextView line1Tv;
        public TextView line2Tv;
        public View indicator;
        public View indicator2;
        public ImageView img;
        public View themeView;
        public View layout;
    }

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Header rows (type 1) are the ones the pinned list keeps stuck at the top while their
		// section scrolls.
		return viewType == 1;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section indexes past the end are clamped to the last header; with 2 sections, section 5
		// returns sections[1].listPosition.
		if (section >= sections.length) {
			section = sections.length - 1;
		}
		return sections[section].listPosition;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the group index stored on the header or row at that position, with positions
		// past the end clamped to the last item.
		if (position >= getCount()) {
			position = getCount() - 1;
		}
		return getItem(position).sectionPosition;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		// Positions past the end map to the last item.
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
		// The id is just the position, so ids shift whenever a filter rebuilds items.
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

	public DirectoryItem getDirectoryItemAt(int position){
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		// Header rows carry a null item object, so header positions return null.
		return  items.get(position) != null ? (DirectoryItem) items.get(position).getItemObject() : null;
	}

	@Override
	public Filter getFilter() {
		// One filter is created on first use and reused afterwards.
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	private class ItemsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// An empty or null prefix returns a copy of the full list.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = new ArrayList<DirectoryItem>(directoryItems);
					results.count = directoryItems.size();
				}
			} else {
				// The prefix is normalised the same way as each name below, so both sides compare
				// as plain lower-case ASCII.
				String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

				final int count = directoryItems.size();
				final ArrayList<DirectoryItem> newItems = new ArrayList<DirectoryItem>(
						count);

				for (DirectoryItem x : directoryItems) {
					DirectoryItem item = x;
					String nameToCompare = null;
					if(item.getName() != null){
						// Names and the prefix are lower-cased, decomposed and stripped of
						// non-ASCII marks before matching. For example, "Émile" becomes
						// "emile", so it matches "e" and "é".
						nameToCompare = Normalizer.normalize(item.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
					}
					if (nameToCompare != null && nameToCompare.startsWith(prefixString)) {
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
		protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

			// This runs on the UI thread. It clears items and then regroups the matches, which
			// sorts the result list; for an empty prefix that list is a copy, so directoryItems is
			// not reordered here.
			ArrayList<DirectoryItem> list = (ArrayList<DirectoryItem>) results.values;
			items.clear();
			generateDirectoryIndexes(list);

			// With no matches items is empty and the list is invalidated rather than refreshed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	};

	/**
	 * Holds one letter header and its entries in sorted order; groups exist only while
	 * generateDirectoryIndexes builds items.
	 */
	private class Group {
		private String header;
		private ArrayList<DirectoryItem> list;

		public Group(String h) {
			list = new ArrayList<DirectoryItem>();
			this.header = h;
		}

		public ArrayList<DirectoryItem> getList() {
			return list;
		}

		public void setList(ArrayList<DirectoryItem> list) {
			this.list = list;
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}

	}
}

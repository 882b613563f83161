/*
 * Turns a list of organizations into a sectioned exhibitor list with pinned header rows, a section
 * index and prefix filtering. setItems stores the organizations under mLock and, depending on
 * sortType, calls one of four generate methods. Each one sorts and groups the exhibitors and then
 * rebuilds items (header and exhibitor rows) and sections (one header Item per group, holding its
 * list position). getView, getCount, getItem and the SectionIndexer methods read only items and
 * sections. The filter copies organizations on its worker thread, keeps the names that start with
 * the typed prefix, and on publish reruns the matching generate method on the result.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.OrganizationCategory;
import com.taldavel.android.events.lib.model.comparator.OrganizationComparator;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class ExhibitorsListAdapter extends ArrayAdapter<Item<Organization>> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer, Filterable {
	private static final String TAG = ExhibitorsListAdapter.class.getSimpleName();
	/**
	 * Rows actually displayed, in list order; replaced by every generate method.
	 */
	private ArrayList<Item> items;
	private String[] exhibitorSections;
	private Context context;
	/**
	 * Maps each group key (a first letter or a category name) to that group's index; cleared at
	 * the start of each grouping.
	 */
	private HashMap<String, Integer> exhibitorIndexer;
	/**
	 * Unfiltered input from setItems, read by the filter under mLock.
	 */
	private ArrayList<Organization> organizations;
	/**
	 * One header Item per group, in group order; its list position is the row index of that header
	 * in items.
	 */
	private Item[] sections;
	/**
	 * Read by setItems and publishResults; the values used are "last_name", "categories", "kiosk"
	 * and "favorite".
	 */
	private String sortType = "last_name";
	/**
	 * Row index to mark in two-pane mode; -1 matches no row.
	 */
	private int selectedItem = -1;
	private ItemsFilter mFilter;
	private final Object mLock = new Object();
	private boolean isTwoPane = false;

	public ExhibitorsListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		this.exhibitorIndexer = new HashMap<String, Integer>();
		this.items = new ArrayList<Item>();
	}

	/**
	 * NFD splits an accented letter into base letter plus combining mark, and \p{M} removes the
	 * marks, so "É" becomes "E".
	 */
	private static String stripAccents(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	private class Group {
		private ArrayList<Organization> list = new ArrayList<Organization>();
		private String header;

		public Group(String header) {
			this.header = header;
		}

		public ArrayList<Organization> getList() {
			return list;
		}

		public void setList(ArrayList<Organization> list) {
			this.list = list;
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}
	}

	/**
	 * Any other sortType leaves items and sections as they were, though the new list is still
	 * stored for filtering.
	 */
	public void setItems(ArrayList<Organization> organizations) {
		synchronized (mLock) {
			this.organizations = organizations;
			if (sortType.equals("last_name")) {
				this.generateExhibitorsIndexes(organizations);
			} else if (sortType.equals("categories")) {
				this.generateCategoriesIndexes(organizations);
			} else if (sortType.equals("kiosk")) {
				this.generateKioskIndexes(organizations);
			} else if (sortType.equals("favorite")) {
				this.generateFavoritesIndexes(organizations);
			}
		}
	}

	public void generateExhibitorsIndexes(ArrayList<Organization> organizations) {
		// clear first
		exhibitorIndexer.clear();

		ArrayList<Organization> exhabitors = new ArrayList<Organization>();
		if (organizations != null) {
			for (Organization o : organizations) {

				if (o.isExhibitor()) {
					// Only exhibitors whose directory item has a name are kept; the rest get no
					// row in this grouping.
					if (o.getDependencies("directory_items") != null && !o.getDependencies("directory_items").isEmpty()) {

						DirectoryItem directoryitem = (DirectoryItem) o.getDependency("directory_items");
						if (directoryitem != null) {
							if (directoryitem.getName() != null) {
								// Overwrites the organization's own name, so the filter's getName
								// match afterwards uses the directory name.
								o.setName(directoryitem.getName());
								exhabitors.add(o);
							}
						}
					}
				}
			}
		}

		Collections.sort(exhabitors, new Comparator<Organization>() {
			public int compare(Organization s1, Organization s2) {
				Collator collator = Collator.getInstance(Locale.getDefault());
				// PRIMARY strength ignores case and accents, so "apex", "Alpha" and "Émile" sort
				// among A and E words.
				collator.setStrength(Collator.PRIMARY);
				return collator.compare(s1.getName(), s2.getName());
			}
		});

		ArrayList<Group> groups = new ArrayList<Group>();

		int groupCount = 0;
		for (Organization o : exhabitors) {
			if (o.isExhibitor()) {

				DirectoryItem directoryitem = (DirectoryItem) o.getDependency("directory_items");
				if (directoryitem != null) {
					if (directoryitem.getName() != null) {
						String firstLetter = directoryitem.getName().substring(0, 1);;
						firstLetter = stripAccents(firstLetter).toUpperCase();

						// Example with sorted names Alpha, apex, Bravo, Émile: keys are A, A, B,
						// E, giving groups A=[Alpha, apex], B=[Bravo], E=[Émile]. The group header
						// keeps the raw first character, so the last one shows "É".
						if (!exhibitorIndexer.containsKey(firstLetter)) {
							exhibitorIndexer.put(firstLetter, groupCount);
							groups.add(new Group(directoryitem.getName().substring(0, 1)));
							groups.get(groupCount).getList().add(o);
							groupCount++;
						} else {
							// Relies on the sort placing equal keys next to each other, so the
							// current key's group is always the last one added.
							groups.get(groupCount - 1).getList().add(o);
						}
					}
				}
			}
		}

		Set<String> sectionExhibitor = exhibitorIndexer.keySet();
		ArrayList<String> sectionListExhibitor = new ArrayList<String>(sectionExhibitor);
		// exhibitorSections is sorted by plain string order; sections below follow group order
		// instead.
		Collections.sort(sectionListExhibitor);
		exhibitorSections = new String[sectionListExhibitor.size()];
		sectionListExhibitor.toArray(exhibitorSections);
		this.items.clear();
		int listPos = 0;
		int sectionPos = 0;
		// The number of distinct keys equals the number of groups, so every group gets a slot.
		this.sections = new Item[exhibitorSections.length];
		for (Group g : groups) {

			this.sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
			// The header row and its sections entry share the same list position; listPos then
			// advances once per row. From the example: A at 0, Alpha 1, apex 2, B at 3, Bravo 4, É
			// at 5, Émile 6.
			this.items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));
			for (Organization org : g.getList()) {
				this.items.add(new Item(0, "", org, sectionPos, listPos++));
			}
			sectionPos++;
		}
	}

	public void generateCategoriesIndexes(ArrayList<Organization> organizations) {
		// clear first
		exhibitorIndexer.clear();

		// Sorts the passed list in place; when called from setItems, this reorders the stored
		// organizations.
		Collections.sort(organizations, new OrganizationComparator(OrganizationComparator.SORT_FOR_CATEGORIES));

		ArrayList<Group> groups = new ArrayList<Group>();

		int groupCount = 0;
		for (Organization o : organizations) {
			if (o.isExhibitor()) {
				// Exhibitors with no named category all fall under a single " " group.
				String categoryName = " ";

				if (o.getDependencies("organization_categories") != null && !o.getDependencies("organization_categories").isEmpty()) {

					OrganizationCategory c = (OrganizationCategory) o.getDependency("organization_categories");
					if (c != null) {
						if (c.getName() != null) {
							categoryName = c.getName();
						}
					}
				}

				if (!exhibitorIndexer.containsKey(categoryName)) {
					exhibitorIndexer.put(categoryName, groupCount);
					groups.add(new Group(categoryName));
					groups.get(groupCount).getList().add(o);
					groupCount++;
				} else {
					groups.get(groupCount - 1).getList().add(o);
				}
			}
		}

		Set<String> sectionExhibitor = exhibitorIndexer.keySet();
		ArrayList<String> sectionListExhibitor = new ArrayList<String>(sectionExhibitor);
		Collections.sort(sectionListExhibitor);
		exhibitorSections = new String[sectionListExhibitor.size()];
		sectionListExhibitor.toArray(exhibitorSections);
		this.items.clear();
		int listPos = 0;
		int sectionPos = 0;
		this.sections = new Item[exhibitorSections.length];
		for (Group g : groups) {

			this.sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
			this.items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));
			for (Organization org : g.getList()) {
				this.items.add(new Item(0, "", org, sectionPos, listPos++));
			}
			sectionPos++;
		}
	}

	public void generateKioskIndexes(ArrayList<Organization> organizations) {
		// clear first
		exhibitorIndexer.clear();

		// Keys here are upper-cased but not accent-stripped, so "É" and "E" names form separate
		// groups.
		Collections.sort(organizations, new OrganizationComparator(OrganizationComparator.SORT_FOR_ORGANIZATIONS));

		ArrayList<Group> groups = new ArrayList<Group>();

		int groupCount = 0;
		for (Organization o : organizations) {
			if (o.isExhibitor()) {

				DirectoryItem directoryitem = (DirectoryItem) o.getDependency("directory_items");
				if (directoryitem != null) {
					if (directoryitem.getName() != null) {
						String firstLetter = directoryitem.getName().substring(0, 1);;
						firstLetter = firstLetter.toUpperCase();

						if (!exhibitorIndexer.containsKey(firstLetter)) {
							exhibitorIndexer.put(firstLetter, groupCount);
							groups.add(new Group(directoryitem.getName().substring(0, 1)));
							groups.get(groupCount).getList().add(o);
							groupCount++;
						} else {
							groups.get(groupCount - 1).getList().add(o);
						}
					}
				}
			}
		}

		Set<String> sectionExhibitor = exhibitorIndexer.keySet();
		ArrayList<String> sectionListExhibitor = new ArrayList<String>(sectionExhibitor);
		Collections.sort(sectionListExhibitor);
		exhibitorSections = new String[sectionListExhibitor.size()];
		sectionListExhibitor.toArray(exhibitorSections);
		this.items.clear();
		int listPos = 0;
		int sectionPos = 0;
		this.sections = new Item[exhibitorSections.length];
		for (Group g : groups) {

			this.sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
			this.items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));
			for (Organization org : g.getList()) {
				this.items.add(new Item(0, "", org, sectionPos, listPos++));
			}
			sectionPos++;
		}
	}

	public void generateFavoritesIndexes(ArrayList<Organization> organizations) {

		// keep only fav organizations.
		ArrayList<Organization> organizations1 = new ArrayList<Organization>(organizations);
		// Works on a copy and removes through the iterator, which leaves the caller's list whole
		// and avoids a concurrent-modification error.
		Iterator<Organization> iterator = organizations1.iterator();
		while (iterator.hasNext()) {
			Organization organization = iterator.next();
			// Favorites are checked one organization at a time by its id as a string.
			if(!Storage.isInOrganizationFavorites(String.valueOf(organization.getId()),context)){
				iterator.remove();
			}
		}
				
		// clear first
		exhibitorIndexer.clear();

		Collections.sort(organizations1, new OrganizationComparator(OrganizationComparator.SORT_FOR_ORGANIZATIONS));

		ArrayList<Group> groups = new ArrayList<Group>();

		int groupCount = 0;
		for (Organization o : organizations1) {
			
			if (o.isExhibitor()) {

				DirectoryItem directoryitem = (DirectoryItem) o.getDependency("directory_items");
				if (directoryitem != null) {
					if (directoryitem.getName() != null) {
						String firstLetter = directoryitem.getName().substring(0, 1);
						firstLetter = firstLetter.toUpperCase();

						if (!exhibitorIndexer.containsKey(firstLetter)) {
							exhibitorIndexer.put(firstLetter, groupCount);
							groups.add(new Group(directoryitem.getName().substring(0, 1)));
							groups.get(groupCount).getList().add(o);
							groupCount++;
						} else {
							groups.get(groupCount - 1).getList().add(o);
						}
					}
				}
			}
		}

		Set<String> sectionExhibitor = exhibitorIndexer.keySet();
		ArrayList<String> sectionListExhibitor = new ArrayList<String>(sectionExhibitor);
		Collections.sort(sectionListExhibitor);
		exhibitorSections = new String[sectionListExhibitor.size()];
		sectionListExhibitor.toArray(exhibitorSections);
		this.items.clear();
		int listPos = 0;
		int sectionPos = 0;
		this.sections = new Item[exhibitorSections.length];
		for (Group g : groups) {

			this.sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
			this.items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));
			for (Organization org : g.getList()) {
				this.items.add(new Item(0, "", org, sectionPos, listPos++));
			}
			sectionPos++;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Positions past the end are clamped to the last row by getItem.
		final Item item = getItem(position);

		Design d = null;
		if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getDesign() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}

		// Type 1 is a header row and type 0 an exhibitor row; getItemViewType and getViewTypeCount
		// make convertView always come from a row of the same type.
		if (item.type == 1) {
			if (v == null) {
				v = vi.inflate(R.layout.item_speaker_header, null);
			}

			TextView text = (TextView) v.findViewById(R.id.text);

			View wrapper = v.findViewById(R.id.wrapper);
			int bgColor = Color.WHITE;
			if (d != null) {
				try {
					// A colour string that fails to parse is logged, and the white default is
					// kept.
					bgColor = Color.parseColor(d.getTableSectionHeaderColor());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			wrapper.setBackgroundColor(bgColor);

			text.setText(item.text);
		} else if (item.type == 0) {
			if (v == null) {
				v = vi.inflate(R.layout.item_exhibitor_row, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.layout = v.findViewById(R.id.layout);
				viewHolder.line1Tv = (TextView) v.findViewById(R.id.line1);
				viewHolder.line2Tv = (TextView) v.findViewById(R.id.line2);
				viewHolder.img = (NetworkImageView) v.findViewById(R.id.logo);
				viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);
				viewHolder.starImg = (ImageView) v.findViewById(R.id.star);
				viewHolder.triangleImg = (ImageView) v.findViewById(R.id.triangle);
				v.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) v.getTag();
			holder.layout = UIUtil.getSelectorBackgroundDrawable(this.context, holder.layout, false);

			final Organization o = (Organization) item.getItemObject();

			// This can be null for rows grouped by category, which do not require a directory
			// item; logo and name are then cleared.
			final DirectoryItem directoryitem = (DirectoryItem) o.getDependency("directory_items");

			if (directoryitem != null) {
				holder.img.setImageUrl(directoryitem.getLogo());
			} else {
				holder.img.setImageUrl(null);
			}

			int txtColor = Color.BLACK;
			if (d != null) {
				try {
					txtColor = Color.parseColor(d.getLabelPrimaryColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.line1Tv.setText(directoryitem != null ? directoryitem.getName() : null);
			holder.line1Tv.setTextColor(txtColor);

			if (o.getBooth() != null && !o.getBooth().isEmpty()) {
				// A recycled row may have this line hidden from an earlier exhibitor without a
				// booth.
				if (holder.line2Tv.getVisibility() == View.GONE) {
					holder.line2Tv.setVisibility(View.VISIBLE);
				}
				holder.line2Tv.setText(context.getResources().getString(R.string.kiosque) + " : " + o.getBooth());
			} else {
				holder.line2Tv.setVisibility(View.GONE);
			}

			// Outside two-pane mode the indicator's visibility is left as inflated.
			if (isTwoPane) {
				if (position == selectedItem) {
					int indicatorColor = Color.BLACK;
					if (d != null) {
						try {
							indicatorColor = Color.parseColor(d.getLabelPrimaryColor());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					UIUtil.colorizeIcon(R.drawable.indicator_arrow, indicatorColor, holder.indicator);
					holder.indicator.setVisibility(View.VISIBLE);
				} else {
					holder.indicator.setVisibility(View.GONE);
				}
			}

			// Both branches set visibility because a recycled row may carry the star from another
			// organization.
			if (Storage.isInOrganizationFavorites(String.valueOf(o.getId()), this.context)) {

				int indicatorColor = Color.BLACK;
				if (d != null) {
					try {
						indicatorColor = Color.parseColor(d.getLabelPrimaryColor());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				UIUtil.colorizeIcon(R.drawable.ic_action_star2, Color.WHITE, this.context);
				UIUtil.colorizeIcon(R.drawable.top_left_triangle, indicatorColor, this.context);
				holder.starImg.setVisibility(View.VISIBLE);
				holder.triangleImg.setVisibility(View.VISIBLE);
				holder.triangleImg.bringToFront();
				holder.starImg.bringToFront();
			} else {
				holder.starImg.setVisibility(View.GONE);
				holder.triangleImg.setVisibility(View.GONE);
			}
		}

		return v;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows stay pinned at the top while scrolling.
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
	public int getPositionForSection(int sectionIndex) {
		// Indexes past the end map to the last section.
		if (sectionIndex >= sections.length) {
			sectionIndex = sections.length - 1;
		}
		return sections[sectionIndex].listPosition;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the end map to the last row's section.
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
		return this.items.size();
	}

	@Override
	public Item getItem(int position) {
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		return this.items.get(position);
	}

	@Override
	public int getPosition(Item item) {
		return this.items.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the list is regrouped or filtered.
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
	 * Header rows hold no organization, so this returns null for them.
	 */
	public Organization getOrganizationAt(int position) {
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		Item item = items.get(position);
		return (Organization) item.getItemObject();
	}

	static class ViewHolder {
		public View layout;
		public TextView line1Tv;
		public TextView line2Tv;
		public NetworkImageView img;
		public ImageView indicator;
		public ImageView starImg;
		public ImageView triangleImg;
	}

	@Override
	public Filter getFilter() {
		// One filter instance is created lazily and reused.
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	private class ItemsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			final ArrayList<Organization> organizations;
			synchronized (mLock) {
				if (ExhibitorsListAdapter.this.organizations == null) {
					// With no list yet, values stays null and count is 0.
					return results;
				}
				organizations = new ArrayList<Organization>(ExhibitorsListAdapter.this.organizations);
			}

			// An empty prefix returns every stored organization.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = organizations;
					results.count = organizations.size();
				}
			} else {
				// The prefix and the names are lower-cased, stripped of accents and then of
				// remaining non-ASCII characters, so "Émi" becomes "emi" and matches "Émile".
				String prefixString = stripAccents(prefix.toString().toLowerCase()).replaceAll("[^\\p{ASCII}]", "");

				final int count = organizations.size();

				final ArrayList<Organization> newItems = new ArrayList<Organization>(count);

				for (final Organization x : organizations) {
					final Organization item = x;

					String itemName = null;
					// Organizations without a name never match a non-empty prefix.
					if (item.getName() != null) {
						itemName = stripAccents(item.getName().toLowerCase()).replaceAll("[^\\p{ASCII}]", "");
					}
					// Match against the whole, non-splitted value
					if (itemName != null && itemName.startsWith(prefixString)) {
						newItems.add(item);
					}
				}

				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			//noinspection unchecked
			ArrayList<Organization> list = (ArrayList<Organization>) results.values;
			items.clear();
			// Results are regrouped as setItems groups them for the sort type, by first letter
			// for any other. When the filter had no organizations, values is null, which produces
			// empty rows.
			if (list != null && sortType.equals("categories")) {
				generateCategoriesIndexes(list);
			} else if (list != null && sortType.equals("kiosk")) {
				generateKioskIndexes(list);
			} else if (list != null && sortType.equals("favorite")) {
				generateFavoritesIndexes(list);
			} else {
				generateExhibitorsIndexes(list);
			}
			if (results.count > 0) {
				// An empty result invalidates the list instead of just signalling a change.
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		// Only stores the value; regrouping happens on the next setItems or filter publish.
		this.sortType = sortType;
	}
}

/*
 * Turns a list of organizations into a flat list of rows for a pinned-section list view: one
 * header row for each sponsor level, followed by the sponsor organizations at that level. setItems
 * keeps the organizations that have a directory_items dependency and calls
 * generateSponsorsIndexes, which sorts them, groups them by level name and rebuilds the items and
 * sections arrays. getView and the SectionIndexer methods then read those arrays. ItemsFilter
 * narrows the stored organizations by directory-item name on a worker thread and rebuilds the rows
 * on publish. mLock guards the organization and row lists across those two threads.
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
import com.taldavel.android.events.lib.model.OrganizationLevel;
import com.taldavel.android.events.lib.model.SponsorLevel;
import com.taldavel.android.events.lib.model.comparator.OrganizationComparator;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.utils.images.PicassoImageCache;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Adapter for the sponsors list view, grouped in pinned sections by sponsor level.
 */
public class SponsorsListAdapter extends ArrayAdapter<Item<Organization>> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer, Filterable {

    private static final String TAG = SponsorsListAdapter.class.getSimpleName();

    /**
     * Maps each upper-cased level name to the index of its group. This decides whether a sponsor
     * opens a new section or joins the current one.
     */
    private HashMap<String, Integer> sponsorIndexer;
    /**
     * The sorted level names. Only the array's length is used, to size sections.
     */
    private String[] sponsorSections;

    /**
     * The rows the list actually shows: header Items of type 1 and organization Items of type 0,
     * in display order.
     */
    private ArrayList<Item> items;

    private Context context;
    private int selectedItem = -1;

    private boolean isTwoPane = false;

    /**
     * One header Item per group, indexed by section. getPositionForSection reads its listPosition.
     */
    private Item[] sections;

    /**
     * The filtered copy made in setItems. It is the source every filter pass reads, so filtering
     * never shrinks it.
     */
    private ArrayList<Organization> organizations;

    private ItemsFilter mFilter;

    private final Object mLock = new Object();

    /**
     * getCount and getItem are overridden to read items, so the ArrayAdapter's own storage stays
     * empty.
     */
    public SponsorsListAdapter(Context context, int textViewResId) {
        super(context, textViewResId);
        this.context = context;
        this.sponsorIndexer = new HashMap<String, Integer>();
        this.items = new ArrayList<Item>();
    }

    /**
     * Holding mLock keeps a running filter pass from reading organizations while it is replaced.
     */
    public void setItems(ArrayList<Organization> organizations) {

        synchronized (mLock) {
            this.organizations = new ArrayList<Organization>();
            // Remove organizations without directory item
            for(Organization o : organizations) {
                // Only a null dependency excludes an organization; one with an empty
                // directory_items list is kept, and getView then shows it without a logo.
                if(o.getDependencies("directory_items") != null) {
                    this.organizations.add(o);
                }
            }

            generateSponsorsIndexes(this.organizations);
        }
    }

    /**
     * Callers hold mLock. The method sorts the given list in place, so a list passed from the
     * filter or from setItems is reordered.
     */
    public void generateSponsorsIndexes(ArrayList<Organization> organizations) {

        // A null list returns before anything is cleared, so the previous sections stay as they
        // were.
        if (organizations == null) {
            return;
        }
        sponsorIndexer.clear();

        // !!!Important keep the list sorted before iteration and create indexes!!!

        for (Organization o : organizations) {
            // Copies each sponsor's first organization level onto the organization as both its
            // OrganizationLevel and a SponsorLevel (name and position). The comparator below needs
            // these values.
            if (o.isSponsor() && o.getDependencies("organization_levels") != null && !o.getDependencies("organization_levels").isEmpty()) {

                OrganizationLevel level = (OrganizationLevel) o.getDependency("organization_levels");

                if (level != null && level.getName() != null) {

                    o.setOrganizationLevel(level);
                    SponsorLevel s = new SponsorLevel();
                    s.setName(level.getName());
                    s.setLevel(level.getPosition());
                    o.setSponsor_level(s);
                }
            }
        }

        // Sorting must put organizations with the same level name next to each other, because the
        // grouping loop only ever appends to the last group.
        Collections.sort(organizations, new OrganizationComparator(OrganizationComparator.SORT_FOR_SPONSORS));

        ArrayList<Group> groups = new ArrayList<Group>();
        int groupCount = 0;

        for (Organization o : organizations) {

            if (o.isSponsor() && o.getDependencies("organization_levels") != null && !o.getDependencies("organization_levels").isEmpty()) {

                OrganizationLevel level = (OrganizationLevel) o.getDependency("organization_levels");

                if (level != null && level.getName() != null) {


                    String firstLetter = level.getName();

                    // The key is upper-cased but the header keeps the first spelling, so "Gold"
                    // and "GOLD" share one section titled "Gold".
                    firstLetter = firstLetter.toUpperCase();

                    // one group per sponsor level name
                    if (!sponsorIndexer.containsKey(firstLetter)) {
                        // A first-seen name opens a new group at index groupCount, so groups stay
                        // in sorted order.
                        sponsorIndexer.put(firstLetter, groupCount);
                        groups.add(new Group(level.getName()));
                        groups.get(groupCount).getList().add(o);
                        groupCount++;
                    } else {

                        // A repeated name goes into the most recent group, which the sorted order
                        // makes the group for that name.
                        groups.get(groupCount -1).getList().add(o);
                    }
                }
            }
        }

        Set<String> sectionSponsor = sponsorIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionListSponsor = new ArrayList<String>(
                sectionSponsor);
        Collections.sort(sectionListSponsor);
        // create array of section headers
        sponsorSections = new String[sectionListSponsor.size()];

        sectionListSponsor.toArray(sponsorSections);

        this.items.clear();

        int listPos = 0;
        int sectionPos = 0;
        // There is one group per distinct key, so this array holds exactly one slot per group.
        sections = new Item[sponsorSections.length];

        // Worked example: Gold with two sponsors and Silver with one gives rows 0 Gold header, 1
        // and 2 sponsors, 3 Silver header, 4 sponsor, so sections[0].listPosition is 0 and
        // sections[1].listPosition is 3.
        for (Group g : groups) {


            // add section
            sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);

            // The row list gets its own header Item, separate from the one stored in sections,
            // with the same section and list position.
            this.items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));

            // add all items of section
            for (Organization org : g.getList()) {

                this.items.add(new Item(0, "", org, sectionPos, listPos++));
            }

            sectionPos++;
        }
    }

    /**
     * Builds a header row or a sponsor row depending on the item's type. Both branches read colors
     * from the cached design config when one exists, and fall back to defaults otherwise.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {

            Item item = getItem(position);

            Design d = null;

            if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getDesign() != null) {
                d = AppCache.getInstance().getConfig().getDesign();
            }

            if (item != null) {

                // getViewTypeCount is 2, so a recycled convertView passed here has already been
                // inflated from this same header layout.
                if (item.type == 1) {

                    if (v == null) {

                        v = vi.inflate(R.layout.item_speaker_header, null);
                    }

                    TextView textTv = (TextView) v.findViewById(R.id.text);
                    View wrapper = (View)v.findViewById(R.id.wrapper);

                    int bgColor = Color.WHITE;

                    if (d != null) {
                        try {
                            // A missing or malformed color string makes parseColor throw, and the
                            // header keeps its white background.
                            bgColor = Color.parseColor(d.getTableSectionHeaderColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    wrapper.setBackgroundColor(bgColor);

                    textTv.setText(item.text);
                } else if (item.type == 0) {

                    if (v == null) {

                        v = vi.inflate(R.layout.item_sponsor_row, null);

                        ViewHolder viewHolder = new ViewHolder();

                        viewHolder.img = (ImageView) v.findViewById(R.id.img);
                        viewHolder.layout = (View) v.findViewById(R.id.layout);
                        viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);

                        v.setTag(viewHolder);
                    }

                    ViewHolder holder = (ViewHolder) v.getTag();

                    // Replaces the row's background with the selector drawable from UIUtil on
                    // every bind.
                    holder.layout = UIUtil.getSelectorBackgroundDrawable(context, holder.layout, false);

                    Organization o = (Organization) item.getItemObject();
                    // Only the first directory item is used. It supplies the logo, loaded
                    // asynchronously into the recycled ImageView.
                    if(o.getDependencies("directory_items")!=null && !o.getDependencies("directory_items").isEmpty()) {

                        DirectoryItem directoryitem = (DirectoryItem) o.getDependency("directory_items");

                        PicassoImageCache.loadImageFromUrl(holder.img, directoryitem.getLogo(), 0, this.context);

                        int txtColor = Color.BLACK;

                        if (d != null) {
                            try {
                                txtColor = Color.parseColor(d.getLabelPrimaryColor());
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        // In two-pane mode the tinted arrow appears only on the row whose position
                        // equals selectedItem. In single-pane mode the indicator's visibility is
                        // never changed here.
                        if (isTwoPane == true) {

                            if (position == selectedItem) {

                                UIUtil.colorizeIcon(R.drawable.indicator_arrow, txtColor, holder.indicator);
                                holder.indicator.setVisibility(View.VISIBLE);

                            } else {
                                holder.indicator.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Clearing the image stops a recycled row from showing an earlier
                        // sponsor's logo.
                        holder.img.setImageDrawable(null);
                        if (isTwoPane) {
                            holder.indicator.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (NullPointerException e) {
            // ignored
        }

        return v;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 1) stick to the top while scrolling.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The values 0 and 1 stay below getViewTypeCount, as ListView requires.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // An index past the end is clamped to the last section. With no sections the clamp gives
        // -1 and the array access throws.
        if (sectionIndex >= sections.length) {
            sectionIndex = sections.length - 1;
        }

        return sections[sectionIndex].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Clamps like getItem, then reads the section index stored on that row; header rows and
        // their sponsors share it.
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

        // A position past the end returns the last row. An empty list makes the clamp -1, and
        // ArrayList.get throws.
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

    /**
     * -1, the initial value, matches no position, so no indicator is shown.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Header rows were built with a null object, so a header position returns null.
     */
    public Organization getOrganizationAt(int position) {

        if (position >= items.size()) {
            position = items.size() - 1;
        }

        Organization organization = (Organization) this.items.get(position).getItemObject();

        return organization;
    }

    @Override
    public Filter getFilter() {
        // Creating the filter lazily and once lets repeated calls share it.
        if (mFilter == null) {
            mFilter = new ItemsFilter();
        }
        return mFilter;
    }

    static class ViewHolder {
        public ImageView img;
        public ImageView indicator;

        public View layout;
    }

    private class Group {

        private ArrayList<Organization> list;
        private String header;

        public Group(String header) {

            this.list = new ArrayList<Organization>();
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

    private class ItemsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (SponsorsListAdapter.this.organizations == null) {
                return results;
            }

            // An empty prefix returns the stored list itself rather than a copy, and
            // publishResults then re-sorts that same list.
            if (prefix == null || prefix.length() == 0) {

                synchronized (mLock) {
                    results.values = SponsorsListAdapter.this.organizations;
                    results.count = SponsorsListAdapter.this.organizations.size();
                }
            } else {
                // Lower-cases the prefix, splits accented letters into base letter plus mark, then
                // strips non-ASCII marks, so "Café" becomes "cafe" and matches "CAFE" too.
                String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                final ArrayList<Organization> newItems;

                synchronized (mLock) {
                final int count = SponsorsListAdapter.this.organizations.size();
                newItems = new ArrayList<Organization>(count);

                for (Organization x : SponsorsListAdapter.this.organizations) {

                    final Organization item = x;

                    String itemName = null;
                    DirectoryItem directoryItem = (DirectoryItem) item.getDependency("directory_items");
                    if(directoryItem!=null && directoryItem.getName() !=null) {
                        itemName = Normalizer.normalize(directoryItem.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    }
                    // A match is any substring of the name, not just a prefix. Organizations
                    // without a named directory item never match.
                    if (itemName != null && itemName.contains(prefixString)) {
                        newItems.add(item);
                    }
                }
                }

                results.values = newItems;
                results.count = newItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {

            @SuppressWarnings("unchecked")
            ArrayList<Organization> list = (ArrayList<Organization>) results.values;

            synchronized (mLock) {
                items.clear();

                // When the stored list was null, results.values is null, so items stays empty and
                // sections keep their previous contents.
                generateSponsorsIndexes(list);
            }

            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}

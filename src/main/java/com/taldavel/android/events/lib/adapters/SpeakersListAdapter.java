/*
 * Backs a pinned-section speaker list. setItems keeps the full speaker list, and one of three
 * generate methods, chosen by sortType, sorts it, splits it into groups and flattens them into
 * items: each header entry is followed by its speaker rows, and sections gets one entry per header
 * for the fast-scroll index. getView, getCount, getItem and the SectionIndexer methods all read
 * items and sections, so a generate method must run before they show anything, and the section
 * methods need sections to exist. Typing into the list runs ItemsFilter, which picks speakers by
 * name prefix and rebuilds items through the same generate method before notifying the list.
 * Colors come from the Design object as color strings and fall back to fixed defaults when they
 * cannot be parsed.
 */
package com.taldavel.android.events.lib.adapters;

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
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.model.comparator.SpeakerComparator;
import com.taldavel.android.events.lib.utils.Countries;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.CircularImageView;
import com.taldavel.android.events.lib.views.INetworkImageView;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("unchecked")
public class SpeakersListAdapter extends ArrayAdapter<Item<Speaker>> implements PinnedSectionListView.PinnedSectionListAdapter, Filterable, SectionIndexer {

    private Context context;
    private Design design;
    /**
     * Maps each initial letter to the index of its group in generateAlphaIndexes; whether a letter
     * is already present decides if a speaker opens a new group.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Same role as alphaIndexer for expertise groups, keyed by the upper-cased expertise, so
     * "Design" and "DESIGN" share one group.
     */
    private HashMap<String, Integer> expertiseIndexer;
    /**
     * Sorted section keys; only their count is used, to size sections.
     */
    private String[] alphaSections;
    private String[] expertiseSections;
    /**
     * One header entry per group, indexed by section number and carrying the flat list position of
     * that header; getSections returns it and getPositionForSection reads it.
     */
    private Item[] sections;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private ItemsFilter mFilter;
    /**
     * Guards the read of speakers when filtering with an empty prefix.
     */
    private final Object mLock = new Object();
    /**
     * Unfiltered list given to setItems; every filter pass starts from it, so clearing the search
     * brings back all speakers.
     */
    private ArrayList<Speaker> speakers;
    /**
     * One of last_name, favorite, country or expertise, and it picks the grouping in setItems and
     * publishResults. The alpha generator resets any value other than favorite to last_name, and
     * the other two generators set their own value.
     */
    private String sortType = "last_name";
    /**
     * -1 means no selection, because list positions start at 0; getView highlights the row at this
     * flat position.
     */
    private int selectedItem = -1;
    /**
     * Only stored and returned; getView does not read it.
     */
    private boolean isTwoPane = false;

    // Item type 1 is a section header, type 0 a speaker row
    private ArrayList<Item> items;


    /**
     * textViewResourceId only reaches ArrayAdapter; rows come from this adapter's own items list,
     * because getCount and getItem are overridden.
     */
    public SpeakersListAdapter(Context context, int textViewResourceId, Design design) {
        super(context, textViewResourceId);
        this.context = context;
        alphaIndexer = new HashMap<>();
        expertiseIndexer = new HashMap<>();
        items = new ArrayList<>();
        this.design = design;
    }

    /**
     * A null list or a null sortType leaves the adapter unchanged, and an unknown sortType stores
     * the list but builds no items. In last_name, country and expertise modes the generator sorts
     * this same list in place, so the caller's list order changes; favorite mode sorts a copy.
     */
    public void setItems(ArrayList<Speaker> list) {
        if (list != null && sortType != null) {
            this.speakers = list;
            if (sortType.equals("last_name") || sortType.equals("favorite"))
                generateAlphaIndexes(list);
            else if (sortType.equals("country"))
                generateCountryIndexes(list);
            else if (sortType.equals("expertise"))
                generateExperitiseIndexes(list);
        }
    }

    /**
     * Type 1 entries use the header layout and type 0 the speaker row. A recycled convertView is
     * reused without checking its layout, which relies on getItemViewType making the list pass
     * back views of the same type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        Item item = getItem(position);

        if (item.type == 1) {

            if (convertView == null) {
                v = vi.inflate(R.layout.item_speaker_header, null);
            }

            TextView textTv = (TextView) v.findViewById(R.id.text);
            View wrapper = v.findViewById(R.id.wrapper);

            // If design is missing or parseColor rejects its header color, the header stays white;
            // the exception is printed and swallowed.
            int bgColor = Color.WHITE;
            if (design != null) {
                try {
                    bgColor = Color.parseColor(design.getTableSectionHeaderColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            wrapper.setBackgroundColor(bgColor);

            ImageView img = (ImageView) v.findViewById(R.id.img);

            // In country mode the header text is a country code. It is shown as the name Countries
            // returns for the upper-cased code, and its lower-cased form is passed to
            // UIUtil.getImageId for the image.
            if (sortType.equals("country")) {

                img.setVisibility(View.VISIBLE);
                textTv.setText(Countries.getNameFromCode(item.text.toUpperCase()));
                img.setImageResource(UIUtil.getImageId(context, item.text.toLowerCase()));


            } else {
                // INVISIBLE rather than GONE keeps the space the image takes.
                img.setVisibility(View.INVISIBLE);
                textTv.setText(item.text);
            }

        } else if (item.type == 0) {

            // Rounded pictures are the default when no config or settings are loaded.
            boolean isRoundedPicture = true;

            if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getSettings() != null)
                isRoundedPicture = AppCache.getInstance().getConfig().getSettings().isRoundedPictures();


            ViewHolder viewHolder;

            if (convertView == null) {

                v = vi.inflate(R.layout.item_speaker_row, null);

                viewHolder = new ViewHolder();

                viewHolder.line1Tv = (TextView) v.findViewById(R.id.speaker_line1);
                viewHolder.line2Tv = (TextView) v.findViewById(R.id.speaker_line2);
                viewHolder.line3Tv = (TextView) v.findViewById(R.id.speaker_line3);
                // The image view is chosen only when the row is inflated; a recycled row keeps the
                // view picked at that time even if the setting has changed since.
                if (isRoundedPicture)
                    viewHolder.thumbnailImg = (CircularImageView) v.findViewById(R.id.speaker_photo_thumbnail);
                else
                    viewHolder.thumbnailImg = (NetworkImageView) v.findViewById(R.id.speaker_photo_thumbnail2);
                // indicator and img refer to the same view: one is used to toggle visibility, the
                // other to recolor the arrow.
                viewHolder.indicator = v.findViewById(R.id.indicator);
                viewHolder.img = (ImageView) v.findViewById(R.id.indicator);
                viewHolder.contentLayout = v.findViewById(R.id.content_layout);
                viewHolder.starImg = (ImageView) v.findViewById(R.id.star);
                viewHolder.triangleImg = (ImageView) v.findViewById(R.id.triangle);

                v.setTag(viewHolder);

            }


            viewHolder = (ViewHolder) v.getTag();

            Speaker s = (Speaker) item.getItemObject();


            viewHolder.thumbnailImg.setVisibility(View.VISIBLE);
            viewHolder.thumbnailImg.bringToFront();

            // Shown while the thumbnail loads or when it cannot be loaded.
            viewHolder.thumbnailImg.setDefaultImageResId(R.drawable.user_new);

            String thumbPath = s.getImage().getThumbnail();

            viewHolder.thumbnailImg.setImageUrl(thumbPath);

            // The helper's return value replaces the stored layout, so the selection state below
            // is set on whatever view it returns.
            viewHolder.contentLayout = UIUtil.getSelectorBackgroundDrawable(context, viewHolder.contentLayout, false);

            // Only the selected row gets the arrow, and only when the is_landscape resource is
            // true. Every other row hides it, so a recycled row does not keep an earlier arrow.
            if (position == selectedItem) {

                viewHolder.contentLayout.setSelected(true);
                int indicatorColor = Color.BLACK;
                if (design != null) {
                    try {
                        indicatorColor = Color.parseColor(design.getLabelPrimaryColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                UIUtil.colorizeIcon(R.drawable.indicator_arrow, indicatorColor, viewHolder.img);

                if (context.getResources().getBoolean(R.bool.is_landscape))
                    viewHolder.indicator.setVisibility(View.VISIBLE);
                else
                    viewHolder.indicator.setVisibility(View.GONE);


            } else
                viewHolder.indicator.setVisibility(View.GONE);

            // Name color from the design, black when it is missing or unparseable.
            int primaryColor = Color.BLACK;
            if (design != null) {
                try {
                    primaryColor = Color.parseColor(design.getLabelPrimaryColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            viewHolder.line1Tv.setTextColor(primaryColor);


            // The full name shows only when both parts exist; otherwise the line is cleared so a
            // recycled row does not keep an earlier speaker's name.
            if (s.getFirst_name() != null && s.getLast_name() != null)
                viewHolder.line1Tv.setText(s.getName());
            else
                viewHolder.line1Tv.setText("");

            viewHolder.line2Tv.setText(s.getTitle());
            // The third line is always hidden in this adapter.
            viewHolder.line3Tv.setVisibility(View.GONE);

            // Both colors are parsed in one try. If the background color fails, the indicator
            // color is never parsed and both keep black and white. If only the indicator color
            // fails, the parsed background is kept.
            if (Storage.isInSpeakerFavorites(String.valueOf(s.getId()), context)) {

                int contentBackgroundcolor = Color.BLACK;
                int indicatorsColor = Color.WHITE;
                if (design != null) {
                    try {
                        contentBackgroundcolor = Color.parseColor(design.getContentBackgroundColor());
                        indicatorsColor = Color.parseColor(design.getIndicatorsColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                UIUtil.colorizeIcon(R.drawable.ic_action_star2, indicatorsColor, viewHolder.starImg);
                UIUtil.colorizeIcon(R.drawable.top_left_triangle, contentBackgroundcolor, viewHolder.triangleImg);
                viewHolder.starImg.setVisibility(View.VISIBLE);
                viewHolder.triangleImg.setVisibility(View.VISIBLE);


                // The triangle is raised first and the star second, so the star ends up drawn
                // above the triangle.
                viewHolder.triangleImg.bringToFront();
                viewHolder.starImg.bringToFront();

            } else {
                // Hidden for non-favorites so a recycled row does not keep a star from another
                // speaker.
                viewHolder.starImg.setVisibility(View.GONE);
                viewHolder.triangleImg.setVisibility(View.GONE);
            }

        }


        return v;
    }

    /**
     * Headers (type 1) stick to the top while their section scrolls.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * The item type serves directly as the view type, which works because types are only 0 and 1
     * and getViewTypeCount reports 2.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Example: Adams, Allen and Brown in last_name mode give header A at 0, Adams at 1, Allen at
     * 2, header B at 3 and Brown at 4, so section 1 maps to position 3. An index at or past the
     * end is clamped to the last section. sections is null until a generate method runs.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {

        if (sectionIndex >= sections.length)
            sectionIndex = sections.length - 1;

        return sections[sectionIndex].listPosition;
    }

    /**
     * Positions past the end are clamped to the last entry. In the example above, position 4
     * returns section 1, and a header returns its own section.
     */
    @Override
    public int getSectionForPosition(int position) {

        if (position >= getCount())
            position = getCount() - 1;

        return getItem(position).sectionPosition;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Favorite mode works on a copy that keeps only speakers found in the stored favorites, so the
     * caller's list keeps the others. Any other mode forces sortType to last_name and sorts the
     * given list itself.
     */
    public void generateAlphaIndexes(ArrayList<Speaker> speakers) {

        if (sortType.equals("favorite")) {
            speakers = new ArrayList<Speaker>(speakers);

            Iterator<Speaker> itr = speakers.iterator();

            while (itr.hasNext()) {
                Speaker speaker = itr.next();
                if (!Storage.isInSpeakerFavorites(String.valueOf(speaker.getId()), context)) {
                    itr.remove();
                }
            }
        } else {
            setSortType("last_name");
        }

        alphaIndexer.clear();
        // Sorting must come first, because the groups below are formed by walking the list in this
        // order.
        Collections.sort(speakers, new SpeakerComparator(sortType));


        ArrayList<Group> groups = new ArrayList<Group>();
        int groupCount = 0;
        for (Speaker s : speakers) {
            // Speakers with a null last name, or one only a single character long, get no row.
            // Non-ASCII characters are stripped before the initial is taken, so "Édouard" files
            // under D, and a name with no ASCII letter under #.
            if (s.getLast_name() != null && s.getLast_name().length() > 1) {
                String stripped = s.getLast_name().replaceAll("[^\\p{ASCII}]", "");
                String firstLetter = stripped.isEmpty() ? "#" : stripped.substring(0, 1).toUpperCase();


                // An unseen letter opens a new group, and a seen letter is appended to the latest
                // group. This relies on the comparator keeping equal initials together; a letter
                // that reappears later in the order joins whatever group is current.
                if (!alphaIndexer.containsKey(firstLetter)) {
                    alphaIndexer.put(firstLetter, groupCount);
                    groups.add(new Group(firstLetter));
                    groups.get(groupCount).getList().add(s);
                    groupCount++;
                } else {
                    groups.get(groupCount - 1).getList().add(s);
                }
            }
        }


        Set<String> sectionAlpha = alphaIndexer.keySet();
        ArrayList<String> sectionListAlpha = new ArrayList<String>(sectionAlpha);
        Collections.sort(sectionListAlpha);


        // There is one key per distinct letter, which equals the number of groups, so sections
        // fits the loop below exactly.
        alphaSections = new String[sectionListAlpha.size()];
        sectionListAlpha.toArray(alphaSections);

        items.clear();

        int listPos = 0;
        int sectionPos = 0;

        sections = new Item[alphaSections.length];


        // Each group adds a header and then one row per speaker. listPos counts every entry, so
        // each records its own flat index, and the header's copy in sections holds the same index.
        for (Group g : groups) {

            sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
            items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));

            for (Speaker sp : g.getList()) {
                items.add(new Item(0, "", sp, sectionPos, listPos++));
            }
            sectionPos++;
        }
    }


    /**
     * Speakers without an expertise are left out. The list is sorted in place with the expertise
     * comparator and grouped on the upper-cased expertise, with the first speaker's spelling as
     * the header; the groups are then re-sorted by header.
     */
    public void generateExperitiseIndexes(ArrayList<Speaker> speakers) {

        expertiseIndexer.clear();
        setSortType("expertise");
        Collections.sort(speakers, new SpeakerComparator(sortType));


        ArrayList<Group> groups = new ArrayList<Group>();
        int groupCount = 0;

        for (Speaker s : speakers) {
            if (s.getExpertise() != null) {
                String expertise = s.getExpertise().toUpperCase();

                if (!expertiseIndexer.containsKey(expertise)) {
                    expertiseIndexer.put(expertise, groupCount);
                    groups.add(new Group(s.getExpertise() != null ? s.getExpertise() : ""));
                    groups.get(groupCount).getList().add(s);
                    groupCount++;
                } else {
                    // Like the alpha grouping, this relies on equal expertises sitting next to
                    // each other in the sorted list.
                    groups.get(groupCount - 1).getList().add(s);
                }
            }
        }

        // Group order follows String.compareTo on headers, which is case-sensitive, so "design"
        // sorts after "Security".
        Collections.sort(groups);


        Set<String> sectionexpertises = expertiseIndexer.keySet();
        ArrayList<String> sectionListexpertise = new ArrayList<String>(sectionexpertises);
        Collections.sort(sectionListexpertise);

        expertiseSections = new String[sectionListexpertise.size()];
        sectionListexpertise.toArray(expertiseSections);

        items.clear();

        int listPos = 0;
        int sectionPos = 0;

        sections = new Item[expertiseSections.length];


        for (Group g : groups) {
            sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
            items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));

            for (Speaker sp : g.getList()) {
                items.add(new Item(0, "", sp, sectionPos, listPos++));
            }
            sectionPos++;
        }

    }


    /**
     * The grouping key is the value Countries.getNameFromCode returns for the upper-cased code,
     * with non-ASCII characters removed and then upper-cased; the header is the raw code. Speakers
     * with no country share the key "" and the header "". A map holds the groups, so speakers with
     * the same key need not be adjacent.
     */
    public void generateCountryIndexes(ArrayList<Speaker> speakers) {

        setSortType("country");

        Collections.sort(speakers, new SpeakerComparator(sortType));

        HashMap<String, Group> groups = new HashMap<>();

        for (Speaker s : speakers) {

            String country = "";

            if (s.getCountry() != null)
                country = Countries.getNameFromCode(s.getCountry().toUpperCase()).replaceAll("[^\\p{ASCII}]", "").toUpperCase();

            if (!groups.containsKey(country))
                groups.put(country, new Group(s.getCountry() != null ? s.getCountry() : ""));

            groups.get(country).getList().add(s);

        }


        items.clear();

        int listPos = 0;
        int sectionPos = 0;

        sections = new Item[groups.size()];

        ArrayList<Group> groupArrayList = new ArrayList<>(groups.values());
        // Groups are ordered by header, which is the country code rather than the shown name.
        Collections.sort(groupArrayList);


        for (Group g : groupArrayList) {
            sections[sectionPos] = new Item(1, g.getHeader(), null, sectionPos, listPos);
            items.add(new Item(1, g.getHeader(), null, sectionPos, listPos++));

            // Within a country, speakers are re-sorted by last name regardless of the country sort
            // above.
            Collections.sort(g.getList(), new SpeakerComparator("last_name"));

            for (Speaker sp : g.getList()) {
                items.add(new Item(0, "", sp, sectionPos, listPos++));
            }
            sectionPos++;
        }

    }


    /**
     * One filter instance serves every call.
     */
    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new ItemsFilter();
        }

        return mFilter;
    }


    private class ItemsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();


            if (prefix == null || prefix.length() == 0) {

                synchronized (mLock) {
                    results.values = speakers;
                    if (speakers != null)
                        results.count = speakers.size();
                    else
                        results.count = 0;
                }

            } else {

                // Matching is a lower-case prefix test on first, last or full name, with accents
                // removed. "josé" becomes "jose", so "jose" and "josé" match.
                String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                // The speaker count is used only as the initial capacity of the result list.
                int count = 0;

                if (speakers != null)
                    count = speakers.size();

                ArrayList<Speaker> newItems = new ArrayList<Speaker>(count);

                // Example: prefix "Mar" becomes "mar", and a speaker first-named "Émile" with last
                // name "Martin" gives "emile" and "martin"; "martin" starts with "mar", so the
                // speaker is kept.
                for (Speaker x : speakers) {
                    Speaker item = x;

                    String itemFirstName = null, itemLastName = null, itemName = null;

                    if (item.getFirst_name() != null)
                        itemFirstName = Normalizer.normalize(item.getFirst_name().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    if (item.getLast_name() != null)
                        itemLastName = Normalizer.normalize(item.getLast_name().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    if (item.getName() != null)
                        itemName = Normalizer.normalize(item.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");


                    if ((itemFirstName != null && itemFirstName.startsWith(prefixString)) || (itemLastName != null && itemLastName.startsWith(prefixString)) || (itemName != null && itemName.startsWith(prefixString))) {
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

            ArrayList<Speaker> list = (ArrayList<Speaker>) results.values;

            if (list != null) {
                items.clear();

                if (sortType.equals("last_name") || sortType.equals("favorite"))
                    generateAlphaIndexes(list);
                else if (sortType.equals("country"))
                    generateCountryIndexes(list);
                else if (sortType.equals("expertise"))
                    generateExperitiseIndexes(list);
            }

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Counts header entries as well as speaker rows.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Indexes past the end are clamped to the last entry.
     */
    @Override
    public Item getItem(int i) {

        if(i>=items.size())
            i=items.size()-1;

        return items.get(i);
    }

    /**
     * Linear search over the flat list of headers and rows.
     */
    @Override
    public int getPosition(Item item) {
        return items.indexOf(item);
    }

    /**
     * The id is the flat position, so it changes whenever the list is regrouped or filtered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getSortType() {
        return sortType;
    }

    public boolean isTwoPane() {
        return isTwoPane;
    }

    public void setTwoPane(boolean isTwoPane) {
        this.isTwoPane = isTwoPane;
    }

    /**
     * Only changes the mode; setItems must be called afterwards for the new grouping to appear.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Takes a flat list position, headers included.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Header positions hold no speaker and return null; positions past the end are clamped to the
     * last entry.
     */
    public Speaker getSpeakerAt(int position) {

        if(position>=items.size())
            position =items.size()-1;

        return (Speaker) items.get(position).getItemObject();
    }

    /**
     * Holds the speakers under one header while a generate method runs. Ordering by header is used
     * only for expertise and country groups.
     */
    private class Group implements Comparable<Group> {

        private ArrayList<Speaker> list = new ArrayList<>();
        private String header;

        public Group(String header) {
            this.header = header;
        }


        public ArrayList<Speaker> getList() {
            return list;
        }

        public void setList(ArrayList<Speaker> list) {
            this.list = list;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        @Override
        public int compareTo(Group another) {
            return getHeader().compareTo(another.getHeader());
        }
    }


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {

        public TextView line1Tv;
        public TextView line2Tv;
        public TextView line3Tv;
        public INetworkImageView thumbnailImg;
        public View indicator;

        public ImageView img;
        public View contentLayout;

        public ImageView starImg;
        public ImageView triangleImg;
    }


}

/*
 * Shows participants as an alphabetic list split by the first letter of the last name, with pinned
 * letter headers, section indexing, a selected row and an accent-insensitive text filter. setItems
 * keeps the full participant list and calls generateParticipantsIndexes, which sorts it, groups it
 * and flattens it into header and row items. getView and the SectionIndexer methods read those
 * items. The filter runs on the filter thread over a copy of the full list taken under mLock, then
 * rebuilds the items from the matches on publish. The full list in the participants field is left
 * in place for the next query.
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
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.model.comparator.ParticipantComparator;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.INetworkImageView;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ParticipantsListAdapter extends ArrayAdapter<Item<Participant>> implements
        PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer, Filterable {

    /**
     * Views of one participant row, cached in the row's tag so reused rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        public TextView line1Tv;
        public TextView line2Tv;
        public TextView line3Tv;
        public ImageView img;
        public LinearLayout contentLayout;
        public View indicator;
        public INetworkImageView thumbnailImg;
    }

    private Context context = null;
    private HashMap<String, Integer> participantIndexer;
    private String[] participantSections;
    private ArrayList<Participant> participants;
    private ArrayList<Item> items;
    private Item[] sections;
    /**
     * Position of the highlighted row in the items list; -1 means no row is highlighted.
     */
    private int selectedItem = -1;
    /**
     * Held only for callers through isTwoPane and setTwoPane; getView does not read it.
     */
    private boolean isTwoPane = false;

    public ParticipantsListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        participantIndexer = new HashMap<String, Integer>();
        items = new ArrayList<Item>();
    }

    /**
     * The list is kept as the source for filtering, and generateParticipantsIndexes sorts it in
     * place.
     */
    public void setItems(ArrayList<Participant> participants) {
        this.participants = participants;
        generateParticipantsIndexes(participants);
    }

    public void generateParticipantsIndexes(ArrayList<Participant> participants) {
        participantIndexer.clear();
        if (participants != null) {
            // The sort runs under mLock because performFiltering copies the same list on the
            // filter's worker thread.
            synchronized (mLock) {
                Collections.sort(participants, new ParticipantComparator("last_name"));
            }

            ArrayList<Group> groups = new ArrayList<Group>();
            int groupCount = 0;
            for (Participant p : participants) {
                // Participants with a null or empty last name get no group and are left out of the
                // list, though they can still match in the filter source.
                if (p.getLastname() != null && p.getLastname().length() > 0) {
                    // The key is the uppercased first letter. For example, "smith" and "Stone"
                    // both give "S" and share one group, provided the comparator keeps them
                    // adjacent.
                    String firstLetter = p.getLastname().substring(0, 1);
                    firstLetter = firstLetter.toUpperCase();
                    if (!participantIndexer.containsKey(firstLetter)) {
                        participantIndexer.put(firstLetter, groupCount);
                        // The header text uses the first letter as written. If "smith" sorts
                        // first, the "S" group's header reads "s".
                        groups.add(new Group(p.getLastname().substring(0, 1)));
                        groups.get(groupCount).getList().add(p);
                        ++groupCount;
                    } else {
                        // An already-seen letter goes into the last group created, which is
                        // correct only while the sort keeps equal letters together.
                        groups.get(groupCount - 1).getList().add(p);
                    }
                }
            }

            Set<String> sectionParticipant = participantIndexer.keySet();
            ArrayList<String> sectionListParticipant = new ArrayList<String>(sectionParticipant);
            Collections.sort(sectionListParticipant);
            participantSections = new String[sectionListParticipant.size()];
            sectionListParticipant.toArray(participantSections);

            // Items are rebuilt from scratch only for a non-null list.
            items.clear();
            int listPos = 0;
            int sectionPos = 0;
            sections = new Item[participantSections.length];
            // Each group becomes a header at the current list position followed by its rows. For
            // example, groups A with 2 participants and B with 1 give headers at positions 0 and
            // 3.
            for (Group g : groups) {
                sections[sectionPos] = new Item<Participant>(1, g.getHeader(), null, sectionPos, listPos);
                items.add(new Item<Participant>(1, g.getHeader(), null, sectionPos, listPos++));
                for (Participant part : g.getList()) {
                    items.add(new Item<Participant>(0, "", part, sectionPos, listPos++));
                }
                sectionPos++;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater vi;
        vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Item item = getItem(position);

        Design d = null;
        if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getDesign() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        // Reusing convertView is possible because getItemViewType separates headers from rows, so
        // ListView only hands back a view of the same type.
        if (item.type == 1) {
            if (v == null) {
                v = vi.inflate(R.layout.item_speaker_header, null);
            }
            TextView textTv = (TextView) v.findViewById(R.id.text);
            View wrapper = v.findViewById(R.id.wrapper);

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
            // The holder is created only when a new row is inflated; recycled rows already carry
            // it in their tag.
            if (v == null) {
                v = vi.inflate(R.layout.item_participant_row, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.line1Tv = (TextView) v.findViewById(R.id.line1);
                viewHolder.line2Tv = (TextView) v.findViewById(R.id.line2);
                viewHolder.line3Tv = (TextView) v.findViewById(R.id.line3);
                viewHolder.img = (ImageView) v.findViewById(R.id.indicator);
                viewHolder.contentLayout = (LinearLayout) v.findViewById(R.id.content_layout);
                viewHolder.indicator = v.findViewById(R.id.indicator);
                viewHolder.thumbnailImg = (INetworkImageView) v.findViewById(R.id.participant_photo_thumbnail);
                v.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) v.getTag();

            Participant p = (Participant) item.getItemObject();

            // The returned layout replaces the holder's reference, so later selection changes
            // apply to that returned view.
            holder.contentLayout = (LinearLayout) UIUtil.getSelectorBackgroundDrawable(context, holder.contentLayout,
                    false);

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

            // The second line shows the organization's directory item name and is hidden when
            // either link is missing.
            Organization o = ((Organization) p.getDependency("organization_items"));
            if (o != null && o.getDependency("directory_items") != null) {
                holder.line2Tv.setVisibility(View.VISIBLE);
                DirectoryItem directoryItem = ((DirectoryItem) o.getDependency("directory_items"));
                holder.line2Tv.setText(directoryItem.getName());
            } else {
                holder.line2Tv.setVisibility(View.GONE);
            }

            holder.line3Tv.setVisibility(View.GONE);

            // The selected row gets the arrow tinted in the label color, and the indicator is
            // shown only when the is_landscape resource flag is true.
            if (position == selectedItem) {
                holder.contentLayout.setSelected(true);
                UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, holder.img);
                if (context.getResources().getBoolean(R.bool.is_landscape)) {
                    holder.indicator.setVisibility(View.VISIBLE);
                } else {
                    holder.indicator.setVisibility(View.GONE);
                }
            } else {
                holder.contentLayout.setSelected(false);
                holder.indicator.setVisibility(View.GONE);
            }
            // The default image is set before the URL so the placeholder shows while the thumbnail
            // loads or when it is unavailable.
            holder.thumbnailImg.setDefaultImageResId(R.drawable.user_new);
            holder.thumbnailImg.setImageUrl(p.getImage().getThumbnail());
        }
        return v;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return (viewType == 1);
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
        // Indexes past the end are clamped to the last section.
        if (sectionIndex >= sections.length) {
            sectionIndex = sections.length - 1;
        }
        return sections[sectionIndex].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamping is skipped when there are no rows.
        if (position >= getCount() && getCount() > 0) {
            position = getCount() - 1;
        }
        Item item = getItem(position);
        return item.sectionPosition;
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
        // Positions past the end are clamped to the last row when there are rows.
        if (position >= getCount() && getCount() > 0) {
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

    private class Group {

        private ArrayList<Participant> list = new ArrayList<Participant>();
        private String header;

        public Group(String header) {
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
     * Header rows hold no participant object, so a header position returns null.
     */
    public Participant getParticipantAt(int position) {
        if (position >= items.size()) {
            position = items.size() - 1;
        }
        return (Participant) items.get(position).getItemObject();
    }

    /**
     * Guards the full list while it is sorted, read or copied for filtering.
     */
    private final Object mLock = new Object();
    private ItemsFilter mFilter;

    /**
     * A single filter instance is created lazily and reused for every query.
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

            if (participants != null) {
                // An empty or null query yields the full list itself, not a copy.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (mLock) {
                        results.values = participants;
                        results.count = participants.size();
                    }
                } else {
                    // Names, organization names and the query are all stripped of their accents.
                    // "José" becomes "jose", so both "jose" and "josé" match it.
                    String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    ArrayList<Participant> source;
                    synchronized (mLock) {
                        // A snapshot is taken so matching can run without holding the lock or
                        // seeing concurrent sorting.
                        source = new ArrayList<Participant>(participants);
                    }

                    int count = source.size();

                    final ArrayList<Participant> newItems = new ArrayList<Participant>(count);

                    // Keep the participants whose names or organization contain the prefix
                    Iterator<Participant> iterator = source.iterator();
                    while (iterator.hasNext()) {
                        Participant x = iterator.next();
                        Participant item = x;

                        String itemFirstName = null;
                        String itemLastName = null;
                        String itemName = null;
                        String itemOrganizationName = null;

                        if (item.getFirstname() != null) {
                            itemFirstName = Normalizer.normalize(item.getFirstname().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        }
                        if (item.getLastname() != null) {
                            itemLastName = Normalizer.normalize(item.getLastname().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        }
                        if (item.getName() != null) {
                            itemName = Normalizer.normalize(item.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        }
                        // The organization name used for matching comes from the directory item
                        // linked to the participant's organization.
                        Organization o = ((Organization) item.getDependency("organization_items"));

                        if (o != null && o.getDependency("directory_items") != null) {
                            DirectoryItem directoryItem = ((DirectoryItem) o.getDependency("directory_items"));
                            itemOrganizationName = Normalizer.normalize(directoryItem.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        }

                        // Matching is substring anywhere in any field, so the query "an" matches
                        // "Hanna" by first name as well as an organization containing "an".
                        if ((itemFirstName != null && itemFirstName.contains(prefixString))
                                || (itemLastName != null && itemLastName.contains(prefixString))
                                || (itemName != null && itemName.contains(prefixString))
                                || (itemOrganizationName != null && itemOrganizationName.contains(prefixString))) {
                            newItems.add(item);
                        }
                    }

                    results.values = newItems;
                    results.count = newItems.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Android delivers the results here on the UI thread, so rebuilding the items and
            // notifying the list are safe to do at this point.
            final ArrayList<Participant> list = (ArrayList<Participant>) results.values;

            // Items are cleared first, so a null result list leaves the list empty.
            items.clear();
            if (list != null) {
                // This rebuilds the rows from the matches only. The participants field still holds
                // the full list, which the next query filters again.
                generateParticipantsIndexes(list);
                if (results.count > 0) {
                    // With no matches the data set is marked invalid instead of changed.
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}

/*
 * Turns a list of registration entries into a read-only, sectioned list of labelled answers for a
 * list view with pinned headers and section indexing. setItems stores the entries, then
 * generateEntriesIndexes sorts them, groups them by the value of their field's parent "section"
 * field and flattens the groups into the items list. That list holds a header item before each
 * group's entry items. getView, getCount, getItem and the SectionIndexer methods all read that
 * items list and the sections array rather than the ArrayAdapter's own storage. Header rows are
 * pinned, and headers with empty text collapse to zero height.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.RegistrationEntry;
import com.taldavel.android.events.lib.model.RegistrationField;
import com.taldavel.android.events.lib.model.RegistrationOption;
import com.taldavel.android.events.lib.model.comparator.RegistrationEntryComparator;
import com.taldavel.android.events.lib.model.parser.JacksonParser;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ParticipantReadOnlyEntryAdapter extends ArrayAdapter<Item<RegistrationEntry>> implements
        PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    private static final String TAG = ParticipantReadOnlyEntryAdapter.class.getSimpleName();

    private Context context = null;
    /**
     * Maps each section key to the index of its group in creation order. It is only used to tell
     * whether a key has been seen before.
     */
    private HashMap<String, Integer> entryIndexer;
    /**
     * Distinct section keys, sorted alphabetically. Its length also sizes the sections array,
     * which matches the group count because each new key creates exactly one group.
     */
    private String[] entrySections;
    ArrayList<RegistrationEntry> registrationEntries;
    /**
     * Flat rows shown by the list: a header item (type 1) followed by that group's entry items
     * (type 0), group after group.
     */
    private ArrayList<Item> items;
    /**
     * One header item per group, in group order, returned by getSections and used to jump from a
     * section to its list position.
     */
    private Item[] sections;

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvContent;
    }

    public ParticipantReadOnlyEntryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        entryIndexer = new HashMap<String, Integer>();
        items = new ArrayList<Item>();
    }

    /**
     * The given list is kept and also sorted in place by generateEntriesIndexes.
     */
    public void setItems(ArrayList<RegistrationEntry> registrationEntries) {
        this.registrationEntries = registrationEntries;
        generateEntriesIndexes(registrationEntries);
    }

    public void generateEntriesIndexes(ArrayList<RegistrationEntry> registrationEntries) {
        entryIndexer.clear();
        if (registrationEntries != null) {
            ArrayList<Group> groups = new ArrayList<Group>();
            int groupCount = 0;
            // Grouping below puts an entry with an already-seen key into the last group created.
            // It therefore relies on this sort placing entries of the same section next to each
            // other.
            Collections.sort(registrationEntries, new RegistrationEntryComparator());
            for (RegistrationEntry entry : registrationEntries) {
                // Entries whose field dependency is absent are skipped and never appear in the
                // list.
                RegistrationField field = (RegistrationField) entry.getDependency("registration_fields");
                if (field != null) {
                    // Entries whose field has no parent of type "section" share the empty key, so
                    // they form one group whose header is hidden in getView.
                    String indexKey = "";
                    RegistrationField sectionField = (RegistrationField) field.getDependency("registration_fields");
                    if (sectionField != null && sectionField.getType().equals("section")) {
                        indexKey = sectionField.getValue();
                    }

                    if (!entryIndexer.containsKey(indexKey)) {
                        entryIndexer.put(indexKey, groupCount);
                        groups.add(new Group(indexKey));
                        groups.get(groupCount).getList().add(entry);
                        ++groupCount;
                    } else {
                        groups.get(groupCount - 1).getList().add(entry);
                    }
                }
            }

            Set<String> sectionParticipant = entryIndexer.keySet();
            ArrayList<String> sectionListParticipant = new ArrayList<String>(sectionParticipant);
            Collections.sort(sectionListParticipant);
            entrySections = new String[sectionListParticipant.size()];
            sectionListParticipant.toArray(entrySections);

            // Items are rebuilt only for a non-null list; with null, the previous items and
            // sections stay as they were.
            items.clear();
            int listPos = 0;
            int sectionPos = 0;
            sections = new Item[entrySections.length];
            // Example: groups "Contact" with 2 entries and "Work" with 1 give the rows [header
            // Contact, entry, entry, header Work, entry]. The headers sit at list positions 0 and
            // 3, and each header is also stored in sections[0] and sections[1].
            for (Group g : groups) {
                sections[sectionPos] = new Item<RegistrationEntry>(1, g.getHeader(), null, sectionPos, listPos);
                items.add(new Item<RegistrationEntry>(1, g.getHeader(), null, sectionPos, listPos++));
                for (RegistrationEntry part : g.getList()) {
                    items.add(new Item<RegistrationEntry>(0, "", part, sectionPos, listPos++));
                }
                sectionPos++;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Item item = getItem(position);

        Design d = null;
        if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getDesign() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }

        // A fresh view is inflated for each row of either type.
        if (item.type == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.item_participant_header, parent, false);
            TextView textTv = (TextView) v.findViewById(R.id.text);
            View wrapper = v.findViewById(R.id.wrapper);

            // The header of the unsectioned group (empty key) is kept but shrunk to zero height,
            // so its entries appear without a visible title.
            if (item.text.isEmpty()) {
                wrapper.getLayoutParams().height = 0;
                textTv.getLayoutParams().height = 0;
            } else {
                int bgColor = Color.WHITE;
                if (d != null) {
                    try {
                        // A missing or unparsable design color leaves the white default.
                        bgColor = Color.parseColor(d.getTableSectionHeaderColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                wrapper.setBackgroundColor(bgColor);

                textTv.setText(item.text);
            }
        } else if (item.type == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.item_participant_read_only_entry, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);

            RegistrationEntry p = (RegistrationEntry) item.getItemObject();

            int indicatorColor = Color.BLACK;
            if (d != null) {
                try {
                    indicatorColor = Color.parseColor(d.getIndicatorsColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewHolder.tvTitle.setTextColor(indicatorColor);
            // The field is non-null here because generateEntriesIndexes only adds entries that
            // have one.
            RegistrationField field = (RegistrationField) p.getDependency("registration_fields");
            viewHolder.tvTitle.setText(field.getLabel());
            if (field.getType().equals("string")
                    || field.getType().equals("title")
                    || field.getType().equals("paragraph")
                    || field.getType().equals("text")) {
                viewHolder.tvContent.setText(p.getValue());
            } else if (field.getType().equals("select")
                    || field.getType().equals("radio")
                    || field.getType().equals("select_with_group")) {
                // For single-choice types the stored value is an option id, and the option's
                // display value is shown. An unknown id leaves the content empty.
                String optionId = p.getValue();
                RegistrationOption option = field.getOptionbyOptionId(optionId);
                if (option != null) {
                    viewHolder.tvContent.setText(option.getValue());
                }
            } else if (field.getType().equals("checkbox")) {
                // For checkboxes the value is a JSON array of option ids. For example, ["3","7"]
                // shows option 3's value, then a newline, then option 7's value. Ids with no
                // matching option are skipped.
                String[] optionIds = (String[]) JacksonParser.fromJson(p.getValue(), new TypeReference<String[]>() {
                });
                for (String optionId : optionIds) {
                    RegistrationOption option = field.getOptionbyOptionId(optionId);
                    if (option != null) {
                        if (viewHolder.tvContent.getText().length() == 0) {
                            viewHolder.tvContent.setText(option.getValue());
                        } else {
                            viewHolder.tvContent.append("\n" + option.getValue());
                        }
                    }
                }
            } else if (field.getType().equals("date")) {
                String date = p.getValue();
                viewHolder.tvContent.setText(date);
            } else {
                // Any other field type leaves the content text empty.
                Log.i(TAG, "field type not processed: " + field.getType());
            }
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for entries and 1 for headers, which matches the two view types reported
        // below.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return (viewType == 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object[] getSections() {
        return sections;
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
        // Positions past the end map to the last row's section.
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        Item item = getItem(position);
        return item.sectionPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        // Out-of-range positions are clamped to the last row.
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
        // The row position doubles as its id, so ids are not stable across rebuilds.
        return position;
    }

    /**
     * Temporary bucket used while building: a header key and the entries sharing it, in sorted
     * order.
     */
    private class Group {

        private ArrayList<RegistrationEntry> list = new ArrayList<RegistrationEntry>();
        private String header;

        public Group(String header) {
            this.header = header;
        }

        public ArrayList<RegistrationEntry> getList() {
            return list;
        }

        public void setList(ArrayList<RegistrationEntry> list) {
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

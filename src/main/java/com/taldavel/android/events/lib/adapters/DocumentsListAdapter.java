/*
 * Backs a list view that shows documents in sections, each opened by a pinned header row, with
 * section indexing and name-prefix search. The documents list is sorted, split into groups by
 * media or mimetype, and flattened into the items list of header and document rows, while the
 * sections array keeps one header copy per group with its list position. Counts and item lookups
 * read items rather than the ArrayAdapter's own storage. ItemsFilter matches names on its worker
 * thread and rebuilds items from the matches when results are published, using the grouping
 * sortType names. mLock guards the sorting and copying of documents between those two steps.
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
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Document;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.comparator.DocumentComparator;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DocumentsListAdapter extends ArrayAdapter<Item<Document>> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    private Context context;
    /**
     * Maps the upper-cased display name of a group's media or mimetype to the index of the group
     * it opened; each indexing pass clears and refills it.
     */
    private HashMap<String, Integer> docIndexer;
    /**
     * Holds those keys sorted; only its length is used, to size sections.
     */
    private String[] docSections;
    /**
     * One header Item per group, in group order; getSections returns it and getPositionForSection
     * reads each entry's list position.
     */
    private Item[] sections;

    /**
     * The flattened header and document rows the adapter shows; each indexing pass rebuilds it and
     * publishResults clears it first.
     */
    private ArrayList<Item> items;
    /**
     * The list passed to setItems is kept as is, so the sorts below reorder the caller's list in
     * place.
     */
    private ArrayList<Document> documents;
    private ItemsFilter mFilter;
    /**
     * The grouping publishResults reuses; the one-argument setItems leaves it unchanged.
     */
    private String sortType = "pdf";

    /**
     * -1 means no selection; the value is only stored and read back here.
     */
    private int selectedItem = -1;
    private final Object mLock = new Object();

    /**
     * items starts empty, so getCount returns 0 until documents are set.
     */
    public DocumentsListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        docIndexer = new HashMap<String, Integer>();
        items = new ArrayList<Item>();
    }

    /**
     * Always groups by media, whatever sortType holds; documents must be non-null because
     * generateDocIndexes() iterates it without a check.
     */
    public void setItems(ArrayList<Document> documents){
        this.documents=documents;
        generateDocIndexes();
    }

    /**
     * Same grouping by media as the no-argument version but over the given list, leaving the
     * documents field alone; a null list leaves items as they were.
     */
    public void generateDocIndexes(ArrayList<Document>documents){
        if (documents != null){
            docIndexer.clear();
            synchronized (mLock) {
                Collections.sort(documents);
            }
            ArrayList<Group> groups = new ArrayList<Group>();
            int groupCount = 0;
            for (Document d:documents){
                if(d.getMedia() != null) {
                    // Holds the whole display name for the media, upper-cased, not a single
                    // letter; it is the grouping key.
                    String firstLetter = UIUtil.getNameForMimeType(d.getMedia(), context);
                    firstLetter = firstLetter.toUpperCase();
                    if (!docIndexer.containsKey(firstLetter)) {
                        docIndexer.put(firstLetter, groupCount);
                        // The header keeps the raw media value, which getView turns into an icon
                        // and a display name.
                        groups.add(new Group(d.getMedia()));
                        groups.get(groupCount).getList().add(d);
                        groupCount++;
                    } else {
                        // A document whose key was seen before joins the most recently opened
                        // group, so the sort must keep documents with the same key next to each
                        // other.
                        groups.get(groupCount - 1).getList().add(d);
                    }
                }
            }

            Set<String> sectionDoc = docIndexer.keySet();
            ArrayList<String> sectionListDoc = new ArrayList<String>(sectionDoc);

            Collections.sort(sectionListDoc);
            docSections = new String[sectionListDoc.size()];
            sectionListDoc.toArray(docSections);

            items.clear();
            int listPos = 0;
            int sectionPos = 0;
            // Each new key opens exactly one group, so the number of distinct keys equals the
            // number of groups and sections fits them all.
            sections = new Item[docSections.length];
            // type 1 is a section header, type 0 a document row
            for (Group g:groups){
                // The header copy takes listPos before it is incremented, matching the header
                // row's position: groups of 2 and 1 documents give a header at 0, rows 1 and 2, a
                // header at 3 and row 4, so sections hold list positions 0 and 3.
                sections[sectionPos] = new Item(1,g.getHeader(),null,sectionPos,listPos);
                items.add(new Item(1,g.getHeader(),null,sectionPos,listPos++));
                for(Document docu:g.getList()){
                    items.add(new Item(0,"",docu,sectionPos,listPos++));
                }
                sectionPos++;
            }


        }

    }
    public void generateDocIndexes(){
        // Must be cleared before the loop, since containsKey decides when a group opens; stale
        // keys would keep groups from opening.
        docIndexer.clear();
        synchronized (mLock) {
            Collections.sort(documents);
        }

        ArrayList<Group> groups = new ArrayList<Group>();
        int groupCount = 0;
        for (Document d:documents){
            if(d.getMedia() != null) {
                String firstLetter = UIUtil.getNameForMimeType(d.getMedia(), context);
                firstLetter = firstLetter.toUpperCase();
                if (!docIndexer.containsKey(firstLetter)) {
                    docIndexer.put(firstLetter, groupCount);
                    groups.add(new Group(d.getMedia()));
                    groups.get(groupCount).getList().add(d);
                    groupCount++;
                } else {
                    groups.get(groupCount - 1).getList().add(d);
                }
            }
        }

        Set<String> sectionDoc = docIndexer.keySet();
        ArrayList<String> sectionListDoc = new ArrayList<String>(sectionDoc);

        Collections.sort(sectionListDoc);
        docSections = new String[sectionListDoc.size()];
        sectionListDoc.toArray(docSections);

        // Items are rebuilt from scratch, so rows from the previous grouping never linger.
        items.clear();
        int listPos = 0;
        int sectionPos = 0;
        sections = new Item[docSections.length];
        for (Group g:groups){
            sections[sectionPos] = new Item(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item(1,g.getHeader(),null,sectionPos,listPos++));
            for(Document docu:g.getList()){
                items.add(new Item(0,"",docu,sectionPos,listPos++));
            }
            sectionPos++;
        }
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Header views are looked up each call; document rows cache their children in a
        // ViewHolder.
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Item<Document> item = getItem(position);

        Design d = null;
        // With no config or design, headers keep the white default.
        if (AppCache.getInstance().getConfig()!=null && AppCache.getInstance().getConfig().getDesign()!=null) {
             d = AppCache.getInstance().getConfig().getDesign();
        }

        if(item.type == 1){
            if (v == null){
                v = vi.inflate(R.layout.item_speaker_header, null);
            }
            TextView textTv = (TextView) v.findViewById(R.id.text);
            ImageView img = (ImageView)v.findViewById(R.id.img);
            View wrapper = v.findViewById(R.id.wrapper);
            int bgColor = Color.WHITE;
            if ( d != null) {
                try {
                    // Any exception from parsing, including a missing colour, is caught and leaves
                    // the background white.
                    bgColor = Color.parseColor(d.getTableSectionHeaderColor());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            wrapper.setBackgroundColor(bgColor);
            img.setVisibility(View.VISIBLE);
            // For header rows, item.text holds the media or mimetype string taken from the group
            // header.
            int resId = UIUtil.getImageForMimeType(item.text);
            UIUtil.colorizeIcon(resId, Color.BLACK , context);
            img.setImageResource(resId);
            textTv.setText(UIUtil.getNameForMimeType(item.text, context));
        }
        else if (item.type == 0) {
            // Because getViewTypeCount and getItemViewType separate the two kinds, a recycled view
            // here was inflated as a document row and carries a ViewHolder tag.
            if (v == null){
                v = vi.inflate(R.layout.item_document_row, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.layout = v.findViewById(R.id.layout);
                viewHolder.line1Tv = (TextView) v.findViewById(R.id.line1);
                viewHolder.line2Tv = (TextView) v.findViewById(R.id.line2);
                v.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) v.getTag();

            // The returned view replaces holder.layout.
            holder.layout = UIUtil.getSelectorBackgroundDrawable(context, holder.layout, false);

            Document doc = item.getItemObject();

            holder.line1Tv.setText(doc.getName());
            holder.line2Tv.setText(doc.getSize());

            if (position == selectedItem) {
            }
        }

        return v;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section headers, type 1, stay pinned while the list scrolls.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as the view type, so it must stay 0 or 1 to fit under
        // getViewTypeCount.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index past the end is clamped to the last section: with 3 sections, index 5 reads
        // sections[2].
        if(sectionIndex >= sections.length){
            sectionIndex = sections.length - 1;
        }
        return sections[sectionIndex].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the end is clamped to the last row before its section is read.
        if(position >= getCount()){
            position = getCount() - 1;
        }
        return getItem(position).sectionPosition;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public Filter getFilter(){
        // One filter instance is created on first use and reused afterwards.
        if (mFilter == null)
            mFilter = new ItemsFilter();
        return mFilter;
    }
    private class ItemsFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (prefix == null || prefix.length() == 0)
            {
                synchronized (mLock)
                {
                    // An empty prefix returns the documents list itself, not a copy.
                    results.values = documents;
                    if (documents != null)
                        results.count = documents.size();
                    else
                        results.count = 0;
                }
            } else {
                // Names and the prefix are lower-cased and stripped of their accents before
                // matching. "École" is matched as "ecole".
                String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                final ArrayList<Document> snapshot;
                synchronized (mLock) {
                    // The copy lets matching run without holding the lock while the UI thread may
                    // sort documents.
                    snapshot = new ArrayList<Document>(documents);
                }
                final int count = snapshot.size();
                ArrayList<Document> newItems = new ArrayList<Document>(count);

                for (Document x : snapshot) {
                    Document item = x;
                    String itemName = null;
                    // Documents with no name are never matched.
                    if (item.getName() != null)
                        itemName = Normalizer.normalize(item.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    // Matching is by prefix only: "rep" matches "Report" but "port" does not.
                    if (itemName != null && itemName.startsWith(prefixString)) {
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
            // Runs on the UI thread; list is the matching documents, or the documents field itself
            // for an empty prefix.
            ArrayList<Document> list = (ArrayList<Document>) results.values;

            // Cleared first, so a null list ends with no rows at all.
            items.clear();
            if (list != null && (sortType.equals("pdf") || sortType.equals("document"))) {
                // These sorts keep and group only their own kind of document from the documents
                // field, so the matches stand in for the whole list while they are grouped.
                synchronized (mLock) {
                    ArrayList<Document> all = documents;
                    // setItems also writes sortType back with the same value it already holds.
                    setItems(list, sortType);
                    // Restores the full list so the next filter pass searches every document, not
                    // only the last matches.
                    documents = all;
                }
            } else {
                // Groups by media and sorts the given list; for an empty prefix that list is
                // documents itself.
                generateDocIndexes(list);
            }
            // results.count counts matching documents, not rows; zero invalidates the list instead
            // of refreshing it.
            if (results.count>0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }


    static class ViewHolder {
        public View layout;
        public TextView line1Tv;
        public TextView line2Tv;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item<Document> getItem(int position) {
        // A position past the end reads the last row.
        int pos = position;
        if (pos >= items.size()){
            pos = items.size() - 1;
        }
        return items.get(pos);
    }

    @Override
    public int getPosition(  Item<Document>item) {
        // Finds the row through Item equality; -1 if absent.
        return items.indexOf(item);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items is rebuilt.
        return position;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Header rows carry no document, so their positions give null.
     */
    public Document getDocumentAt(int position){
        int index = position;
        if (index >= items.size()){
            index = items.size() - 1;
        }
        return (Document)items.get(index).getItemObject();
    }


    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        // Only changes grouping at the next filter publish; it does not regroup the current rows.
        this.sortType = sortType;
    }

    /**
     * Collects the documents of one section under the media or mimetype value that heads it.
     */
    private class Group{
        private ArrayList<Document> list;
        private String header;

        public Group(String header) {
            super();
            this.list = new ArrayList<Document>();
            this.header = header;
        }
        public ArrayList<Document> getList() {
            return list;
        }
        public void setList(ArrayList<Document> list) {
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
     * sortType picks the grouping and must not be null. "pdf" keeps only PDFs, "document" keeps
     * every other document with a mimetype, and anything else groups by media. The sortType field
     * takes it, so the filter groups its results the same way.
     */
    public void setItems(ArrayList<Document> documents, String sortType){
        this.documents=documents;
        this.sortType=sortType;
        // documents must be non-null, since each index method iterates it.
        if (sortType.equals("pdf")) {
            generatePdfIndexes();
        } else if(sortType.equals("document")) {
            generateDocumentsIndexes();
        } else {
            generateDocIndexes();
        }
    }

    /**
     * Groups every document with a mimetype other than PDF, one group per mimetype display name,
     * in the order DocumentComparator gives.
     */
    public void generateDocumentsIndexes(){
        docIndexer.clear();
        synchronized (mLock) {
            Collections.sort(documents, new DocumentComparator("document"));
        }
        ArrayList<Group> groups = new ArrayList<Group>();
        int groupCount = 0;
        for (Document d:documents){
            // Documents without a mimetype, and PDFs, are left out of the rows.
            if(d.getMimetype() != null && !d.getMimetype().equals("application/pdf") ) {
                String firstLetter = UIUtil.getNameForMimeType(d.getMimetype(), context);
                firstLetter = firstLetter.toUpperCase();
                if (!docIndexer.containsKey(firstLetter)) {
                    docIndexer.put(firstLetter, groupCount);
                    groups.add(new Group(d.getMimetype()));
                    groups.get(groupCount).getList().add(d);
                    groupCount++;
                } else {
                    groups.get(groupCount - 1).getList().add(d);
                }
            }
        }

        Set<String> sectionDoc = docIndexer.keySet();
        ArrayList<String> sectionListDoc = new ArrayList<String>(sectionDoc);

        Collections.sort(sectionListDoc);
        docSections = new String[sectionListDoc.size()];
        sectionListDoc.toArray(docSections);

        items.clear();
        int listPos = 0;
        int sectionPos = 0;
        sections = new Item[docSections.length];
        for (Group g:groups){
            sections[sectionPos] = new Item(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item(1,g.getHeader(),null,sectionPos,listPos++));
            for(Document docu:g.getList()){
                items.add(new Item(0,"",docu,sectionPos,listPos++));
            }
            sectionPos++;
        }
    }

    /**
     * Keeps only PDFs; they all share one mimetype and key, so there is at most one group: three
     * PDFs give a header at 0 and rows 1 to 3.
     */
    public void generatePdfIndexes(){
        docIndexer.clear();
        synchronized (mLock) {
            // Same adjacency rule as the other groupings, though with one key every kept PDF lands
            // in the single group.
            Collections.sort(documents, new DocumentComparator("pdf"));
        }
        ArrayList<Group> groups = new ArrayList<Group>();
        int groupCount = 0;
        for (Document d:documents){
            if(d.getMimetype() != null && d.getMimetype().equals("application/pdf")) {
                String firstLetter = UIUtil.getNameForMimeType(d.getMimetype(), context);
                firstLetter = firstLetter.toUpperCase();
                if (!docIndexer.containsKey(firstLetter)) {
                    docIndexer.put(firstLetter, groupCount);
                    groups.add(new Group(d.getMimetype()));
                    groups.get(groupCount).getList().add(d);
                    groupCount++;
                } else {
                    groups.get(groupCount - 1).getList().add(d);
                }
            }
        }

        Set<String> sectionDoc = docIndexer.keySet();
        ArrayList<String> sectionListDoc = new ArrayList<String>(sectionDoc);

        Collections.sort(sectionListDoc);
        docSections = new String[sectionListDoc.size()];
        sectionListDoc.toArray(docSections);

        items.clear();
        int listPos = 0;
        int sectionPos = 0;
        sections = new Item[docSections.length];
        for (Group g:groups){
            sections[sectionPos] = new Item(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item(1,g.getHeader(),null,sectionPos,listPos++));
            for(Document docu:g.getList()){
                items.add(new Item(0,"",docu,sectionPos,listPos++));
            }
            sectionPos++;
        }
    }

}

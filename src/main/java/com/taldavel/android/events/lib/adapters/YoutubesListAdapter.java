/*
 * Turns a list of YouTube video items into a pinned-section list: the videos are grouped under
 * header rows, and the groups are flattened into one list of Item wrappers with type 1 for headers
 * and 0 for videos. setItems puts every video under one section that is not shown as a row.
 * Filtering by title prefix goes through ItemsFilter, whose publishResults rebuilds the list with
 * one header per first letter. getView, the section lookups and getItem all read the flattened
 * items list and the sections array, so both must be rebuilt together. Header colours and
 * indicator tint come from the cached app design config, if there is one.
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

import com.bumptech.glide.Glide;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.YoutubeItem;
import com.taldavel.android.events.lib.model.YoutubeThumbnail;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class YoutubesListAdapter extends ArrayAdapter<Item<YoutubeItem>> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer, Filterable {

    private Context context;
    /**
     * Chooses how publishResults rebuilds the list; setItems forces it to "last_name".
     */
    private String sortType = "categories" ;//organization / last_name / categories
    private boolean isTwoPane = false;
    /**
     * Flattened-list position of the highlighted row in two-pane mode; -1 matches no row.
     */
    private int selectedItem = -1;

    /**
     * Guards reads of youtubeItems when the filter returns the full list.
     */
    private final Object mLock = new Object();
    /**
     * Unfiltered source list; every filter pass starts from it, not from the rows shown.
     */
    private ArrayList<YoutubeItem> youtubeItems;
    
    /**
     * Maps a section key to a group index; the single-section builder puts a fixed count in it
     * instead.
     */
    private HashMap<String, Integer> productsIndexer;
    private String[] productsSections;
    private Item[] sections;
    /**
     * Flattened rows, headers included; getCount, getItem and getView all read this list.
     */
    private ArrayList<Item> items;
    private ItemsFilter mFilter;

    public YoutubesListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        productsIndexer = new HashMap<String, Integer>();
        items = new ArrayList<Item>();
    }
    
    /**
     * Keeps the full list for later filtering and builds the rows with every video under one
     * section.
     */
    public void setItems(ArrayList<YoutubeItem> products) {
    	this.youtubeItems = products;
        sortType = "last_name";
    	if(sortType == "last_name")
    		generateProductsAlphaIndexes2(products);
    	
    }
    
    public void generateProductsAlphaIndexes2(ArrayList<YoutubeItem> youtubeItems) {
    	productsIndexer.clear();
        ArrayList<Group> groups = new ArrayList<Group>();
		int groupCount = 1;
		groups.add(new Group("youtube Video"));
        for (YoutubeItem p : youtubeItems) {
            groups.get(0).getList().add(p);
        }       
        
        // With one group the map holds a single key, so productsSections and sections each get
        // length 1.
        productsIndexer.put("y", groupCount);
        Set<String> sectionProducts = productsIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionListProducts = new ArrayList<String>(sectionProducts);

        Collections.sort(sectionListProducts);

        productsSections = new String[sectionListProducts.size()];

        sectionListProducts.toArray(productsSections);
        
        items.clear();
        int listPos = 0;
        int sectionPos = 0;
        // Example: three videos give one section "youtube Video" with listPosition 0 and three
        // rows at positions 0, 1 and 2, all in section 0.
        sections = new Item[productsSections.length];
        
        // the single section header is only registered as a section, not added to the list
        sections[sectionPos] = new Item<YoutubeItem>(1, groups.get(0).getHeader(), null, sectionPos, listPos);
        for (YoutubeItem pro : groups.get(0).getList()) {
        	items.add(new Item<YoutubeItem>(0, "", pro, sectionPos, listPos++));
        }
        
    }

    /*
     * Sections are created from the first letter of each item's title,
     * using productsIndexer to map the letter to its group.
     */
    public void generateProductsAlphaIndexes(ArrayList<YoutubeItem> youtubeItems) {
    	productsIndexer.clear();
        ArrayList<Group> groups = new ArrayList<Group>();
		int groupCount = 0;
        for (YoutubeItem p : youtubeItems) {
                // Untitled videos go into no group, so they get no row.
                if(p.getSnippet().getTitle() != null) {

                    
                    // Only the first character of the title is read, so an empty title would throw
                    // here.
                    String firstLetter =p.getSnippet().getTitle().substring(0, 1);
                    firstLetter = firstLetter.toUpperCase();

                    // The key is upper-cased, so "apple" and "Avocado" share key "A", and the
                    // group header keeps the case of whichever title came first.
                    if (!productsIndexer.containsKey(firstLetter)) {
                    	
                    	productsIndexer.put(firstLetter, groupCount);
                    	groups.add(new Group(p.getSnippet().getTitle().substring(0, 1)));
                    	groups.get(groupCount).getList().add(p);
                    	groupCount++;
                    }else{
                    	// Later titles with a known letter join the group whose index the map
                    	// stores.
                    	groups.get(productsIndexer.get(firstLetter)).getList().add(p);
                    }
                
            }
        }
        
        
        // The sorted productsSections array only sets the length of sections; sections are filled
        // in the order letters first appear.
        Set<String> sectionProducts = productsIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionListProducts = new ArrayList<String>(sectionProducts);

        Collections.sort(sectionListProducts);

        productsSections = new String[sectionListProducts.size()];

        sectionListProducts.toArray(productsSections);
        
        items.clear();
        int listPos = 0;
        int sectionPos = 0;
        sections = new Item[productsSections.length];
        
        // Example: titles "apple", "Banana", "avocado" give rows header "a" at 0, apple at 1,
        // avocado at 2, header "B" at 3, Banana at 4; sections[1].listPosition is 3.
        for (Group g : groups) {
        	sections[sectionPos] =  new Item<YoutubeItem>(1, g.getHeader(), null, sectionPos, listPos);
        	// The header row reuses the same sectionPos and listPosition as its section entry, so
        	// getPositionForSection points at it.
        	items.add(new Item<YoutubeItem>(1, g.getHeader(), null, sectionPos, listPos++));
        	for (YoutubeItem pro : g.getList()) {
            	items.add(new Item<YoutubeItem>(0, "", pro, sectionPos, listPos++));
            }
        	
        	sectionPos++;
        }
        

              
    }

    @SuppressWarnings("unchecked")
	@Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v = convertView;
        // Headers and videos use different layouts, picked by each Item's type.
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Item item = getItem(position);
        Design d = null;
        // Without a design config the colours below keep their defaults.
        if(AppCache.getInstance().getConfig()!=null)
        	d = AppCache.getInstance().getConfig().getDesign();
        
        // A header row is inflated fresh on every call, so convertView is not reused for headers.
        if(item.type == 1){
        	v = vi.inflate(R.layout.item_speaker_header, null);
            
            TextView textTv = (TextView) v.findViewById(R.id.text);
            textTv.setText(item.text);
            
            View wrapper = v.findViewById(R.id.wrapper);
            int bgColor = Color.WHITE;
        	if(d!= null){
        		// Color.parseColor throws on a missing or badly formatted string, so the
        		// background stays white then; "#FF0000" would give red.
        		try{
            		bgColor = Color.parseColor(d.getTableSectionHeaderColor());
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
        	}
        		wrapper.setBackgroundColor(bgColor);
            
            
        	
        }
        else if(item.type == 0){
        	// ListView only hands back a convertView of the same view type, so a recycled view
        	// here already has the video row's holder.
        	if (v == null) {

            v = vi.inflate(R.layout.item_product, null);
            
            viewHolder = new ViewHolder();
            viewHolder.line1Tv = (TextView)v.findViewById(R.id.label1);
            viewHolder.line2Tv = (TextView)v.findViewById(R.id.label2);
            viewHolder.line3Tv = (TextView)v.findViewById(R.id.label3);
            viewHolder.img = ( NetworkImageView) v.findViewById(R.id.img);
            viewHolder.likeImg = (ImageView)v.findViewById(R.id.star);
            viewHolder.triangleLikeImg = (ImageView)v.findViewById(R.id.triangle);
            viewHolder.indicator = (ImageView)v.findViewById(R.id.indicator);
            
            

            v.setTag(viewHolder);
            
        }
        
			viewHolder = (ViewHolder) v.getTag();
			YoutubeItem product = (YoutubeItem) item.getItemObject();
            if (product != null) {


                    if (product.getSnippet().getTitle() != null)
                    	
                    	viewHolder.line1Tv.setText(product.getSnippet().getTitle());
                    
                   viewHolder.line2Tv.setText(product.getSnippet().getPublishedAt());
                    viewHolder.line3Tv.setVisibility(View.GONE);
                    
                    
                    // The video's "standard" thumbnail is used; when it has no URL, any image left
                    // on a recycled view is cleared through Glide.
                    YoutubeThumbnail thumbnail = (YoutubeThumbnail) product.getSnippet().getThumbnails().get("standard");
                     
                    if(thumbnail !=null && thumbnail.getUrl()!=null)
                         viewHolder.img.setImageUrl(thumbnail.getUrl());
                    else
                         Glide.with(context).clear(viewHolder.img);

       
            }
        
            // Both colours fall back to black when the config is missing or a value fails to
            // parse.
            int indicatorColor = Color.BLACK;
        	int primaryColor = Color.BLACK;
        	if(d!= null){
        		try{
            		indicatorColor = Color.parseColor(d.getIndicatorsColor());
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
        		try{
        			primaryColor = Color.parseColor(d.getLabelPrimaryColor());
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
            	try{
        			Color.parseColor(d.getNavigationBarColor());
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
        	}
        	// In two-pane mode only the row at selectedItem shows the arrow, tinted with the
        	// primary label colour.
        	if(isTwoPane){
        		viewHolder.indicator.setVisibility(View.GONE);
        		
        		if (position == selectedItem){
        			UIUtil.colorizeIcon(R.drawable.indicator_arrow, primaryColor, viewHolder.indicator);
        			viewHolder.indicator.setVisibility(View.VISIBLE);
        		}
    			else {
    				viewHolder.indicator.setVisibility(View.GONE);
    			}
        	}
        	else
        	
        	UIUtil.colorizeIcon(R.drawable.ic_next, indicatorColor, context);
        }

        return v;
    }
    
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // headers (type 1) are pinned
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1, matching the two view types reported below and the pinned-header check.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // header & item
    }
    
    @Override
	public int getPositionForSection(int sectionIndex) {
        // A section index past the end maps to the last section's first row.
        if (sectionIndex >= sections.length) {
            sectionIndex = sections.length - 1;
        }
        return sections[sectionIndex].listPosition;
	}

	@Override
	public int getSectionForPosition(int position) {

        // Positions past the end map to the section of the last row.
        if ( position >= getCount() ) {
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
	 
	/**
	 * Reads the flattened rows, not ArrayAdapter's own storage, so positions include header rows;
	 * a position past the end returns the last row.
	 */
	public Item getItem(int position) {

        if ( position >= items.size() ) {
            position = items.size() - 1;
        }
        return items.get(position);
    }

    /**
     * Found by equals on Item, so the result depends on how Item compares.
     */
    public int getPosition(Item item) {
        return items.indexOf(item);
    }

    /**
     * The row's position serves as its id, so ids change when filtering rebuilds the list.
     */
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

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	/**
	 * Returns null for header rows, since they wrap no video.
	 */
	@SuppressWarnings("unchecked")
	public YoutubeItem getProductAt(int position) {
		if(position >= items.size())
			position = items.size()-1; 
		return items.get(position) != null ? (YoutubeItem) items.get(position).getItemObject() : null;
	}
	
	/**
	 * One filter is created on first use and reused after that.
	 */
	public Filter getFilter() {
		if(mFilter == null)
			mFilter = new ItemsFilter();

        return mFilter;
    }
	
	private class ItemsFilter extends Filter {

        @Override
        protected  FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty or null prefix returns the full source list itself rather than a copy.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                	results.values = youtubeItems;
                	results.count = youtubeItems.size();
                }
            } else {
                // Matching is case-insensitive on the start of the title, with accents removed from
                // the title and the prefix: "Émile" becomes "emile", so "em" and "ém" match it.
                String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                // Sized to the full list, since every video may match.
                int count = youtubeItems.size();
                final ArrayList<YoutubeItem> newItems = new ArrayList<YoutubeItem>(count);

                for (YoutubeItem x : youtubeItems) {
                	YoutubeItem item = x;
                	
                	String itemName = null;

                    if (item.getSnippet().getTitle() != null){
                    	
                    	itemName = Normalizer.normalize(item.getSnippet().getTitle().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    }
                   
                    
                    // Example: prefix "in" keeps "Intro talk" but not "Main intro"; untitled
                    // videos never match.
                    if(itemName != null && itemName.startsWith(prefixString)){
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
        protected void publishResults(CharSequence prefix, final FilterResults results) {
            // Runs after performFiltering; the result list replaces the rows shown.
            final ArrayList<YoutubeItem> list = (ArrayList<YoutubeItem> ) results.values;
            items.clear();
            // Only "last_name" rebuilds the rows, as letter groups with visible headers; for the
            // other sort types the rows stay empty after the clear.
            if(sortType.equals("organization")){
            	
            }else if (sortType.equals("last_name")){
            	generateProductsAlphaIndexes(list);
            }else if (sortType.equals("categories")){
            	
            }

           // An empty result invalidates the list instead of reporting a change.
           if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
	
	static class ViewHolder {
        public TextView line1Tv;
        public TextView line2Tv;
        public TextView line3Tv;
        public NetworkImageView img;
        public ImageView likeImg;
        public ImageView triangleLikeImg;
        public ImageView indicator;
    }

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	/**
	 * Collects the videos that share one header before they are flattened into rows.
	 */
	private class Group{
		
		private ArrayList<YoutubeItem> list;
		private  String header ;
		
		public Group(String header) {
			list = new ArrayList<YoutubeItem>();
			this.header = header;
		}
		
		public ArrayList<YoutubeItem> getList() {
			return list;
		}

		public void setList(ArrayList<YoutubeItem> list) {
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

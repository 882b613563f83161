/*
 * Backs a list of products with pinned section headers and fast scrolling. setItems, or a finished
 * filter pass, picks one of four generate methods by sortType. That method rebuilds the shared
 * items, sections and productsSections state. Each generate method sorts or narrows the products,
 * buckets them into Group objects, then flattens the groups into header rows (type 1) and product
 * rows (type 0), each tagged with its section index and list position. getView, the SectionIndexer
 * methods and getItem all read that flattened items list rather than the ArrayAdapter's own
 * storage. Filtering matches lower-cased, accent-free name prefixes against the products from the
 * last setItems call, and mLock guards that list between the two.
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
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.model.ProductImage;
import com.taldavel.android.events.lib.model.StoreCategory;
import com.taldavel.android.events.lib.model.comparator.ProductComparator;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ProductsListAdapter extends ArrayAdapter<Item<Product>> implements PinnedSectionListView.PinnedSectionListAdapter,
        SectionIndexer, Filterable {

    /**
     * Maps a section key (an upper-cased first letter or a category name) to the index of its
     * group in the current build; each generate method clears it at its start.
     */
    private HashMap<String, Integer> productsIndexer;
    private String[] productsSections;
    /**
     * One header Item per group, in group order; getSections and getPositionForSection read it.
     * Its length is the key count of productsIndexer, which equals the number of groups built.
     */
    private Item[] sections;
    private Context context;
    /**
     * Flattened rows shown by the list: each group's header followed by its products. getCount,
     * getItem and getView use this list instead of the ArrayAdapter contents.
     */
    private ArrayList<Item> items;
    /**
     * Unfiltered products from the last setItems call; the filter reads it as its source, and an
     * empty query hands it back unchanged.
     */
    private ArrayList<Product> products;

    /**
     * Chooses the grouping: "last_name", "organization", "categories" or "favorite"; any other
     * value leaves the current rows untouched when a rebuild is asked for.
     */
    private String sortType = "categories";

    private boolean isTwoPane = false;
    /**
     * Row position highlighted in two-pane mode; -1 matches no row.
     */
    private int selectedItem = -1;

    public ProductsListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        productsIndexer = new HashMap<String, Integer>();
        items = new ArrayList<Item>();
    }

    /**
     * Stores the list and rebuilds the rows for the current sort type, but does not call
     * notifyDataSetChanged itself.
     */
    public void setItems(ArrayList<Product> products) {
        synchronized (mLock) {
            this.products = products;
            if(sortType.equals("last_name")) {
                generateProductsAlphaIndexes(products);
            } else if(sortType.equals("organization")) {
                generateProductsOrgIndexes(products);
            } else if(sortType.equals("categories")) {
                generateProductsCategoriesIndexes(products);
            } else if(sortType.equals("favorite")) {
                generateProductsFavoritesIndexes(products);
            }
        }
    }

    /**
     * Groups products by the upper-cased first letter of their name and skips products with a null
     * name. The list passed in is sorted in place.
     */
    public void generateProductsAlphaIndexes(ArrayList<Product> products) {
        productsIndexer.clear();
        // Sorting comes first because the loop below opens a group for each new letter and
        // otherwise adds to the most recent group, so same-letter names must be adjacent.
        Collections.sort(products, new ProductComparator(sortType));

        String sectionName;
        ArrayList<Group> groups = new ArrayList<>();

        int groupCount = 0;

        for(Product p : products) {
            if(p.getName() != null) {
                sectionName = p.getName().substring(0,1);
                sectionName = sectionName.toUpperCase();
                if(!productsIndexer.containsKey(sectionName)) {
                    productsIndexer.put(sectionName, groupCount);
                    // The header keeps the first character's original case while the key is
                    // upper-cased, so "apple" followed by "Avocado" share key A under header "a".
                    groups.add(new Group(p.getName().substring(0, 1)));
                    groups.get(groupCount).getList().add(p);
                    groupCount++;
                } else {
                    // groupCount - 1 is the group opened last; the group is not looked up by key.
                    groups.get(groupCount - 1).getList().add(p);
                }
            }
        }


        //to have the proper order , put the keySet on a list and sort it
        Set<String> sectionProducts = productsIndexer.keySet();
        ArrayList<String> sectionListProducts  = new ArrayList<String>(sectionProducts);
        // Keys sort as plain strings, by character code, so digits and symbols come before
        // letters.
        Collections.sort(sectionListProducts);

        productsSections = new String[sectionListProducts.size()];
        sectionListProducts.toArray(productsSections);

        items.clear();
        // Rows are numbered across headers and products. With groups a:[apple, Avocado] and
        // B:[Banana], items become header a at 0, apple 1, Avocado 2, header B at 3, Banana 4, and
        // sections holds the two headers with list positions 0 and 3.
        int listPos = 0, sectionPos = 0;
        sections  = new Item[productsSections.length];
        for(Group g : groups) {
            // The header Item is built twice, once for sections and once for items, with the same
            // section index and list position.
            sections[sectionPos] = new Item<Product>(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item<Product>(1,g.getHeader(),null,sectionPos,listPos++));

            for(Product pro : g.getList()) {
                items.add(new Item<Product>(0,"",pro,sectionPos,listPos++));
            }
            sectionPos++;
        }

    }

    /**
     * Uses the same letter grouping as generateProductsAlphaIndexes, but over a copy holding only
     * the products Storage reports as favorites, so the caller's list is neither narrowed nor
     * reordered.
     */
    public void generateProductsFavoritesIndexes(ArrayList<Product> products) {
        ArrayList<Product> newProducts = new ArrayList<>(products);
        Iterator<Product> i = newProducts.iterator();
        while(i.hasNext()) {
            Product p = i.next();

            // Favorites are looked up by the string form of the product id.
            if(!Storage.isInProductFavorites(String.valueOf(p.getId()), context)) {
                i.remove();
            }
        }

        productsIndexer.clear();
        Collections.sort(newProducts, new ProductComparator(sortType));

        String sectionName;
        ArrayList<Group> groups = new ArrayList<>();

        int groupCount = 0;

        for(Product p : newProducts) {
            if(p.getName() != null) {
                sectionName = p.getName().substring(0,1);
                sectionName = sectionName.toUpperCase();
                if(!productsIndexer.containsKey(sectionName)) {
                    productsIndexer.put(sectionName, groupCount);
                    groups.add(new Group(p.getName().substring(0, 1)));
                    groups.get(groupCount).getList().add(p);
                    groupCount++;
                } else {
                    groups.get(groupCount - 1).getList().add(p);
                }
            }
        }


        //to have the proper order , put the keySet on a list and sort it
        Set<String> sectionProducts = productsIndexer.keySet();
        ArrayList<String> sectionListProducts  = new ArrayList<String>(sectionProducts);
        Collections.sort(sectionListProducts);

        productsSections = new String[sectionListProducts.size()];
        sectionListProducts.toArray(productsSections);

        items.clear();
        int listPos = 0, sectionPos = 0;
        sections  = new Item[productsSections.length];
        for(Group g : groups) {
            sections[sectionPos] = new Item<Product>(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item<Product>(1,g.getHeader(),null,sectionPos,listPos++));

            for(Product pro : g.getList()) {
                items.add(new Item<Product>(0,"",pro,sectionPos,listPos++));
            }
            sectionPos++;
        }
    }

    /**
     * Groups products under store category names from AppCache. Every cached category gets a group
     * and a header, even when no product falls into it, so a header can appear with no rows below
     * it.
     */
    public void generateProductsCategoriesIndexes(ArrayList<Product> products) {

        productsIndexer.clear();
        Collections.sort(products, new ProductComparator(sortType));

        ArrayList<Group> groups = new ArrayList<>();
        int groupCount = 0;

        ArrayList<StoreCategory> storeCategories = AppCache.getInstance().getResourcesList("store_categories");
        // Sorting categories by name before creating groups keeps group order the same as the
        // sorted productsSections order.
        Collections.sort(storeCategories, new Comparator<StoreCategory>() {
            @Override
            public int compare(StoreCategory storeCategory, StoreCategory storeCategory2) {
                return storeCategory.getName().compareTo(storeCategory2.getName());
            }
        });
        for(StoreCategory c: storeCategories) {
            // A name already seen is skipped, so categories that share a name share one group.
            if(!productsIndexer.containsKey(c.getName())) {
                productsIndexer.put(c.getName(), groupCount);
                groups.add(new Group(c.getName()));
                groupCount++;
            }
        }

        for(Product p : products) {
            // A product is placed only when its store_categories link is a non-empty list whose
            // first entry is not null.
            if(p.getLinks().get("store_categories") != null && !((ArrayList) p.getLinks().get("store_categories")).isEmpty() && ((ArrayList) p.getLinks().get("store_categories")).get(0) != null && AppCache.getInstance().getResourcesList("store_categories") != null) {
                ArrayList<StoreCategory> productCategories = (ArrayList<StoreCategory>) AppCache.getInstance().<StoreCategory>getResourcesList("store_categories");
                for (StoreCategory c : productCategories) {
                    // The cached category whose id equals getLink("store_categories"), read as an
                    // Integer, and whose name is not null decides the group; the loop stops at the
                    // first match, and products with no match are left out of every group.
                    if (c.getId() == ((Integer) p.getLink("store_categories")).intValue() && c.getName() != null) {
                        String categoryName = c.getName();

                        if (productsIndexer.containsKey(categoryName)) {
                            groups.get(productsIndexer.get(categoryName)).getList().add(p);
                        }
                        break;
                    }
                }
            }
        }

        //to have the proper order , put the keySet on a list and sort it
        Set<String> sectionProducts = productsIndexer.keySet();
        ArrayList<String> sectionListProducts  = new ArrayList<String>(sectionProducts);
        Collections.sort(sectionListProducts);

        productsSections = new String[sectionListProducts.size()];
        sectionListProducts.toArray(productsSections);

        items.clear();
        int listPos = 0, sectionPos = 0;
        sections  = new Item[productsSections.length];
        for(Group g : groups) {
            sections[sectionPos] = new Item<Product>(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item<Product>(1,g.getHeader(),null,sectionPos,listPos++));

            for(Product pro : g.getList()) {
                items.add(new Item<Product>(0,"",pro,sectionPos,listPos++));
            }
            sectionPos++;
        }
    }

    /**
     * Builds the same first-letter grouping as generateProductsAlphaIndexes; only the
     * ProductComparator made from sortType differs, so products may come in a different order.
     */
    public void generateProductsOrgIndexes(ArrayList<Product> products) {
        productsIndexer.clear();
        Collections.sort(products, new ProductComparator(sortType));

        String sectionName;
        ArrayList<Group> groups = new ArrayList<>();

        int groupCount = 0;

        for(Product p : products) {
            if(p.getName() != null) {
                sectionName = p.getName().substring(0,1);
                sectionName = sectionName.toUpperCase();
                if(!productsIndexer.containsKey(sectionName)) {
                    productsIndexer.put(sectionName, groupCount);
                    groups.add(new Group(p.getName().substring(0, 1)));
                    groups.get(groupCount).getList().add(p);
                    groupCount++;
                } else {
                    groups.get(groupCount - 1).getList().add(p);
                }
            }
        }


        //to have the proper order , put the keySet on a list and sort it
        Set<String> sectionProducts = productsIndexer.keySet();
        ArrayList<String> sectionListProducts  = new ArrayList<String>(sectionProducts);
        Collections.sort(sectionListProducts);

        productsSections = new String[sectionListProducts.size()];
        sectionListProducts.toArray(productsSections);

        items.clear();
        int listPos = 0, sectionPos = 0;
        sections  = new Item[productsSections.length];
        for(Group g : groups) {
            sections[sectionPos] = new Item<Product>(1,g.getHeader(),null,sectionPos,listPos);
            items.add(new Item<Product>(1,g.getHeader(),null,sectionPos,listPos++));

            for(Product pro : g.getList()) {
                items.add(new Item<Product>(0,"",pro,sectionPos,listPos++));
            }
           sectionPos++;
        }

    }

    /**
     * Bucket of products under one header string, filled while a generate method runs and then
     * flattened into items.
     */
    private class Group {
        private ArrayList<Product> list;
        private String header;

        public Group(String header) {
            list = new ArrayList<Product>();
            this.header = header;
        }

        public ArrayList<Product> getList() {
            return list;
        }

        public void setList(ArrayList<Product> list) {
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
     * Builds a header row or a product row from the item's type. Header rows are inflated on every
     * call and ignore convertView; product rows reuse convertView, with a ViewHolder kept in its
     * tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder viewHolder;
        LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        Item item = getItem(position);
        // Design colors come from the cached config when there is one; a color that fails to parse
        // keeps the default set just before it.
        Design d = null;
        if(AppCache.getInstance().getConfig() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }
        if (item.type == 1) {
            v = vi.inflate(R.layout.item_speaker_header, null);
            TextView textTv = (TextView)v.findViewById(R.id.text);
            View wrapper = v.findViewById(R.id.wrapper);
            int bgColor = Color.WHITE;
            if(d != null) {
                try {
                    bgColor = (Color.parseColor(d.getTableSectionHeaderColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            wrapper.setBackgroundColor(bgColor);
            textTv.setText(item.text);

        } else {
            if (item.type == 0) {
                if (v == null) {
                    v = vi.inflate(R.layout.item_product, null);
                    viewHolder = new ViewHolder();
                    viewHolder.line1Tv = (TextView) v.findViewById(R.id.label1);
                    viewHolder.line2Tv = (TextView) v.findViewById(R.id.label2);
                    viewHolder.line3Tv = (TextView) v.findViewById(R.id.label3);
                    viewHolder.img = (NetworkImageView) v.findViewById(R.id.img);
                    viewHolder.likeImg = (ImageView) v.findViewById(R.id.star);
                    viewHolder.triangleLikeImg = (ImageView) v.findViewById(R.id.triangle);
                    viewHolder.indicator = (ImageView) v.findViewById(R.id.indicator);
                    v.setTag(viewHolder);
                }
                // A recycled convertView here is a product row, because getViewTypeCount and
                // getItemViewType keep the two layouts apart when ListView recycles views.
                viewHolder = (ViewHolder) v.getTag();
                Product product  = (Product) item.getItemObject();
                if(product != null) {
                    if (product.getName() != null) {
                        viewHolder.line1Tv.setText(product.getName());
                    }

                    // Cleared first because a recycled row may still show another product's price;
                    // the label stays empty when the price has no currency.
                    viewHolder.line2Tv.setText("");
                    if (product.getPrice() != null && product.getPrice().getFractional() != null) {
                        // The fractional amount is divided by the currency's subunit_to_unit: 1250
                        // with 100 gives 12.5, shown as "12.50" followed by the currency's
                        // html_entity text.
                        Double price = Double.valueOf(product.getPrice().getFractional());
                        if (product.getPrice().getCurrency() != null) {
                            Double subUnit = (double) product.getPrice().getCurrency().getSubunit_to_unit();
                            price = price / subUnit;
                            // A zero price hides the label with INVISIBLE, so the label keeps its
                            // space in the layout.
                            if (price == 0) {
                                viewHolder.line2Tv.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.line2Tv.setVisibility(View.VISIBLE);
                                viewHolder.line2Tv.setText(String.format("%.2f", price) + product.getPrice().getCurrency().getHtml_entity());
                            }
                        }
                    }

                    // The quantity text is filled in, but this line then hides the label on every
                    // product row.
                    viewHolder.line3Tv.setText(context.getString(R.string.quantity) + ": " + product.getQuantity());
                    viewHolder.line3Tv.setVisibility(View.GONE);

                    // Without images the thumbnail view is removed from the layout; with images,
                    // only the first image's thumbnail is loaded.
                    if (product.getImages() != null && !product.getImages().isEmpty()) {
                        viewHolder.img.setVisibility(View.VISIBLE);
                        ProductImage pImg = (ProductImage) product.getImages().get(0);
                        if (pImg != null && pImg.getThumbnail() != null) {
                            viewHolder.img.setImageUrl(pImg.getThumbnail());
                        }
                    } else {
                        viewHolder.img.setVisibility(View.GONE);
                    }
                }

                int indicatorColor = Color.BLACK;
                int labelPrimaryColor = Color.BLACK;
                if(d != null) {
                    try {
                        indicatorColor = Color.parseColor(d.getIndicatorsColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        labelPrimaryColor = Color.parseColor(d.getLabelPrimaryColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Color.parseColor(d.getNavigationBarColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // In two-pane mode the arrow indicator shows only on the row at selectedItem,
                // tinted with the label primary color; otherwise the ic_next drawable is tinted
                // with the indicator color.
                if(isTwoPane) {
                    viewHolder.indicator.setVisibility(View.GONE);

                    if(position == selectedItem) {
                        UIUtil.colorizeIcon(R.drawable.indicator_arrow,labelPrimaryColor,viewHolder.indicator);
                        viewHolder.indicator.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.indicator.setVisibility(View.GONE);
                    }


                } else {
                    UIUtil.colorizeIcon(R.drawable.ic_next, indicatorColor, context);
                }

                // Favorite products show a star over a corner triangle tinted with the label
                // primary color; the star is brought to the front last, so it sits above the
                // triangle.
                if(Storage.isInProductFavorites(String.valueOf(product.getId()),context)) {
                    int primeCul = Color.BLACK;
                    if(d != null) {
                        try {
                            primeCul = Color.parseColor(d.getLabelPrimaryColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    UIUtil.colorizeIcon(R.drawable.ic_action_star2, Color.WHITE, context);
                    UIUtil.colorizeIcon(R.drawable.top_left_triangle, primeCul, context);
                    viewHolder.likeImg.setVisibility(View.VISIBLE);
                    viewHolder.triangleLikeImg.setVisibility(View.VISIBLE);
                    viewHolder.triangleLikeImg.bringToFront();
                    viewHolder.likeImg.bringToFront();
                } else {
                    viewHolder.likeImg.setVisibility(View.GONE);
                    viewHolder.triangleLikeImg.setVisibility(View.GONE);
                }
            }
        }
        return v;

    }

    private ItemsFilter mFilter;

    /**
     * Type 1 rows, the section headers, stay pinned at the top while the list scrolls.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Two types, 0 for products and 1 for headers, so ListView never hands a header view to a
     * product row or the reverse.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Section indexes past the end map to the last section.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return sections[(sectionIndex >= sections.length) ? sections.length - 1 : sectionIndex].listPosition;
    }

    /**
     * Positions past the end map to the last row, and that row's sectionPosition is returned.
     */
    @Override
    public int getSectionForPosition(int position) {
        return getItem((position >= getCount()) ? getCount() - 1 : position).sectionPosition;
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
     * Reads the flattened items list; positions at or past the end map to the last row.
     */
    @Override
    public Item getItem(int position) {
        return items.get((position >= items.size()) ? items.size() -1 : position);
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
     * Changing the pane mode or the selection changes nothing on screen until the rows are drawn
     * again.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Returns null for header rows, since headers carry no product.
     */
    public Product getProductAt(int position) {
        position = (position >= items.size()) ? items.size() -1 : position;

        return items.get(position) != null ? (Product)items.get(position).getItemObject() : null;
    }

    /**
     * A single ItemsFilter is created on first use and then reused.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemsFilter();
        }
        return mFilter;
    }

    /**
     * Guards reads and replacement of products between setItems and the filter's worker-thread
     * pass, and wraps the rebuild in publishResults.
     */
    private final Object mLock = new Object();

    /**
     * As with any Android Filter, performFiltering runs on a worker thread and publishResults on
     * the UI thread; the first works on a copy of products, the second rebuilds items from the
     * result.
     */
    private class ItemsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null or empty query returns the products list itself, not a copy.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    results.values = products;
                    results.count = products.size();
                }
            } else {
                // The query gets the same normalization as each product name below.
                String prefixString = Normalizer.normalize(prefix.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                final ArrayList<Product> snapshot;
                synchronized (mLock) {
                    snapshot = new ArrayList<Product>(products);
                }
                final int count = snapshot.size();
                final ArrayList<Product> newItems = new ArrayList<Product>(count);
                String itemName;
                for (Product x : snapshot) {
                    final Product item = x;
                    itemName = null;
                    if(item.getName() != null) {
                        // Names and the prefix are lower-cased, then stripped of their accents.
                        // "Élan" becomes "elan", so it matches "e" and "é".
                        itemName = Normalizer.normalize(item.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    }
                    // Products without a name never match a non-empty query.
                    if (itemName != null) {
                        if (itemName.startsWith(prefixString)) {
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
            ArrayList<Product> list = (ArrayList<Product>)results.values;
            items.clear();

            synchronized (mLock) {
                // The filtered list is grouped by the current sortType; in favorite mode the
                // result is narrowed to favorites again.
                if(sortType.equals("organization")) {
                    generateProductsOrgIndexes(list);
                } else if(sortType.equals("last_name")) {
                    generateProductsAlphaIndexes(list);
                } else if(sortType.equals("categories")) {
                    generateProductsCategoriesIndexes(list);
                } else if(sortType.equals("favorite")) {
                    generateProductsFavoritesIndexes(list);
                }
            }

            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds a product row's child views, so getView looks them up only when it inflates the row.
     */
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

    /**
     * Takes effect on the next setItems call or filter result; the current rows are not rebuilt
     * here.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}

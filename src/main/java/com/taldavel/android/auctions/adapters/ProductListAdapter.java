/*
 * Turns a list of products into a sectioned list for a pinned-section list view. Products are
 * sorted and split into three groups: winning (leading), losing (bid but not leading) and other.
 * These are flattened into one list of Item rows, where each non-empty group gets a header row
 * followed by its products. The flattened items, not the ArrayAdapter's own storage, back
 * getCount, getItem and the section lookups, so setItems must run before positions are read. Rows
 * show a product's image, prices and bid count in colors from the saved design, and a click opens
 * a ProductScreen for that product through the fragment listener.
 */
package com.taldavel.android.auctions.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.interfaces.OnFragmentInteractionListener;
import com.taldavel.android.auctions.model.Auction;
import com.taldavel.android.auctions.model.Design;
import com.taldavel.android.auctions.model.Item;
import com.taldavel.android.auctions.model.Product;
import com.taldavel.android.auctions.model.comparator.ProductComparator;
import com.taldavel.android.auctions.screens.ProductScreen;
import com.taldavel.android.auctions.utils.PreferencesManager;
import com.taldavel.android.auctions.utils.UIUtils;
import com.taldavel.android.auctions.views.NetworkImageView;
import com.taldavel.android.auctions.views.PinnedSectionListView;

import io.reactivex.subjects.PublishSubject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Item type 1 marks a header row and type 0 a product row. Both the pinned-section and
 * section-index contracts are answered from the same flattened items list.
 */
public class ProductListAdapter extends ArrayAdapter<Item<Product>>
        implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    private final PublishSubject<Product> onClickSubject = PublishSubject.create();
    private ArrayList<Product> products = new ArrayList<Product>();
    private Context context;
    private NumberFormat format = NumberFormat.getCurrencyInstance();
    private OnFragmentInteractionListener listener;
    /**
     * Holds -1 until setSelectedItem stores a position; the adapter itself never changes it.
     */
    private int selectedItem = -1;
    private Auction auction;

    /**
     * Maps a group's tag, prefixed with its group key ("0_", "1_" or "2_"), to that key. It is
     * used only to tell whether a group was already created during the current pass.
     */
    private HashMap<String, Integer> indexer;
    private String productSections[];
    /**
     * One header Item per non-empty group, in group order; its listPosition is where that header
     * sits in items.
     */
    private Item sections[];
    /**
     * The rows the list shows, with headers and products interleaved.
     */
    private ArrayList<Item> items;

    public ProductListAdapter(Context context, int textViewResourceId, Auction auction, OnFragmentInteractionListener listener) {
        super(context, textViewResourceId);
        this.context = context;
        this.listener = listener;
        this.auction = auction;

        indexer = new HashMap<>();
        items = new ArrayList<>();

    }

    /**
     * A null list is ignored and the current rows stay. The given list is kept and sorted in
     * place, so the caller's list order changes too.
     */
    public void setItems(ArrayList<Product> products) {
        if (products != null) {
            this.products = products;
            generateIndexes(products);
            notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds indexer, sections and items from scratch, and does not call notifyDataSetChanged
     * itself.
     */
    public void generateIndexes(ArrayList<Product> products) {

        indexer.clear();

        // Sorting first leaves each group's products in comparator order, since each group
        // receives them in the order they come.
        Collections.sort(products, new ProductComparator());
        // Keyed by the fixed group numbers 0, 1 and 2, so the loop below yields winning, losing,
        // then other, whichever product came first; Group.compareTo plays no part here.
        TreeMap<Integer, Group> groups = new TreeMap<Integer, Group>();
        String winningGroupTag = "0_" + context.getString(R.string.winning_auctions_tag);
        String losingGroupTag = "1_" + context.getString(R.string.losing_auctions_tag);
        String otherGroupTag = "2_" + context.getString(R.string.other_products_tag);
        for (Product p : products) {
            // Leading takes precedence over having a bid: a product that is leading and has a bid
            // goes only to the winning group.
            if (p.isLeading()) {
                int groupCount = 0;
                if (!indexer.containsKey(winningGroupTag)) {
                    indexer.put(winningGroupTag, groupCount);
                    groups.put(groupCount, new Group(context.getString(R.string.winning_auctions_tag)));
                }
                groups.get(groupCount).getList().add(p);
            } else if (p.hasBid()) {
                int groupCount = 1;
                if (!indexer.containsKey(losingGroupTag)) {
                    indexer.put(losingGroupTag, groupCount);
                    groups.put(groupCount, new Group(context.getString(R.string.losing_auctions_tag)));
                }
                groups.get(groupCount).getList().add(p);
            } else {
                int groupCount = 2;
                if (!indexer.containsKey(otherGroupTag)) {
                    indexer.put(otherGroupTag, groupCount);
                    groups.put(groupCount, new Group(context.getString(R.string.other_products_tag)));
                }
                groups.get(groupCount).getList().add(p);
            }
        }

        productSections = new String[indexer.size()];

        int sectionPos = 0;
        int listPos = 0;
        items.clear();
        // Sized by the groups actually created, so a group with no products gets no header.
        sections = new Item[groups.size()];
        for (int gr : groups.keySet()) {
            Group g = groups.get(gr);
            // Example: A and D leading, B with a bid only, C with neither. Items become header 0
            // at 0, A at 1, D at 2, header 1 at 3, B at 4, header 2 at 5, C at 6. sections then
            // holds list positions 0, 3 and 5. The sections entry and the header row are built as
            // separate objects with the same values.
            sections[sectionPos] = new Item<Product>(1, g.getHeader(), null, sectionPos, listPos);
            items.add(new Item<Product>(1, g.getHeader(), null, sectionPos, listPos++));

            Iterator<Product> iterator = g.getList().iterator();
            while (iterator.hasNext()) {
                Product p = iterator.next();
                // Product rows carry empty text and the section index of the header above them.
                items.add(new Item<Product>(0, "", p, sectionPos, listPos++));
            }
            sectionPos++;
        }
    }


    @Override
    @Nullable
    public Item<Product> getItem(int position) {
        // A position past the end is clamped to the last row, e.g. position 9 with 7 rows returns
        // row 6. An empty list or a negative position is not clamped, and items.get throws.
        if (position >= getCount() && getCount() > 0) position = items.size() - 1;
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Item<Product> item = getItem(position);
        // The list view recycles only views of the type given by getItemViewType, so a non-null
        // convertView here already has the header layout, and likewise the row layout below.
        if (item.type == 1) {
            if (v == null) {
                v = vi.inflate(R.layout.item_product_header, null);
            }
            TextView textTv = (TextView) v.findViewById(R.id.text);
            textTv.setText(item.text);
            View wrapper = v.findViewById(R.id.wrapper);
            wrapper.setBackgroundColor(context.getResources().getColor(R.color.divider));

        } else if (item.type == 0) {
            if (v == null) {
                v = vi.inflate(R.layout.item_product_row, null);
            }

            // A holder is built on every bind, so the design colors are read and applied again
            // each time a row is shown.
            MViewHolder holder = new MViewHolder(v);
            final Product product = item.getItemObject();

            // With images, the placeholder is set as the view's default image and the thumbnail
            // URL is handed to it; without images, the placeholder is set directly.
            if (product.hasImages()) {
                holder.img.setDefaultImageResId(R.drawable.placeholder);
                holder.img.setImageUrl(product.getThumbnailUrl());
            } else {
                holder.img.setImageResource(R.drawable.placeholder);
            }
            holder.productName.setText(product.getName());
            holder.startPrice.setText(format.format(product.getStartPrice()));
            holder.currentPrice.setText(format.format(product.getCurrentPrice()));
            // For a row position this is the same product as above. The price style follows the
            // grouping rule: leading first, then any bid, else the default. A style that sets a
            // text color replaces the color the holder applied.
            Product p = getProductAt(position);
            if (p.isLeading()) {
                holder.currentPrice.setTextAppearance(this.context, R.style.CurrentPriceStyle_Leading);
            } else if (p.hasBid()) {
                holder.currentPrice.setTextAppearance(this.context, R.style.CurrentPriceStyle_Outbid);
            } else {
                holder.currentPrice.setTextAppearance(this.context, R.style.CurrentPriceStyle);
            }
            holder.bidCount.setText(Integer.toString(product.getBidCount()));
            // The click builds a new ProductScreen with the product and auction serialized into
            // its arguments under "product" and "auction" and hands it to the listener. With
            // AuctionActivity as listener, it is pushed on the back stack and the up arrow shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductScreen fragment = ProductScreen.newInstance();
                    Bundle b = new Bundle();
                    b.putSerializable("product", product);
                    b.putSerializable("auction", auction);
                    fragment.setArguments(b);
                    listener.replaceFragment(fragment);
                }
            });

        }
        return v;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows, type 1, are the pinned type.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the header and row type values stored in items.
        return 2;
    }

    @Override
    public int getPosition(Item item) {
        // Looks the item up by equality in the flattened list, giving -1 when it is absent.
        return items.indexOf(item);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index past the end is clamped to the last section, e.g. 5 with three sections returns
        // section 2's position, 5 in the example above.
        if (sectionIndex >= sections.length) sectionIndex = sections.length - 1;
        return sections[sectionIndex].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamps like getItem, then reports the section recorded on the row, so a product row
        // answers its header's section.
        return getItem(position >= getCount() ? getCount() - 1 : position).sectionPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public Product getProductAt(int position) {
        // Clamps like getItem. At a header position the item object is null, so null is returned.
        if (position >= items.size()) position = items.size() - 1;
        return (Product) items.get(position).getItemObject();
    }

    /**
     * Collects one group's products under its header text while the indexes are built.
     */
    private class Group implements Comparable<Group> {
        private ArrayList<Product> list;
        private String header;

        public Group(String header) {
            this.list = new ArrayList<Product>();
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

        @Override
        public int compareTo(Group another) {
            // Orders groups by header text; the TreeMap in generateIndexes orders by its integer
            // keys instead.
            return getHeader().compareTo(another.getHeader());
        }
    }

    /**
     * Finds a row's views and tints them; it extends RecyclerView.ViewHolder only to hold views
     * inside this ArrayAdapter.
     */
    class MViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView img;
        TextView productName;
        TextView startPrice;
        ImageView startPriceIcon;
        ImageView bidCountIcon;
        ImageView arrow;
        TextView currentPrice;
        TextView bidCount;

        public MViewHolder(View itemView) {
            super(itemView);

            // The design comes from the shared PreferencesManager rather than from the adapter; if
            // none was saved, both colors keep colorAccent.
            Design design = PreferencesManager.INSTANCE.getDesign();
            int colorAccent = getContext().getResources().getColor(R.color.colorAccent); //Defaults when the design gives no usable colors
            int labelPrimaryColor = getContext().getResources().getColor(R.color.colorAccent);
            if (design != null) {
                // Parsing runs in order: if the indicators color parses but the label color does
                // not, the first keeps its parsed value and the label color stays colorAccent.
                try {
                    colorAccent = Color.parseColor(design.getIndicatorsColor());
                    labelPrimaryColor = Color.parseColor(design.getLabelPrimaryColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            img = (NetworkImageView) itemView.findViewById(R.id.product_photo);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            startPrice = (TextView) itemView.findViewById(R.id.start_price_value);
            startPriceIcon = (ImageView) itemView.findViewById(R.id.icon_start_price);
            // Each icon is tinted with the indicators color, or colorAccent by default.
            UIUtils.colorizeIcon(R.drawable.icon_start, colorAccent, startPriceIcon);
            bidCountIcon = (ImageView) itemView.findViewById(R.id.icon_bid);
            UIUtils.colorizeIcon(R.drawable.icon_bid, colorAccent, bidCountIcon);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            UIUtils.colorizeIcon(R.drawable.icon_next, colorAccent, arrow);
            currentPrice = (TextView) itemView.findViewById(R.id.current_price_value);
            bidCount = (TextView) itemView.findViewById(R.id.bid_count);

            // The name uses the label color; prices and bid count use the indicators color.
            productName.setTextColor(labelPrimaryColor);
            startPrice.setTextColor(colorAccent);
            currentPrice.setTextColor(colorAccent);
            bidCount.setTextColor(colorAccent);


        }
    }


}

package com.taldavel.android.auctions.model;

/**
 * Entry of a sectioned list, either an item or a section header.
 * @param <T> The type of object included in the item.
 */
public class Item<T extends AbstractModel> {

    public static final int ITEM = 0;
    public static final int SECTION = 1;

    /**
     * Either ITEM or SECTION; it cannot change after construction.
     */
    public final int type;
    public final String text;
    private T object;

    /**
     * Used when the item should belong in any of the sections
     */
    public int sectionPosition;
    public int listPosition;

    /**
     * Selection state starts false for both constructors.
     */
    private boolean selected = false;

    public Item(int type, String text, T object, int sectionPosition, int listPosition) {
        this.type = type;
        this.text = text;
        this.object = object;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    /**
     * Constructor for a plain item. Text stays null, so toString returns null, and both positions
     * stay 0.
     */
    public Item(T object) {
        this.object = object;
        this.text = null;
        this.type = ITEM;
    }

    public T getItemObject() {
        return object;
    }

    @Override
    public String toString() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Wraps a model object as one row of a sectioned list. type tells a plain ITEM from a SECTION
 * header, and text is the label that toString returns.
 */
package com.taldavel.android.events.lib.model;

public class Item<T extends AbstractModel>{
	private T itemObject;
    public final String text;
    public final int type;
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public int sectionPosition;
    public int listPosition;
    private boolean isSelected = false;

    public Item(int type, String text, T s, int sectionPosition, int listPosition) {
        this.type = type;
        this.text = text;
        this.itemObject = s;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

	/**
	 * The short form for plain rows: type is ITEM, text is null, and both positions stay 0, so
	 * toString gives null.
	 */
	public Item(T s) {
		this.itemObject = s;
		this.text = null;
		this.type = ITEM;
	}
	public T getItemObject() {
        return itemObject;
    }

    /**
     * Returns text unchanged, which is null for rows made with the one-argument constructor.
     */
    @Override
    public String toString() {
        return text;
    }

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}

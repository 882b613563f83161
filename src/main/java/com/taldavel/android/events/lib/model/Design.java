/*
 * Holds color and image settings for the interface, adding fields to the Design class of the
 * auctions package. The constructor gives every string field the value "#ffffff", so any value the
 * configuration does not replace stays white. Such values still parse with Color.parseColor, as
 * YoutubesFrag does with the label and navigation bar colors. The mosaic color list has no default
 * and stays null until it is set.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Design  extends com.taldavel.android.auctions.model.Design implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization of this class stable when the class is
	 * rebuilt, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 8629013489871173413L;

	/**
	 * Filled from the JSON key "mosaic_colors". Callers must handle null when the key is absent.
	 */
	@JsonProperty("mosaic_colors")
    private ArrayList<String> mosaicColors;
    
	/**
	 * YoutubesFrag parses this value as the background of the pull-to-refresh header text.
	 */
	private String navigationBarColor;
	private String navigationBarImage;
	private String tableSectionHeaderColor;
	private String tableCellBackgroundColor;
	private String tableCellThreadBackgroundColor;
	private String tableCellBreakBackgroundColor;
	private String tableCellSelectedColor;
	private String tableCellThreadSelectedColor;
	private String tableCellAccessoryViewImage;
	/**
	 * YoutubesFrag parses this value as the color of the pull-to-refresh progress bar.
	 */
	private String labelPrimaryColor;
	private String backgroundDefaultColor;
	private String navigationBarTitleColor;
	private String contentBackgroundColor;
	private String indicatorsColor;
	private String frontImageBackgroundColor;
	
	/**
	 * Each field gets "#ffffff" here, so a getter never returns null for these fields unless a
	 * setter or deserialization stores null.
	 */
	public Design()
	{
		navigationBarColor = "#ffffff";
		// The fields named for images get the same "#ffffff" default as the color fields.
		navigationBarImage = "#ffffff";
		tableSectionHeaderColor = "#ffffff";
		tableCellBackgroundColor = "#ffffff";
		tableCellThreadBackgroundColor = "#ffffff";
		tableCellBreakBackgroundColor = "#ffffff";
		tableCellSelectedColor = "#ffffff";
		tableCellThreadSelectedColor = "#ffffff";
		tableCellAccessoryViewImage = "#ffffff";
		labelPrimaryColor = "#ffffff";
		backgroundDefaultColor = "#ffffff";
		navigationBarTitleColor = "#ffffff";
		contentBackgroundColor = "#ffffff";
		indicatorsColor = "#ffffff";
		frontImageBackgroundColor = "#ffffff";
	}
	
    public ArrayList<String> getMosaicColors() {
		return mosaicColors;
	}

	public void setMosaicColors(ArrayList<String> mosaicColors) {
		this.mosaicColors = mosaicColors;
	}
    
    public String getContentBackgroundColor() {
		return contentBackgroundColor;
	}

	public void setContentBackgroundColor(String contentBackgroundColor) {
		this.contentBackgroundColor = contentBackgroundColor;
	}

	public String getIndicatorsColor() {
		return indicatorsColor;
	}

	public void setIndicatorsColor(String indicatorsColor) {
		this.indicatorsColor = indicatorsColor;
	}

    public String getNavigationBarTitleColor() {
		return navigationBarTitleColor;
	}

	public void setNavigationBarTitleColor(String navigationBarTitleColor) {
		this.navigationBarTitleColor = navigationBarTitleColor;
	}

	public String getNavigationBarColor() {
		return navigationBarColor;
	}

	public void setNavigationBarColor(String navigationBarColor) {
		this.navigationBarColor = navigationBarColor;
	}

	public String getNavigationBarImage() {
		return navigationBarImage;
	}

	public void setNavigationBarImage(String navigationBarImage) {
		this.navigationBarImage = navigationBarImage;
	}

	public String getTableSectionHeaderColor() {
		return tableSectionHeaderColor;
	}

	public void setTableSectionHeaderColor(String tableSectionHeaderColor) {
		this.tableSectionHeaderColor = tableSectionHeaderColor;
	}

	public String getTableCellBackgroundColor() {
		return tableCellBackgroundColor;
	}

	public void setTableCellBackgroundColor(String tableCellBackgroundColor) {
		this.tableCellBackgroundColor = tableCellBackgroundColor;
	}

	public String getTableCellThreadBackgroundColor() {
		return tableCellThreadBackgroundColor;
	}

	public void setTableCellThreadBackgroundColor(String tableCellThreadBackgroundColor) {
		this.tableCellThreadBackgroundColor = tableCellThreadBackgroundColor;
	}

	public String getTableCellBreakBackgroundColor() {
		return tableCellBreakBackgroundColor;
	}

	public void setTableCellBreakBackgroundColor(String tableCellBreakBackgroundColor) {
		this.tableCellBreakBackgroundColor = tableCellBreakBackgroundColor;
	}

	public String getTableCellSelectedColor() {
		return tableCellSelectedColor;
	}

	public void setTableCellSelectedColor(String tableCellSelectedColor) {
		this.tableCellSelectedColor = tableCellSelectedColor;
	}

	public String getTableCellThreadSelectedColor() {
		return tableCellThreadSelectedColor;
	}

	public void setTableCellThreadSelectedColor(String tableCellThreadSelectedColor) {
		this.tableCellThreadSelectedColor = tableCellThreadSelectedColor;
	}

	public String getTableCellAccessoryViewImage() {
		return tableCellAccessoryViewImage;
	}

	public void setTableCellAccessoryViewImage(String tableCellAccessoryViewImage) {
		this.tableCellAccessoryViewImage = tableCellAccessoryViewImage;
	}

	public String getLabelPrimaryColor() {
		return labelPrimaryColor;
	}

	public void setLabelPrimaryColor(String labelPrimaryColor) {
		this.labelPrimaryColor = labelPrimaryColor;
	}

	public String getBackgroundDefaultColor() {
		return backgroundDefaultColor;
	}

	public void setBackgroundDefaultColor(String backgroundDefaultColor) {
		this.backgroundDefaultColor = backgroundDefaultColor;
	}
    
	/**
	 * This field has a getter but no setter in this class.
	 */
	public String getFrontImageBackgroundColor() {
		return frontImageBackgroundColor;
	}

}

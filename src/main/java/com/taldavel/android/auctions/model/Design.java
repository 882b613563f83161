/*
 * Holds theme settings as color strings. Each has a default that stands until its setter replaces
 * it. The list of mosaic colors is the only field bound to a JSON key here. Getters return the
 * field and setters assign it, with no conversion or check in between, so whatever string is
 * stored is handed back unchanged.
 */
package com.taldavel.android.auctions.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Design implements Serializable {

    /**
     * Fixed so that serialized Design objects still load after compatible changes to the class.
     * Changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 8629013489871173413L;

    /**
     * Has no default, so it stays null until it is set or filled from the "mosaic_colors" JSON
     * key. Callers must handle null.
     */
    @JsonProperty("mosaic_colors")
    private ArrayList<String> mosaicColors;

    /**
     * Defaults are "#rrggbb" strings. A setter given null stores null, and the getter then returns
     * null.
     */
    private String navigationBarColor = "#0066a4";
    /**
     * Defaults to a color string, like the fields around it.
     */
    private String navigationBarImage = "#ffffff";
    private String navigationBarTitleColor = "#ffffff";
    private String tableSectionHeaderColor = "#ffffff";
    /**
     * All the table cell fields default to "#ffffff". Each can be changed on its own.
     */
    private String tableCellBackgroundColor = "#ffffff";
    private String tableCellThreadBackgroundColor = "#ffffff";
    private String tableCellBreakBackgroundColor = "#ffffff";
    private String tableCellSelectedColor = "#ffffff";
    private String tableCellThreadSelectedColor = "#ffffff";
    /**
     * Also defaults to a color string.
     */
    private String tableCellAccessoryViewImage = "#ffffff";
    /**
     * Shares its default with navigationBarColor, but the two are set independently.
     */
    private String labelPrimaryColor = "#0066a4";
    private String backgroundDefaultColor = "#ffffff";
    private String contentBackgroundColor = "#ffffff";
    /**
     * The only field that defaults to "#999999". Every other default is "#0066a4" or "#ffffff".
     */
    private String indicatorsColor = "#999999";
    private String frontImageBackgroundColor = "#ffffff";

    public ArrayList<String> getMosaicColors() {
        return mosaicColors;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show through the
     * getter.
     */
    public void setMosaicColors(ArrayList<String> mosaicColors) {
        this.mosaicColors = mosaicColors;
    }

    public String getContentBackgroundColor ()
    {
        return contentBackgroundColor;
    }

    public void setContentBackgroundColor (String contentBackgroundColor)
    {
        this.contentBackgroundColor = contentBackgroundColor;
    }

    public String getIndicatorsColor ()
    {
        return indicatorsColor;
    }

    public void setIndicatorsColor (String indicatorsColor)
    {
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
     * No setter is declared for this field, so nothing in this class changes it from its default.
     */
    public String getFrontImageBackgroundColor ()
    {
        return frontImageBackgroundColor;
    }
}

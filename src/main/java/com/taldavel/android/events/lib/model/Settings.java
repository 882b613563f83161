package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The Class Settings.
 */
public class Settings implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields keep the same
	 * shape.
	 */
	private static final long serialVersionUID = 5201977266710132067L;

	/**
	 * Annotated so each flag binds to its field under the field name, including the is prefix.
	 */
	@JsonProperty
	private boolean isRoundedPictures;

	@JsonProperty
	private boolean isRatingVisible;
	
	@JsonProperty
	private boolean isSpeakerOrderingSegmentedVisible;
	
	@JsonProperty
	private boolean isSharingEnabled;
	
	@JsonProperty
	private boolean isAddingToContactEnabled;
	
	/**
	 * menuType and coverType default to 0 when the JSON omits them.
	 */
	private int menuType;

	private int coverType;

	/**
	 * These two have only getters, so Jackson fills them by writing the fields. twitterSearchCount
	 * stays a string and is never parsed here.
	 */
	private String twitterSearchCount;

	private String bannerItemSortKey;

	public Settings() {
	}

	/**
	 * Checks if is rounded pictures.
	 *
	 * @return true, if is rounded pictures
	 */
	public boolean isRoundedPictures() {
		return isRoundedPictures;
	}

	/**
	 * Sets the rounded pictures.
	 *
	 * @param isRoundedPictures
	 *            the new rounded pictures
	 */
	public void setRoundedPictures(boolean isRoundedPictures) {
		this.isRoundedPictures = isRoundedPictures;
	}
	
	/**
	 * Checks if is rating visible.
	 *
	 * @return true, if is rating visible
	 */
	public boolean isRatingVisible() {
		return isRatingVisible;
	}
	
	/**
	 * Sets the rating visible
	 *
	 * @param isRatingVisible
	 */
	public void setRatingVisible(boolean isRatingVisible) {
		this.isRatingVisible = isRatingVisible;
	}
	
	/**
	 * Checks if is speaker ordering segmented visible.
	 *
	 * @return true, if is speaker ordering segmented visible
	 */
	public boolean isSpeakerOrderingSegmentedVisible() {
		return isSpeakerOrderingSegmentedVisible;
	}
	
	/**
	 * Sets the speaker ordering segmented visible.
	 *
	 * @param isSpeakerOrderingSegmentedVisible
	 *          the new speaker ordering segmented visible
	 */
	public void setSpeakerOrderingSegmentedVisible(
			boolean isSpeakerOrderingSegmentedVisible) {
		this.isSpeakerOrderingSegmentedVisible = isSpeakerOrderingSegmentedVisible;
	}

	/**
	 * Checks if is sharing enabled
	 * @return
	 */
	public boolean isSharingEnabled() {
		return isSharingEnabled;
	}
	
	/**
	 * Sets sharing enabled
	 * @param isSharingEnabled
	 */
	public void setSharingEnabled(boolean isSharingEnabled) {
		this.isSharingEnabled = isSharingEnabled;
	}

	public int getMenuType() {
		return menuType;
	}

	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	
	public int getCoverType() {
		return coverType;
	}

	public void setCoverType(int coverType) {
		this.coverType = coverType;
	}

	public boolean isAddingToContactEnabled() {
		return isAddingToContactEnabled;
	}

	public void setAddingToContactEnabled(boolean isAddingToContactEnabled) {
		this.isAddingToContactEnabled = isAddingToContactEnabled;
	}
	
	public String getTwitterSearchCount() {
		return twitterSearchCount;
	}

	public String getBannerItemSortKey() {
		return bannerItemSortKey;
	}


}

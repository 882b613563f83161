package com.taldavel.android.events.lib.model;

/**
 * A news item. Its theme is the "news_themes" dependency (in an event and in the catalogue).
 */
public class News extends AbstractModel {

	/**
	 * Kept as the raw string; callers parse it.
	 */
	private String publication_date;
	private String title;
	private String author;
	private String lead;
	/**
	 * HTML.
	 */
	private String content;
	private String image;

	public News() {
	}

	public String getPublication_date() {
		return publication_date;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getLead() {
		return lead;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

}

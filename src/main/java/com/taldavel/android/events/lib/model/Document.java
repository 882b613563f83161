package com.taldavel.android.events.lib.model;

/**
 * A downloadable document. media and mimetype group the documents list, so the natural order keeps
 * documents of one media together and sorts them by name within it.
 */
public class Document extends AbstractModel implements Comparable<Document> {

	private String name;
	/**
	 * Display text such as "1.2 MB"; it is shown as is.
	 */
	private String size;
	private String file;
	private String url;
	private String media;
	private String mimetype;

	public Document() {
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getFile() {
		return file;
	}

	public String getUrl() {
		return url;
	}

	public String getMedia() {
		return media;
	}

	public String getMimetype() {
		return mimetype;
	}

	/**
	 * By kind of media, then by name ignoring case. The list groups documents under the type name
	 * of their media (PDF, image, video, audio, document, other), and "text" and "vnd" media share
	 * the document group, so the kind is compared rather than the raw media string. A null media or
	 * name sorts after any other value.
	 */
	@Override
	public int compareTo(Document another) {
		int result = kindOf(media) - kindOf(another.getMedia());
		if (result == 0) {
			if (name == null) {
				result = another.getName() == null ? 0 : 1;
			} else if (another.getName() == null) {
				result = -1;
			} else {
				result = name.compareToIgnoreCase(another.getName());
			}
		}
		return result;
	}

	/**
	 * Same tests, in the same order, as UIUtil.getNameForMimeType.
	 */
	private static int kindOf(String media) {
		if (media == null) {
			return 6;
		} else if (media.contains("pdf")) {
			return 0;
		} else if (media.contains("image")) {
			return 1;
		} else if (media.contains("video")) {
			return 2;
		} else if (media.contains("audio")) {
			return 3;
		} else if (media.contains("text") || media.contains("vnd")) {
			return 4;
		}
		return 5;
	}

}

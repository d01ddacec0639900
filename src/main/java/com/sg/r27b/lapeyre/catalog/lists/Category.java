package com.sg.r27b.lapeyre.catalog.lists;

/**
 * One category of a catalog's summary: its title, the page it opens at (as read from the XML, so
 * a String) and its image.
 */
public class Category {

	private String title;
	private String page;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

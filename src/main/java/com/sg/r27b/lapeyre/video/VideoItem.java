package com.sg.r27b.lapeyre.video;

import java.io.Serializable;

/**
 * One video category (id, title, image, link) or one video (title, filename, photo, type, height,
 * width), as the category and list handlers read them from their XML attributes.
 */
public class VideoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String image;
	private String link;
	private String filename;
	private String photo;
	private String type;
	private String height;
	private String width;

	public VideoItem() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}

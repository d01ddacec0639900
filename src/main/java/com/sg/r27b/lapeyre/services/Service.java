/*
 * Holds one grid entry: a title, a base URL, a small image name, and full image names for portrait
 * and landscape. Every field starts as an empty string. Services hands the base URL and both full
 * image names to ServiceDetail, which appends the name for the current orientation to the base
 * URL.
 */
package com.sg.r27b.lapeyre.services;

public class Service {
	private String title = "";
	private String base_url = "";
	private String small_image = "";
	private String full_image_port = "";
	private String full_image_land = "";

	public Service() {

	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBase_url(String base_url) {
		this.base_url = base_url;
	}

	public String getBase_url() {
		return this.base_url;
	}

	public String getSmall_image() {
		return this.small_image;
	}

	public void setSmall_image(String small_image) {
		this.small_image = small_image;
	}

	public String getFull_image_port() {
		return this.full_image_port;
	}

	public void setFull_image_port(String full_image_port) {
		this.full_image_port = full_image_port;
	}

	public String getFull_image_land() {
		return this.full_image_land;
	}

	public void setFull_image_land(String full_image_land) {
		this.full_image_land = full_image_land;
	}
}

/*
 * Holds one list entry: a numeric id, a target page number and a description shown as HTML. The id
 * and page setters take strings; an empty string gives 0, and anything else goes through
 * Integer.parseInt.
 */
package com.sg.r27b.lapeyre.services;

public class Avantage {
	private int id = 0;
	private int page = 0;
	private String desc = "";

	public Avantage() {

	}

	public int getId() {
		return this.id;
	}

	public void setId(String id) {
		if ("".equals(id))
			this.id = 0;
		else
			this.id = Integer.parseInt(id);
	}

	public int getPage() {
		return this.page;
	}

	public void setPage(String page) {
		if ("".equals(page))
			this.page = 0;
		else
			this.page = Integer.parseInt(page);
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

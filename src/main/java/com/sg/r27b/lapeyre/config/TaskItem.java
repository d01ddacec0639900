/*
 * Holds one entry of string fields, each with a getter and a setter. getTaskFromCursor builds an
 * entry from the current row of a database Cursor by matching each field to a named column. The
 * constructor gives an empty entry, and setters can change any field later.
 */
package com.sg.r27b.lapeyre.config;

import android.database.Cursor;

public class TaskItem {
	
	private String type;
	private String title;
	private String url;
	private String tag;
	private String subtitle;
	private String usertype;
	private String ktacolor;
	private String icon;
	private String menu;
	
	/**
	 * Starts every field except menu at the empty string, so those getters return "" rather than
	 * null until they are set; menu stays null.
	 */
	public TaskItem() {
		setType("");
		setUrl("");
		setTitle("");
		setTag("");
		setSubtitle("");
		setUserType("");
		setKtacolor("");
		setIcon("");
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getUserType() {
		return usertype;
	}
	public void setUserType(String userType) {
		this.usertype = userType;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getKtacolor() {
		return ktacolor;
	}
	public void setKtacolor(String ktacolor) {
		this.ktacolor = ktacolor;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must first move it onto a row;
	 * the cursor is neither moved nor closed here. Each column is found by name, and the "id"
	 * column is stored as the tag.
	 */
	public static TaskItem getTaskFromCursor(Cursor c) {
		TaskItem newTask = new TaskItem();
		newTask.setTag(c.getString(c.getColumnIndex("id")));
		newTask.setUrl(c.getString(c.getColumnIndex("url")));
		newTask.setType(c.getString(c.getColumnIndex("type")));
		newTask.setTitle(c.getString(c.getColumnIndex("title")));
		newTask.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
		newTask.setUserType(c.getString(c.getColumnIndex("userType")));
		newTask.setKtacolor(c.getString(c.getColumnIndex("ktaColor")));
		newTask.setIcon(c.getString(c.getColumnIndex("icon")));
		newTask.setMenu(c.getString(c.getColumnIndex("menu")));
		return newTask;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * A second accessor pair on the same usertype field as getUserType/setUserType, so either pair
	 * reads and writes the same value.
	 */
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}
}

/*
 * Collects what PageHandler reads from one page XML document: the root's mapssize attribute and,
 * in document order, the top-level references, hotspots and zones, with each zone's nested zones
 * appended right after it.
 */
package com.obrano.catalog.hotspotsAndMaps;

import java.util.List;
import java.util.Vector;

public class PageFromXml {

	/**
	 * Null until a page start tag is seen, and null again if that tag lacks mapssize; holds the
	 * raw attribute string.
	 */
	String mapsSize = null;

	private List<HotspotObject> listHotspot;
	private List<MapObject> listMaps;
	private List<RefObject> listRef;

	public PageFromXml() {
		listHotspot = new Vector<HotspotObject>();
		listMaps = new Vector<MapObject>();
		listRef = new Vector<RefObject>();
	}

	// GETTERS & SETTERS
	public String getMapsSize() {
		return mapsSize;
	}

	public void setMapsSize(String mapsSize) {
		this.mapsSize = mapsSize;
	}
	
	public List<MapObject> getListMaps() {
		return listMaps;
	}

	public void setListMaps(List<MapObject> listMaps) {
		this.listMaps = listMaps;
	}

	public List<HotspotObject> getListHotspot() {
		return listHotspot;
	}

	public void setListHotspot(List<HotspotObject> listHotspot) {
		this.listHotspot = listHotspot;
	}

	public List<RefObject> getListRef() {
		return listRef;
	}

	public void setListRef(List<RefObject> listRef) {
		this.listRef = listRef;
	}

	public void addToHotspotList(HotspotObject h) {
		listHotspot.add(h);
	}

	public void addToMapList(MapObject h) {
		listMaps.add(h);
	}

	public void addToRefList(RefObject h) {
		listRef.add(h);
	}

}

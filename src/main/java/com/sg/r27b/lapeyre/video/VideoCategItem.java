/*
 * Holds one parsed category index: the declared item count as text and the items in arrival order.
 */
package com.sg.r27b.lapeyre.video;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class VideoCategItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String nrItems;
	/**
	 * Stays null until the first addCateg, so an index with no items leaves it null.
	 */
	private List<VideoItem> categList = null;
	
	VideoCategItem(){
		this.nrItems = "";
	}
	
	void addCateg(VideoItem videoItem) {
		if(categList == null)
			categList=new Vector<VideoItem>(0);
		categList.add(videoItem);
	}
	
	public List<VideoItem> getCategList(){
		return categList;
	}
	
	public int getNbCategList(){
		return categList.size();
	}

	public void setNrItems(String value) {
		nrItems=value;	
	}	
	
	public String getNrItems() {
		return nrItems;
	}	
		
	public void setCategList(List<VideoItem> value){
		categList=value;
	}
}

/*
 * Holds the parsed description of one skin: its id, source, scale type, "w|h" size, "x|y"
 * position, background and nested child descriptions. Skin reads these fields to build its views.
 */
package com.obrano.catalog.objects;

import java.util.List;
import java.util.Vector;

public class SkinInfo {
	private String scaleType;
	private String skinId;
	private String src;
	private String size;
	private String pos;
	private String background;
	/**
	 * Starts empty. addChild appends to it and getChildren returns the same list.
	 */
	private List<SkinInfo> children = new Vector<SkinInfo>();
	
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getScaleType() {
		return scaleType;
	}
	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}
	
	public void addChild(SkinInfo child) {
		this.children.add(child);
	}
	public List<SkinInfo>getChildren() {
		return children;
	}
	public void setSkinId(String skinId){
		this.skinId = skinId;
	}
	public String getSkinId(){
		return this.skinId;
	}
	public void setSrc(String src){
		this.src = src;
	}
	public String getSrc(){
		return this.src;
	}
	public void setSize(String size){
		// A null size or position is ignored, so an earlier value stays in place.
		if(size != null){
			this.size = size;
		}
	}
	public String getSize(){
		return this.size;
	}
	public void setPos(String pos){
		if(pos != null){
			this.pos = pos;
		}
	}
	public String getPos(){
		return this.pos;
	}
	
	
}

/*
 * Holds one hotspot read from page XML (id, pos and icon strings, pixel position and size, and its
 * references) and, as a drawable container, picks its background from the type of its first
 * reference when drawn. PageHandler creates one per hotspot element, sets id, pos and icon, and
 * appends one reference per ref child.
 */
package com.obrano.catalog.hotspotsAndMaps;

import android.content.Context;
import android.graphics.Canvas;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;

import java.util.List;
import java.util.Vector;

public class HotspotObject extends AbstractContainer {

	private String hotspotId;
	private String pos;
	private String icon;
	private int hotspotXPos;
	private int hotspotYPos;
	private int hotspotHeight;
	private int hotspotWidth;
	/**
	 * Kept in document order; only the element at index 0 affects drawing, and onDraw ignores any
	 * later entries.
	 */
	private List<RefObject> listRefHotspot;

	public HotspotObject(Context context) {
		super(context);
		// Every field starts non-null (empty strings, zeros and an empty Vector), so the getters
		// and addToRefHotspotList work before any setter runs.
		hotspotId = "";
		pos = "";
		icon = "";
		hotspotXPos = 0;
		hotspotYPos = 0;
		hotspotHeight = 0;
		hotspotWidth = 0;
		listRefHotspot = new Vector<RefObject>();
	}

	// GETTERS AND SETTERS

	public String getHotspotId() {
		return hotspotId;
	}

	public void setHotspotId(String id) {
		this.hotspotId = id;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getHotspotXPos() {
		return hotspotXPos;
	}

	public void setHotspotXPos(int xPos) {
		this.hotspotXPos = xPos;
	}

	public int getHotspotYPos() {
		return hotspotYPos;
	}

	public void setHotspotYPos(int yPos) {
		this.hotspotYPos = yPos;
	}

	public int getHotspotHeight() {
		return hotspotHeight;
	}

	public void setHotspotHeight(int height) {
		this.hotspotHeight = height;
	}

	public int getHotspotWidth() {
		return hotspotWidth;
	}

	public void setHotspotWidth(int width) {
		this.hotspotWidth = width;
	}

	public List<RefObject> getListRefHotspot() {
		return listRefHotspot;
	}

	public void setListRefHotspot(List<RefObject> listRefHotspot) {
		// Replaces the list outright; passing null makes addToRefHotspotList and onDraw throw
		// NullPointerException.
		this.listRefHotspot = listRefHotspot;
	}

	public void addToRefHotspotList(RefObject obj) {
		listRefHotspot.add(obj);
	}

	@Override
	public String getType() {
		return "HOTSPOT";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A hotspot with no references, or with a null first one, keeps whatever background it
		// already had.
		if (getListRefHotspot().size() > 0
				&& getListRefHotspot().get(0) != null) {
			// Putting the constant first gives a case-sensitive match and returns false for a null
			// type, so an untyped reference matches no branch instead of throwing; url, xurl and
			// yurl share one drawable.
			if ("url".equals(getListRefHotspot().get(0).getType())
					|| "xurl".equals(getListRefHotspot().get(0).getType())
					|| "yurl".equals(getListRefHotspot().get(0).getType())) {
				this.setBackgroundResource(R.drawable.hotspot_url);
			}

			if ("ldc".equals(getListRefHotspot().get(0).getType())) {
				this.setBackgroundResource(R.drawable.hotspot_ldc);
			}

			if ("goto".equals(getListRefHotspot().get(0).getType())) {
			}

			if ("video".equals(getListRefHotspot().get(0).getType())) {
			}

			if ("xurl2".equals(getListRefHotspot().get(0).getType())) {
			}

			if ("yurl1".equals(getListRefHotspot().get(0).getType())) {
			}
		}
	}

}

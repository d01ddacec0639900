package com.obrano.catalog.interfaces;

import com.obrano.catalog.abstracts.AbstractContainer;

/**
 * Layout contract for display containers: sizes and positions are set as strings but read back as
 * floats.
 */
public interface IBasicContainer extends IBasicObject {
	// total width for the container
	public float getObjectWidth();
	// total height for the container
	public float getObjectHeight();
	// based on the screen size (Xpos and Width) display the content in the limits (zoom)
	public void setParentSize(float parentWidth,float parentHeight);
	// discover values for x and y, according to parents' internal specifics
	// set default values for all child if any: width and height
	public void initChildren();
	// set width and height in percentage
	public void setObjectSize(String width, String height);
	// set object always to the parent
	public void setParentObject(AbstractContainer parent);
	
	// set position based on parent coordinates and dimensions
	public float getXPos();
	public float getYPos();
	/**
	 * Position setters take strings, the same way setObjectSize takes width and height as strings.
	 */
	public void setXPos(String xp);
	public void setYPos(String yp);
	// add all newly created empty image object to the display manager
	
	public void addDisplayObject(IBasicContainer mContent);
	// remove object from display manager
	public void removeDisplayObject(IBasicContainer mContent);
	/**
	 * Returned as Object, although setParentObject takes an AbstractContainer.
	 */
	public Object getParentObject();
	public void refreshObject();
	// set new object size, set new position, make sure the content is in the dimension
	public void resize();
	// calculate the internal dimensions of the content elements
	public void resizeContent();
	
}

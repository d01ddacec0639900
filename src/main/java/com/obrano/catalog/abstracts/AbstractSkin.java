package com.obrano.catalog.abstracts;

import android.content.Context;

import com.obrano.catalog.interfaces.ISkin;
import com.obrano.catalog.toolPack.AbstractEnforcer;

/**
 * Container for a skin that allows to create an independent skin for only 1 item of outlet or
 * publication
 *
 */
public abstract class AbstractSkin extends AbstractContainer implements ISkin{

	protected int initialWidth=0;
	protected int initialHeight=0;
	
	
	/**
	 * AbstractSkin
	 * Constructor
	 * @param context the app context
	 */
	public AbstractSkin(Context context) {
		//calls the constructor of Abs Container!
		super(context);
	}

	/**
	 * drawSkin (abstract) 
	 */
	@Override
	public void drawSkin()
	{
		// Like the base container's hooks, this only reports to AbstractEnforcer; skin subclasses
		// override it.
		AbstractEnforcer.getInstance().enforceMethod("drawSkin", this);
	}

	/**
	 * refreshSkin (abstract)
	 */
	@Override
	public void refreshSkin()
	{
		AbstractEnforcer.getInstance().enforceMethod("refreshSkin", this);
	}
	
	/**
	 * loadSkin (abstract)
	 * @param extraObject an extra object that come with the skin
	 */
	public void loadSkin(final Object extraObject)
	{
		AbstractEnforcer.getInstance().enforceMethod("loadSkin", this);
	}

	/**
	 * refreshObject
	 * just update x and y pos values (to the current x and y pos values) 
	 * given by setXPos() and setYPos() respectively
	 */
	@Override
	public void refreshObject() {
		// Overrides the base refreshObject, so skins never reach AbstractEnforcer here. The
		// position strings stay as they are and are parsed again on the next getXPos or getYPos
		// call.
		this.setXPos(this.objXPos);
		this.setYPos(this.objYPos);
	}
}

/*
 * Contract for objects whose ordered list of action descriptions can be set and read.
 */
package com.obrano.catalog.interfaces;

import com.obrano.catalog.objects.ActionDescInfo;

import java.util.ArrayList;

public interface IHaveActionDesc {	
	public void setActions(ArrayList<ActionDescInfo> actionQueueInfo);
	public ArrayList<ActionDescInfo> getActions();
}

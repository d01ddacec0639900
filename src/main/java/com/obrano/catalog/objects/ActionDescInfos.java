/*
 * Named group of actions that ModulesManager finds by actionDescId; setActions appends to the
 * list, and getActions returns that same live list.
 */
package com.obrano.catalog.objects;

import com.obrano.catalog.interfaces.IHaveActionDesc;

import java.util.ArrayList;

public class ActionDescInfos implements IHaveActionDesc{
	public String actionDescId;
	private ArrayList<ActionDescInfo> actions = new ArrayList<ActionDescInfo>();
	public void setActionDescId(String actionDescId) {
		this.actionDescId = actionDescId;
	}

	public String getActionDescId() {
		return actionDescId;
	}

	@Override
	public void setActions(ArrayList<ActionDescInfo> actions) {
		this.actions.addAll(actions);
	}

	@Override
	public ArrayList<ActionDescInfo> getActions() {
		return actions;
	}
}

/*
 * Describes one action and the fields that steer it, and holds a queue of nested actions.
 * getParamsObject lays the parameters supplied by the triggering event over the configured ones.
 */
package com.obrano.catalog.objects;

import com.obrano.catalog.interfaces.IHaveActionDesc;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionDescInfo implements IHaveActionDesc{
	String name;
	String params;
	String target;
	String caller;
	String trigger;
	String confirmation;
	String type;
	java.util.Map<String,String> sourceEventParams = new HashMap<String, String>();	

	private ArrayList<ActionDescInfo> actionQueueInfo = new ArrayList<ActionDescInfo>();
	
	
	public ActionDescInfo(){
		
		actionQueueInfo = new ArrayList<ActionDescInfo>();	
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * split takes a regex, so the pipe is escaped: "show|hide" gives ["show", "hide"], a name
	 * without a pipe gives a one-element array, and a null name throws NullPointerException.
	 */
	public String[] getName() {
		String [] nameArr = name.split("\\|");
		return nameArr;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getParams() {
		return params;
	}
	
	public void setSourceEventParams(java.util.Map<String,String> sourceEventParams) {
		this.sourceEventParams  = sourceEventParams;
	}

	java.util.Map<String, String> paramsObject = new HashMap<String, String>(); 

	public void setParamsObject(java.util.Map<String, String> paramsObject) {
		this.paramsObject = paramsObject;
	}
	
	/**
	 * Copies paramsObject first and sourceEventParams second, so event values win on shared keys:
	 * {page=1, mode=a} with {page=3} yields {page=3, mode=a}. If sourceEventParams was set to
	 * null, the stored paramsObject itself is returned rather than a copy.
	 */
	public java.util.Map<String, String> getParamsObject() {
		java.util.Map<String,String> tmp;
		if (sourceEventParams != null) {
			tmp = new HashMap<String, String>();
			tmp.putAll(paramsObject);
			tmp.putAll(sourceEventParams);
		}else {
			tmp = paramsObject;
		}
		return tmp;
	}


	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getCaller() {
		return caller;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public String getConfirmation() {
		return confirmation;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}


	/**
	 * Appends to the existing queue instead of replacing it; two calls with two actions each leave
	 * four.
	 */
	@Override
	public void setActions(ArrayList<ActionDescInfo> actionQueueInfo) {				
		
		this.actionQueueInfo.addAll(actionQueueInfo);
	}


	@Override
	public ArrayList<ActionDescInfo> getActions() {		
		return actionQueueInfo;
	}

}

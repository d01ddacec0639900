package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.EventHandler;
import com.obrano.catalog.eventHandlerPack.IQueueable;
import com.obrano.catalog.toolPack.AbstractEnforcer;
import com.obrano.utils.LogUtils;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is describing a single Action
 * and is responsible to handle all animation/interaction/remove job into it.
 * 
 * 
 */
public abstract class AbstractAction implements IQueueable{
	private static final String TAG = "AbstractAction";
	protected static int count =0;
	
	protected int internalId;
	protected Object targetObj; // for user interaction : the object the clicked
	protected AbstractContainer callerObj;		//for animation : the eye or the trace
	protected AbstractContainer initiatorObj; 	//for animation : the photo of the eye or page model

	protected Boolean hasConfirmation = false;
	
	protected String queueId;	
	
	protected Map<String, String> paramsObject = new HashMap<String, String>();	
	protected Array[] actions;
	
	protected Boolean hasExtraParams = false;

	public AbstractAction  (AbstractContainer caller,AbstractContainer initiator, Object target,  Boolean confirmation, Map<String, String> params) {
		// Ids come from one static counter shared by every subclass, so they follow construction
		// order across all actions.
		this.internalId = count++;
		
		this.targetObj = target;
		this.callerObj = caller;
		
		this.initiatorObj = initiator;
		this.paramsObject = new HashMap<String, String>();
		this.hasConfirmation = confirmation;
		
		// A null map leaves an empty map and hasExtraParams false. A given map is stored as the
		// same reference.
		if (params != null) {
			this.hasExtraParams =  true;
			this.paramsObject = params;
		}
		
		// Registration happens before any subclass constructor body runs, so the manager receives
		// the action before it is fully built.
		ActionManager.getInstance().registerAction(this);
		
	};	
	
	public final int getInternalId() {
		return this.internalId;

	}
	
	@Override
	public void setQueueId(String queId){
		this.queueId = queId;
	}

	protected final Object getTargetObject() {
		return this.targetObj;

	}

	protected final Object getInitiatorObject() {
		return this.initiatorObj;

	}

	/**
	 * starter for the action (for heritage and custom naming)
	 */
	public void startAction(){
		AbstractEnforcer.getInstance().enforceMethod("startAction", this);
		
	}
	
	/**
	 * inititalisation must not be override to keep a consistent (name and behaviour) way to inti the action
	 */
	@Override
	public final void initObject(){
		
		
		// Listeners are attached before the action starts or asks for confirmation.
		this.addListeners();
		
		this.demandConfirmation();
		
	}
	
	/**
	 * demand confirmation before/
	 *  trigger the start of the action
	 */
	protected final void demandConfirmation(){
		// With confirmation, startAction is not called here. startConfirmation does nothing by
		// default, so a subclass that needs confirmation must start the action itself.
		if(!this.hasConfirmation){
			this.startAction();
			} else {
			this.startConfirmation();
		}
		
	}
	
	/**
	 * start confirmation request
	 */
	protected void startConfirmation(){
	}
	
	/**
	 * adding listeners needed to get the end ofh the action working
	 */
	protected void addListeners(){

	}

	public final void killAction() {
		this.endAction();
		this.removeListeners();
		this.executeAutoTracking();		
		// The queue is called last, after this action has ended and its listeners are gone.
		this.callQueue();

	}
	
	protected final void endAndClearAction(){
		ActionManager.getInstance().removeAction(this, null, null);

	}

	
	/**
	 * add the persistence behaviour of the auto-played action
	 */
	protected void endAction() {
	}


	protected void removeListeners() {
		
	}
	
	protected final void executeAutoTracking() {

	}
	
	@Override
	public final void callQueue(){
		Map<String, String> tmpParamObject = new HashMap<String, String>();
		tmpParamObject.put("justForTest","justForTest");
		
		if(queueId != null){
			LogUtils.LOGD(TAG, "call queue in abstract action pt queueid "+queueId);
			EventHandler.dispatch(queueId, null, null);
		}
		
	}
	
	public String getActionName(){
		// Uses the class part of the default toString, e.g. "com.x.PlayAction@1a2b" gives
		// "PlayAction", then "playAction".
		String actionName = this.toString().split("\\.")[this.toString().split("\\.").length -1].split("\\@")[0];
		actionName = actionName.toLowerCase(Locale.US).charAt(0) + actionName.substring(1);
		return actionName;
		
	}
	
	public AbstractContainer getTarget(){
		return this.callerObj;
	}

}

/*
 * Links an initiating container to one or more action descriptions and fires them through
 * ActionManager. The constructor parses the trigger's "name=value" params, collects the
 * descriptions (substituting trigger values into a single action's params), then calls the
 * subclass's activate. executeAction either runs each named action at once or gathers the created
 * actions into one queue for QueueHandler. The caller of each action is resolved from the
 * description's caller id.
 */
package com.obrano.catalog.abstracts;

import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.ActionDescInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTrigger {

	/**
	 * Passed unchanged to every doAction and getAction call made by executeAction.
	 */
	public Boolean confirmation = false;
	protected ActionDescInfo actionDescInfo;
	protected String params;
	protected Map<String, String> actionParamsObject = new HashMap<String, String>();

	/**
	 * Picks the branch in executeAction and is set only through setActionType; if executeAction
	 * runs before it is set, valueOf(null) throws a NullPointerException.
	 */
	protected String actionType;
	private ArrayList<ActionDescInfo> actions = new ArrayList<ActionDescInfo>();
	public AbstractContainer initiatorObj;

	public static enum EnumActionTypeParams {
		action, actionQueue, actionPack, actionLib
	}

	public static enum EnumTmpParams {
		caller, actionDescId, action, target, confirmation, queue, trigger
	}

	public AbstractTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String params) {
		this.initiatorObj = initiator;
		this.actionDescInfo = actionDescInfo;
		this.params = params;
		// Params must be parsed before initTrigger, because setParams reads actionParamsObject;
		// activate runs inside this constructor, so subclass field initializers have not run yet.
		this.parseActionParams();// parse trigger params>action params object
		this.initTrigger();
		this.activate();
		
	}

	public void setActionType(String val) {
		this.actionType = val;

	}

	private void parseActionParams() {
		int actionParamsArrLenght;

		if(this.params != null){
			// Example: "speed=2,dir=up" gives speed→2 and dir→up; a piece without "=" throws
			// ArrayIndexOutOfBoundsException, and text after a second "=" is dropped.
			String[] actionParamsArr = this.params.split("\\,");
			actionParamsArrLenght = actionParamsArr.length;
			for (int i = 0; i < actionParamsArrLenght; i++) {
				String paramName = actionParamsArr[i].split("\\=")[0];
				String paramValue = actionParamsArr[i].split("\\=")[1];
				this.actionParamsObject.put(paramName, paramValue);
			}
		}
	}

	protected void initTrigger() {

		// The type string must match an enum name exactly or valueOf throws; actionLib matches no
		// case, so actions stays empty, and pack or queue children are copied without param
		// substitution.
		switch (EnumActionTypeParams.valueOf(this.actionDescInfo.getType())) {
		case actionPack:
		case actionQueue:
			int actionDescInfoActionsSize = this.actionDescInfo.getActions().size();

			for (int i = 0; i < actionDescInfoActionsSize; i++) {
				this.actions.add(this.actionDescInfo.getActions().get(i));
			}
			break;

		case action:
			this.setParams(this.actionDescInfo);
			this.actions.add(this.actionDescInfo);
			break;
		}

	}

	public void executeAction(Map<String, String> params) {
		int actionDescriptionNameLenght;

		ArrayList actionsToQueue = new ArrayList();

		switch (EnumActionTypeParams.valueOf(this.actionType)) {
		case actionPack:
		case action:

			for (ActionDescInfo actionDescription : this.actions) {
				actionDescription.setSourceEventParams(params);
				// One description may name several actions; each name is run separately with the
				// same caller, target and params.
				actionDescriptionNameLenght = actionDescription.getName().length;

				for (int i = 0; i < actionDescriptionNameLenght; i++) {

					ActionManager.getInstance().doAction(
								this.getCallerObjectById(actionDescription), 
								this.initiatorObj,
								actionDescription.getTarget(), 
								actionDescription.getName()[i], 
								this.confirmation,
								actionDescription.getParamsObject());
					
				}
			}
			break;

		case actionQueue:

			for (ActionDescInfo actionDescription : this.actions) {
				actionDescription.setSourceEventParams(params);
				actionDescriptionNameLenght = actionDescription.getName().length;
				for (int i = 0; i < actionDescriptionNameLenght; i++) {

					// The name is passed twice, once as the lookup key and once as the action
					// name.
					List<AbstractAction> actionsReturned = ActionManager.getInstance().getAction(
								actionDescription.getName()[i], 
								this.getCallerObjectById(actionDescription), 
								this.initiatorObj,
								actionDescription.getTarget(), 
								actionDescription.getName()[i], 
								this.confirmation,
								actionDescription.getParamsObject());
					
					for (AbstractAction actionToQueue : actionsReturned) {
						actionsToQueue.add(actionToQueue);
					}
				}
			}

			// Actions from every description end up in a single queue.
			QueueHandler.addQueue(actionsToQueue, true, null, null, false);
			break;

		}
	}

	/**
	 * 
	 * @param actionDescInfo
	 *            : get description info of a current action
	 */
	private void setParams(ActionDescInfo actionDescInfo) {
		Map<String, String> tmpParamObject = new HashMap<String, String>();
		if (actionDescInfo.getParams() != null) {
				String[] descriptionParamsArr = actionDescInfo.getParams().split("\\,");
				int descriptionParamsArrLength = descriptionParamsArr.length;
				for (int i = 0; i < descriptionParamsArrLength; i++) {
						String descriptionParamName = descriptionParamsArr[i].split("\\=")[0];
						String descriptionParamValue = descriptionParamsArr[i].split("\\=")[1];
				
						// The description value is tried as a key into the trigger params:
						// "delay=d" with trigger "d=500" yields delay→500, while an unknown key
						// keeps the literal "d".
						if (this.actionParamsObject.get(descriptionParamValue) != null) {
								descriptionParamValue = this.actionParamsObject.get(descriptionParamValue);
						}
				
						tmpParamObject.put(descriptionParamName, descriptionParamValue);
						actionDescInfo.setParamsObject(tmpParamObject);
				}
		}	
	}
	
	private AbstractContainer getCallerObjectById(ActionDescInfo actionDescInfo) {
			String callerId = actionDescInfo.getCaller();
			AbstractContainer caller;
			if (callerId != null) {
	
					// A null id means the initiator itself, "parent" means its parent, and any
					// other id is looked up through ScopingManager.
					if ("parent".equals(callerId)) {
							caller = this.initiatorObj.getParentObject();
					} else {
							caller = ScopingManager.getInstance().getObjectById(callerId);
					}
			} else {
				caller = this.initiatorObj;

			}			return caller;
			
	}
	
	public abstract void activate();
	public abstract void deactivate();

}

/*
 * Ties the configured action to the "changeCurrentPage" event: activate registers doAction with
 * EventHandler for initiatorObj, deactivate removes that registration, and every parameter map
 * received by doAction goes to executeAction.
 */
package com.obrano.catalog.triggers;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.abstracts.AbstractTrigger;
import com.obrano.catalog.eventHandlerPack.EventHandler;
import com.obrano.catalog.objects.ActionDescInfo;

import java.util.Map;

public class ChangeCurrentPageTrigger extends AbstractTrigger {

	public ChangeCurrentPageTrigger(AbstractContainer initiator,
			ActionDescInfo actionDescInfo, String EventIdentifier) {
		super(initiator, actionDescInfo, EventIdentifier);
		
	}

	@Override
	public void activate() {

		try {
			Class[] params = new Class[1];
			params[0] = Map.class;
			java.lang.reflect.Method doAction = ChangeCurrentPageTrigger.class
					.getDeclaredMethod("doAction", params);
			// The trailing 350 is passed through unchanged; other triggers in this package pass 0
			// or 550 in this position.
			new EventHandler("changeCurrentPage", doAction, this,
					initiatorObj, true, 0, 0, 350);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void deactivate() {

		try {
			Class[] params = new Class[1];
			params[0] = Map.class;
			java.lang.reflect.Method doAction = ChangeCurrentPageTrigger.class
					.getDeclaredMethod("doAction", params);

			// The event name here has to stay in step with the one in activate, or the removal
			// will not find the registration.
			EventHandler.removeHandler("changeCurrentPage", doAction,
					initiatorObj, null);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	public void doAction(Map<String, String> params) {

		executeAction(params);
	}
	
	

}

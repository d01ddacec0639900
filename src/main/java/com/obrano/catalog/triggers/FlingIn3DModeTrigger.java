/*
 * Ties the configured action to the "flingIn3DMode" event: activate registers doAction with
 * EventHandler for initiatorObj, deactivate removes that registration, and doAction sends each
 * parameter map to executeAction.
 */
package com.obrano.catalog.triggers;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.abstracts.AbstractTrigger;
import com.obrano.catalog.eventHandlerPack.EventHandler;
import com.obrano.catalog.objects.ActionDescInfo;

import java.util.Map;

public class FlingIn3DModeTrigger extends AbstractTrigger{

	public FlingIn3DModeTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String EventIdentifier) {
		super(initiator, actionDescInfo, EventIdentifier);
	}

	@Override
	public void activate() {
		try {
			Class[] params = new Class[1];
			params[0] = Map.class;
			// Looks the method up by name and erased parameter type; renaming doAction makes this
			// throw NoSuchMethodException, which is printed and leaves no handler in place.
			java.lang.reflect.Method doAction = FlingIn3DModeTrigger.class
					.getDeclaredMethod("doAction", params);
			
			// The value 550 is passed as given, as in the double-tap, single-tap and side-fling
			// triggers.
			new EventHandler("flingIn3DMode", doAction, this,
					initiatorObj, true, 0, 0, 550);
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
			java.lang.reflect.Method doAction = FlingIn3DModeTrigger.class
					.getDeclaredMethod("doAction", params);

			EventHandler.removeHandler("flingIn3DMode", doAction, initiatorObj,
					null);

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

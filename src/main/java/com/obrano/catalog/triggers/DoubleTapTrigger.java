/*
 * Ties the configured action to the "doubleTap" event: activate registers this object's doAction
 * with EventHandler, deactivate removes it, and doAction forwards each parameter map to
 * executeAction.
 */
package com.obrano.catalog.triggers;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.abstracts.AbstractTrigger;
import com.obrano.catalog.eventHandlerPack.EventHandler;
import com.obrano.catalog.objects.ActionDescInfo;

import java.util.Map;

public class DoubleTapTrigger extends AbstractTrigger {

	public DoubleTapTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String EventIdentifier) {
		super(initiator, actionDescInfo, EventIdentifier);
	}

	@Override
	public void activate() {

		try {
			Class[] params = new Class[1];
			params[0] = Map.class;
			// The parameter type must be Map.class, the erasure of doAction's Map<String, String>;
			// a mismatch throws NoSuchMethodException, which is printed and skips registration.
			java.lang.reflect.Method doAction = DoubleTapTrigger.class
					.getDeclaredMethod("doAction", params);
			new EventHandler("doubleTap", doAction, this,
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
			java.lang.reflect.Method doAction = DoubleTapTrigger.class
					.getDeclaredMethod("doAction", params);

			EventHandler.removeHandler("doubleTap", doAction,
					initiatorObj, null);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Being public in a public class, it can be called through the Method object from
	 * EventHandler's package without setAccessible.
	 */
	public void doAction(Map<String, String> params) {

		executeAction(params);
	}

}

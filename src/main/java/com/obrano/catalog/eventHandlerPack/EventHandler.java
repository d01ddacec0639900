/*
 * Binds an event name to a listener Method called by reflection. Every instance registers itself
 * with one shared EventHandlerCore when it is constructed. doAction applies a cooldown and an
 * optional delay, then invokes the listener on the trigger object with the event parameters. A
 * positive repeat count is used up one call at a time, and the handler removes itself when it
 * reaches zero.
 */
package com.obrano.catalog.eventHandlerPack;

import com.obrano.catalog.abstracts.AbstractContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class EventHandler {

	/**
	 * Static class allowing to register event handlers and trigger event dispatching.
	 */

	private static EventHandlerCore eventCore = new EventHandlerCore();
	/**
	 * Shared counter that gives each instance its internalId, which toString shows.
	 */
	private static int inc = 0;
	private int internalId = 0;
	/**
	 * Zero means the listener has not been called yet, so the first call skips the cooldown.
	 */
	private long lastCall = 0;		
	private String eventTriggerName;
	private Method eventListener;
	private Object eventTrigger;
	private Object eventTarget;
	private Boolean eventIsNative;
	private int eventRepeat;
	private int eventDelay;
	private int eventCoolDown;
	
	public EventHandler(String newEventName, Method newListener, Object trigger, Object newTarget, Boolean isNative, int newRepeat, int newDelay, int newCoolDown) {
		eventTriggerName = newEventName;
		eventListener = newListener;
		eventTrigger = trigger;
		// A non-null target that is not an AbstractContainer throws ClassCastException here.
		eventTarget = (AbstractContainer) newTarget;
		eventIsNative = isNative;
		eventRepeat = newRepeat;
		eventDelay = newDelay;
		eventCoolDown = newCoolDown;
		internalId = inc;
		inc++;
		// Registration happens in the constructor, so a handler is live as soon as it is built,
		// including through addHandler.
		eventCore.registerHandler(this);
	}
	
	public static EventHandler addHandler(String newEventName, Method newListener, Object trigger, Object newTarget, Boolean isFlashNative, int newRepeat, int newDelay, int newCoolDown) {
		EventHandler handler = new EventHandler(newEventName, newListener, trigger, newTarget, isFlashNative, newRepeat, newDelay, newCoolDown);
		return handler;
	}
	
	public static void dispatch(String eventTrigger, Map<String, String> params, Object target) {
		EventHandlerCore.dispatch(eventTrigger, params, target);
	}
	
	public static void removeHandler(String handlerTriggerName, Method targetListener, Object targetObject, EventHandler handler) {
		eventCore.removeHandler(handlerTriggerName, targetListener, targetObject, handler);
	}
	
	public void doAction(Map<String, String> params) {
		// Cool Down Test
		if(eventCoolDown > 0 && lastCall != 0) {
			if((lastCall+eventCoolDown) > System.currentTimeMillis()) {
				return;
			}
		}
		// DoAction Delay
		if(eventDelay > 0) {
			// Spins on the calling thread until the delay has passed, then invokes the listener.
			long endTimeMillis = System.currentTimeMillis() + eventDelay;
			while (System.currentTimeMillis() <= endTimeMillis) {}
			this.callListenerFunction(params);
		} else {
			this.callListenerFunction(params);
		}
	}
	
	private void callListenerFunction(Map<String, String> params) {
		// With no trigger object, nothing is invoked, lastCall stays unchanged and the repeat
		// count is not used up.
		if(this.eventTrigger != null) {
			lastCall = System.currentTimeMillis();
			try {
				// The trigger is the receiver and params is the only argument. Exceptions are
				// printed and the repeat count still decreases.
				eventListener.invoke(this.eventTrigger, params);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Must be the last action in this function
			if(eventRepeat > 0) {
				// A repeat of 0 or less means the handler is never removed here; a repeat of 3
				// removes it after the third invocation.
				eventRepeat--;
				if(eventRepeat == 0) {
					EventHandler.removeHandler(null, null, null, this);
				}
			}
		}
	}
	
	public String getEventTrigger() {
		return this.eventTriggerName;
	} 
	
	public Method getListener() {
		return this.eventListener;
	}
	
	public Object getTarget() {
		return this.eventTarget;
	}
	
	public Boolean getIsNative() {
		return this.eventIsNative;
	}
	
	public int getRepeat() {
		return this.eventRepeat;
	}
	
	public int getDelay() {
		return this.eventDelay;
	}
	
	public int getCoolDown() {
		return this.eventCoolDown;
	}
	
	@Override
	public String toString() {
		return "EventHandler" + this.internalId;
	}

}

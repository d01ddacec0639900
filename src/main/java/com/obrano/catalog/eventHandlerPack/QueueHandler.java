/*
 * Runs a list of IQueueable items one at a time, or all at once when executeAll is set. On start
 * it registers its own queueListener through EventHandler.addHandler under a generated id
 * "queueN", and gives each item that id through setQueueId before calling initObject. In
 * sequential mode the next item starts only when queueListener is invoked. When the list runs out,
 * or right after starting every item in executeAll mode, endQueue invokes the callback on
 * returnObject and removes the listener, then callQueue dispatches this queue's own queueId, so
 * one QueueHandler can be an item of another.
 */
package com.obrano.catalog.eventHandlerPack;

import com.obrano.catalog.actions.AbstractAction;
import com.obrano.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**  QueueHandler
 * 
 * Description :Handle actions queues
 */
public class QueueHandler implements IQueueable {

	private static final String TAG = "QueueHandler";
	
	private String queueId;
	private ArrayList items = new ArrayList();
	/**
	 * Static counter shared by all instances; it makes each internalId distinct.
	 */
	private static int inc = 0;
	private String internalId = null;
	private Boolean isPaused = false;
	private Boolean hasObjectRunning = false;
	private Boolean initialized = false;
	private final Boolean executeAll;
	private final Method callBackFunction;
	Object returnObject;
	

	Method queueListener = null;
	
	
	/**
	 * Starts at once only if autoStart is set and the list is not empty; otherwise startQueue
	 * registers the listener on its first call.
	 */
	public QueueHandler( ArrayList queueItems, Boolean autoStartQueue, Method returnFunction, Object returnObj, Boolean queueExecuteAll ) {
		items = queueItems;
		this.executeAll = queueExecuteAll;
		this.callBackFunction = returnFunction;
		internalId = "queue" + QueueHandler.inc;
		QueueHandler.inc++;
		returnObject = returnObj;
		
		if( autoStartQueue && queueItems.size() > 0) {
			
			try {
				Class[] params = new Class[1];
				params[0] = Map.class;
				queueListener = QueueHandler.class.getDeclaredMethod("queueListener", params); 
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			EventHandler.addHandler( internalId, queueListener, this, null, false, 0, 0, 0 );
			initialized = true;
			isPaused = false;
			startQueue();
		}
	}
	
	public static QueueHandler addQueue( ArrayList queueItems, Boolean autoStartQueue, Method returnFunction, Object returnObj, Boolean queueExecuteAll ) {
		return new QueueHandler( queueItems, autoStartQueue, returnFunction, returnObj, queueExecuteAll );
	}
	
	/**
	 * Runs when the current item signals completion; it clears the running flag and, unless the
	 * queue is paused, starts the next item.
	 */
	public void queueListener( Map<String, String> params  ) {
		LogUtils.LOGD(TAG, "call queue listener");
		hasObjectRunning =  false;
		if( ! isPaused )
			startQueue();
	}


	/**
	 * Used when this queue is itself an item; the parent queue must have set queueId first, or an
	 * Error is thrown.
	 */
	@Override
	public void initObject() {

		if( queueId == null )
			throw new Error(" Cannot start a queue without a Valid queueId");

		startQueue();
	}
	
	
	public void startQueue() {
		
		if( ! initialized ) {
			initialized = true;
			
			try {
				Class[] params = new Class[1];
				params[0] = Map.class;
				queueListener = QueueHandler.class.getDeclaredMethod("queueListener", params); 
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		
			EventHandler.addHandler( internalId, queueListener , this, null, false, 0, 0, 0 );
			isPaused = false;
		}
		
		
		if( ! isPaused ) {
			
			if( executeAll ) {
				int itemsSize = items.size();
				for( int i=0; i< itemsSize; i++ ){
					IQueueable item = (IQueueable) items.get(i) ;
					item.setQueueId(internalId);
					item.initObject();
				}
				endQueue();
				callQueue();
			} else {
				if( items != null && items.size() > 0 ) {
					IQueueable item = (IQueueable) items.get( 0 ) ;
					// Items are taken from the front of the same list object passed to the
					// constructor, so the caller's list shrinks.
					items.remove(0);
					item.setQueueId(internalId);
					item.initObject();
					hasObjectRunning = true;
				} else {
					endQueue();
					callQueue();
				}
			}
		}
		
		
	}
	
	public void pauseQueue() {
		if( ! isPaused)
				isPaused = true;
	}
	
	public void resumeQueue() {
		// Pausing does not stop an item that is already running; resuming restarts the queue only
		// if no item is running.
		if( isPaused ) {
			isPaused = false;
			if( ! hasObjectRunning  ) {
				startQueue();
			}
		}
	}
	
	private void getNewId() {
		if( internalId == null ) {
			internalId = "queue" + QueueHandler.inc;
			QueueHandler.inc++;
		}
	}

	public void addItemToQueue( AbstractAction newItem ) {
		if( newItem != null ) {
			newItem.setQueueId(this.internalId);
			
			if( items == null )
				items = new ArrayList();
			
			items.add(newItem);
		}	
	}
	
	public void endQueue() {
		LogUtils.LOGD(TAG, "end queue");
		
		if( callBackFunction != null ) {
			try {
				// The callback is invoked with no arguments, so it must be a parameterless method
				// of returnObject.
				callBackFunction.invoke(returnObject );
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		try {
			Class[] params = new Class[1];
			params[0] = Map.class;
			queueListener = QueueHandler.class.getDeclaredMethod("queueListener", params); 
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		EventHandler.removeHandler(internalId, queueListener, null, null);
		
		
	}
	
	@Override
	public void setQueueId( String newQueueId ) {
		queueId = newQueueId;
	}
	
	@Override
	public void callQueue() {
		if( queueId != null ) {	
			Map<String, String> params = new HashMap();
			params.put("justForTest", "justForTest");
			EventHandler.dispatch( this.queueId , null , null );
		}
	}
}

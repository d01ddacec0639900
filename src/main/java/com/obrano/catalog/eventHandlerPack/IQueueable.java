package com.obrano.catalog.eventHandlerPack;

/**   IQueueable
 * 
 * Description : Interface to implement for each action to be put in queue 
 */
public interface IQueueable {
	/**
	 * QueueHandler calls setQueueId before this, then waits for callQueue.
	 */
	void initObject();
	void setQueueId( String queueId );
	void callQueue();
}

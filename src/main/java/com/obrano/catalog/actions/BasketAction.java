/*
 * Runs when the action starts. It casts its target to a Catalog and either leaves a state that
 * would get in the way of the basket or opens it, checking the states in the order search, A–Z
 * index, summary. A state is left by adding every action that ActionManager returns for a named
 * follow-up to a new QueueHandler queue and starting that queue. The index branch may instead hide
 * a visible index panel and, for catalogs marked to download in full, start FileManager's page
 * verification. openBasket runs only when no state flag is set.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.view.View;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BasketAction extends AbstractAction{
	private static final String TAG = "BasketAction";
	/**
	 * Assigned from getTargetObject in startAction; null before it runs.
	 */
	public Catalog target;
	public BasketAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"basket constructor");
		
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		
		target = (Catalog) getTargetObject();
		
		// we need to search for a state that would interfere with opening the basket
		if (target.getIsInSearch())
		{
			
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			
			// Unlike the search branch in AnimationAction, the keyboard and index panel are left
			// as they are here; only the goBackFromSearch actions are queued.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			for ( AbstractAction abstractAction : actions )
			{
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		else if (target.getIsInIndexAZ())
		{
			// set flag to false
			target.setIsInIndexAZ(false);
				
			// The flag is already cleared here, so both the hide path and the goBackFromSearch
			// path leave the catalog out of the index state.
			if ( ((Activity) target.getContext()).findViewById(
					 R.id.fl_index).getVisibility() == View.VISIBLE ) 
			{
				// hide the index and check whether the rest of the catalog still needs downloading
					((Activity) target.getContext()).findViewById(
							R.id.fl_index).setVisibility(View.GONE);
					
					// if the catalog is set to be downloaded completely verify for completion
				    if ("y".equals(target.getCatalogInfo().getDwndAll())) {
				        
				        // Catalog path and description are concatenated directly, so any separator
				        // must come from the path; the result of mkdirs is not checked.
				        File folder = new File(target.getCatalogInfo()
				                .getCatalogPath()
				                + target.getCatalogInfo().getCatalogDesc());
	
				        folder.mkdirs();
	
				        // start the not downloaded files verification
				        FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
	
				    }
			}
			else
			{
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				
				List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
				
				for ( AbstractAction abstractAction : actions )
				{
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
		}
		else if (target.getIsInSummary())
		{
			// fl_index visibility picks goToSummaryExpandable when the panel is shown, goToSummary
			// otherwise.
			View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);

			if (rl_index.getVisibility() == View.VISIBLE)
			{
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
								
				List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
				
				for ( AbstractAction abstractAction : actions )
				{
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
			else
			{
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				
				List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
				
				for ( AbstractAction abstractAction : actions )
				{
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
		}
		else
		{
			// Only reached when none of the three flags is set.
			openBasket();
		}
		
	}
	
	public void openBasket(){

	}

	@Override
	protected void endAction() {
	}
}

/*
 * Runs when the action starts. It casts its target to a Catalog and checks three state flags in a
 * fixed order: search first, then the A–Z index, then the summary. A matching state is left by
 * adding every action that ActionManager returns for a named follow-up to a new QueueHandler queue
 * and starting that queue. The index branch may instead just hide a visible index panel and, for
 * catalogs marked to download in full, start FileManager's page verification. doAnimation runs
 * only when no flag is set.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AnimationAction extends AbstractAction{
	private static final String TAG = "AnimationAction";
	/**
	 * Set from getTargetObject each time startAction runs, so it is null until then; a target that
	 * is not a Catalog makes the cast throw ClassCastException.
	 */
	public Catalog target;
	public AnimationAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"AnimationAction constructor");
		
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		
		target = (Catalog) getTargetObject();
		
		if (target.getIsInSearch())
		{
			// if we are in search, we must switch to the catalog view
			InputMethodManager imm = (InputMethodManager) ((Activity) target.getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard opened for search and moves focus to the fragment's root
			// view before the search state is left.
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			
			((Activity) target.getContext()).findViewById(
					R.id.fl_index).setVisibility(View.GONE);
			
			// go back from the search to the catalog view
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			
			// Every action returned for goBackFromSearch and this catalog's internal id is added
			// before startQueue is called.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			for ( AbstractAction abstractAction : actions )
			{
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		else if (target.getIsInIndexAZ())
		{
			// remove the flag
			target.setIsInIndexAZ(false);
				
			// The flag is already cleared before this test, so whichever branch runs, the catalog
			// is no longer marked as in the index.
			if ( ((Activity) target.getContext()).findViewById(
					 R.id.fl_index).getVisibility() == View.VISIBLE ) 
			{
				// hide the index and check whether the rest of the catalog still needs downloading
					((Activity) target.getContext()).findViewById(
							R.id.fl_index).setVisibility(View.GONE);
					
					// if the catalog is set to be downloaded completely verify for completion
				    if ("y".equals(target.getCatalogInfo().getDwndAll())) {
				        
				        // Catalog path and description are joined with no separator, so any
				        // separator must already end the path; mkdirs creates missing folders and
				        // its result is not checked.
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
				// go back from the index search to the catalog view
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
			// Visibility of the same fl_index panel picks the follow-up: visible queues
			// goToSummaryExpandable, otherwise goToSummary.
			View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);
			// if we are in summary, we must leave the summary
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
		// Reached only when the catalog is in none of the three states above.
		doAnimation();
		}
		
	}
	
	public void doAnimation(){

	}

	@Override
	protected void endAction() {
	}
}

/*
 * Handles a back or hide request on a Catalog by picking, from the catalog's current mode, which
 * view to return to. In search mode it hides the soft keyboard, moves focus to the fragment root,
 * hides the index panel and queues the "goBackFromSearch" actions. In A-Z index mode it either
 * hides a visible index panel or queues the same actions. In summary mode it queues the expandable
 * or the plain summary actions, depending on whether the index panel is showing. Each queued path
 * builds a fresh QueueHandler, fills it from ActionManager by action name, then starts it.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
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

public class HideActionBarAction extends AbstractAction {

	private static final String TAG = "HideActionBarAction";
	/**
	 * Holds nothing until startAction assigns it from getTargetObject; the cast there throws
	 * ClassCastException if the target is not a Catalog.
	 */
	public Catalog target;

	public HideActionBarAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String>params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"HideActionBarAction constructor");
		
	}

	@Override
	protected void endAction() {
	}

	public void hideActionBar() {
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		target = (Catalog) getTargetObject();
		
		// Only the first mode flag that is true is handled: search is checked before the A-Z
		// index, and the A-Z index before summary.
		if(target.getIsInSearch()){
			// The keyboard is closed using the catalog's window token before focus moves to the
			// root view, so any open search input loses the keyboard.
			InputMethodManager imm= (InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);
			List<AbstractAction> actions;
			// ActionManager looks the actions up by name with the catalog's internal id and the
			// inherited paramsObject; they run in list order once startQueue is called.
			actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch",false,paramsObject);
			for(AbstractAction abstractAction:actions)
				mainQue.addItemToQueue(abstractAction);
			mainQue.startQueue();
		}else if(target.getIsInIndexAZ()){
			// The flag is cleared before the panel check, so both branches leave A-Z mode.
			target.setIsInIndexAZ(false);
			if(((Activity)target.getContext()).findViewById(R.id.fl_index).getVisibility()==View.VISIBLE){
				((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				// The constant comes first, so a null download flag simply skips the check; only
				// "y" triggers the current-page verification.
				if("y".equals(target.getCatalogInfo().getDwndAll())){
					// Path and description are joined with no separator added; mkdirs creates any
					// missing folders and its result is not checked.
					File folder = new File (target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();
					FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(),target.getCatalogInfo().getDwndAll());
				}
			}else{
				QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);
				List<AbstractAction> actions;
				actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch",false,paramsObject);
				for(AbstractAction abstractAction:actions)
					mainQue.addItemToQueue(abstractAction);
				mainQue.startQueue();
			}
		}else if(target.getIsInSummary()){
			View rl_index=((Activity)target.getContext()).findViewById(R.id.fl_index);
			// A visible index panel selects the expandable summary, a hidden one the plain
			// summary.
			if(rl_index.getVisibility()==View.VISIBLE){
				QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);
				List<AbstractAction> actions;
				actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable",false,paramsObject);
				for(AbstractAction abstractAction:actions)
					mainQue.addItemToQueue(abstractAction);
				mainQue.startQueue();
			}else{
				QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);
				List<AbstractAction> actions;
				actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary",false,paramsObject);
				for(AbstractAction abstractAction:actions)
					mainQue.addItemToQueue(abstractAction);
				mainQue.startQueue();
			}
		}else{
			// Reached only when none of the three mode flags is set.
			hideActionBar();
		}
	}

}

/*
 * Answers a "previous page" request by checking which mode the target Catalog is in and queueing
 * the actions that fit that mode. Each branch fetches named action lists from ActionManager,
 * appends them to a new QueueHandler and starts it. Zoom mode queues zoomPageEnd, doNothing and
 * then prevPage. Diapo and favorites modes use a single prevPager action. Summary, search and A–Z
 * index modes only leave that mode, and with no flag set a plain prevPage action is queued.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GoToPrevPageAction extends AbstractAction {

	private final static String TAG = "GoToPrevPageAction";
	
	/**
	 * Forwards all arguments to AbstractAction unchanged. The target has to be a Catalog for the
	 * cast in startAction to succeed.
	 */
	public GoToPrevPageAction(AbstractContainer callerObj, AbstractContainer ini, Object tgt, Boolean waitForFinish, Map<String, String> params) {
		super(callerObj, ini, tgt, waitForFinish, params);
		LogUtils.LOGD(TAG, "go to prev page action constructor");
	}

	@Override
	protected void endAction() {
		//nothing to clean-up here
	}

	/**
	 * Mode flags are checked in a fixed order and only the first one that is set is handled. For
	 * example, a zoomed catalog never reaches the summary or search paths.
	 */
	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		Catalog catalog = (Catalog)getTargetObject();
		
		if(catalog.getIsInZoomMode()){
			// leave zoom first, then go to the previous page
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> li = ActionManager.getInstance().getAction("zoomPageEnd", null, null, catalog.getInternalId(), "zoomPageEnd", false, paramsObject);
			for(AbstractAction aa: li){
				mainQue.addItemToQueue(aa);
			}
			List<AbstractAction> list = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			// Only this final lookup gets the initiator object. The two lists before it carry null
			// in that position.
			List<AbstractAction> lala = ActionManager.getInstance().getAction("prevPage", null, (AbstractContainer)getInitiatorObject(), catalog.getInternalId(),"prevPage", false, paramsObject);
			for(AbstractAction a: lala){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}
		
		//if is in summary
		else if(catalog.getIsInSummary()){

			// A visible fl_index selects the expandable summary action; otherwise the plain
			// summary action is queued.
			if(((Activity)catalog.getContext()).findViewById(com.obrano.R.id.fl_index).getVisibility() == View.VISIBLE){
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> list = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, catalog.getInternalId(), "goToSummaryExpandable", false, paramsObject);
				for(AbstractAction a: list){
					mainQue.addItemToQueue(a);
				}
				mainQue.startQueue();
			}
			else{
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> list = ActionManager.getInstance().getAction("goToSummary", null, null, catalog.getInternalId(), "goToSummary", false, paramsObject);
				for(AbstractAction a: list){
					mainQue.addItemToQueue(a);
				}
				mainQue.startQueue();
			}
		}

		//is in Index or in Search

		else if (catalog.getIsInSearch()){
			// Here getSystemService is called on the context directly, without the Activity cast
			// the other files use. Later lines still cast it to find fl_index.
			InputMethodManager imm = (InputMethodManager) catalog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(catalog.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			((Activity) catalog.getContext()).findViewById(com.obrano.R.id.fl_index).setVisibility(View.GONE);
			
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, catalog.getInternalId(), "goBackFromSearch", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}

		else if(catalog.getIsInIndexAZ()){
			// Clearing the flag before the visibility test means either inner path leaves A–Z
			// index mode. The visible-index path hides it without queueing anything.
			catalog.setIsInIndexAZ(false);
			if(((Activity) catalog.getContext()).findViewById(com.obrano.R.id.fl_index).getVisibility() == View.VISIBLE){

				((Activity) catalog.getContext()).findViewById(com.obrano.R.id.fl_index).setVisibility(View.GONE);
				
				// Literal-first equals keeps a null flag from throwing. The catalog folder is
				// created if absent before the current page is checked against it.
				if(("y").equals(catalog.getCatalogInfo().getDwndAll())){
					File f = new File(catalog.getCatalogInfo().getCatalogPath()+catalog.getCatalogInfo().getCatalogDesc());
					f.mkdirs();			
					FileManager.verifyCurrentPage(f.getPath(), catalog.getCurrentPage(), catalog.getCatalogInfo().getDwndAll());
				}
			}
			else{
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, catalog.getInternalId(), "goBackFromSearch", false, paramsObject);
				for(AbstractAction a: list){
					mainQue.addItemToQueue(a);
				}
				mainQue.startQueue();
			}
		}
		//in diapoMode
		else if(catalog.getIsInDiapoMode()){
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			// Diapo mode steps back with prevPager alone and has no exit step.
			List<AbstractAction> lala = ActionManager.getInstance().getAction("prevPager", null, null, catalog.getInternalId(),"prevPager", false, paramsObject);
			for(AbstractAction a: lala){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}
		//in favoritesList
		else if(catalog.getIsInFavoritesList()){
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			// Favorites mode queues the same prevPager action as diapo mode.
			List<AbstractAction> lala = ActionManager.getInstance().getAction("prevPager", null, null, catalog.getInternalId(), "prevPager", false, paramsObject);
			for(AbstractAction a: lala){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}
		
		else if(!catalog.getIsInDiapoMode()){
			// Reached only when none of the earlier flags is set. It queues a prevPage action
			// without the initiator object and starts the queue.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> list = ActionManager.getInstance().getAction("prevPage", null, null, catalog.getInternalId(), "prevPage", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}
	}

}

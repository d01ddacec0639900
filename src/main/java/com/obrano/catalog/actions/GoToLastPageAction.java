/*
 * Answers a "last page" request by checking which mode the target Catalog is in and queueing the
 * actions that fit that mode. Each branch looks up action lists by name through ActionManager,
 * appends them to a new QueueHandler and then starts that queue, so the actual page change happens
 * in the queued actions. In zoom, diapo and favorites modes it queues an exit action (zoomPageEnd
 * or goBackFromDiapoPage), then doNothing, then lastPage. In summary, search and A–Z index modes
 * it only backs out of that mode. Only when none of these flags is set does it work out the last
 * page number itself and queue goToPage with it.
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

public class GoToLastPageAction extends AbstractAction {

	private final static String TAG = "GoToLastPageAction";
	
	/**
	 * Hands caller, initiator, target, wait flag and params to AbstractAction unchanged. The
	 * target must be a Catalog, because startAction casts it without checking.
	 */
	public GoToLastPageAction(AbstractContainer callerObj,AbstractContainer ini, Object tgt, Boolean waitForFinish, Map<String, String> params) {
		super(callerObj, ini, tgt, waitForFinish, params);
		LogUtils.LOGD(TAG, "go to last page action constructor");
	}

	@Override
	protected void endAction() {
		//nothing to clean-up here
	}

	/**
	 * The mode flags are tested in a fixed order and only the first one that is set is handled.
	 * For example, a catalog in both zoom and search mode takes the zoom path. Every path except
	 * the A–Z index close-out ends with startQueue on a queue it has just filled.
	 */
	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		Catalog catalog = (Catalog)getTargetObject();

		if(catalog.getIsInZoomMode()){
			// leave zoom first, then go to the last page
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			// Each lookup returns a list that is appended as is, so an empty list adds nothing. Of
			// the three lookups, only the lastPage one is given the initiator object.
			List<AbstractAction> li = ActionManager.getInstance().getAction("zoomPageEnd", null, null, catalog.getInternalId(), "zoomPageEnd", false, paramsObject);
			for(AbstractAction aa: li){
				mainQue.addItemToQueue(aa);
			}
			List<AbstractAction> list = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			List<AbstractAction> lala = ActionManager.getInstance().getAction("lastPage", null, (AbstractContainer)getInitiatorObject(), catalog.getInternalId(),"lastPage", false, paramsObject);
			for(AbstractAction a: lala){
				mainQue.addItemToQueue(a);
			}
			// The queue is started only after all three lists are added, so the exit, doNothing
			// and lastPage items are all in place before the first one runs.
			mainQue.startQueue();
		}

		//if is in summary
		else if(catalog.getIsInSummary()){
			// Whether the fl_index view is showing decides between the expandable summary action
			// and the plain summary action. The view is found on the Activity behind the catalog's
			// context, so that context must be an Activity.
			View rl_index = ((Activity)catalog.getContext()).findViewById(com.obrano.R.id.fl_index);
			if(rl_index.getVisibility() == View.VISIBLE){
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
			// Hides the soft keyboard for the catalog's window. Focus then moves to the fragment's
			// root view, so the search field no longer holds it.
			InputMethodManager imm = (InputMethodManager) ((Activity) catalog.getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(catalog.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();

			((Activity)catalog.getContext()).findViewById(com.obrano.R.id.fl_index).setVisibility(View.GONE);

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, catalog.getInternalId(), "goBackFromSearch", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}

		else if(catalog.getIsInIndexAZ()){
			// The index flag is cleared before the visibility check, so both inner paths leave A–Z
			// index mode. Neither inner path goes to the last page.
			catalog.setIsInIndexAZ(false);
			if(((Activity)catalog.getContext()).findViewById(com.obrano.R.id.fl_index).getVisibility() == View.VISIBLE){
				((Activity)catalog.getContext()).findViewById(com.obrano.R.id.fl_index).setVisibility(View.GONE);

				// Putting the literal first means a null download flag gives false instead of
				// throwing. mkdirs creates the catalog folder if it is missing, and its result is
				// ignored before the page check.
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
			// Same three-step sequence as zoom mode, but goBackFromDiapoPage is the first step
			// instead of zoomPageEnd.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> li = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, catalog.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			for(AbstractAction aa: li){
				mainQue.addItemToQueue(aa);
			}
			List<AbstractAction> list = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			List<AbstractAction> lala = ActionManager.getInstance().getAction("lastPage", null, (AbstractContainer)getInitiatorObject(), catalog.getInternalId(),"lastPage", false, paramsObject);
			for(AbstractAction a: lala){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}
		//in favoritesList
		else if(catalog.getIsInFavoritesList()){
			// Favorites mode queues exactly the same actions as diapo mode, including
			// goBackFromDiapoPage.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> li = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, catalog.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			for(AbstractAction aa: li){
				mainQue.addItemToQueue(aa);
			}
			List<AbstractAction> list = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			List<AbstractAction> lala = ActionManager.getInstance().getAction("lastPage", null, (AbstractContainer)getInitiatorObject(), catalog.getInternalId(),"lastPage", false, paramsObject);
			for(AbstractAction a: lala){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}

		else if(!catalog.getIsInDiapoMode()){		
			// Reached only when none of the earlier flags is set. The last page is pagesNr - 1 +
			// firstPage: for example, 20 pages numbered from 1 give 20, and numbered from 0 give
			// 19.
			int page = catalog.getCatalogInfo().getPagesNr() - 1 + catalog.getCatalogInfo().getFirstPage();
			// With a numbering list, the last entry's display page replaces the value above. A
			// non-numeric display page makes parseInt throw NumberFormatException.
			if (catalog.getPageNumbering() != null){
				page = Integer.parseInt(catalog.getPageNumbering().get(catalog.getCatalogInfo().getPagesNr() - 1).getDisplayPage());					
			}

			// The target page is stored as a string under "new_position" in paramsObject before
			// goToPage is looked up with that same map.
			paramsObject.put("new_position", ""+ page);
			
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> list = ActionManager.getInstance().getAction("goToPage", null, null, catalog.getInternalId(), "goToPage", false, paramsObject);
			for(AbstractAction a: list){
				mainQue.addItemToQueue(a);
			}
			mainQue.startQueue();
		}
	}

}

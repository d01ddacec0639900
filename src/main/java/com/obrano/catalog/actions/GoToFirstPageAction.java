/*
 * Returns the catalog to its starting view, and what that means depends on the mode the catalog is
 * in. startAction checks the catalog's mode flags in a fixed order (zoom, summary, search, A–Z
 * index, diapo, favorites) and only the first one that is true is handled. Most branches build a
 * new queue from actions that ActionManager looks up by name and then start it, adding steps in
 * order so that leaving the current mode is queued before the page change. Only when no flag is
 * set does it queue a direct goToPage to the catalog's first page.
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

/**
 * Class used to go to the first page of the catalog.
 */
public class GoToFirstPageAction extends AbstractAction
{
	/** * Logcat Tag */
	private static final String		TAG	= "GoToFirstPageAction";

	/**
	 ***************************************************************************************************
	 * GoToFirstPageAction is the constructor. It calls the constructor of <b>AbstractAction</b>
	 * 
	 * @param pCaller
	 *            => who called the action.
	 * @param pInitiatorObj
	 *            => the initiator of the action.
	 * @param pArgObj
	 *            => the target object.
	 * @param pRepeatFlag
	 *            => confirmation flag.
	 * @param pParams
	 *            => action parameters.
	 ***************************************************************************************************
	 */
	public GoToFirstPageAction(final AbstractContainer pCaller, final AbstractContainer pInitiatorObj,
			final Object pArgObj, final Boolean pRepeatFlag, final Map<String, String> pParams)
	{
		super(pCaller, pInitiatorObj, pArgObj, pRepeatFlag, pParams);
		LogUtils.LOGD(TAG, "go to first page action constructor");
	}

	/**
	 ***************************************************************************************************
	 * startAction start the action.
	 ***************************************************************************************************
	 */
	@Override
	public void startAction() {
		
		LogUtils.LOGD(TAG,"true");
		// The target must be a Catalog because the cast has no check, and a different object would
		// throw ClassCastException.
		Catalog catalog = (Catalog) getTargetObject();
		// In zoom mode three steps are queued in this order: zoomPageEnd, doNothing, then
		// firstPage. Only firstPage receives the initiator as its third argument, and the other
		// steps pass null.
		if (catalog.getIsInZoomMode()) {
			// Each branch creates its own queue with the same arguments, and items are added to it
			// only before startQueue is called.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			// getAction returns a list for one name, so a name can add several actions or none.
			// Every action in the list is added to the queue.
			List<AbstractAction> tmp = ActionManager.getInstance().getAction("zoomPageEnd", 
							null, null, catalog.getInternalId(),"zoomPageEnd", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			tmp = ActionManager.getInstance().getAction("doNothing", 
					null, null, catalog.getInternalId(),"doNothing", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
            tmp = ActionManager.getInstance().getAction("firstPage", 
					null, (AbstractContainer) getInitiatorObject(), catalog.getInternalId(),"firstPage", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			mainQue.startQueue();
		}
		else if (catalog.getIsInSummary()) {
			// The catalog's context is cast to Activity to find fl_index. If the index view is
			// visible, the expandable summary is queued; otherwise the plain summary is queued.
			View rl_index = ((Activity)catalog.getContext()).findViewById(R.id.fl_index);
			if (rl_index.getVisibility() == View.VISIBLE) {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> tmp = ActionManager.getInstance().getAction("goToSummaryExpandable", 
								null, null, catalog.getInternalId(),"goToSummaryExpandable", false, paramsObject);
				for (AbstractAction temp : tmp) {
					mainQue.addItemToQueue(temp);
				}
				mainQue.startQueue();
			}
			else {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> tmp = ActionManager.getInstance().getAction("goToSummary", 
								null, null, catalog.getInternalId(),"goToSummary", false, paramsObject);
				for (AbstractAction temp : tmp) {
					mainQue.addItemToQueue(temp);
				}
				mainQue.startQueue();
			}
		}
		else if (catalog.getIsInSearch()) {
			// Before leaving search, the soft keyboard is hidden, focus goes back to the
			// fragment's root view and the index view is set to GONE, and then goBackFromSearch is
			// queued.
			InputMethodManager imm = (InputMethodManager) ((Activity)catalog.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Hide the soft keyboard and move focus back to the catalog view
			imm.hideSoftInputFromWindow(catalog.getWindowToken(), 0);
			// mRootView is a static field of CatalogFragment and must be set before this runs.
			CatalogFragment.mRootView.requestFocus();
			((Activity) catalog.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> tmp = ActionManager.getInstance().getAction("goBackFromSearch", 
							null, null, catalog.getInternalId(),"goBackFromSearch", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			mainQue.startQueue();
		}
		else if (catalog.getIsInIndexAZ()) {
			// The flag is cleared before the visibility check, so it ends up false in both
			// sub-branches.
			catalog.setIsInIndexAZ(false);
			if (((Activity) catalog.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
				((Activity) catalog.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				// The page check runs only when getDwndAll is exactly "y". The directory path
				// joins catalog path and description with no separator, so "/a/b/" + "c" gives
				// "/a/b/c". mkdirs creates that directory before verifyCurrentPage is called with
				// the current page.
				if ("y".equals(catalog.getCatalogInfo().getDwndAll())) {
					File catalogFile = new File(catalog.getCatalogInfo().getCatalogPath() + 
							catalog.getCatalogInfo().getCatalogDesc());
					catalogFile.mkdirs();
					FileManager.verifyCurrentPage(catalogFile.getPath(), 
							catalog.getCurrentPage(), catalog.getCatalogInfo().getDwndAll());
				}
			}
			else {
				// When the index view is not visible, goBackFromSearch is queued as in the search
				// branch, but the keyboard and focus steps are skipped.
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> tmp = ActionManager.getInstance().getAction("goBackFromSearch", 
								null, null, catalog.getInternalId(),"goBackFromSearch", false, paramsObject);
				for (AbstractAction temp : tmp) {
					mainQue.addItemToQueue(temp);
				}
				mainQue.startQueue();
			}
		}
		else if (catalog.getIsInDiapoMode()) {
			// Diapo mode uses the same three steps as zoom, except that goBackFromDiapoPage is
			// queued first instead of zoomPageEnd.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> tmp = ActionManager.getInstance().getAction("goBackFromDiapoPage", 
					null, null, catalog.getInternalId(),"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			tmp = ActionManager.getInstance().getAction("doNothing", 
					null, null, catalog.getInternalId(),"doNothing", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
            tmp = ActionManager.getInstance().getAction("firstPage", 
					null, (AbstractContainer) getInitiatorObject(), catalog.getInternalId(),"firstPage", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			mainQue.startQueue();
		}
		else if (catalog.getIsInFavoritesList()) {
			// The favorites list leaves through goBackFromDiapoPage as well, followed by the same
			// doNothing and firstPage steps.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> tmp = ActionManager.getInstance().getAction("goBackFromDiapoPage", 
					null, null, catalog.getInternalId(),"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			tmp = ActionManager.getInstance().getAction("doNothing", 
					null, null, catalog.getInternalId(),"doNothing", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
            tmp = ActionManager.getInstance().getAction("firstPage", 
					null, (AbstractContainer) getInitiatorObject(), catalog.getInternalId(),"firstPage", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			mainQue.startQueue();
		}
		else if (!catalog.getIsInDiapoMode()) {
			// Adding zero leaves the value unchanged, so a first page of 1 gives a new_position of
			// "1".
			int first_page = catalog.getCatalogInfo().getFirstPage()
					+ 0;
			// The value is stored as a string because the params map holds strings. This writes
			// into paramsObject, the same map that is passed to goToPage below.
			paramsObject.put("new_position", ""+first_page);
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> tmp = ActionManager.getInstance().getAction("goToPage", 
					null, null, catalog.getInternalId(),"goToPage", false, paramsObject);
			for (AbstractAction temp : tmp) {
				mainQue.addItemToQueue(temp);
			}
			mainQue.startQueue();
		}
		
	}
	
	/**
	 * endAction end the action, but in this action, there is no end.
	 */
	@Override
	protected void endAction() {
	}
}

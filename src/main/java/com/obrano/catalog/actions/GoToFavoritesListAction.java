/*
 * Opens the favorites list from whatever mode the catalog is in, checking zoom, summary, search,
 * A–Z index and favorites flags in that order. Each mode other than plain page view is left by
 * queuing the action that exits it. In the zoom and diapo cases this action is queued again behind
 * that exit, so that it runs a second time from the new state. From plain page view it marks the
 * catalog as in the favorites list, ends the running queues and calls openFavoritesActivity. All
 * instances share one static params map, so keys added by one run stay visible to later runs.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoToFavoritesListAction extends AbstractAction {
	private static final String TAG = "GoToFavoritesListAction";
	/**
	 * Static and shared by every instance; it hides the inherited params field. The constructor
	 * merges into it, and nothing here removes keys, so values such as "toDiapo" or
	 * "toFavoritesList" persist across actions.
	 */
	public static Map<String, String> paramsObject = new HashMap<String, String>();
	public Catalog target;	
	
	public GoToFavoritesListAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {

		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "go to favorites list action constructor");
		paramsObject.putAll(params);
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		target = (Catalog) this.getTargetObject();
		/** if the user is in zoom mode when going to the favorites list, first end zoom mode, then go to the favorites list */
		if (target.getIsInZoomMode()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null,
					null, false);
			// end zoom mode first
			List<AbstractAction> actions = ActionManager
					.getInstance()
					.getAction("zoomPageEnd", null, null,
							target.getInternalId(), "zoomPageEnd", false,
							paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing", null,
					null, target.getInternalId(), "doNothing", false,
					paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			actions = ActionManager
					.getInstance()
					.getAction("goToFavoritesList", null,
							(AbstractContainer) this.getInitiatorObject(),
							target.getInternalId(), "goToFavoritesList", false,
							paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		} else if (target.getIsInSummary()) {// verify if summary expandable is open or not

			
				View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);
				// If the see-all-pages panel is open, goToSummaryExpandable handles it. Otherwise
				// goToSummary is queued with "toDiapo" set so the catalog returns to diapo view.
				if (rl_index.getVisibility() == View.VISIBLE) {// if is see all
														// pages view is opened,
														// close it
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null,
						null, false);
				List<AbstractAction> actions = ActionManager
						.getInstance()
						.getAction("goToSummaryExpandable", null, null,
								target.getInternalId(),
								"goToSummaryExpandable", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}

				mainQue.startQueue();
			} else {// if summary is not see all pages mode, close summary view
					// and open catalog in diapo view
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null,
						null, false);
				paramsObject.put("toDiapo", "true");
				List<AbstractAction> actions = ActionManager.getInstance()
						.getAction("goToSummary", null, null,
								target.getInternalId(), "goToSummary", false,
								paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}

				mainQue.startQueue();
			}
		}

		else if (target.getIsInSearch()) {

			// The keyboard is hidden and focus moves to the root view before the index panel is
			// hidden and goBackFromSearch is queued. With "toDiapo" set, that action skips its
			// delayed page verification.
			InputMethodManager imm = (InputMethodManager) ((Activity) target
					.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null,
					null, false);
			paramsObject.put("toDiapo", "true");
			List<AbstractAction> actions = ActionManager.getInstance()
					.getAction("goBackFromSearch", null, null,
							target.getInternalId(), "goBackFromSearch", false,
							paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		} else if (target.getIsInIndexAZ()){
			// The index flag is cleared first. An open panel is simply hidden, and the current
			// page's files are verified when download-all is "y"; otherwise goBackFromSearch is
			// queued.
			target.setIsInIndexAZ(false);

			if (((Activity) target.getContext()).findViewById(R.id.fl_index)
					.getVisibility() == View.VISIBLE) {// if is see all
				// pages view is opened,
				// close it
				((Activity) target.getContext()).findViewById(R.id.fl_index)
				.setVisibility(View.GONE);

				if ("y".equals(target.getCatalogInfo().getDwndAll())) {
					File folder = new File(target.getCatalogInfo()
							.getCatalogPath()
							+ target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();
						FileManager.verifyCurrentPage(folder.getPath(),
								target.getCurrentPage(), target.getCatalogInfo()
								.getDwndAll());
				}
			} else {// otherwise go back from search and open catalog in diapo view
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null,
						null, false);
				paramsObject.put("toDiapo", "true");
				List<AbstractAction> actions = ActionManager.getInstance()
						.getAction("goBackFromSearch", null, null,
								target.getInternalId(), "goBackFromSearch", false,
								paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}

				mainQue.startQueue();
			}
		}
		else if (!target.getIsInFavoritesList()) {
			// if the user is in diapo mode, leave diapo mode first
			// and then go to favorites list
			if (target.getIsInDiapoMode()) {
				// The running image download is cancelled before leaving diapo mode.
				if (FileManager.dwn_imageTask != null) {
					FileManager.dwn_imageTask.cancel(true);
					FileManager.dwn_imageTask = null;
				}
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null,
						null, false);
				// first go back from diapo page then go to favorites list
				paramsObject.put("toFavoritesList", "true");
				// "toFavoritesList" is passed to goBackFromDiapoPage, and this action is queued
				// after it so that it runs again once diapo mode has been left.
				List<AbstractAction> actions = ActionManager
						.getInstance()
						.getAction("goBackFromDiapoPage", null, null,
								target.getInternalId(), "goBackFromDiapoPage",
								false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				actions = ActionManager.getInstance().getAction(
						"goToFavoritesList", null, null, target.getInternalId(),
						"goToFavoritesList", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}

				mainQue.startQueue();

			} else {
				// remove page view
				if (target.getCurrentPage() == 0
						&& target.getCatalogInfo().getPage0() != null
						&& target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					ScopingManager.getInstance()
							.getObjectById("page0")
							.setVisibility(View.GONE);
				}

				// The flag is set before the FileManager queue and the download-all queue are
				// ended and the favorites view is opened with the catalog's offset and
				// description.
				target.setIsInFavoritesList(true);
				if (FileManager.mainQue != null) {
					LogUtils.LOGD(TAG, "end queue in go to favorites list");

					FileManager.mainQue.endQueue();
				}				
				if (CatalogFragment.queueDwndAll != null) {
					CatalogFragment.queueDwndAll.endQueue();
				}
				openFavoritesActivity(target.getCatalogInfo().getOffset(),target.getCatalogInfo().getCatalogDesc());

			}
		}
	}

	public void openFavoritesActivity(int offset, String ktaDesc_no_spaces) {		
	}
}

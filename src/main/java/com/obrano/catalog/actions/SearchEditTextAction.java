/*
 * Handles an action on the search edit text by first leaving whichever catalog mode is active. In
 * search it hides the keyboard, moves focus to the fragment root, hides fl_index and queues
 * "goBackFromSearch". In the index and summary modes it follows the same choices as the search
 * action: hide fl_index and verify the current page, or queue the matching summary or back action.
 * In any other mode it calls showEditText. Queued actions receive the inherited paramsObject map.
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

public class SearchEditTextAction extends AbstractAction {

	private static final String TAG = "SearchEditTextAction";

	/**
	 * Public and assigned only in startAction, from the target object cast to Catalog.
	 */
	public Catalog target;

	public SearchEditTextAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "SearchEditTextAction constructor");
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		target = ((Catalog) this.getTargetObject());

		// Search is checked before index and summary, so the first true flag decides the path.
		if( target.getIsInSearch() ){

			InputMethodManager imm = (InputMethodManager) ((Activity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(target.getWindowToken(), 0);

			// Requesting focus on the fragment root takes focus away from the search field as the
			// keyboard is hidden.
			CatalogFragment.mRootView.requestFocus();

			((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

			QueueHandler mainQue = QueueHandler.addQueue(null, false,
					null, null, false);
			List<AbstractAction> actions = ActionManager.getInstance()
					.getAction("goBackFromSearch", null, null,
							target.getInternalId(),
							"goBackFromSearch", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		}
		else if( target.getIsInIndexAZ() ){

			// The index flag is cleared first, so a later call moves on to the next mode.
			target.setIsInIndexAZ(false);

			if( ((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE ){

				((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

				// With "y" set, the catalog folder is created if needed and the current page is
				// verified against it.
				if("y".equals(target.getCatalogInfo().getDwndAll())) {
					final File folder = new File(target.getCatalogInfo().getCatalogPath()
							+ target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();

					FileManager.verifyCurrentPage(folder.getPath(), ((Catalog) this
									.getTargetObject()).getCurrentPage(),
							target.getCatalogInfo().getDwndAll());
				}

			}
			else{

				QueueHandler mainQue = QueueHandler.addQueue(null, false,
						null, null, false);
				List<AbstractAction> actions = ActionManager.getInstance()
						.getAction("goBackFromSearch", null, null,
								target.getInternalId(),
								"goBackFromSearch", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();

			}

		}
		else if( target.getIsInSummary() ){

			View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);

			// A visible fl_index queues the expandable summary, otherwise the plain summary.
			if( rl_index.getVisibility() == View.VISIBLE ){

				QueueHandler mainQue = QueueHandler.addQueue(null, false,
						null, null, false);
				List<AbstractAction> actions = ActionManager.getInstance()
						.getAction("goToSummaryExpandable", null, null,
								target.getInternalId(),
								"goToSummaryExpandable", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();

			}
			else{

				 QueueHandler mainQue = QueueHandler.addQueue(null, false,
							null, null, false);
					List<AbstractAction> actions = ActionManager.getInstance()
							.getAction("goToSummary", null, null,
									target.getInternalId(),
									"goToSummary", false, paramsObject);
					for (AbstractAction abstractAction : actions) {
						mainQue.addItemToQueue(abstractAction);
					}
					mainQue.startQueue();

			}

		}
		else{

			// Reached only when none of the search, index or summary flags is set.
			this.showEditText();

		}

	}


	public void showEditText(){


	}




	@Override
	protected void endAction() {

	}
}

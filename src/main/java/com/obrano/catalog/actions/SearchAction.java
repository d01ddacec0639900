/*
 * Decides what a tap on search does, from the catalog's current mode. If the catalog is already in
 * search, index, summary, zoom, diaporama or favorites mode, it builds a queue of named actions
 * from ActionManager and starts it to leave that mode. Zoom, diaporama and favorites queue a new
 * search action after the exit, so search is dispatched again. Otherwise it ends the pending
 * download queues, lays out a search panel and a text input inside the catalog, and marks the
 * catalog as in search. Every branch shares the static params map and finishes with
 * endAndClearAction.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SearchAction leaves the current catalog mode (search, zoom, index, diaporama,
 * favorites, summary) through queued actions, or otherwise opens the search
 * panel:<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;-->create searchView container<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;-->create searchField input<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;-->bind "id:searchFieldActions" to the searchField
 */
public class SearchAction extends AbstractAction {

	private final String TAG = "SearchAction";

	/**
	 * Static, so entries from one instance, such as "toSearch", stay visible to later instances
	 * and to every queued action built from this map unless something removes them.
	 */
	public static Map<String, String> paramsObject = new HashMap<String, String>();

	/**
	 * Set at the start of startAction by casting the target object, so it is null until then.
	 */
	Catalog target;

	/**
	 * Only summary_btn_height has an explicit initializer, but as int fields both start at 0;
	 * summary_btn_height stays 0 when no "summary_btn" object is registered.
	 */
	int leftMargin, summary_btn_height = 0;
	Txt searchField;
	AbstractContainer summary_btn;

	public SearchAction(AbstractContainer caller,
						AbstractContainer initiator, Object target,
						Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "search action constructor");
		// Merges this call's params into the shared static map, so a key given now overwrites the
		// value left by an earlier action.
		paramsObject.putAll(params);
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		// Each start clears the offline-search flag, whichever branch runs next.
		ShowSearchResultAction.search_offline = false;
		target = ((Catalog) this.getTargetObject());
		
		// Both favorite toggles are hidden only when "favorite_on" is registered.
		if(ScopingManager.getInstance().getObjectById("favorite_on") != null){
			ScopingManager.getInstance().getObjectById("favorite_on").setVisibility(View.GONE);
			ScopingManager.getInstance().getObjectById("favorite_off").setVisibility(View.GONE);
		}
		
		// The checks run in a fixed order and only the first true flag is handled, so a catalog
		// flagged as both in search and in zoom takes this close path.
		if( target.getIsInSearch() ){

			// Hides the soft keyboard attached to the catalog's window before the panel goes away.
			InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(target.getWindowToken(), 0);

			((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

			/* End pending queues */
			if (FileManager.mainQue != null) {
				LogUtils.LOGD(TAG, "end queue in search");
				FileManager.mainQue.endQueue();
			}

			if (CatalogFragment.queueDwndAll != null) {
				LogUtils.LOGD(TAG, "end queue in search");
				CatalogFragment.queueDwndAll.endQueue();
			}

			// Sets the current page to its own value, repeating whatever setCurrentPage does for
			// that page before leaving search.
			target.setCurrentPage(target.getCurrentPage());

			// The queue holds every action that ActionManager resolves for "goBackFromSearch", in
			// list order, and starts only after all are added.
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
		else if( target.getIsInZoomMode() ){
			// The zoom exit is queued first, then "doNothing", then a new "search" action with the
			// same initiator, so search is dispatched again after zoomPageEnd.
			QueueHandler mainQue = QueueHandler.addQueue(null, false,
					null, null, false);
			List<AbstractAction> actions = ActionManager.getInstance()
					.getAction("zoomPageEnd", null, null,
							target.getInternalId(),
							"zoomPageEnd", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance()
					.getAction("doNothing", null, null,
							target.getInternalId(),
							"doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("search", null,
					((AbstractContainer)this.getInitiatorObject()),
					target.getInternalId(), "search", false,
					paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		else if( target.getIsInIndexAZ() ){

			// The index flag is cleared before the branch runs, so the next call falls through to
			// another mode.
			target.setIsInIndexAZ(false);

			if( ((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE ){

				((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

				// Only when "y" is set, the catalog folder (path plus desc) is created if needed,
				// and the current page is checked against it.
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
		else if( target.getIsInDiapoMode() ){

			// Cancels any running image download before the diaporama is left, and nulls the field
			// so no stale task is cancelled again.
			if (FileManager.dwn_imageTask != null) {
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}

			QueueHandler mainQue = QueueHandler.addQueue(null, false,
					null, null, false);
			// "toSearch" is written to the shared map before the actions are built, so
			// goBackFromDiapoPage receives it.
			paramsObject.put("toSearch", "true");
			List<AbstractAction> actions = ActionManager.getInstance()
					.getAction("goBackFromDiapoPage", null, null,
							target.getInternalId(),
							"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance()
					.getAction("doNothing", null, null,
							target.getInternalId(),
							"doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("search", null,
					((AbstractContainer)this.getInitiatorObject()),
					target.getInternalId(), "search", false,
					paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		}
		else if( target.getIsInFavoritesList() ){

			// Favorites uses the same diaporama exit chain, with "toSearch" set the same way.
			QueueHandler mainQue = QueueHandler.addQueue(null, false,
					null, null, false);
			paramsObject.put("toSearch", "true");
			List<AbstractAction> actions = ActionManager.getInstance()
					.getAction("goBackFromDiapoPage", null, null,
							target.getInternalId(),
							"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance()
					.getAction("doNothing", null, null,
							target.getInternalId(),
							"doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("search", null,
					((AbstractContainer)this.getInitiatorObject()),
					target.getInternalId(), "search", false,
					paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		}
		else if( target.getIsInSummary() ){

			View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);

			// A visible fl_index selects the expandable summary, otherwise the plain summary is
			// queued.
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
		else {

			// Opening path: the pending file and download-all queues are ended before the panel is
			// built.
			if (FileManager.mainQue != null) {
				LogUtils.LOGD(TAG, "end queue in search");
				FileManager.mainQue.endQueue();
			}

			if (CatalogFragment.queueDwndAll != null) {
				LogUtils.LOGD(TAG, "end queue in search");
				CatalogFragment.queueDwndAll.endQueue();
			}

			// On page 0 of a catalog that has a page 0, the page0 object is hidden only in
			// landscape.
			if(target.getCurrentPage() == 0 && target.getCatalogInfo().getPage0() != null){
				if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					((Page0) ScopingManager.getInstance().getObjectById("page0"))
							.setVisibility(View.GONE);
				}
			}

		    // The diaporama margin is reused as the search field's inset on both sides.
		    leftMargin = target.getCatalogInfo().getMarginDiapo();

		    summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
		    if (summary_btn != null) {
				// The summary button's height is kept free below the panel, as the
				// searchViewHeight step shows.
				summary_btn_height = (int) summary_btn.getObjectHeight();
			}

			if( !target.getIsInSearch() ) {
				//CLOSED SEARCH VIEW
				UiUtils.checkSize(target.getContext());
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) target.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screen_width = dm.widthPixels;

				SearchView searchView = new SearchView(target.getContext());
				searchView.setInternalId("searchView");
				searchView.setParentSize((int) target.getObjectWidth(), (int) target.getObjectHeight());

				// Full catalog width by default; on large or xlarge screens, a 1200 px screen
				// gives 600 in portrait and 400 in landscape.
				int searchViewWidth = (int) target.getObjectWidth();
				if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)) {
					if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						searchViewWidth = screen_width / 2;
					}
					if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						searchViewWidth = screen_width / 3;
					}
				}

				// With a catalog height of 800 and a 60 px summary button, the panel is 740 high.
				int searchViewHeight = (int) target.getObjectHeight()  - summary_btn_height;
				int searchViewXPos = 0;

				// Right placement puts the panel flush with the right edge: 1200 wide and 400
				// panel gives x = 800.
				if ("right".equals(target.getCatalogInfo().getSearchContainerPosition()))
					searchViewXPos = (int) (target.getObjectWidth() - searchViewWidth);

				if(target.getIsInIndexAZ()){
					searchViewXPos = 0;
					if("right".equals(target.getCatalogInfo().getIndexAZContainerPosition()))
						searchViewXPos = (int) (target.getObjectWidth() - searchViewWidth);
				}

				// The panel sits at the bottom of the catalog, so 800 - 740 puts it at y = 60.
				int searchViewYPos = (int) (target.getObjectHeight() - searchViewHeight);

				// The size and position are stored as strings and also applied directly through
				// layout with the same numbers.
				searchView.setObjectSize("" + searchViewWidth, "" + searchViewHeight);
				searchView.setXPos("" + searchViewXPos);
				searchView.setYPos("" + searchViewYPos);
				searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth, searchViewYPos + searchViewHeight);
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable with the same drawable.
				if (android.os.Build.VERSION.SDK_INT < 16) {
					searchView.setBackgroundDrawable(target.getContext().getResources().getDrawable(R.drawable.catalog_summary_bkg));
				} else {
					searchView.setBackground(target.getContext().getResources().getDrawable(R.drawable.catalog_summary_bkg));
				}
				target.addChildWithParentDim(searchView, target.getObjectWidth(), target.getObjectHeight());

				searchField = new Txt(target.getContext());
				searchField.setInternalId("searchField");
				searchField.setParentSize(searchViewWidth, searchViewHeight);
				// A 400 px panel with a 20 px margin gives a 360 px field at x = 820, y = 60, 50
				// px high.
				int searchFieldWidth = searchViewWidth - leftMargin * 2;
				searchField.setObjectSize("" + searchFieldWidth, "50");
				int searchFieldXPos = searchViewXPos + leftMargin;
				int searchFieldYPos = searchViewYPos;
				searchField.setXPos("" + searchFieldXPos);
				searchField.setYPos("" + searchFieldYPos);

				// The input type and default text are set before createTextView, which builds the
				// EditText that is then styled through getChildAt(0).
				searchField.setTxtType("input");
				searchField.setDefaultTxt(((Activity) target.getContext()).getResources().getString(R.string.search_default_value));
				searchField.createTextView();
				searchField.getEditText().setTextColor(target.getContext().getResources().getColor(R.color.catalogSearchEditTextColor));
				searchField.layout(searchFieldXPos, searchFieldYPos, searchFieldXPos + searchFieldWidth, (int) searchField.getObjectHeight() + searchFieldYPos);

				((EditText) searchField.getChildAt(0)).setImeOptions(EditorInfo.IME_ACTION_DONE);
				((EditText) searchField.getChildAt(0)).setInputType(InputType.TYPE_CLASS_TEXT);
				((EditText) searchField.getChildAt(0)).setGravity(Gravity.LEFT);

				// The field is added with the panel's size as its parent size, not the catalog's.
				target.addChildWithParentDim(searchField, searchViewWidth, searchViewHeight);
				// Binds the "id:searchFieldActions" action string so input in the field triggers
				// those actions.
				searchField.setActionString("id:searchFieldActions");

			}
			// Setting the flag makes the next call take the close branch at the top.
			target.setIsInSearch(true);
		}
	    // Runs after every branch, including those that only started a queue, so this action ends
	    // while the queued actions are still running.
	    endAndClearAction();
	}

}

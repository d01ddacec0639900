/*
 * Takes the catalog out of search or A–Z index mode, shows its current page again and tears down
 * the search UI, optionally sending the user to a chosen result page. When an initiator is set it
 * is treated as the SearchScroll that was tapped: the row under "startPointY" gives a page number,
 * which is written zero-based into the params as "new_position" and handed to a goToPage action on
 * a new queue. Without an initiator the search views are removed and the current page is kept.
 * Either way, a check of the current page's files is posted to run 100 ms later.
 */
package com.obrano.catalog.actions;

import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Mainframe;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GoBackFromSearchAction extends AbstractAction {
	private static final String TAG = "GoBackFromSearchAction";
	/**
	 * Page number of the tapped search row, or -1 while no row contains the touch point; it is
	 * treated as one-based, since one is subtracted before it is passed on.
	 */
	int new_position = -1;
	/**
	 * Remembers whether index mode was active before the flag is cleared below, so the right stats
	 * event can be chosen later.
	 */
	boolean ktaWasInIndexAZ = false;

	public GoBackFromSearchAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {

		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "go back from search action constructor");
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		Catalog target = (Catalog) this.getTargetObject();
		Mainframe mainframe = (Mainframe) ScopingManager.getInstance()
				.getObjectById("mainframe");

		if (target.getIsInIndexAZ()) {
			target.setIsInIndexAZ(false);
			ktaWasInIndexAZ=true;
		}
		Page currentPage = target.getCurrentPageObj();
		if (currentPage != null) {
			currentPage.setVisibility(View.VISIBLE);
		}

		// The separate page0 view is shown only on the first page, in landscape, when the catalog
		// defines a page0.
		if (target.getCurrentPage() == 0
				&& target.getCatalogInfo().getPage0() != null
				&& target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			ScopingManager.getInstance().getObjectById(
					"page0").setVisibility(View.VISIBLE);
		}
		// Created in both branches, but it is only started when a result row matched.
		QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null,
				false);
		if (this.getInitiatorObject() != null) { // go to page was called by
													// another page
			// if initiator object is filled, go back from search was called
			// from search scroll... get the new position to change the page on
			// that position
			SearchScroll searchScroll = (SearchScroll) this
					.getInitiatorObject();

			for (SummaryRow searchRow : searchScroll.getSearchRows()) {
				// Match is strictly inside the row and the first match wins: a row at y 100 with
				// height 50 matches 120 but not 100 or 150. "startPointY" must be present in the
				// params for the parse to succeed.
				if (Float.parseFloat(paramsObject.get("startPointY")) > (int) searchRow
						.getYPos()
						&& Float.parseFloat(paramsObject.get("startPointY")) < (int) searchRow
								.getYPos()
								+ (int) searchRow.getObjectHeight()) {

					new_position = searchRow.getPageNr();
					break;
				}

			}
			if (new_position != -1) {
				target.setIsInSearch(false);

				// Example: a row for page 5 stores "4" under "new_position".
				int position = new_position - 1;
				paramsObject.put("new_position", position + "");

				for (SummaryRow searchRow : searchScroll.getSearchRows()) {
					// The row's image sits at child 2 when text is shown in results, otherwise at
					// child 1; its bitmap and drawable are cleared before the row's views are
					// removed.
					if (target.getCatalogInfo().isShowTextInSearchResults()) {
						((ImageView) (searchRow.getChildAt(2)))
								.setImageBitmap(null);
						((ImageView) (searchRow.getChildAt(2)))
								.setImageDrawable(null);
					}

					else {
						((ImageView) (searchRow.getChildAt(1)))
								.setImageBitmap(null);
						((ImageView) (searchRow.getChildAt(1)))
								.setImageDrawable(null);
					}
					searchRow.removeAllViews();
					searchScroll.items.remove(searchRow);
				}
				// After the rows are emptied, the scroll is detached from the catalog and dropped
				// from the ScopingManager registry.
				searchScroll.setSearchRows(new Vector<>(0));
				searchScroll.removeAllViews();
				target.removeView(searchScroll);
				target.items.remove(searchScroll);
				ScopingManager.getInstance().removeObject(
						searchScroll.getInternalId());
				// The search field and search view are removed from both the catalog and the
				// mainframe, whichever of them holds each one.
				Txt searchField = (Txt) ScopingManager.getInstance()
						.getObjectById("searchField");
				target.removeView(searchField);
				mainframe.removeView(searchField);
				target.items.remove(searchField);

				SearchView searchView = (SearchView) ScopingManager
						.getInstance().getObjectById("searchView");
				target.removeView(searchView);
				mainframe.removeView(searchView);
				target.items.remove(searchView);
				// Any exception in these lookups is only printed, and the remaining steps in the
				// block are skipped; for example, a missing "image_above" leaves
				// "actionbar_bottom" hidden.
				try {
					AbstractContainer search_edittext = ScopingManager
							.getInstance().getObjectById("search_edittext");
					search_edittext.setVisibility(View.VISIBLE);
					search_edittext.bringToFront();

					AbstractContainer image_above = ScopingManager
							.getInstance().getObjectById("image_above");
					image_above.setVisibility(View.GONE);

					if ("true".equals(target.getCatalogInfo()
							.getShowImageAboveCatalog())) {
						ScopingManager.getInstance()
								.getObjectById("actionbar_bottom")
								.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The goToPage action is queued even when no row matched, but the queue is only
			// started below when one did.
			List<AbstractAction> actions = ActionManager
					.getInstance()
					.getAction("goToPage", null, null,
							target.getInternalId(), "goToPage", false,
							paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			if (new_position != -1) {
				// The stats event is only sent when a fragment tagged "ktaFragment" is found, and
				// its name depends on whether index mode had been active.
				FragmentManager fm = ((FragmentActivity) target.getContext())
						.getSupportFragmentManager();
				CatalogFragment tmp = (CatalogFragment) fm
						.findFragmentByTag("ktaFragment");
				if(tmp != null){
					if(ktaWasInIndexAZ) {
						tmp.sendStats("eventCatalogIndexAZLoadingPage");
					}else{
						tmp.sendStats("eventCatalogSearchLoadingPage");
					}
				}
				mainQue.startQueue();
			}
		} else {
			// No initiator: leave search and set the current page to its own value, so the catalog
			// stays on the same page.
			target.setIsInSearch(false);
			target.setCurrentPage(target.getCurrentPage()); 												
			LogUtils.LOGD(TAG, "go to another action in search");

			// remove all results from catalog view
			SearchScroll searchScroll = (SearchScroll) ScopingManager
					.getInstance().getObjectById("searchScroll");
			// When no "searchScroll" object is registered, only the search field and search view
			// are removed.
			if (searchScroll != null) {
				for (SummaryRow searchRow : searchScroll.getSearchRows()) {
					if (target.getCatalogInfo().isShowTextInSearchResults()) {
						((ImageView) (searchRow.getChildAt(2)))
								.setImageBitmap(null);
						((ImageView) (searchRow.getChildAt(2)))
								.setImageDrawable(null);
					}

					else {
						((ImageView) (searchRow.getChildAt(1)))
								.setImageBitmap(null);
						((ImageView) (searchRow.getChildAt(1)))
								.setImageDrawable(null);
					}
					searchRow.removeAllViews();
					searchScroll.items.remove(searchRow);
				}
				searchScroll.setSearchRows(new Vector<>(0));
				searchScroll.removeAllViews();
				target.removeView(searchScroll);
				target.items.remove(searchScroll);
				ScopingManager.getInstance().removeObject(
						searchScroll.getInternalId());
				Txt searchField = (Txt) ScopingManager.getInstance()
						.getObjectById("searchField");
				target.removeView(searchField);
				mainframe.removeView(searchField);
				target.items.remove(searchField);

				SearchView searchView = (SearchView) ScopingManager
						.getInstance().getObjectById("searchView");
				target.removeView(searchView);
				mainframe.removeView(searchView);
				target.items.remove(searchView);
				try {
					AbstractContainer search_edittext = ScopingManager
							.getInstance().getObjectById("search_edittext");
					search_edittext.setVisibility(View.VISIBLE);
					search_edittext.bringToFront();

					AbstractContainer image_above = ScopingManager
							.getInstance().getObjectById("image_above");
					image_above.setVisibility(View.GONE);

					if ("true".equals(target.getCatalogInfo()
							.getShowImageAboveCatalog())) {
						ScopingManager.getInstance()
								.getObjectById("actionbar_bottom")
								.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Txt searchField = (Txt) ScopingManager.getInstance()
						.getObjectById("searchField");
				target.removeView(searchField);
				mainframe.removeView(searchField);
				target.items.remove(searchField);

				SearchView searchView = (SearchView) ScopingManager
						.getInstance().getObjectById("searchView");
				target.removeView(searchView);
				mainframe.removeView(searchView);
				target.items.remove(searchView);
				try {
					AbstractContainer search_edittext = ScopingManager
							.getInstance().getObjectById("search_edittext");
					search_edittext.setVisibility(View.VISIBLE);
					search_edittext.bringToFront();

					AbstractContainer image_above = ScopingManager
							.getInstance().getObjectById("image_above");
					image_above.setVisibility(View.GONE);

					if ("true".equals(target.getCatalogInfo()
							.getShowImageAboveCatalog())) {
						ScopingManager.getInstance()
								.getObjectById("actionbar_bottom")
								.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				// Callers that put "toDiapo" in the params, such as GoToFavoritesListAction, skip
				// this check. Otherwise, when download-all is "y", the catalog folder is created
				// if needed and the current page is verified in it.
				if ("y".equals(target.getCatalogInfo().getDwndAll()) && GoBackFromSearchAction.this.paramsObject
						.get("toDiapo")==null) {
					File folder = new File(target.getCatalogInfo()
							.getCatalogPath()
							+ target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();

					LogUtils.LOGD(TAG, "verify current page 1");
					FileManager.verifyCurrentPage(folder.getPath(),
							target.getCurrentPage(), target.getCatalogInfo()
									.getDwndAll());
				}

			}
		};
		handler.postDelayed(r, 100);
		// Runs straight away, before the delayed check has fired.
		endAndClearAction();

	}

	@Override
	protected void endAction() {

	}
}

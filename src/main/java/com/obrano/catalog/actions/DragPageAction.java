/*
 * Applies one step of a horizontal drag to a catalog, using the move_distance parameter. If the
 * catalog is showing search results, the A-Z index or the summary, the drag does not move pages.
 * Instead it zeroes the shared gesture state in EventHandlerCore and closes or switches that view,
 * mostly by queuing actions that ActionManager returns by name. Only in the plain reading state
 * does it shift the current page, and whichever neighbour pages exist, by move_distance. Each of
 * the three view branches does the same reset first, so the next gesture starts from zero.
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
import com.obrano.catalog.eventHandlerPack.EventHandlerCore;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DragPageAction extends AbstractAction {

	private static final String TAG = "DragPageAction";
	int move_distance;
	public DragPageAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);

	}

	@Override
	public void startAction() {
		// move_distance must be an integer string. A missing or non-numeric value makes parseInt
		// throw NumberFormatException before any view is touched.
		move_distance = Integer.parseInt(paramsObject.get("move_distance"));
		Catalog target = (Catalog) getTargetObject();
		
		// Search branch: hide the soft keyboard for this catalog's window, move focus to the root
		// view and hide the fl_index panel before leaving search.
		if(target.getIsInSearch()) {
			InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

			EventHandlerCore.mode = 0;//reset para nuevo ciclo
			// The vector and the distance and offset fields are zeroed too, so no amount from this
			// gesture carries into the next one.
			EventHandlerCore.difScroll = new Vector<Integer>(0);
			EventHandlerCore.move_distance = 0;
			EventHandlerCore.move_distance_y = 0f;
			EventHandlerCore.total_move_on_y = 0f;
			EventHandlerCore.difX = 0f;
			EventHandlerCore.difY = 0f;
			
			// A fresh queue gets every action ActionManager returns for goBackFromSearch on this
			// catalog, added in list order, and is started only after all of them have been added.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			for(AbstractAction abstractAction: actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
			
		} else if(target.getIsInIndexAZ()) {
			
			EventHandlerCore.mode = 0;//reset para nuevo ciclo
			EventHandlerCore.difScroll = new Vector<Integer>(0);
			EventHandlerCore.move_distance = 0;
			EventHandlerCore.move_distance_y = 0f;
			EventHandlerCore.total_move_on_y = 0f;
			EventHandlerCore.difX = 0f;
			EventHandlerCore.difY = 0f;
			
			// The A-Z flag is cleared first, so this branch is taken only once, whichever way it
			// ends below.
			target.setIsInIndexAZ(false);

			// If the index panel is still visible it is simply hidden, with no queued action. If
			// it is not visible, the catalog is sent back through goBackFromSearch.
			if(((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
				((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

				// Only when the catalog is marked "y" for full download: create the folder named
				// by joining the catalog path and description, then have FileManager check the
				// current page's files in it.
				if("y".equals(target.getCatalogInfo().getDwndAll())) {
					File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();   
					FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
				}
			} else {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
				for(AbstractAction abstractAction: actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
			
		} else if(target.getIsInSummary()) {

			EventHandlerCore.mode = 0;//reset para nuevo ciclo
			EventHandlerCore.difScroll = new Vector<Integer>(0);
			EventHandlerCore.move_distance = 0;
			EventHandlerCore.move_distance_y = 0f;
			EventHandlerCore.total_move_on_y = 0f;
			EventHandlerCore.difX = 0f;
			EventHandlerCore.difY = 0f;
			
			View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);
			
			// In summary mode the visibility of fl_index picks the action. Visible runs
			// goToSummaryExpandable; hidden runs goToSummary.
			if(rl_index.getVisibility() == View.VISIBLE) {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
				for(AbstractAction abstractAction: actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			} else {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
				for(AbstractAction abstractAction: actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
		} else {
			int current_page = target.getCurrentPage();// obtenim el numero de la pàgina
			Page currentPage = (Page) target.getChildAt(current_page);// obtenim la
																// pàgina
																// actual.
			int auxPos = (int) currentPage.getXPos() + move_distance;
			// Each page is placed at its stored XPos plus move_distance, keeping its width, height
			// and y. For example, XPos 0 and move_distance -120 lay the page from -120 to
			// width-120.
			currentPage.layout(auxPos, (int) currentPage.getYPos(), (int) currentPage.getObjectWidth() + auxPos, (int) (currentPage.getYPos() + currentPage.getObjectHeight()));

			// A next page exists only below the last index. With 5 pages and current page 4 this
			// is skipped.
			if (current_page < target.getPages().size() - 1) {
				Page nextPage = (Page) target.getChildAt(current_page + 1);
				
				auxPos = (int) nextPage.getXPos() + move_distance;
				nextPage.layout(auxPos, (int) nextPage.getYPos(), (int) (auxPos + nextPage.getObjectWidth()), (int) (nextPage.getYPos() + nextPage.getObjectHeight()));
			}

			// Page 0 has no previous page, so only the current page and its right neighbour move.
			if (current_page != 0) {
				Page prevPage = (Page) target.getChildAt(current_page - 1);
				
				auxPos = (int) prevPage.getXPos() + move_distance;
				prevPage.layout(auxPos, (int) prevPage.getYPos(), (int) (auxPos + prevPage.getObjectWidth()), (int) (prevPage.getYPos() + prevPage.getObjectHeight()));
			}
			
			// In landscape with a page0 configured, the page0 object is hidden while dragging.
			// DragPageEndAction shows it again when the drag ends on page 0.
			if(target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				ScopingManager.getInstance().getObjectById("page0").setVisibility(View.GONE);
			}

		}
		
	}

}

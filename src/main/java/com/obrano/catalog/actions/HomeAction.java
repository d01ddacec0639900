/*
 * Handles the home or back press for a Catalog. Search, A-Z index and summary modes are handled as
 * in HideActionBarAction, and diaporama mode queues the "goBackFromDiapoPage" actions. In any
 * other mode the hosting Activity is finished. Before that, unless a summary drag or fling
 * animation is running, it cancels the static image-download tasks, clears the summary flag, and
 * releases page0, the pages, the diaporama pagers, the summary rows and the search rows. Views
 * shared across actions ("page0", "mainframe", "summaryScroll", "searchView", "searchScroll") are
 * looked up by id through ScopingManager.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HomeAction extends AbstractAction {

	private static final String TAG = "HomeAction";

	public HomeAction(AbstractContainer caller, AbstractContainer initiator,
			Object target, Boolean confirmation, Map<String,String>params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"home action constructor");
	}

	@Override
	protected void endAction() {
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		Catalog target = (Catalog) getTargetObject();
		
		// Only the first mode flag that is true is handled, in this order: search, A-Z index,
		// summary, diaporama.
		if(target.getIsInSearch()){
			InputMethodManager imm= (InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);
			List<AbstractAction> actions;
			actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch",false,paramsObject);
			for(AbstractAction abstractAction:actions)
				mainQue.addItemToQueue(abstractAction);
			mainQue.startQueue();
		}else if(target.getIsInIndexAZ()){
			// The flag is cleared before the panel check, so both branches leave A-Z mode.
			target.setIsInIndexAZ(false);
			if(((Activity)target.getContext()).findViewById(R.id.fl_index).getVisibility()==View.VISIBLE){
				((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				if("y".equals(target.getCatalogInfo().getDwndAll())){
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
		}else if(target.getIsInDiapoMode()){
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);
			List<AbstractAction> actions;
			actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage",false,paramsObject);
			for(AbstractAction abstractAction:actions)
				mainQue.addItemToQueue(abstractAction);
			mainQue.startQueue();
		}else{
			// When either animation flag is set, all teardown is skipped, but the Activity is
			// still finished below.
			if(!DragEndInSummaryAction.animation && !FlingInSummaryAction.animation){
				// Each task is cancelled with interruption allowed and its static field nulled, so
				// a later check sees no pending task.
				if ( FileManager.dwn_imageTask!= null ) {
					FileManager.dwn_imageTask.cancel(true);
					FileManager.dwn_imageTask= null;
				}
				if ( DownloadOneFileAction.dwn_imageTask!= null ) {
					DownloadOneFileAction.dwn_imageTask.cancel(true);
					DownloadOneFileAction.dwn_imageTask= null;
				}
				target.setIsInSummary(false);
				if ( GoToSummaryAction.dwn_imageTask!= null ) {
					GoToSummaryAction.dwn_imageTask.cancel(true);
					GoToSummaryAction.dwn_imageTask= null;
				}
				if ( SummaryScroll.dwn_imageTask!= null ) {
					SummaryScroll.dwn_imageTask.cancel(true);
					SummaryScroll.dwn_imageTask= null;
				}
				
				// A page0 view exists only in landscape and when the catalog info has a page0; its
				// image is cleared through both setImageBitmap and setImageDrawable before
				// detaching, dropping the ImageView's hold on the bitmap.
				if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE && target.getCatalogInfo().getPage0()!=null){
					((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
					((Page0) ScopingManager.getInstance().getObjectById("page0")).removeAllViews();
					ScopingManager.getInstance().getObjectById("mainframe").removeView(ScopingManager.getInstance().getObjectById("page0"));
				}
				// Each page is expected to hold a NormalPage at child 0, a ZoomPage at 1 and a
				// DiaporamaPage at 2, each with its ImageView at child 0; any other layout makes
				// these casts throw.
				for(Page page: target.getPages()){
					((ImageView) ((NormalPage) page.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((NormalPage) page.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((NormalPage) page.getChildAt(0)).removeAllViews();
					((ImageView) ((ZoomPage) page.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((ZoomPage) page.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ZoomPage) page.getChildAt(1)).removeAllViews();
					((ImageView) ((DiaporamaPage) page.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((DiaporamaPage) page.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
					((DiaporamaPage) page.getChildAt(2)).removeAllViews();
					page.removeAllViews();
					// The page is dropped from both the catalog's items list and its view tree.
					target.items.remove(page);
					target.removeView(page);
				}
				target.setPages(new Vector<Page>(0));
				int nrDiapoPages=0;
				int cu=0;
				int p=0;
				// p is declared outside the loop so that, after it, p equals the number of pagers.
				for(;p<target.getPagers().size();p++){
					// Only the first getNrDiapoPages children of each pager are cleared as images;
					// removeAllViews then detaches every child.
					for(int i=0;i<target.getPagers().get(p).getNrDiapoPages();i++){
						((ImageView) ((DiaporamaPage) target.getPagers().get(p).getChildAt(i)).getChildAt(0)).setImageBitmap(null);
						((ImageView) ((DiaporamaPage) target.getPagers().get(p).getChildAt(i)).getChildAt(0)).setImageDrawable(null);
					}
					target.getPagers().get(p).removeAllViews();
				}
				nrDiapoPages=target.getPages().size();
				// The page count is read after the pages were reset; cu is then the index of the
				// last pager. For example, with nrDiapoPages 0 and 3 pagers, cu is 2 and indices
				// 2, 1, 0 are removed.
				cu=nrDiapoPages+p-1;
				// pagers sit right after the pages among the catalog's children
				for(int j=cu;j>=nrDiapoPages;j--){
					// Removing from the highest index down keeps the lower indices valid; the same
					// index is removed from items, so items must stay in the same order as the
					// child views.
					target.removeViewAt(j);
					target.items.remove(j);
				}
				target.setPagers(new Vector<DiaporamaPager>(0));
				// The summary scroll may never have been built, in which case ScopingManager
				// returns null and this cleanup is skipped.
				SummaryScroll summaryScroll=(SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");
				if(summaryScroll!=null){
					for(SummaryRow summaryRow:summaryScroll.getSummaryRows()){
						// A row's image, when it has one, is its last child; the other rows only
						// have their views removed.
						if(summaryRow.getChildCount()>1 && summaryRow.getChildAt(summaryRow.getChildCount()-1) instanceof ImageView){
							((ImageView) summaryRow.getChildAt(summaryRow.getChildCount()-1)).setImageBitmap(null);
							((ImageView) summaryRow.getChildAt(summaryRow.getChildCount()-1)).setImageDrawable(null);
						}
						summaryRow.removeAllViews();
						summaryScroll.items.remove(summaryRow);
					}
					summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
					summaryScroll.removeAllViews();
					// The search view is detached only when a summary scroll exists.
					SearchView searchView=(SearchView) ScopingManager.getInstance().getObjectById("searchView");
					target.removeView(searchView);
					target.items.remove(searchView);
				}
				SearchScroll searchScroll=(SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
				// The search scroll is cleaned up independently of the summary scroll and may be
				// absent too.
				if(searchScroll!=null){
					for(SummaryRow searchRow:searchScroll.getSearchRows()){
						// The result image sits at child 2 when result text is shown and at child
						// 1 otherwise; a row with a different layout makes the cast throw.
						if(target.getCatalogInfo().isShowTextInSearchResults()){
							((ImageView) searchRow.getChildAt(2)).setImageBitmap(null);
							((ImageView) searchRow.getChildAt(2)).setImageDrawable(null);
						}else{
							((ImageView) searchRow.getChildAt(1)).setImageBitmap(null);
							((ImageView) searchRow.getChildAt(1)).setImageDrawable(null);
						}
						searchRow.removeAllViews();
						searchScroll.items.remove(searchRow);
					}
					// Both the row list and the scroll's child views are emptied, so a later
					// search starts from no rows.
					searchScroll.setSearchRows(new Vector<SummaryRow>(0));
					searchScroll.removeAllViews();
				}
				
			}
			((Activity)target.getContext()).finish();
		}
	}

}

/*
 * Snaps the search result rows back into place after a vertical drag and, after an upward drag,
 * starts loading more results. startAction reads the signed drag total from the params and picks a
 * snap distance from where the first or last row now sits. It then moves every row with a 500 ms
 * eased Tween, placing rows from their stored Y on each tick and saving the new Y only in
 * onFinished. Triggers on the scroll are off while the tween runs and are turned back on before
 * endAndClearAction. endAction adds the first row's net shift to ShowSearchResultAction's running
 * offset and may start a new download task sized from that class's static counters.
 */
package com.obrano.catalog.actions;

import android.os.AsyncTask;
import android.os.Build;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

public class DragEndInSearchAction extends AbstractAction  {

	Catalog target;
	SearchScroll searchScroll;
	/**
	 * Signed drag total from the params; its sign picks the snap direction and, in endAction,
	 * whether more rows load.
	 */
	int total_move_on_y;
	/**
	 * Y of the first row before any snap; endAction subtracts it to get the net shift this action
	 * applied.
	 */
	int init_pos;
	DiaporamaPage diapoPage3D;
	int topMargin;
	/**
	 * Read by the tween callbacks on every tick, so it must be set before tween.start.
	 */
	int distance_to_move_on_y;
	int newYPos;
	
	private final static String TAG = "DragEndInSearchAction";
	 
	public DragEndInSearchAction(AbstractContainer caller, AbstractContainer initiator, Object target,
			Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	/**
	 * Snap the search result rows back into place once a drag ends
	 */
	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		searchScroll = (SearchScroll) this.getInitiatorObject();
		// Integer.parseInt throws NumberFormatException if the param is absent or not a number.
		total_move_on_y = Integer.parseInt(paramsObject.get("total_move_on_y"));		
		
		target = (Catalog) this.getTargetObject();
		topMargin = target.getCatalogInfo().getMarginTop();		
		
		// get(0) needs at least one search row; an empty list throws IndexOutOfBoundsException.
		init_pos = (int) searchScroll.getSearchRows().get(0)
						.getYPos();
		
		// if user did not scroll down nor up rows, don't load more results 
		if (total_move_on_y == 0)
		{	
			// No return follows, but the sign tests below exclude each other, so nothing else runs
			// for a zero drag.
			this.endAndClearAction();
		}
				
		// User drags down rows - move rows to really top
		if (total_move_on_y > 0)
		{
			// Snap only when the first row was pulled into the top half. With height 800 and the
			// first row at Y=120, the distance is 120, so every row rises 120 and the first lands
			// at 0. A row at Y=0 or Y=450 ends the action without animating.
			if ((int) searchScroll.getSearchRows().get(0)
					.getYPos() <= ((int) searchScroll.getObjectHeight() / 2)
					&& (int) searchScroll.getSearchRows().get(0)
							.getYPos() > 0)
			{
				
			
			distance_to_move_on_y = (int)searchScroll.getSearchRows().get(0).getYPos();
			
			
			Tween tween = new Tween(new Tween.TweenCallback() {

				@Override
				public void onTick(float normalisedTime, long totalElapsedTime) {

					final int ySpan2 = (int) Tween.strongEaseOut(normalisedTime,
							0, distance_to_move_on_y, totalElapsedTime);				
					
					final int searchRowsNumber = searchScroll.getSearchRows().size();
					for (int i = 0; i < searchRowsNumber; i++) {
						// The stored Y is untouched until onFinished, so each tick places a row at
						// its base minus the eased span instead of adding up shifts.
						newYPos = (int) searchScroll.getSearchRows().get(i).getYPos() - ySpan2;
						
						searchScroll.getSearchRows().get(i)
								.layout(
										(int) searchScroll.getSearchRows().get(i).getXPos(),
										 newYPos,
										(int) searchScroll.getSearchRows().get(i).getXPos()
												+ (int) searchScroll.getSearchRows().get(i)
														.getObjectWidth(),
										 newYPos
												+ (int) searchScroll.getSearchRows().get(i)
														.getObjectHeight());

					}
				}

				@Override
				public void onFinished() {
					final int searchRowsNumber = searchScroll.getSearchRows().size();
					for (int i = 0; i < searchRowsNumber; i++) {
						
						// Save the full distance rather than the last eased span, so the final
						// position is exact; setYPos takes a string.
						newYPos = (int) searchScroll.getSearchRows().get(i).getYPos() - distance_to_move_on_y;
						searchScroll.getSearchRows().get(i)
								.setYPos("" + (newYPos));
					}
					
					LogUtils.LOGD(TAG,"end and clear action 1");
					searchScroll.enableTriggers();
					endAndClearAction();
				}
			});
			// Off for the tween's duration; each onFinished turns triggers back on before ending
			// the action.
			searchScroll.disableTriggers();
			tween.start(500);
			}
			
			else
			{	
			LogUtils.LOGD(TAG,"end and clear action 2");
			this.endAndClearAction();
			}
		}

		
		// User drags up rows - move rows to really bottom
		if (total_move_on_y < 0)
		{			
			// The last row must lie between half the height and the full height of the scroll,
			// each less its own height plus topMargin. Height 800, a row 100 tall and margin 20
			// give 280 ≤ Y < 680.
			if ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)
					.getYPos() >= ((int) searchScroll.getObjectHeight() / 2) 
							- ((int)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)
					.getObjectHeight()+topMargin)
							&& (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)
							.getYPos() < ((int) searchScroll.getObjectHeight() ) 
									-((int)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)
					.getObjectHeight()+topMargin))
	    
			{			
			if (ShowSearchResultAction.total_rows_height > (int) searchScroll.getObjectHeight())
			{
			// Content is taller than the scroll, so push the rows down until the last row's Y is
			// height minus (row height + margin). With Y=500 that is 800-120-500=180.
			distance_to_move_on_y = ((int) searchScroll.getObjectHeight()) - (((int)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)
					.getObjectHeight()+topMargin))-(int)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1).getYPos();
			}
			else if (ShowSearchResultAction.total_rows_height > (int) searchScroll.getObjectHeight()/2)
			{
				// Content between half and full height: a negative distance lifts the first row
				// back to Y=0. If neither case holds, the field keeps the value it already has.
				distance_to_move_on_y = -(int)searchScroll.getSearchRows().get(0)
						.getYPos();
			}
										
			Tween tween = new Tween(new Tween.TweenCallback()
			{
				
					@Override
					public void onTick(float normalisedTime, long totalElapsedTime)
					{
		
						final int ySpan2 = (int) Tween.strongEaseOut(normalisedTime,
								0, distance_to_move_on_y, totalElapsedTime);	
						
						final int searchRowsNumber = searchScroll.getSearchRows().size();
						for (int i = 0; i < searchRowsNumber; i++) {
							// The span is added here, the opposite sign of the downward-drag
							// branch.
							newYPos = (int) searchScroll.getSearchRows().get(i).getYPos() + ySpan2;
							
							searchScroll.getSearchRows().get(i)
									.layout(
											(int) searchScroll.getSearchRows().get(i).getXPos() ,
											 newYPos,
											(int) searchScroll.getSearchRows().get(i).getXPos()
													+ (int) searchScroll.getSearchRows().get(i)
															.getObjectWidth(),
											 newYPos
													+ (int) searchScroll.getSearchRows().get(i)
															.getObjectHeight());
						}
					}
					
					
					@Override
					public void onFinished() {

						final int searchRowsNumber = searchScroll.getSearchRows().size();
						for (int i = 0; i < searchRowsNumber; i++) {
							newYPos = (int) searchScroll.getSearchRows().get(i).getYPos() + distance_to_move_on_y;
							searchScroll.getSearchRows().get(i)
									.setYPos("" + (newYPos));
						}
						
						LogUtils.LOGD(TAG,"end and clear action 3");
						searchScroll.enableTriggers();
						endAndClearAction();
					}
				});
		LogUtils.LOGD(TAG,"start tween 3");
		searchScroll.disableTriggers();			
		tween.start(500);
			}
			else
			{
			LogUtils.LOGD(TAG,"end and clear action 4");
			this.endAndClearAction();
			}
		}	
	}
	
	@Override
	protected void endAction() {
				
		// Add this action's net shift of the first row to the shared running offset.
		ShowSearchResultAction.total_move_on_y = ShowSearchResultAction.total_move_on_y + (int)searchScroll.getSearchRows().get(0).getYPos() - init_pos ;
		
		// Only an upward drag with rows still unloaded fetches more.
		if (total_move_on_y < 0 && ShowSearchResultAction.rowsLoaded != ShowSearchResultAction.totalRowsToLoad)
		{
			if(ShowSearchResultAction.searchWord != null) {
						
				// rowsToLoadOnce is the remaining count when it falls in 1..rowsOnScreen. It grows
				// by the plural pages while that sum still fits, and is otherwise a full screen.
				// For 30 pages, 25 loaded and 8 on screen it is 5, or 7 with 2 plural pages, or 8
				// with 4. With searchWord null it stays as it was.
				if (ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded > 0 && ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded <= ShowSearchResultAction.rowsOnScreen) {
					ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded;			
					// add words in plural
							if (ShowSearchResultAction.searchWordPl != null) {
								
								if (ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded +  ShowSearchResultAction.searchWordPl.getPagesSeparated().size() > 0 && ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded +  ShowSearchResultAction.searchWordPl.getPagesSeparated().size() <= ShowSearchResultAction.rowsOnScreen) 
								{
									ShowSearchResultAction.rowsToLoadOnce =  ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded + ShowSearchResultAction.searchWordPl.getPagesSeparated().size();
								}
								
								else{
								ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;							
								}
							}						
				}
							
				else {		
					ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
					}
			}
			ShowSearchResultAction.dwn_Task = new ShowSearchResultAction.Dwn_task(ShowSearchResultAction.wordToFoundWithoutAccents, ShowSearchResultAction.multiWordsArray);
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
			// executor is named explicitly on newer versions.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				ShowSearchResultAction.dwn_Task.execute((ShowSearchResultAction.catalog.getContext()));
			} else {
				ShowSearchResultAction.dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(ShowSearchResultAction.catalog.getContext()));
			}
		}		
		
		LogUtils.LOGD(TAG,"end action");
		
	}


}

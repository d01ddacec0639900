/*
 * Lays out the search results panel inside the parent Catalog and starts loading result rows. Each
 * show() call detaches the previous rows, sizes and places the panel from the screen size,
 * orientation, catalog settings and the heights of the "summary_btn" and "searchField" objects,
 * then writes that geometry into static fields of ShowSearchResultAction. That action's Dwn_task
 * reads those fields and fills this container with SummaryRow children, so the fields must be set
 * before the task starts. A text message is added when the query has fewer than two characters or
 * no words matched.
 */
package com.obrano.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.ShowSearchResultAction;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.util.List;
import java.util.Vector;

public class SearchScroll extends AbstractContainer {
	private static final String TAG = "SearchScroll";
	/**
	 * Rows currently shown; show() empties them and replaces the list, so a list passed to
	 * setSearchRows is discarded on the next show().
	 */
	private List<SummaryRow> searchRows= new Vector<SummaryRow>(0); 
	AbstractContainer summary_btn;
	/**
	 * Kept between calls, so if "summary_btn" is not found later, the previous height is still
	 * subtracted.
	 */
	int summary_btn_height = 0;
	
	public SearchScroll(Context c) {
		super(c);
	}
	
	public List<SummaryRow> getSearchRows() {
		return searchRows;
	}

	public void setSearchRows(List<SummaryRow> searchRows) {
		this.searchRows = searchRows;
	}

	@Override
	public String getType() {
		return "summaryScroll";
	}
	
	public void show() {
		LogUtils.LOGD(TAG,"set search  on orientation changed");
		Catalog catalog=(Catalog)getParentObject();
		// The image view's index depends on whether rows also carry text; clearing its bitmap and
		// drawable drops the image reference before the row is detached.
		for(SummaryRow searchRow : searchRows){
			if(catalog.getCatalogInfo().isShowTextInSearchResults()){
				((ImageView)searchRow.getChildAt(2)).setImageBitmap(null);
				((ImageView)searchRow.getChildAt(2)).setImageDrawable(null);
			}
			else{
				((ImageView)searchRow.getChildAt(1)).setImageBitmap(null);
				((ImageView)searchRow.getChildAt(1)).setImageDrawable(null);
			}
			
			searchRow.removeAllViews();
			items.remove(searchRow);
			
		}
		searchRows= new Vector<SummaryRow>(0);
		this.removeAllViews();
		Txt searchField  = (Txt)ScopingManager.getInstance().getObjectById("searchField");
		UiUtils.checkSize(catalog.getContext());
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;
		
		summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
		if (summary_btn != null){
			summary_btn_height = (int) summary_btn.getObjectHeight();
		}
		
		int searchViewWidth=(int)catalog.getObjectWidth();
		// On large screens the panel takes part of the screen instead of the whole catalog width,
		// e.g. 1200 px portrait gives 600 and 1920 px landscape gives 640.
		if("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)){
			if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT){
				searchViewWidth = screen_width/2;
			}
			if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
				searchViewWidth = screen_width/3;
			}
		}
		int searchViewHeight=(int)catalog.getObjectHeight()-summary_btn_height;
		int searchViewXPos = 0;
		if ("right".equals(catalog.getCatalogInfo().getSearchContainerPosition())){
			searchViewXPos=(int)(catalog.getObjectWidth()-searchViewWidth);	
		}
		// In index A–Z mode the index container's side setting replaces the search container's
		// side setting.
		if(catalog.getIsInIndexAZ()){
			searchViewXPos = 0;
			if ("right".equals(catalog.getCatalogInfo().getIndexAZContainerPosition())){
				searchViewXPos=(int)(catalog.getObjectWidth()-searchViewWidth);	
			}
		}
		// Because the height already excludes the summary button, this equals summary_btn_height,
		// e.g. catalog height 1000 and button 80 give height 920 and y 80.
		int searchViewYPos=(int)(catalog.getObjectHeight()-searchViewHeight);
		int searchFieldHeight;
		if(catalog.getIsInIndexAZ()){
			searchFieldHeight = 0;
		}
		else{
			searchFieldHeight = (int) searchField.getObjectHeight();
		}
		
		
		int scrollWidth=searchViewWidth;
		// Continuing the example with marginTop 10 and a 60 px search field: scroll height is 920
		// - 20 - 60 = 840 and its top is 80 + 10 + 60 = 150.
		int scrollHeight=searchViewHeight-catalog.getCatalogInfo().getMarginTop()*2-searchFieldHeight;
		
		
		this.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
		this.setObjectSize(""+scrollWidth,""+scrollHeight);			
		this.setXPos(""+searchViewXPos);
		this.setYPos(""+(searchViewYPos+catalog.getCatalogInfo().getMarginTop()+searchFieldHeight));	
		this.layout(searchViewXPos, searchViewYPos+catalog.getCatalogInfo().getMarginTop()+searchFieldHeight, searchViewXPos+scrollWidth, searchViewYPos+catalog.getCatalogInfo().getMarginTop()+searchFieldHeight+scrollHeight);
		
		
		// These static fields are the state shared with ShowSearchResultAction and its loading
		// task.
		ShowSearchResultAction.searchScroll = this;
		
		ShowSearchResultAction.rowsLoaded = 0;
		ShowSearchResultAction.newXPos = catalog.getCatalogInfo().getMarginDiapo();
		// The diaporama size is stored as "width|height", so index 1 is the thumbnail height and
		// index 0 the width.
		ShowSearchResultAction.diapoHeight = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		ShowSearchResultAction.diapoWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		ShowSearchResultAction.topMargin = catalog.getCatalogInfo().getMarginTop();
		// rowsLoaded was just reset to 0, so this only checks that totalRowsToLoad is non-zero.
		if(ShowSearchResultAction.rowsLoaded!= ShowSearchResultAction.totalRowsToLoad){
			if(ShowSearchResultAction.searchWord != null){
				// The first batch is capped at two screens of rows: with rowsOnScreen 5, a word
				// with 4 pages plus a second word with 3 pages gives 7; if the total is more than
				// 10, the batch is 10. When searchWord is null, rowsToLoadOnce keeps its earlier
				// value.
				if(ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded > 0 
						&& ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded <= ShowSearchResultAction.rowsOnScreen * 2 ){
					ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded;
					if(ShowSearchResultAction.searchWordPl != null){
						if(ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded 
								+ ShowSearchResultAction.searchWordPl.getPagesSeparated().size() > 0 
								&& ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded 
								+ ShowSearchResultAction.searchWordPl.getPagesSeparated().size()
								<= ShowSearchResultAction.rowsOnScreen * 2){
							ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated().size()
									-ShowSearchResultAction.rowsLoaded + ShowSearchResultAction.searchWordPl.getPagesSeparated().size();
						}
						else{
							ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen * 2;	
						}
						
					}
				}
				else{
					ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen * 2;
				}
			}
	
			ShowSearchResultAction.total_move_on_y = 0;
			ShowSearchResultAction.total_rows_height = 0;
			ShowSearchResultAction.catalog=catalog;
			ShowSearchResultAction.rowsLoaded = 0;
			ShowSearchResultAction.scrollWidth = scrollWidth;
			ShowSearchResultAction.scrollHeight = scrollHeight;
			if(ShowSearchResultAction.searchWord != null || ShowSearchResultAction.searchWordPl != null){
				ShowSearchResultAction.dwn_Task = new ShowSearchResultAction.Dwn_task(ShowSearchResultAction.wordToFoundWithoutAccents, ShowSearchResultAction.multiWordsArray);
				// executeOnExecutor exists only from API 11, so older devices use plain execute().
				if(Build.VERSION.SDK_INT <= 10){
					ShowSearchResultAction.dwn_Task.execute(ShowSearchResultAction.catalog.getContext());
				}
				else{
					ShowSearchResultAction.dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ShowSearchResultAction.catalog.getContext());
				}
					
			}
		}
		
		// The message sits at the top of the panel, inset by the diaporama margin on both sides
		// and as tall as the search field.
		if(this.getChildCount() != 0 && ShowSearchResultAction.wordToFoundWithAccents.length() >= 2){
			if (ShowSearchResultAction.searchWord == null && ShowSearchResultAction.searchWordPl == null){
				TextView noResult = new TextView(catalog.getContext());
				noResult.setText(catalog.getContext().getResources().getString(R.string.search_no_result));
				noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth - (ShowSearchResultAction.newXPos*2), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(searchFieldHeight, View.MeasureSpec.EXACTLY));
				noResult.layout(ShowSearchResultAction.newXPos, 0, scrollWidth - ShowSearchResultAction.newXPos , searchFieldHeight);
				noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				noResult.setTextColor(Color.WHITE);
				noResult.setTextSize(16);
				this.addView(noResult);
			}
		}
		else{
			TextView noResult = new TextView(catalog.getContext());
			// Queries shorter than two characters get the minimum-length message instead of the
			// no-result message.
			if(ShowSearchResultAction.wordToFoundWithAccents.length() < 2){
				noResult.setText(catalog.getContext().getResources().getString(R.string.search_min_2_chars));
			}
			else{
				noResult.setText(catalog.getContext().getResources().getString(R.string.search_no_result));
			}
			noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth - (ShowSearchResultAction.newXPos*2), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(searchFieldHeight, View.MeasureSpec.EXACTLY));
			noResult.layout(ShowSearchResultAction.newXPos, 0, scrollWidth - ShowSearchResultAction.newXPos , searchFieldHeight);
			noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			noResult.setTextColor(Color.WHITE);
			noResult.setTextSize(16);
			this.addView(noResult);
		}
			
		
		
	}
	
}

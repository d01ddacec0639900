/*
 * Ends a page drag by animating the current page and its neighbours from their dragged positions
 * back to where they were before the drag. It records each page's start x and builds the dragged x
 * as start plus move_distance. A Tween then shifts all three pages by one shared eased span on
 * every tick. Triggers on each page's first child are disabled before the animation and re-enabled
 * in onFinished, where the stored XPos values are also reset to the start positions.
 */
package com.obrano.catalog.actions;

import android.content.res.Configuration;
import android.view.View;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

public class DragPageEndAction extends AbstractAction {

	private static final String TAG = "DragPageEndAction";
	Page nextPage;
	Page prevPage;
	/**
	 * Start x of each page, written back to XPos when the animation finishes.
	 */
	int xInitCurrentPage;
	int xInitNextPage;
	int xInitPrevPage;
	/**
	 * Eased offset for the current tick, subtracted from every page's dragged x so all three move
	 * together.
	 */
	int xCurrentPageSpan;
	/**
	 * Geometry of the neighbours, zeroed on each start; a neighbour that does not exist keeps
	 * zeros and is never laid out.
	 */
	int nextPageXPos;
	int nextPageYPos;
	int nextPageObjWidth;
	int nextPageObjHeight;
	int prevPageXPos;
	int prevPageYPos;
	int prevPageObjWidth;
	int prevPageObjHeight;

	
	public DragPageEndAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);

	}

	
	@Override
	public void startAction() {

		LogUtils.LOGD(TAG, " begin");
		Catalog target = (Catalog) getTargetObject();
		final int current_page = target.getCurrentPage();
		final Page currentPage = (Page) target.getChildAt(current_page);// obtenim la
																	// pàgina
																	// actual.
		((NormalPage)currentPage.getChildAt(0)).disableTriggers();
		
		xInitCurrentPage = (int) currentPage.getXPos();
		// Dragged position: for example, XPos 0 with move_distance -120 gives -120.
		final int currentPageXPos = (int) currentPage.getXPos()+Integer.parseInt(paramsObject.get("move_distance"));
		final int currentPageYPos = (int) currentPage.getYPos();
		final int currentPageObjWidth = (int) currentPage.getObjectWidth();
		final int currentPageObjHeight = (int) currentPage.getObjectHeight();
		
		nextPageXPos = 0;
		nextPageYPos = 0;
		nextPageObjWidth = 0;
		nextPageObjHeight = 0;
		
		prevPageXPos = 0;
		prevPageYPos = 0;
		prevPageObjWidth = 0;
		prevPageObjHeight = 0;
		
		if (current_page < target.getPages().size()-1) {
			 nextPage = (Page) target.getChildAt(current_page + 1);
			 ((NormalPage)nextPage.getChildAt(0)).disableTriggers();
			 // The next page's rest x is taken as one catalog width to the right. With width 800
			 // and start 0 it is 800, and its dragged x is 800 + (-120) = 680.
			 xInitNextPage = xInitCurrentPage + (int) target.getObjectWidth();
			 nextPageXPos = (int) target.getObjectWidth()+ currentPageXPos;
			 nextPageYPos = (int) nextPage.getYPos();
			 nextPageObjWidth = (int) nextPage.getObjectWidth();
			 nextPageObjHeight = (int) nextPage.getObjectHeight(); 
		}
		if (current_page != 0) {
			 prevPage = (Page) target.getChildAt(current_page - 1);
			 ((NormalPage)prevPage.getChildAt(0)).disableTriggers();
			 // Mirror of the next page: rest x is one catalog width to the left, dragged x is the
			 // current dragged x minus that width.
			 xInitPrevPage = xInitCurrentPage - (int) target.getObjectWidth();
			 prevPageXPos = currentPageXPos - (int) target.getObjectWidth();
			 prevPageYPos = (int) prevPage.getYPos();
			 prevPageObjWidth = (int) prevPage.getObjectWidth();
			 prevPageObjHeight = (int) prevPage.getObjectHeight();
		}
		
		Tween t = new Tween(new Tween.TweenCallback() {
			
			@Override
			public void onTick(float time, long duration) {

					// The span eases from 0 toward currentPageXPos - xInitCurrentPage, which is
					// move_distance. Once it reaches that, -120 - (-120) puts the current page
					// back at 0 and the neighbours at ±width.
					xCurrentPageSpan = (int) Tween.strongEaseInOut(time, 0, currentPageXPos-xInitCurrentPage, duration);					

					currentPage.layout(currentPageXPos-xCurrentPageSpan, currentPageYPos, currentPageXPos-xCurrentPageSpan + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
					
					
					// Same bounds as when the neighbours were fetched, so nextPage and prevPage
					// are only used when they were set.
					if (current_page < target.getPages().size()-1) {
						nextPage.layout(nextPageXPos-xCurrentPageSpan, nextPageYPos, nextPageXPos-xCurrentPageSpan + nextPageObjWidth, nextPageYPos + nextPageObjHeight);
					}
					if (current_page != 0) {
						prevPage.layout(prevPageXPos-xCurrentPageSpan, prevPageYPos, prevPageXPos-xCurrentPageSpan + prevPageObjWidth, prevPageYPos + prevPageObjHeight);
					}

			}

			@Override
			public void onFinished() {
				// XPos is stored as a string of the start x, so later drags measure from the
				// resting place again.
				currentPage.setXPos(xInitCurrentPage+"");
				if(currentPage.getChildAt(0)!=null){
					((NormalPage)currentPage.getChildAt(0)).enableTriggers();
				}
				if (current_page < target.getPages().size()-1) {
					nextPage.setXPos(xInitNextPage+"");
					((NormalPage)nextPage.getChildAt(0)).enableTriggers();
				}
				if (current_page != 0) {
					prevPage.setXPos(xInitPrevPage+"");
					if(prevPage!=null&&prevPage.getChildAt(0)!=null) {
						((NormalPage)prevPage.getChildAt(0)).enableTriggers();
					}
				} 
				
				// page0 reappears only if the drag ended on the first page in landscape, matching
				// where DragPageAction hid it.
				if(current_page == 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					ScopingManager.getInstance().getObjectById("page0").setVisibility(View.VISIBLE);
				}
				
			}
			
		});
		
		// A duration of 500 is passed to the Tween, which drives onTick and then onFinished.
		t.start(500);
		

	}

}

/*
 * Slides a catalog's diaporama pagers one width to the right to show the previous pager or, when
 * the first pager is current, animates the dragged pager back to its resting place. startAction
 * reads the current pager index from the Catalog and builds a Tween whose ticks lay out the
 * current, previous and, if present, next pager. On finish it writes the new resting X positions.
 * endAction then re-enables triggers, trims the next pager's extra children and lowers the current
 * pager index by one. A drag gesture (move_distance param) or a button press (no move_distance)
 * can drive it, and fields carry state from startAction into the callbacks and endAction.
 */
package com.obrano.catalog.actions;

import android.view.View;
import android.widget.ImageView;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.io.File;
import java.util.Map;

public class PrevPagerAction extends AbstractAction {
	private final static String TAG = "PrevPagerAction";
	
	/**
	 * Pager index read in startAction; endAction still sees this pre-move value, because only the
	 * Catalog's index is lowered.
	 */
	int current_pager;
	int currentPagerInitialXPos;
	int xCurrentPagerSpan;
	int currentPagerActualX;
	int nextPagerInitialXPos;
	int nextPagerActualX;
	int nextPagerYPos;
	int nextPagerObjWidth;
	int nextPagerObjHeight;
	int prevPagerActualX;
	DiaporamaPager nextPager;
	/**
	 * 1 for a button press; together with fromActionUp it selects ease-in-out instead of
	 * velocity-based motion in onTick.
	 */
	int prevButton;
	int fromActionUp;
	/**
	 * Drag velocity integer-divided by 1000, so 2500 becomes 2; set to 0 for a button press or a
	 * finger release.
	 */
	int velocityX;

	public PrevPagerAction(AbstractContainer caller,
			AbstractContainer initiator,
			Object target,
			Boolean confimation,
			Map<String, String> params) {
		super(caller, initiator, target, confimation, params);
		LogUtils.LOGD(TAG, "prev page action constructor");
	}


	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		
		Catalog target = (Catalog)getTargetObject();
		current_pager = target.getCurrentPager();
		if(current_pager > 0){
			int targetObjWidth = (int)target.getObjectWidth();
			if(FileManager.dwn_imageTask!=null){
				LogUtils.LOGD(TAG, "cancel download task from diapo when go to prev pager");
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
			
			
			/* set visible each child of the current pager */
			final int currentPagerNrDiapoPages = target.getPagers().get(current_pager).getChildCount();
			// Pager i of getPagers() is read here, while pager views elsewhere are fetched as
			// child pages.size()+i; the code relies on both naming the same pager.
			for( int i = 0; i < currentPagerNrDiapoPages; i++){
				target.getPagers().get(current_pager).getChildAt(i).setVisibility(View.VISIBLE);
			}
			
			
			
			// Catalog children hold all pages first and then the pagers, so pager n is child n +
			// pages.size().
			final DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			currentPager.disableTriggers();

			// This local shadows the field of the same name; this branch's callbacks read it
			// through currentInitialXPos, while the first-pager branch uses the field.
			int currentPagerInitialXPos;
			if(paramsObject.get("move_distance") != null){
				/*gesture driven action*/
				prevButton = 0;
				fromActionUp = 0;
				currentPagerInitialXPos = (int)currentPager.getXPos();
				int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
				// The drag offset is added to the resting X, e.g. resting 0 dragged 300 gives an
				// actual X of 300.
				currentPagerActualX =  currentPagerInitialXPos + move_distance;
				LogUtils.LOGD(TAG, "current pager actual x" + currentPagerActualX);
				if(paramsObject.get("from_action_up")!=null){
					velocityX=0;
					fromActionUp = 1;
				}else{
					velocityX =  Integer.parseInt(paramsObject.get("velocityX"))/1000;
				}

			}else{
				prevButton = 1;
				fromActionUp = 0;
				/*prev button driven action*/
				currentPagerInitialXPos = (int)currentPager.getXPos();
				currentPagerActualX = (int)currentPager.getXPos();				
				velocityX=0;
			}
			
			int currentInitialXPos = currentPagerInitialXPos;

			// The previous pager follows the drag one full catalog width to the left, e.g. 300 -
			// 800 = -500.
			prevPagerActualX = currentPagerActualX - targetObjWidth;

			final DiaporamaPager prevPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() - 1);
			prevPager.disableTriggers();
			final int prevPagerInitialXPos = currentPagerInitialXPos - targetObjWidth;
			
			final int currentPagerYPos = (int)currentPager.getYPos();
			final int currentPagerObjWidth = (int)currentPager.getObjectWidth();
			final int currentPagerObjHeight = (int)currentPager.getObjectHeight();

			final int prevPagerYPos = (int)prevPager.getYPos();
			final int prevPagerObjWidth = (int)prevPager.getObjectWidth();
			final int prevPagerObjHeight = (int)prevPager.getObjectHeight();

			nextPagerActualX = 0;
			nextPagerYPos = 0;
			nextPagerObjWidth = 0;
			nextPagerObjHeight = 0;

			// A next pager exists only when the current one is not last; otherwise the next-pager
			// fields stay 0 and onTick repeats this test before laying it out.
			if(current_pager < target.getPagers().size()-1){
				nextPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() + 1);
				nextPager.disableTriggers();
				nextPagerActualX = currentPagerActualX + targetObjWidth;
				nextPagerYPos = (int)nextPager.getYPos();
				nextPagerObjWidth = (int)nextPager.getObjectWidth();
				nextPagerObjHeight = (int)nextPager.getObjectHeight();
			}
			final int nextPagerInitialXPos = currentPagerInitialXPos + targetObjWidth;
			Tween.TweenCallback tweenCallback = new Tween.TweenCallback(){

				@Override
				public void onTick(float time, long duration) {

					int xSpan ;
					if(prevButton == 1 || fromActionUp == 1){
						// The span runs from 0 to the distance still left to travel: width 800
						// with 300 already dragged moves 500 more, so the current pager ends at
						// resting X + 800 and the previous pager lands where the current one
						// rested.
						xSpan = (int)Tween.strongEaseInOut(time, 0, targetObjWidth - (currentPagerActualX - currentInitialXPos), duration);
					}else{
						xSpan = (int)Tween.moveByInitialVelocity(time, 0, targetObjWidth - (currentPagerActualX - currentInitialXPos), duration,  velocityX);						
					}
					currentPager.layout(currentPagerActualX + xSpan, currentPagerYPos, currentPagerActualX + xSpan + currentPagerObjWidth , currentPagerYPos + currentPagerObjHeight);
					prevPager.layout(prevPagerActualX + xSpan, prevPagerYPos, prevPagerActualX + xSpan + prevPagerObjWidth, prevPagerYPos+ prevPagerObjHeight);
					if(current_pager < target.getPagers().size()-1){
						nextPager.layout(nextPagerActualX + xSpan, nextPagerYPos, nextPagerActualX + xSpan + nextPagerObjWidth, nextPagerYPos + nextPagerObjHeight);
					}

				}

				@Override
				public void onFinished() {
					LogUtils.LOGD("prev page action finished", "prev action finished true");
					int pagersSize = target.getPagers().size();
					// Every pager's stored X moves right by one width; the three moved pagers
					// start from their resting positions, so the drag offset is not added twice.
					for(int i = 0; i < pagersSize; i++){
						int newXPos;
						if(i==current_pager+1){
							newXPos = nextPagerInitialXPos + targetObjWidth;
						}else if(i==current_pager){
							newXPos = currentInitialXPos + targetObjWidth;
						}else if(i==current_pager-1){
							newXPos = prevPagerInitialXPos + targetObjWidth;
						}else{
							newXPos = (int)(target.getPagers().get(i).getXPos()+targetObjWidth);
						}						
						target.getPagers().get(i).setXPos(""+newXPos);
					}					
					endAndClearAction();					
				}

			};

			Tween tween = new Tween(tweenCallback);
			// Duration scales with the share of the width left to cover: a drag of 300 over width
			// 800 gives 300*100/800 = 37, proc 63, and 63*500/100 = 315 passed to start; a button
			// press gives 500.
			int proc = 100-((prevPagerActualX - prevPagerInitialXPos) * 100 / targetObjWidth);
			tween.start(proc * 500 / 100);
		}
		//prev pager action when current pager is the first
		else{
			int targetObjWidth = (int)target.getObjectWidth();
			final DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			currentPager.disableTriggers();

			// No previous pager exists, so the dragged pager is only animated back to its resting
			// X.
			if(paramsObject.get("move_distance") != null){
				currentPagerInitialXPos = (int)currentPager.getXPos();
				int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
				currentPagerActualX =  currentPagerInitialXPos + move_distance;
			}else{			
				currentPagerInitialXPos = (int)currentPager.getXPos();
				currentPagerActualX = (int)currentPager.getXPos();
			}
			final int currentPagerYPos = (int)currentPager.getYPos();
			final int currentPagerObjWidth = (int)currentPager.getObjectWidth();
			final int currentPagerObjHeight = (int)currentPager.getObjectHeight();

			nextPagerActualX = 0;
			nextPagerYPos = 0;
			nextPagerObjWidth = 0;
			nextPagerObjHeight = 0;
			
			if(current_pager < target.getPagers().size()-1){
				nextPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() + 1);
				nextPager.disableTriggers();
				nextPagerInitialXPos = currentPagerInitialXPos + targetObjWidth;
				nextPagerActualX = currentPagerActualX + targetObjWidth;
				nextPagerYPos = (int)nextPager.getYPos();
				nextPagerObjWidth = (int)nextPager.getObjectWidth();
				nextPagerObjHeight = (int)nextPager.getObjectHeight();				
			}
			
			Tween.TweenCallback tweenCallback = new Tween.TweenCallback(){

				@Override
				public void onTick(float time, long duration) {

					int xSpan ;
					
					// The span runs from 0 to the drag offset and is subtracted, so a pager
					// dragged +200 ends back at its resting X.
					xSpan = (int)Tween.strongEaseInOut(time, 0, currentPagerActualX - currentPagerInitialXPos , duration);
					
					currentPager.layout(currentPagerActualX - xSpan, currentPagerYPos, currentPagerActualX - xSpan + currentPagerObjWidth , currentPagerYPos + currentPagerObjHeight);
					if(current_pager < target.getPagers().size()-1){
						nextPager.layout(nextPagerActualX - xSpan, nextPagerYPos, nextPagerActualX - xSpan + nextPagerObjWidth, nextPagerYPos + nextPagerObjHeight);
					}

				}

				@Override
				public void onFinished() {
					LogUtils.LOGD("prev page action finished", "prev action finished true");
					
					// Stored X positions are written back unchanged, undoing nothing but the
					// on-screen layout.
					currentPager.setXPos(""+currentPagerInitialXPos);
					if(current_pager < target.getPagers().size()-1){
						nextPager.setXPos(""+nextPagerInitialXPos);
					}
					
					endAndClearAction();					
					
				}

			};

			Tween tween = new Tween(tweenCallback);
			tween.start(500);			
		}

	}
	
	@Override
	protected void endAction() {
		Catalog target = (Catalog)getTargetObject();
		if(current_pager > 0){
			DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			DiaporamaPager prevPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() - 1);

			//remove disposable pages from next pager
			if(current_pager < target.getPagers().size()-1){
				nextPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() + 1);
				nextPager.enableTriggers();
				final int nextPagerNrDiapoPages = nextPager.getNrDiapoPages();
				// For each of the first getNrDiapoPages children, the bitmap and drawable of its
				// first child ImageView are cleared.
				for( int i = 0; i <= nextPagerNrDiapoPages-1; i++){
					((ImageView)((DiaporamaPage)(nextPager.getChildAt(i))).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)(nextPager.getChildAt(i))).getChildAt(0)).setImageDrawable(null);
				}
				final int nextpagerChildcount = nextPager.getChildCount();
				// Children past getNrDiapoPages are removed from the end backward so the indices
				// still to be removed stay valid.
				for(int i = nextpagerChildcount-1; i >= nextPagerNrDiapoPages; i--){
					nextPager.removeViewAt(i);
				}
				LogUtils.LOGD(TAG, "remove diapo pages from nextPager");
			}
			
			// Only the Catalog's index is lowered; the current_pager field keeps the old index,
			// which verifyCurrentPager receives below.
			target.setCurrentPager(current_pager-1);

			// The folder is the catalog path joined directly to its description, with no separator
			// added, and mkdirs creates any missing parents.
			File folder = new File(
					target.getCatalogInfo().getCatalogPath()+
					target.getCatalogInfo().getCatalogDesc());
			folder.mkdirs();
			FileManager.verifyCurrentPager(current_pager, target, folder);
			
			prevPager.setActionString("id:diaporamaPagerActions");
			
			currentPager.enableTriggers();
			
			// Triggers are switched off and on again after the new action string is set.
			prevPager.disableTriggers();
			prevPager.enableTriggers();
		}else{
			DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			if(current_pager < target.getPagers().size()-1){				
				nextPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() + 1);
				// The null checks keep the first-pager path from failing if no view is found at
				// the computed child index.
				if(nextPager!=null)
					nextPager.enableTriggers();
			}
			if(currentPager!=null)
				currentPager.enableTriggers();
		}
	}

}

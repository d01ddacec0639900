/*
 * Slides a Catalog from its current pager to the next one, or, when it is already on the last
 * pager, slides the dragged pager back to where it started. startAction takes an optional drag
 * offset and fling velocity from the params (a button press has neither) and works out the start
 * positions of the previous, current and next pagers. It then runs a Tween whose onTick lays those
 * pagers out again and whose onFinished stores their final X positions. endAction, which reads the
 * current_pager that startAction saved, turns triggers back on, frees the previous pager's images
 * and extra views, and moves the catalog to the next pager.
 */
package com.obrano.catalog.actions;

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

public class NextPagerAction extends AbstractAction {

	private static final String TAG = "NextPagerAction";
	/**
	 * These fields carry values from startAction into the anonymous tween callbacks and into
	 * endAction. current_pager is the pager index at the moment startAction runs.
	 */
	int 						current_pager , nextPagerActualX, currentPagerActualX, currentPagerInitialXPos;
	int 						prevPagerActualX, prevPagerInitialXPos, prevPagerObjWidth, prevPagerObjHeight, prevPagerYPos;
	/**
	 * nextButton and fromActionUp are 0/1 flags that pick the easing used in onTick. velocityX is
	 * the fling speed after division by 1000.
	 */
	int							xCurrentPagerSpan, velocityX, nextButton, fromActionUp;
	DiaporamaPager 				prevPager;
	
	public NextPagerAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "next pager action constructor");
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		// The target must be a Catalog, or this cast throws ClassCastException.
		final Catalog target = (Catalog)getTargetObject();
		current_pager = target.getCurrentPager();
		// The slide forward happens only when a next pager exists. On the last pager the else
		// branch springs the pager back.
		if ((current_pager < target.getPagers().size() - 1)) {
			// Any image download still running is cancelled and cleared before the slide starts.
			if (FileManager.dwn_imageTask != null) {
				LogUtils.LOGD(TAG, "cancel timer from diapo when go to next pager");
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}

			int childCount = target.getPagers().get(current_pager).getChildCount();
			for (int i = 0; i < childCount; i++) {
				target.getPagers().get(current_pager).getChildAt(i).setVisibility(DiaporamaPager.VISIBLE);
			}

			final int targetObjWidth = (int)target.getObjectWidth();
			
			// The Catalog's children hold all pages first and then the pagers, so pager i sits at
			// child index i + getPages().size().
			final DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			currentPager.disableTriggers();
			int currentPagerInitialXPos;
			// When move_distance is present the pager has already been dragged by that many
			// pixels. Without it the move came from a button and starts at rest.
			if(paramsObject.get("move_distance") != null ) {
				nextButton = 0;
				fromActionUp = 0;
				currentPagerInitialXPos = (int)currentPager.getXPos();
				// Integer.parseInt throws NumberFormatException if the param is not a whole
				// number.
				int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
				currentPagerActualX = currentPagerInitialXPos + move_distance;
				LogUtils.LOGD(TAG, "current page actual x" + currentPagerActualX);
				if(paramsObject.get("from_action_up") != null) {
					velocityX = 0;
					fromActionUp = 1;
				} else {
					// The integer division truncates: a velocityX of 2500 becomes 2, and any value
					// with magnitude below 1000 becomes 0.
					velocityX = Integer.parseInt(paramsObject.get("velocityX"));
					velocityX = velocityX / 1000;
				}
			} else {
				nextButton = 1;
				fromActionUp = 0;
				currentPagerInitialXPos = (int)currentPager.getXPos();
				currentPagerActualX = (int)currentPager.getXPos();
				velocityX = 0;
			}
			nextPagerActualX = currentPagerActualX + targetObjWidth;
			final DiaporamaPager nextPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() + 1);
			nextPager.disableTriggers();
			final int currentPagerYPos = (int)currentPager.getYPos();
			final int currentPagerObjWidth = (int)currentPager.getObjectWidth();
			final int currentPagerObjHeight = (int)currentPager.getObjectHeight();
			final int nextPagerInitialXPos = currentPagerInitialXPos + targetObjWidth;
			final int nextPagerYPos = (int)nextPager.getYPos();
			final int nextPagerObjWidth = (int)nextPager.getObjectWidth();
			final int nextPagerObjHeight = (int)nextPager.getObjectHeight();
			prevPagerActualX = 0;
			prevPagerYPos = 0;
			prevPagerObjWidth = 0;
			prevPagerObjHeight = 0;
			// The previous pager is read only when one exists. Otherwise its fields stay at 0 and
			// it is never laid out.
			if(current_pager > 0) {
				prevPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() - 1);
				prevPager.disableTriggers();
				prevPagerActualX = currentPagerActualX - targetObjWidth;
				prevPagerYPos = (int)prevPager.getYPos();
				prevPagerObjWidth = (int)prevPager.getObjectWidth();
				prevPagerObjHeight = (int)prevPager.getObjectHeight();

			}
			// This value is used in onFinished only for index current_pager - 1, which exists only
			// when current_pager > 0.
			final int prevPagerInitialXPos = currentPagerInitialXPos - targetObjWidth;
			final int initialXPosCopy = currentPagerInitialXPos;
			Tween.TweenCallback callback = new Tween.TweenCallback() {

				@Override
				public void onTick(float time, long duration) {
						int xSpan;
						// Button presses and released drags ease in/out; flings keep their initial velocity
						if (nextButton == 1 || fromActionUp == 1) {
							// The travel left is one width minus what the drag already covered.
							// With width 800, initial X 0 and move_distance -300, xSpan runs from
							// 0 to 500. The current pager then ends at -800 and the next pager
							// ends at 0.
							xSpan = (int) Tween.strongEaseInOut(time, 0, targetObjWidth - (initialXPosCopy - currentPagerActualX), duration);
						}
						else {
							xSpan = (int)Tween.moveByInitialVelocity(time, 0, targetObjWidth - (initialXPosCopy - currentPagerActualX), duration, velocityX);
						}
						
						currentPager.layout(currentPagerActualX - xSpan , 
								currentPagerYPos, 
								currentPagerActualX - xSpan + currentPagerObjWidth, 
								currentPagerYPos + currentPagerObjHeight);
						
						nextPager.layout(nextPagerActualX - xSpan, 
								nextPagerYPos, 
								nextPagerActualX - xSpan + nextPagerObjWidth, 
								nextPagerYPos + nextPagerObjHeight);
						if(current_pager > 0 ) {
							prevPager.layout(prevPagerActualX - xSpan, 
									prevPagerYPos, 
									prevPagerActualX - xSpan + prevPagerObjWidth, 
									prevPagerYPos + prevPagerObjHeight);
						}
				}
				

				@Override
				public void onFinished() {
					LogUtils.LOGD("finish next page action", "finish next page action true");
					// Shift every pager one width to the left
					int mPagerSize = target.getPagers().size();
					// Every pager's stored X is moved one width to the left. The three pagers that
					// were animated use their initial positions, so the drag offset does not carry
					// into the stored value.
					for(int i=0;i<mPagerSize;i++) {
						if (i == (current_pager - 1)) {
							target.getPagers().get(i).setXPos("" + (prevPagerInitialXPos - targetObjWidth));
						}
						else if (i == current_pager) {
							target.getPagers().get(i).setXPos("" + (initialXPosCopy - targetObjWidth));
						}
						else if (i == (current_pager + 1)) {
							target.getPagers().get(i).setXPos("" + (nextPagerInitialXPos - targetObjWidth));
						}
						else {
							float tempX = target.getPagers().get(i).getXPos();
							target.getPagers().get(i).setXPos( "" + (int)(tempX - targetObjWidth));
						}
					}
					endAndClearAction();
				}
				
			};
			Tween tween = new Tween(callback);
			
			// Duration scales with the distance still left to travel
			int nextPagerPos = nextPagerInitialXPos - nextPagerActualX;
			// The duration scales with the distance still to go. With width 800 and a 300-pixel
			// drag, nextPagerPos is 300 and procCurr is 100 - 37 = 63, so the tween runs for 315
			// ms. A button press gives 500 ms.
			int procCurr = 100 - (nextPagerPos * 100 / targetObjWidth);
			int time = 500 * procCurr / 100;
			tween.start(time);
		}
		
		else {
			final int targetObjWidth = (int)target.getObjectWidth();
			final DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			currentPager.disableTriggers();

			if(paramsObject.get("move_distance") != null ) {
				// Unlike the first branch, this branch writes the fields, because the callbacks
				// below read currentPagerInitialXPos and prevPagerInitialXPos directly.
				currentPagerInitialXPos = (int)currentPager.getXPos();
				int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
				currentPagerActualX = currentPagerInitialXPos + move_distance;
			} else {
				currentPagerInitialXPos = (int)currentPager.getXPos();
				currentPagerActualX = (int)currentPager.getXPos();

			}
			final int currentPagerYPos = (int)currentPager.getYPos();
			final int currentPagerObjWidth = (int)currentPager.getObjectWidth();
			final int currentPagerObjHeight = (int)currentPager.getObjectHeight();

			prevPagerActualX = 0;
			prevPagerYPos = 0;
			prevPagerObjWidth = 0;
			prevPagerObjHeight = 0;
			if(current_pager > 0) {
				prevPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() - 1);
				prevPager.disableTriggers();
				prevPagerInitialXPos = currentPagerInitialXPos - targetObjWidth;
				prevPagerActualX = currentPagerActualX - targetObjWidth;
				prevPagerYPos = (int)prevPager.getYPos();
				prevPagerObjWidth = (int)prevPager.getObjectWidth();
				prevPagerObjHeight = (int)prevPager.getObjectHeight();

			}

			// Last pager: slide back to the initial position
			Tween.TweenCallback callback = new Tween.TweenCallback() {

				@Override
				public void onTick(float time, long duration) {
					// xSpan goes from 0 to the reverse of the drag. A drag of -300 gives a span of
					// 300, which brings the current pager back to its initial X.
					int xSpan = (int) Tween.strongEaseInOut(time, 0, currentPagerInitialXPos-currentPagerActualX, duration);

					currentPager.layout(currentPagerActualX + xSpan , 
							currentPagerYPos, 
							currentPagerActualX + xSpan + currentPagerObjWidth, 
							currentPagerYPos + currentPagerObjHeight);

					if(current_pager > 0 ) {
						prevPager.layout(prevPagerActualX + xSpan, 
								prevPagerYPos, 
								prevPagerActualX + xSpan + prevPagerObjWidth, 
								prevPagerYPos + prevPagerObjHeight);
					}

				}

				@Override
				public void onFinished() {
					LogUtils.LOGD("finish next page action", "finish next page action true");

					// The stored X returns to the pre-drag value, because only layout() was
					// changed during the tween.
					currentPager.setXPos("" + (currentPagerInitialXPos));
					if(current_pager > 0 ) {
						prevPager.setXPos("" + (prevPagerInitialXPos));
					}

					endAndClearAction();
				}

			};

			Tween tween = new Tween(callback);
			tween.start(500);
		}
	}

	@Override
	protected void endAction() {
		final Catalog target = (Catalog)getTargetObject();
		// This is the same test as in startAction, applied to the saved current_pager, so the
		// matching branch's cleanup runs.
		if ((current_pager < target.getPagers().size() - 1)) {

			DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());
			DiaporamaPager nextPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() + 1);
			if(current_pager > 0) {
				prevPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() - 1);
				prevPager.enableTriggers();
				int prevpagerNrDiapoPages = prevPager.getNrDiapoPages();
				// Release the images of the previous pager's diapo pages
				for (int i = 0; i <= (prevpagerNrDiapoPages - 1); i++) {
					((ImageView)((DiaporamaPage) prevPager.getChildAt(i)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage) prevPager.getChildAt(i)).getChildAt(0)).setImageDrawable(null);
				}
				// Remove the children beyond the diapo pages
				int prevpagerChilds = prevPager.getChildCount();
				// Views are removed from the end down to getNrDiapoPages, so the indices not yet
				// visited stay valid as children are removed.
				for (int i = prevpagerChilds-1; i >= (prevpagerNrDiapoPages); i--) {
					prevPager.removeViewAt(i);
				}
				LogUtils.LOGD(TAG, "remove diapo pages from prevPager");
			}
			// The catalog moves to the next pager only after the previous pager has been cleaned
			// up.
			target.setCurrentPager(current_pager + 1);
			File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());		
			folder.mkdirs();
			// The folder is made first, so FileManager gets a directory that exists when it checks
			// pager current_pager + 2, the one after the new current pager.
			FileManager.verifyCurrentPager(current_pager + 2, target, folder);
			nextPager.setActionString("id:diaporamaPagerActions");
			currentPager.enableTriggers();
			nextPager.disableTriggers();
			// Disabling and then enabling resets the next pager's triggers after its action string
			// has been replaced.
			nextPager.enableTriggers();
		} 

		else {
			DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size());			
			if(current_pager > 0) {
				prevPager = (DiaporamaPager)target.getChildAt(current_pager + target.getPages().size() - 1);
				if (prevPager != null) {
					prevPager.enableTriggers();
				}
			}
			// This branch checks for null, which the forward branch does not.
			if (currentPager != null) {
				currentPager.enableTriggers();
			}

		}
	}
}

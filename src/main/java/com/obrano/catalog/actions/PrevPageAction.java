package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PrevPageAction extends AbstractAction{
	/**
	 * These are fields rather than locals because the anonymous Tween and Runnable callbacks read
	 * values that are assigned in different branches.
	 */
	int current_page, fromActionUp, velocityX, prevPageActualX, currentPageInitialXPos, currentPageActualX, prevButton;
	Page nextPage;
	int nextPageActualX, nextPageYPos, nextPageObjWidth, nextPageObjHeight, nextPageInitialXPos;
    int xCurrentPageSpan;
    private static final String TAG = "PrevPageAction";
	public PrevPageAction(AbstractContainer caller,AbstractContainer initiator,Object target, Boolean confirmation, Map<String,String> params){		
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD("prev page action class", "prev page action constructor");
	}
	@Override
	public void startAction() {
		LogUtils.LOGD("prev page action","true");
		//get a reference to the page container on which we need to move the page
		final Catalog target = (Catalog)getTargetObject();
		// if the current mode is search
		if(target.getIsInSearch()){
			InputMethodManager imm = (InputMethodManager) (((Activity) target.getContext())).getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
            ((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			// The actions registered under this name are queued and then run in order.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch",false, paramsObject);
			for (AbstractAction abstractAction : list) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		// elseif current mode is index A-Z
		else if(target.getIsInIndexAZ()){
			// The flag is cleared first, so both outcomes leave index A-Z mode.
			target.setIsInIndexAZ(false);
			// if the index is visible, hide it and verify the current page when the whole catalog is downloaded ("y")
			if(((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE){
				((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				// The current page is verified only when the whole catalog was set to download.
				if("y".equals(target.getCatalogInfo().getDwndAll())){
					File externalFilesDir = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
					externalFilesDir.mkdirs();
					FileManager.verifyCurrentPage(externalFilesDir.getPath(), target.getCurrentPage() , target.getCatalogInfo().getDwndAll());
				}
			}else {
					
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch",false, paramsObject);
				for (AbstractAction abstractAction : list) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
		}
		// elseif current mode is summary
		else if(target.getIsInSummary()){
			// if the index is visible, run the action goToSummaryExpandable, otherwise goToSummary
			if(((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE){
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> list = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable",false, paramsObject);
				for (AbstractAction abstractAction : list) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			} else{
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> list = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary",false, paramsObject);
				for (AbstractAction abstractAction : list) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
		}
		else {
			current_page = target.getCurrentPage();
			// There is a previous page only when the current index is above 0. Otherwise the else
			// branch snaps the first page back to where it was.
			if(current_page > 0){
				FragmentManager fm = ((FragmentActivity) target.getContext()).getSupportFragmentManager();
				CatalogFragment catalogFragment = (CatalogFragment) fm.findFragmentByTag("ktaFragment");
				// send page statistics
				if(catalogFragment != null)catalogFragment.sendStats("eventCatalogPages");
                if(catalogFragment != null && (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) ){
                    catalogFragment.sendStats("eventCatalogPages");
                }

                int catalogObjWidth = (int) target.getObjectWidth();
				//we get the current page
				final Page currentPage = (Page) target.getChildAt(current_page);
				// Triggers stay disabled on each page that moves until endAction enables them
				// again.
				NormalPage ktPage = (NormalPage) currentPage.getChildAt(0);
				ktPage.disableTriggers();
				// This local shadows the field of the same name, so the field keeps its old value
				// in this branch.
				int currentPageInitialXPos;
				//we get the initial position and set up the actual position
				if(paramsObject.get("move_distance") != null){ // the user initiated the prev action by moving the page
					prevButton = 0;
					fromActionUp = 0;
					currentPageInitialXPos = (int)currentPage.getXPos();
					int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
					currentPageActualX = currentPageInitialXPos + move_distance ;
                    LogUtils.LOGD(TAG, "current page actual x" + currentPageActualX);
					if(paramsObject.get("from_action_up") != null){ // user initiated prev action, by moving the page, and is the final step of the action, when the user TOUCH_UP and the page must be left in a stable position
						velocityX = 0;
						fromActionUp = 1 ;
					} else { // next step, after the user initiated prev action by TOUCH_UP, then we need to run automatic prev action
						// The velocity is divided by 1000 with integer division, so 2500 becomes 2
						// and anything under 1000 becomes 0.
						velocityX = Integer.parseInt(paramsObject.get("velocityX")) / 1000 ;
					}
				} else {
					prevButton = 1;
					fromActionUp = 0;
					currentPageInitialXPos = (int)currentPage.getXPos();
					currentPageActualX = (int)currentPage.getXPos();
					velocityX = 0;
				}
				// previous page initial position and actual position
				prevPageActualX = currentPageActualX - catalogObjWidth;
				final int prevPageInitialXPos = currentPageInitialXPos - catalogObjWidth;
				//we get the previous page
				final Page prevPage = (Page) target.getChildAt(current_page - 1);
				ktPage = (NormalPage) prevPage.getChildAt(0);
				ktPage.disableTriggers();
				// current page parameters
				final int currentPageYPos, currentPageObjWidth, currentPageObjHeight;
				currentPageYPos = (int) currentPage.getYPos();
				currentPageObjWidth = (int)currentPage.getObjectWidth();
				currentPageObjHeight = (int)currentPage.getObjectHeight();
				// prev page parameters
				final int prevPageYPos, prevPageObjWidth, prevPageObjHeight;
				prevPageYPos = (int) prevPage.getYPos();
				prevPageObjWidth = (int)prevPage.getObjectWidth();
				prevPageObjHeight = (int)prevPage.getObjectHeight();
				// set defaults for the next page
				nextPageActualX = 0;
				nextPageYPos = 0;
				nextPageObjWidth = 0;
				nextPageObjHeight = 0;
				//check if a next page exists
				if(current_page < target.getPages().size() - 1){
					// next page parameters
					nextPage = (Page) target.getChildAt(current_page + 1);
					ktPage = (NormalPage) nextPage.getChildAt(0);
					ktPage.disableTriggers();
					nextPageActualX = currentPageActualX + catalogObjWidth; 
					nextPageYPos = (int) nextPage.getYPos(); 
					nextPageObjWidth = (int)nextPage.getObjectWidth();
					nextPageObjHeight = (int)nextPage.getObjectHeight();
				}
				// This is computed even when there is no next page. It is read only for index
				// current_page + 1, which exists only when a next page does.
				final int nextPageInitialXPos = currentPageInitialXPos + catalogObjWidth;
				final int initialXPos = currentPageInitialXPos;
				Tween tween = new Tween(new Tween.TweenCallback() {

					@Override
					public void onTick(float currentTime, long duration) {
						// we set up our timer
						int shift = 0;
						if(prevButton == 1 || fromActionUp == 1) // if user pressed prev button or doing the last automatic step of the prev action, use ease
							shift = (int) Tween.strongEaseInOut(currentTime,0,catalogObjWidth - (currentPageActualX - initialXPos), duration);
						else{
							// next action triggered by user TOUCH_UP. Run an animation using the user-end-of-action velocityX parameter
							shift = (int) Tween.moveByInitialVelocity(currentTime, 0, catalogObjWidth - (currentPageActualX - initialXPos), duration, velocityX);
						}
						//set up the position of the items (previous, current and next pages)
						currentPage.layout(currentPageActualX + shift, currentPageYPos, currentPageActualX + shift + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
                        prevPage.layout(prevPageActualX + shift, prevPageYPos, prevPageActualX + shift + prevPageObjWidth, prevPageYPos + prevPageObjHeight);
						// nextPage is assigned only when a next page exists, so every use of it is
						// guarded by the same bound check.
						if(current_page < target.getPages().size() - 1)
							nextPage.layout(nextPageActualX + shift, nextPageYPos, nextPageActualX + shift + nextPageObjWidth, nextPageYPos + nextPageObjHeight);

					}

					@Override
					public void onFinished() {

					}
				});
				// proc is the share of a full page width still to travel, as a percentage.
				// prevPageActualX minus prevPageInitialXPos equals move_distance, because both
				// subtract the same width. For example, width 800 dragged 200 gives 100 - 25 = 75,
				// so the animation lasts 375 ms instead of 500.
				int proc = 100 - ((prevPageActualX - prevPageInitialXPos) * 100 / catalogObjWidth);
				tween.start(((proc * 500) / 100)); // 500 is the duration of a full page move, scaled by the percentage of the move that remains
				// Positions are committed only after the tween has run, plus 50 ms, so the last
				// tick's layout is not overwritten by stale stored positions.
				currentPage.postDelayed(new Runnable() {

					@Override
					public void run() {
						LogUtils.LOGD("prev page action finished","prev action finished true");
						int pagesCount = target.getPages().size();
						int newXPos = 0;
						// Every page's stored xPos moves right by one width, so the previous page
						// takes the place the current page had before the drag. Moved pages use
						// their initial positions, not their dragged ones.
						for(int i = 0 ; i < pagesCount ; i++){
							if(i == current_page + 1){
								newXPos = nextPageInitialXPos + catalogObjWidth;
							} else if(i == current_page) {
								newXPos = initialXPos + catalogObjWidth;
							} else if(i == current_page - 1) {
								newXPos = prevPageInitialXPos + catalogObjWidth;
							} else{
								newXPos = (int) (target.getPages().get(i).getXPos() + catalogObjWidth);
							}
							target.getPages().get(i).setXPos("" + newXPos);
						}
						//call the end action handler
						endAndClearAction();
					}
				}, ((proc * 500) / 100) + 50);
			} else {
				//we set up the needed helper variables
				final int catalogObjWidth = (int)target.getObjectWidth();
				//we get the current page
				final Page currentPage = (Page) target.getChildAt(current_page);
				NormalPage ktPage = (NormalPage) currentPage.getChildAt(0);
				ktPage.disableTriggers();
				//we get the initial position and set up the actual position depending on who initiated the prev action
				if(paramsObject.get("move_distance") != null){ // the user initiated the prev action by moving the page
					currentPageInitialXPos = (int)currentPage.getXPos();
					int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
					currentPageActualX = currentPageInitialXPos + move_distance ;
				} else {
					currentPageInitialXPos = (int)currentPage.getXPos();
					currentPageActualX = (int)currentPage.getXPos();
				}
				// current page parameters
				final int currentPageYPos, currentPageObjWidth, currentPageObjHeight;
				currentPageYPos = (int) currentPage.getYPos();
				currentPageObjWidth = (int)currentPage.getObjectWidth();
				currentPageObjHeight = (int)currentPage.getObjectHeight();
				// next page parameters
				nextPageActualX = 0;
				nextPageYPos = 0;
				nextPageObjWidth = 0;
				nextPageObjHeight = 0;
				//check if a next page exists
				if(current_page < target.getPages().size() - 1){
					//we get the next page
					nextPage = (Page) target.getChildAt(current_page + 1);
					ktPage = (NormalPage) nextPage.getChildAt(0);
					ktPage.disableTriggers();
					nextPageInitialXPos = currentPageInitialXPos + catalogObjWidth;
                	nextPageActualX = currentPageActualX + catalogObjWidth; 
                	nextPageYPos = (int) nextPage.getYPos(); 
                	nextPageObjWidth = (int)nextPage.getObjectWidth();
                	nextPageObjHeight = (int)nextPage.getObjectHeight();
				}

				Tween tween = new Tween(new Tween.TweenCallback() {

					@Override
					public void onTick(float currentTime, long duration) {
						// we set up the timer
						int shift = (int) Tween.strongEaseInOut(currentTime,0,currentPageActualX - currentPageInitialXPos, duration);

						currentPage.layout(currentPageActualX - shift, currentPageYPos, currentPageActualX - shift + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
						if(current_page < target.getPages().size() - 1)
							nextPage.layout(nextPageActualX - shift, nextPageYPos, nextPageActualX - shift + nextPageObjWidth, nextPageYPos + nextPageObjHeight);

					}

					@Override
					public void onFinished() {
						LogUtils.LOGD("prev page action finished","prev action finished true");
						// The pages slide back to their original spots, so the stored positions
						// are reset to their initial values.
						currentPage.setXPos("" + currentPageInitialXPos);
						if(current_page < target.getPages().size() - 1)
							nextPage.setXPos("" + nextPageInitialXPos);
						//call the end action handler
						endAndClearAction();
					}
				});
				tween.start(500);
			}
		}// end if elseif else search / indexAZ /summary / normal page 
	}
	
	@Override
	protected void endAction() {
		//this action is called when prev action is finished
		final Catalog target = (Catalog) getTargetObject();
		if(!target.getIsInDiapoMode() && !target.getIsInFavoritesList()){
			// current_page still holds the index from before the move. The new current page is
			// current_page - 1.
			if(current_page > 0){
				Page currentPage = (Page)target.getChildAt(current_page);
				Page prevPage = (Page) target.getChildAt(current_page - 1);
				target.setCurrentPage(current_page - 1);
				// The page checked here is two after the new current page, so its images are
				// released to free memory.
				if(current_page < target.getPages().size() - 1){ // release the page which was the next one before this prev action
					nextPage = (Page) target.getChildAt(current_page + 1);
					NormalPage ktPage = (NormalPage) nextPage.getChildAt(0);
					ktPage.enableTriggers();
					((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
					int childCount = nextPage.getChildCount();
					// The loop runs backwards so each removeViewAt index stays valid. Children 0
					// to 2 (the normal, zoom and diaporama pages) are kept, and items is trimmed
					// in step with the views.
					for(int i = (childCount - 1) ; i >= 3 ; i--){
						nextPage.getChildAt(i).clearAnimation();
						nextPage.removeViewAt(i);
						nextPage.items.remove(i);
					}
				}
				
				//we verify/download the current page 
				File externalFilesDir = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
				externalFilesDir.mkdirs();
				LogUtils.LOGD("PrevPageAction", "verify current page");
				// The new current page is checked with "n", unlike the index A-Z branch, which
				// passes the catalog's own download flag.
				FileManager.verifyCurrentPage(externalFilesDir.getPath(), current_page - 1 , "n");
				NormalPage ktPage = (NormalPage) prevPage.getChildAt(0);
				ktPage.setActionString("id:normalPageActions");
				ZoomPage ztPage = (ZoomPage) prevPage.getChildAt(1);
				ztPage.setActionString("id:zoomPageActions");
				if(currentPage != null && currentPage.getChildAt(0) != null) {
					ktPage = (NormalPage) currentPage.getChildAt(0);
					ktPage.enableTriggers();
				}
				//the page which is now the current one must be active, so we set its active state to true
				ktPage = (NormalPage) prevPage.getChildAt(0);
				// Disabling before enabling makes sure the page goes through a full reset,
				// whatever state it was in.
				ktPage.disableTriggers();
				ktPage.enableTriggers();
			} else {
				//we get the current page
				Page currentPage = (Page) target.getChildAt(current_page);
				NormalPage ktPage;
				if(current_page < target.getPages().size() - 1){ // check if a next page exists
					//we get the next page
					nextPage = (Page) target.getChildAt(current_page + 1);
					if(nextPage != null && nextPage.getChildAt(0) != null){
						ktPage = (NormalPage) nextPage.getChildAt(0);
						ktPage.enableTriggers();
					}
				}
				if(currentPage != null && currentPage.getChildAt(0) != null){
					ktPage = (NormalPage) currentPage.getChildAt(0);
					ktPage.enableTriggers();
				}
			}
		}
	}

}

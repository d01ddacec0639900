/*
 * Moves a catalog forward one page or, when the catalog is showing search results, the A–Z index
 * or the summary, leaves that view by queueing other named actions instead. For a page turn,
 * startAction records the current index and the positions of the previous, current and next Page
 * views in fields. It slides those views left with a Tween whose onTick re-lays them out, then
 * stores the new X positions once the animation time has passed and finishes the action. endAction
 * then advances the catalog's current page, frees the images and extra children of the page now
 * two behind, and re-enables triggers. On the last page the dragged views spring back to where
 * they started.
 */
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
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NextPageAction extends AbstractAction {

	private static final String TAG = "NextPageAction";
	/**
	 * X at which the current page is drawn when the animation starts, including any drag offset;
	 * onTick moves pages relative to this value.
	 */
	int currentPageActualX;
	/**
	 * Used only by the last-page branch; the turn branch declares a local final of the same name
	 * that hides this field.
	 */
	int currentPageInitialXPos;
	/**
	 * Index read at the start of a turn. endAction still uses it to find the pages, so there it is
	 * the index from before the turn, not the new current page.
	 */
	int current_page;
	/**
	 * When this field or nextButton is 1, onTick uses strongEaseInOut; otherwise it uses
	 * moveByInitialVelocity with velocityX.
	 */
	int fromActionUp;
	int nextButton;
	int nextPageActualX;
	Page prevPage;
	int prevPageActualX;
	int prevPageInitialXPos;
	int prevPageObjHeight;
	int prevPageObjWidth;
	int prevPageYPos;
	/**
	 * Integer from the velocityX parameter divided by 1000, so the fraction is dropped (2500
	 * becomes 2).
	 */
	int velocityX;
	int xCurrentPageSpan;

	public NextPageAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD("next page action class", "next page action constructor");
	}

	@Override
	public void startAction() {

		LogUtils.LOGD("next page action class", "true");
		final Catalog target = (Catalog)this.getTargetObject();

		// Each of the three mode branches below starts a queue of other actions and never turns
		// the page.
		if(target.getIsInSearch()) {
			InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden and focus is moved to the root view before the search
			// view is left.
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus(); // retirer le focus de la zone de saisie

			((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

			// The queue is filled with every action ActionManager returns for "goBackFromSearch"
			// and then started.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			ActionManager am = ActionManager.getInstance();

			List<AbstractAction> actions = am.getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, this.paramsObject);

			for(AbstractAction action : actions) {
				mainQue.addItemToQueue(action);
			}

			mainQue.startQueue();

		}else if(target.getIsInIndexAZ()){
			// The flag is cleared first in both sub-cases. A visible fl_index is simply hidden;
			// otherwise the catalog goes back through the search queue.
			target.setIsInIndexAZ(false);
			if(((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE){
				((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				if("y".equals(target.getCatalogInfo().getDwndAll())){
					// verification du téléchargement des thumbnails/preview du catalogue/
					File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
					// mkdirs makes sure the catalog folder exists before verifyCurrentPage is
					// given its path.
					folder.mkdirs();

					FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
				}
			}else {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

				ActionManager am = ActionManager.getInstance();

				List<AbstractAction> actions = am.getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, this.paramsObject);

				for(AbstractAction action : actions) {
					mainQue.addItemToQueue(action);
				}

				mainQue.startQueue();
			}
		} else if(target.getIsInSummary()) {

			// The expandable summary is chosen when fl_index is visible, the plain summary
			// otherwise.
			if(((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE){
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

				ActionManager am = ActionManager.getInstance();

				List<AbstractAction> actions = am.getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, this.paramsObject);

				for(AbstractAction action : actions) {
					mainQue.addItemToQueue(action);
				}

				mainQue.startQueue();
			}else {

				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

				ActionManager am = ActionManager.getInstance();

				List<AbstractAction> actions = am.getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, this.paramsObject);

				for(AbstractAction action : actions) {
					mainQue.addItemToQueue(action);
				}

				mainQue.startQueue();
			}

		}else {

		    current_page = target.getCurrentPage();


		    // Leaving page 0 in landscape hides the page0 view, which is only fetched when the
		    // catalog info defines a page0.
		    if(target.getCurrentPage() == 0) {

		        if (target.getCatalogInfo().getPage0() != null) {

		            int currentOrientation = target.getOrientation();
		            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
		                Page0 page0 = (Page0) ScopingManager.getInstance().getObjectById("page0");

		                page0.setVisibility(View.GONE);
		            }
		        }
		    }

            // A turn happens only if a next page exists; on the last page the else branch plays a
            // spring-back animation instead.
            if (current_page < target.getPages().size() -1) {

                FragmentManager fm = ((FragmentActivity) target.getContext()).getSupportFragmentManager();

                CatalogFragment f = (CatalogFragment) fm.findFragmentByTag("ktaFragment");

                if (f != null){
                    f.sendStats("eventCatalogPages");
                }
                if (f != null) {

                    int currentOrientation = target.getOrientation();

                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        f.sendStats("eventCatalogPages");
                    }
                }

                final int targetObjWidth = (int)(target.getObjectWidth());
                // Every page that moves has its NormalPage triggers disabled here; endAction
                // enables them again.
                final Page currentPage = (Page) target.getChildAt(current_page);
                ((NormalPage) currentPage.getChildAt(0)).disableTriggers();

                final int currentPageInitialXPos;

                // A drag supplies move_distance, the offset already applied by the finger. For
                // example, with XPos 0 and move_distance -300, the animation starts from X -300.
                if(this.paramsObject.get("move_distance") != null) {
                    nextButton = 0;
                    fromActionUp = 0;
                    currentPageInitialXPos = (int) currentPage.getXPos();
                    int move_distance = Integer.parseInt(this.paramsObject.get("move_distance"));
                    currentPageActualX = currentPageInitialXPos + move_distance;

                    LogUtils.LOGD("NextPageAction", "current page actual x" + currentPageActualX);

                    // When from_action_up is present, velocity is ignored and the eased curve
                    // finishes the move.
                    if(this.paramsObject.get("from_action_up") != null) {
                        velocityX = 0;
                        fromActionUp = 1;
                    } else {
                        // Without from_action_up, velocityX must be present: Integer.parseInt
                        // throws on a null or non-numeric value.
                        velocityX = Integer.parseInt(this.paramsObject.get("velocityX")) / 1000;
                    }
                } else {
                    // A button press starts from the page's stored XPos with no offset and no
                    // velocity.
                    nextButton = 1;
                    fromActionUp = 0;
                    currentPageInitialXPos = (int) currentPage.getXPos();
                    currentPageActualX = (int) currentPage.getXPos();
                    velocityX = 0;
                }

                // The next page is drawn one catalog width to the right of the current one. With
                // width 1000 and current X -300, the next page starts at 700.
                nextPageActualX = currentPageActualX + targetObjWidth;
                final int nextPageInitialXPos = currentPageInitialXPos + targetObjWidth;

                final Page nextPage = (Page) target.getChildAt(current_page+1);
                ((NormalPage) nextPage.getChildAt(0)).disableTriggers();

                final int currentPageYPos = (int) currentPage.getYPos();
                final int currentPageObjWidth = (int) currentPage.getObjectWidth();
                final int currentPageObjHeight = (int) currentPage.getObjectHeight();
                final int nextPageYPos = (int) nextPage.getYPos();
                final int nextPageObjWidth = (int) nextPage.getObjectWidth();
                final int nextPageObjHeight = (int) nextPage.getObjectHeight();

                final int initialXPos = currentPageInitialXPos;

                // These values are reset so they hold nothing stale on page 0, where no previous
                // page exists and onTick skips laying it out.
                prevPageActualX = 0;
                prevPageYPos = 0;
                prevPageObjWidth = 0;
                prevPageObjHeight = 0;
                if(current_page > 0) {
                    prevPage = (Page) target.getChildAt(current_page-1);
                    ((NormalPage) prevPage.getChildAt(0)).disableTriggers();

                    prevPageActualX = currentPageActualX - targetObjWidth;
                    prevPageYPos = (int) prevPage.getYPos();
                    prevPageObjWidth = (int) prevPage.getObjectWidth();
                    prevPageObjHeight = (int) prevPage.getObjectHeight();
                }
                // On page 0 this value is computed but never used, because the save loop below
                // never reaches index -1.
                final int prevPageInitialXPos = currentPageInitialXPos - targetObjWidth;

                Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float elapsedTime, long duration) {
                        //tmp goes from 0 to the distance left to travel
                        int tmp;
                        // tmp runs from 0 to the distance still to cover. With width 1000, initial
                        // 0 and actual -300, that is 700, so the current page ends at -1000 and
                        // the next page at 0.
                        if(nextButton == 1 || fromActionUp == 1) {
                            tmp = (int)Tween.strongEaseInOut(elapsedTime, 0, targetObjWidth - (initialXPos - currentPageActualX), duration);
                        } else {

                            tmp = (int)Tween.moveByInitialVelocity(elapsedTime, 0, targetObjWidth - (initialXPos - currentPageActualX), duration, velocityX);
                        }
                        // we move each pages
                        currentPage.layout(currentPageActualX - tmp, currentPageYPos, currentPageActualX - tmp + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
                        nextPage.layout(nextPageActualX - tmp, nextPageYPos, nextPageActualX - tmp + nextPageObjWidth, nextPageYPos + nextPageObjHeight);
                        if(current_page > 0) {
                            prevPage.layout(prevPageActualX - tmp, prevPageYPos, prevPageActualX - tmp + prevPageObjWidth, prevPageYPos + prevPageObjHeight);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                // the duration depends on the distance left to travel
                int proc = 100 - ((nextPageInitialXPos - nextPageActualX) * 100 / targetObjWidth);
                // The duration is scaled by how far the drag has already gone. With next initial
                // 1000 and next actual 700, proc is 100 - 30 = 70, giving 350 ms.
                tween.start((proc * 500) / 100);

                final int targetFinal = targetObjWidth;

                // This runs 50 ms after the tween's duration, so the last onTick has happened
                // before positions are saved.
                currentPage.postDelayed(new Runnable() {
                    public void run() {
                        LogUtils.LOGD("finish next page action", "finish next page action true");
                        //save the pages positions
                        int size = target.getPages().size();
                        // Each page is stored exactly one width left of its starting XPos. The
                        // drag offset is left out, so the current page becomes -1000 and the next
                        // page 0 for width 1000.
                        for(int i=0; i<size; i++) {
                            int XPos;
                            if(i == current_page-1) { // we save the prev_page position
                                XPos = prevPageInitialXPos - targetFinal;
                            } else if(i == current_page) { // we save the current_page position
                                XPos = initialXPos - targetFinal;
                            } else if(i == current_page+1) { // we save the next_page position
                                XPos = nextPageInitialXPos - targetFinal;
                            } else { // we save the others positions
                                XPos = (int) (target.getPages().get(i).getXPos() - targetFinal);
                            }
                            // setXPos takes a String, so the int is concatenated to an empty
                            // string.
                            target.getPages().get(i).setXPos(""+XPos);
                        }
                        endAndClearAction();
                    }
                }, (proc * 500) / 100 + 50);

            } else {

                final int targetObjWidth = (int)(target.getObjectWidth());

                final Page currentPage = (Page) target.getChildAt(current_page);
                ((NormalPage) currentPage.getChildAt(0)).disableTriggers();

                final int currentPageYPos;
                final int currentPageObjWidth;
                final int currentPageObjHeight;

                if(this.paramsObject.get("move_distance") != null) {
                    // The last-page branch writes into the fields instead of locals; onTick and
                    // onFinished read them later.
                    currentPageInitialXPos = (int) currentPage.getXPos();
                    int move_distance = Integer.parseInt(this.paramsObject.get("move_distance"));
                    currentPageActualX = currentPageInitialXPos + move_distance;
                } else {
                    currentPageInitialXPos = (int) currentPage.getXPos();
                    currentPageActualX = (int) currentPage.getXPos();
                }

                currentPageYPos = (int) currentPage.getYPos();
                currentPageObjWidth = (int) currentPage.getObjectWidth();
                currentPageObjHeight = (int) currentPage.getObjectHeight();

                prevPageActualX = 0;
                prevPageYPos = 0;
                prevPageObjWidth = 0;
                prevPageObjHeight = 0;
                if(current_page > 0) {
                    prevPage = (Page) target.getChildAt(current_page-1);
                    ((NormalPage) prevPage.getChildAt(0)).disableTriggers();

                    prevPageInitialXPos = currentPageInitialXPos - targetObjWidth;
                    prevPageActualX = currentPageActualX - targetObjWidth;
                    prevPageYPos = (int) prevPage.getYPos();
                    prevPageObjWidth = (int) prevPage.getObjectWidth();
                    prevPageObjHeight = (int) prevPage.getObjectHeight();
                }

                // tmp runs from 0 back to the starting point. After a -300 drag it reaches 300,
                // returning the current page to its stored XPos.
                Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float elapsedTime, long duration) {
                        //tmp goes from 0 to the distance back to the initial position
                        int tmp = (int)Tween.strongEaseInOut(elapsedTime, 0, currentPageInitialXPos - currentPageActualX, duration);
                        // we move each pages
                        currentPage.layout(currentPageActualX + tmp, currentPageYPos, currentPageActualX + tmp + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
                        if(current_page > 0) {
                            prevPage.layout(prevPageActualX + tmp, prevPageYPos, prevPageActualX + tmp + prevPageObjWidth, prevPageYPos + prevPageObjHeight);
                        }
                    }

                    @Override
                    public void onFinished() {
                        LogUtils.LOGD("finish next page action", "finish next page action true");
                        // we save the current/prev page positions
                        currentPage.setXPos("" + currentPageInitialXPos);
                        // Only the stored XPos values are written back, so the pages keep the
                        // positions they had before the drag.
                        if(current_page>0) {
                            prevPage.setXPos("" + prevPageInitialXPos);
                        }
                        endAndClearAction();
                    }
                });
                // The spring-back always takes 500 ms, however far the page was dragged.
                tween.start(500);

            }
        }
	}

	@Override
	protected void endAction() {
		Catalog target = (Catalog)this.getTargetObject();

		// In diaporama mode or in the favorites list nothing is advanced or released here.
		if(!target.getIsInDiapoMode() && !target.getIsInFavoritesList()) {

			// This repeats the startAction test with the pre-turn index, so it matches the branch
			// that ran there.
			if(current_page < target.getPages().size()-1){
				final Page currentPage = (Page) target.getChildAt(current_page);
				final Page nextPage = (Page) target.getChildAt(current_page+1);
				// The new current page is set before anything is released. The next page becomes
				// current, and the page at current_page-1 is now two behind.
				target.setCurrentPage(current_page + 1);

				if(current_page>0) {
					// For the page now two behind, the first three children (NormalPage, ZoomPage
					// and DiaporamaPage) lose their image bitmaps and drawables.
					prevPage = (Page) target.getChildAt(current_page-1);
					((NormalPage) prevPage.getChildAt(0)).enableTriggers();
					// on nullifie toutes les images de la page préccédente
					((ImageView)((NormalPage) prevPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage) prevPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage) prevPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);

					((ImageView)((NormalPage) prevPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((ZoomPage) prevPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((DiaporamaPage) prevPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

					int childCount = prevPage.getChildCount();
					// Children from index 3 up are removed from the end backwards, so lower
					// indexes stay valid, and each removal from the view is matched in the items
					// list.
					for(int i=childCount-1; i>=3; i--) {
						prevPage.getChildAt(i).clearAnimation();
						prevPage.removeViewAt(i);
						prevPage.items.remove(i);
					}

					// suppression de la page0
					if(target.getCatalogInfo().getPage0() != null ){
						// Leaving page 1 also clears the page0 image in landscape, because page0
						// is then two pages behind.
						int currentOrientation = target.getOrientation();
						if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							Page0 page0 = (Page0) ScopingManager.getInstance().getObjectById("page0");
							((ImageView)page0.getChildAt(0)).setImageBitmap(null);
							((ImageView)page0.getChildAt(0)).setImageDrawable(null);
						}
						
					}
				}
				// verification du téléchargement des thumbnails/preview du catalogue/
				File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();
				LogUtils.LOGD("NextPageAction", "verify current page");
				// Download checking is run for the new page index with "n" as the flag, unlike the
				// "y"-gated call in the index branch.
				FileManager.verifyCurrentPage(folder.getPath(), current_page+1, "n");
				LogUtils.LOGD("NextPageAction", "next page set action string");
				((NormalPage) nextPage.getChildAt(0)).setActionString("id:normalPageActions");
				((ZoomPage) nextPage.getChildAt(1)).setActionString("id:zoomPageActions");

				// re-enabling triggers for scrolling to get triggered
				((NormalPage) currentPage.getChildAt(0)).enableTriggers();
				// disabling then re-enabling next page triggers
				((NormalPage) nextPage.getChildAt(0)).disableTriggers();
				((NormalPage) nextPage.getChildAt(0)).enableTriggers();
			} else {
				// After a spring-back only triggers are restored, and the null checks guard
				// against a missing page or missing first child.
				Page currentPage = (Page) target.getChildAt(current_page);
				if(current_page>0) {
					prevPage = (Page) target.getChildAt(current_page-1);
					if(prevPage != null && prevPage.getChildAt(0)!=null) {
						((NormalPage) prevPage.getChildAt(0)).enableTriggers();
					}
				}
				if(currentPage!= null && currentPage.getChildAt(0) != null) {
					((NormalPage) currentPage.getChildAt(0)).enableTriggers();
				}
			}
		}
	}
}

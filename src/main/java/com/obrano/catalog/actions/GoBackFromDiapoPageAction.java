/*
 * Turns the diaporama grid back into a single full catalog page. startAction picks the page whose
 * thumbnail contains the touch point, or the current page, and frees the bitmaps of pages it will
 * not show. Without 'first_time' it queues file-manager actions; with it, the selected page's zoom
 * image shrinks to thumbnail scale and is zoomed up to full size. setPages then lays out every
 * page in a row around the selected one, restores overlays, clears the grid modes and asks
 * FileManager to check the page's files. endAction removes the pager views, and the image matrix
 * and support matrix are always changed together.
 */
package com.obrano.catalog.actions;

import static com.obrano.utils.LogUtils.LOGD;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.Tween;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fields carry state from startAction into the zoom helpers, setPages and endAction, so those
 * helpers expect startAction to have run first.
 */
public class GoBackFromDiapoPageAction extends  AbstractAction{
	private static final String TAG = "GoBackFromDiapoPageAction";

	
	/**
	 * Final on-screen size of the selected page, fitted inside its parent in startAction and
	 * reused by every layout in zoomTo and setPages.
	 */
	int finHeight = 0;
	int finWidth = 0;
	float mCurrentScaleFactor;
	int diapoHeight;
	int diapoWidth;
	
	int mDoubleTapDirection;
	int diaporamaWidthScaled;
	
	/**
	 * Size of the page image drawn as a thumbnail: the grid cell less the diaporama margin,
	 * keeping the cell's aspect ratio.
	 */
	int finDiapoHeight = 0;
	int finDiapoWidth = 0;
	/**
	 * Top-left where the selected page ends up, centered in its parent; the tween moves the page
	 * here.
	 */
	int finXPos;
	int finYPos;
	/**
	 * End position for the current page's zoom view; zoomTo always sets it to 0,0.
	 */
	int finZoomXPos;
	int finZoomYPos;
	/**
	 * First holds the thumbnail-to-full ratio used for the instant shrink, then the final image
	 * scale, finWidth over the image view's width.
	 */
	float targetScale;
	/**
	 * Column and row counts of the grid, and in favorites mode their product capped at the number
	 * of favorites.
	 */
	int nr_max_pg;
	int nr_max_pg_axaX;
	int nr_max_pg_axaY;
	int diaporamaHeightScaled;
	/**
	 * Catalog index of the page shown before the grid; currentPage is its view and selectedPage
	 * the page to open.
	 */
	int current_page;
	Page currentPage;
	Page selectedPage;
	
	/**
	 * Image matrix of the zoom image view, scaled and translated in step with mSuppMatrix.
	 */
	Matrix matrix;
	/**
	 * Scratch buffer of nine values reused by getValue; allocated in startAction.
	 */
	float[] mMatrixValues;
	Catalog target;
	Matrix mSuppMatrix;
	ImageView iv;


	public GoBackFromDiapoPageAction(AbstractContainer caller, AbstractContainer initiator, Object target,
			Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LOGD("GoBackFromDiapoPageAction", "go back from diapo page action constructor");
	}

	@Override
	public void startAction() {
		LOGD(TAG, "true");
		
		matrix = new Matrix();
		mMatrixValues = new float[9];
		target = (Catalog) getTargetObject();

		// Display density turns the configured sizes into pixels.
		final float scale = target.getContext().getResources().getDisplayMetrics().density;

		// DiaporamaSize is 'width|height'; for example '150|200' at density 2.0 gives 300 by 400
		// pixels. A missing part or a non-number throws.
		diaporamaWidthScaled = (int) (Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
		diaporamaHeightScaled = (int) (Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);

		current_page = target.getCurrentPage();
		currentPage =(Page) target.getChildAt(current_page);

		// With a pager as initiator the page comes from the touch point; otherwise the current
		// page is reopened.
		if (getInitiatorObject()!=null){
			
			DiaporamaPager diapoPager = (DiaporamaPager)getInitiatorObject();

			int diapoPagerChildCount = diapoPager.getChildCount();
			for (int i=0; i<diapoPagerChildCount; i++) {
				DiaporamaPage diapoPage = (DiaporamaPage)diapoPager.getChildAt(i);

				// Hit test with strict bounds on integer-truncated thumbnail edges: a point on an
				// edge matches nothing, and if no thumbnail matches, selectedPage is left unset
				// and the action only logs.
				if ((Float.parseFloat(paramsObject.get("startPointY"))> (int)diapoPage.getYPos()) && (Float.parseFloat(paramsObject.get("startPointY"))< (int)diapoPage.getYPos()+(int)diapoPage.getObjectHeight()) && (Float.parseFloat(paramsObject.get("startPointX"))>(int)diapoPage.getXPos()) && (Float.parseFloat(paramsObject.get("startPointX"))<(int)diapoPage.getXPos()+(int)diapoPage.getObjectWidth())) {

					// In favorites mode the thumbnail number is mapped to a catalog child index;
					// in landscape nonzero numbers pair up, so 4 gives 2 and 5 gives 3, while 0
					// and portrait numbers pass through.
					if (target.getIsInFavoritesList()){
						int selected_page;
						if (target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE && diapoPage.getPageNr()!=0 && diapoPage.getPageNr() % 2==0){
							selected_page = diapoPage.getPageNr()/2;
						}else if (target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE && diapoPage.getPageNr()!=0 && diapoPage.getPageNr() % 2==1){
							selected_page = (diapoPage.getPageNr()/2)+1;
						}else{
							selected_page = diapoPage.getPageNr();
						}
						selectedPage =(Page) target.getChildAt(selected_page);
						// The page starts from its thumbnail's position, so the later zoom grows
						// out of that spot.
						selectedPage.setXPos(""+(int) diapoPage.getXPos());
						selectedPage.setYPos(""+(int) diapoPage.getYPos());
					}else{
						selectedPage =(Page) target.getChildAt(diapoPage.getPageNr());
					}


					break;
				}
			}
		}else{
			selectedPage =(Page) target.getChildAt(current_page);

		}

		if (selectedPage!=null){
			LOGD(TAG, "selected page " + selectedPage.getPageNr());
			LOGD(TAG, "current page " + currentPage.getPageNr());
			LOGD(TAG, "hide keyboard");

			// Hides the soft keyboard and moves focus to the main frame's parent layout before the
			// page change.
			InputMethodManager imm = (InputMethodManager)((FragmentActivity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			RelativeLayout rl = (RelativeLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent();
			rl.requestFocus();

			// Returning to the same page in favorites mode needs the current page made visible
			// again.
			if (target.getIsInFavoritesList() && current_page == selectedPage.getPageNr()){
				currentPage.setVisibility(View.VISIBLE);
			}

			// Children 0, 1 and 2 of a page are the normal, zoom and diaporama views; children
			// from index 3 up are overlays. On a page change the bitmaps of the old page and its
			// neighbours are released and their overlays removed.
			if (current_page != selectedPage.getPageNr()){

				// The current page is kept when the selected page is its direct neighbour.
				if (current_page+1 != selectedPage.getPageNr() && current_page-1 != selectedPage.getPageNr()){
					((ImageView)((NormalPage)currentPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((NormalPage)currentPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((ZoomPage)currentPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage)currentPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((DiaporamaPage)currentPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)currentPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

					// In landscape with a page 0 cover, the shared 'page0' view's image is
					// released too.
					if (current_page == 0 && target.getCatalogInfo().getPage0() !=null && target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
						((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
					}
					int count = currentPage.getChildCount();

					// Removing from the end keeps lower indices valid; the three base views stay.
					for (int i=count-1; i>=3; i--){
						currentPage.getChildAt(i).clearAnimation();
						currentPage.removeViewAt(i);
					}

					LOGD(TAG, "set bitmap null for current page");
				}
				// The previous page is released unless it is the selected page; skipped on page 0.
				if (current_page >0 && current_page-1 != selectedPage.getPageNr()){
					Page prevPage =target.getPages().get(current_page-1);
					((ImageView)((NormalPage)prevPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((NormalPage)prevPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((ZoomPage)prevPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage)prevPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((DiaporamaPage)prevPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)prevPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

					if (prevPage.getPageNr() == 0 && target.getCatalogInfo().getPage0() !=null && target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
						((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
					}

					count = prevPage.getChildCount();

					for (int i=count-1; i>=3; i--){
						prevPage.getChildAt(i).clearAnimation();
						prevPage.removeViewAt(i);
					}

					LOGD(TAG, "set bitmap null for prev page");
				}
				// The next page is released unless it is the selected page; skipped on the last
				// page.
				if (current_page < target.getPages().size()-1 && current_page+1 != selectedPage.getPageNr()){
					Page nextPage =target.getPages().get(current_page+1);
					((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

					count = nextPage.getChildCount();

					for (int i=count-1; i>=3; i--){
						nextPage.getChildAt(i).clearAnimation();
						nextPage.removeViewAt(i);
					}

					LOGD(TAG, "set bitmap null for next page");
				}
			}

			// Without 'first_time' the action only queues the catalog's fileManager actions for
			// the selected page, with end() given to the queue as its method on this action; the
			// zoom branch runs only when 'first_time' is set.
			if (paramsObject.get("first_time")==null){
				File folder = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();
					 paramsObject.put("fromGoBackFromDiapoPage", "true");
					 paramsObject.put("path", folder.getPath());
					 paramsObject.put("current_page", ""+selectedPage.getPageNr());
					 paramsObject.put("dwndOnlyCurrentPage", "true");
					 
						// end is looked up by reflection; if the lookup fails, m stays null and is
						// still handed to the queue.
						Method m = null;
						try {
							m = GoBackFromDiapoPageAction.class.getDeclaredMethod("end");
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						
					QueueHandler  	mainQue = QueueHandler.addQueue(null, false, m, this, false);
					
					// The same params map, now holding the selected page number and download
					// flags, goes to every fileManager action.
					List<AbstractAction> actionsArr = ActionManager.getInstance().getAction("fileManager", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "fileManager", false, paramsObject);
					for (AbstractAction thisAction : actionsArr){
						mainQue.addItemToQueue(thisAction);
					}
					mainQue.startQueue();
			}
			else{


				//------------------ Sending diaporama statistic
				FragmentManager fm  = ((FragmentActivity) target.getContext()).getSupportFragmentManager();
				CatalogFragment fragment = (CatalogFragment)fm.findFragmentByTag("ktaFragment");
				if (fragment!=null) {
					fragment.sendStats("eventCatalogDiaporama");
				}
				//------------------ End sending diaporama statistic
				
				mSuppMatrix = ((ZoomPage) selectedPage.getChildAt(1)).getSuppMatrix();
				
				iv = (ImageView)((ZoomPage)selectedPage.getChildAt(1)).getChildAt(0);
				matrix = iv.getImageMatrix();

				((NormalPage)selectedPage.getChildAt(0)).setActionString("id:normalPageActions");
				((ZoomPage)selectedPage.getChildAt(1)).setActionString("id:zoomPageActions");

				// Children after the pages are the pagers; they are hidden from the last one down.
				int pagesSize = target.getPages().size();
				int pagersSize = target.getPagers().size();
				for (int i=pagesSize+pagersSize-1; i>=pagesSize; i--){
					target.getChildAt(i).setVisibility(View.GONE);
				}
				// Only the selected page's zoom view shows during the transition.
				selectedPage.getChildAt(2).setVisibility(View.GONE);
				selectedPage.getChildAt(1).setVisibility(View.VISIBLE);
				selectedPage.getChildAt(0).setVisibility(View.GONE);


				// Favorites grid: cells start at the configured size, with at least 4 columns (an
				// even count in portrait) and at least 2 rows, shrinking the cell to fit. Example,
				// portrait, width 500, cell 150 by 200: 500/150 = 3, made even to 2, below 4, so
				// the cell becomes 125 by 166.
				if (target.getIsInFavoritesList()){
					String filename = "favoritesItem.ser";
					FileInputStream fis = null;
					List<Integer> favoritesList = new Vector<Integer>(0);

					try {

						// A read failure leaves favoritesList empty, which caps nr_max_pg at 0.
						fis = target.getContext().openFileInput(filename);
						ObjectInputStream in = new ObjectInputStream(fis);

						favoritesList = (List<Integer>) in.readObject();
						in.close();

					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}finally{
						if (fis!=null){
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					diapoWidth=diaporamaWidthScaled;
					diapoHeight=diaporamaHeightScaled;

					nr_max_pg_axaX = (int)target.getObjectWidth()/diapoWidth;

					if (target.getOrientation()==Configuration.ORIENTATION_PORTRAIT  && (nr_max_pg_axaX % 2 == 1)){
						nr_max_pg_axaX--;
					}

					if (nr_max_pg_axaX<4){
						nr_max_pg_axaX=4;
						int auxDiapoWidth = diapoWidth;
						diapoWidth = (int) target.getObjectWidth()/4;
						diapoHeight= diapoWidth*diapoHeight/auxDiapoWidth;
					}

					nr_max_pg_axaY = (int)target.getObjectHeight()/diapoHeight;

					// With fewer than 2 rows the cell is shrunk to half the height, keeping its
					// ratio, and the column count is worked out again from the new width.
					if (nr_max_pg_axaY<2){
						nr_max_pg_axaY=2;
						int auxDiapoHeight = diapoHeight;
						diapoHeight = (int) target.getObjectHeight()/2;
						diapoWidth= diapoHeight*diapoWidth/auxDiapoHeight;

						nr_max_pg_axaX = (int)target.getObjectWidth()/diapoWidth;
						if (target.getOrientation()==Configuration.ORIENTATION_PORTRAIT  && (nr_max_pg_axaX % 2 == 1)){
							nr_max_pg_axaX--;
						}
					}

					nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;

					// Grid size cannot exceed the number of favorites.
					if (nr_max_pg>favoritesList.size()){
						nr_max_pg=favoritesList.size();
					}

				}else{
					// Normal grid: in landscape each cell holds a two-page spread, so it is twice
					// as wide and shrinks until two fit across; in portrait the column count is
					// made even and the cell shrinks until four fit.
					if (target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						diapoWidth=diaporamaWidthScaled*2;
						diapoHeight=diaporamaHeightScaled;

						nr_max_pg_axaX = (int)target.getObjectWidth()/diapoWidth;


						if (nr_max_pg_axaX<2){
							int auxDiapoWidth = diapoWidth;
							diapoWidth = (int) target.getObjectWidth()/2;
							diapoHeight= diapoWidth*diapoHeight/auxDiapoWidth;
						}
					}else{
						diapoWidth=diaporamaWidthScaled;
						diapoHeight=diaporamaHeightScaled;

						nr_max_pg_axaX = (int)target.getObjectWidth()/diapoWidth;

						if (nr_max_pg_axaX % 2 == 1){
							nr_max_pg_axaX--;
						}

						if (nr_max_pg_axaX<4){
							int auxDiapoWidth = diapoWidth;
							diapoWidth = (int) target.getObjectWidth()/4;
							diapoHeight= diapoWidth*diapoHeight/auxDiapoWidth;
						}
					}
					

					nr_max_pg_axaY = (int)target.getObjectHeight()/diapoHeight;

					// At least 2 rows fit; the cell is shrunk to half the height, keeping its
					// ratio.
					if (nr_max_pg_axaY<2){
						nr_max_pg_axaY=2;
						int auxDiapoHeight = diapoHeight;
						diapoHeight = (int) target.getObjectHeight()/2;
						diapoWidth= diapoHeight*diapoWidth/auxDiapoHeight;
					}

				}

				// Fits the page image in the cell minus a margin on each side, keeping the cell
				// ratio. Example: cell 150 by 200, margin 10: height 180, width 180*150/200 = 135,
				// which fits, so the width branch is skipped.
				finDiapoHeight = diapoHeight - 2* target.getCatalogInfo().getMarginDiapo();
				finDiapoWidth = (finDiapoHeight*diapoWidth)/diapoHeight;
				if (finDiapoWidth > diapoWidth){
					finDiapoWidth = diapoWidth - 2* target.getCatalogInfo().getMarginDiapo();
					finDiapoHeight= (finDiapoWidth*diapoHeight)/diapoWidth;
				}

				// The page is sized to 100% of its parent before its aspect is read for the fit
				// below.
				selectedPage.setObjectSize("100%", "100%");

				// Fits the page in its parent, by height minus top and bottom margins first and by
				// width if that is too wide. Example: parent 700 by 1000, marginTop 20, aspect
				// 600:800: height 960 gives width 720, over 700, so with marginLeft 10 the size
				// becomes 680 by 906.
				finHeight = (int) (selectedPage.getParentHeight()-2*target.getCatalogInfo().getMarginTop());
				finWidth = (int) (finHeight* selectedPage.getObjectWidth() / selectedPage.getObjectHeight());
				if (finWidth > (int)selectedPage.getParentWidth()){
					finWidth = (int) (selectedPage.getParentWidth()-2*target.getCatalogInfo().getMarginLeft());
					finHeight = (int) (finWidth* selectedPage.getObjectHeight() / selectedPage.getObjectWidth());
				}

				selectedPage.setObjectSize(""+finWidth, ""+finHeight);

				// Scale of the thumbnail relative to the full page; for example 135 / 680 is about
				// 0.2.
				targetScale = (float)finDiapoWidth / finWidth;

				// Final top-left that centers the page in its parent.
				finXPos = (int) ((selectedPage.getParentWidth()-finWidth)/2.0F);
				finYPos = (int) ((selectedPage.getParentHeight()-finHeight)/2.0F);

				((ZoomPage)selectedPage.getChildAt(1)).setXPos("0");
				((ZoomPage)selectedPage.getChildAt(1)).setYPos("0");
				
	
				// The zoom view and its image fill the final page size from 0,0.
				selectedPage.getChildAt(1).layout(0, 0, 0+finWidth, 0+finHeight);
				selectedPage.getChildAt(1).layout(0, 0, 0+finWidth, 0+finHeight);
				((ZoomPage)selectedPage.getChildAt(1)).getChildAt(0).layout(0,0, 0+finWidth, 0+finHeight);
				LOGD(TAG, "zoom x pos "+ ((ZoomPage)selectedPage.getChildAt(1)).getXPos());
				pagesSize = target.getPages().size();
				// Every page's diaporama view is hidden.
				for (int j=0; j<pagesSize; j++){
					target.getPages().get(j).getChildAt(2).setVisibility(View.GONE);
				}

				LOGD(TAG, "current scale " + selectedPage.getCurrentScaleFactor() );
				LOGD(TAG, "target scale " + targetScale );

				// Sets the image to thumbnail scale at once, with no tween and no scheduled
				// setPages, so the zoom starts from the thumbnail size.
				noVisibleZoomTo(targetScale, (float) 0);
				
				// The final scale is the page width over the image view's width; it is stored on
				// the page as its current scale factor.
				targetScale = (float)finWidth / iv.getWidth();
				selectedPage.setCurrentScaleFactor(targetScale);
				
				LOGD(TAG, "target scale " + targetScale);

				// When 'toFavoritesList' or 'toDiapo' is set, the zoom is applied at once and
				// pages are laid out immediately; otherwise a 500 ms tween runs and zoomTo
				// schedules setPages.
				if (paramsObject.get("toFavoritesList")!=null || paramsObject.get("toDiapo")!=null){
					zoomTo(targetScale, 0, 0);
					setPages();
				}else{
					zoomTo(targetScale, 500);	
				}
				
			}
		}else{
			LOGD(TAG, "selected page null");
		}
	}

	/**
	 * Given to the queue in startAction as the method to call on this action; it only finishes the
	 * action.
	 */
	public void end(){
		LOGD(TAG, "end and clear action from end function");
		endAndClearAction();

	}
	
	
	/**
	 * Called directly for an instant zoom or from zoomTo's delayed runnable; it ends the action
	 * after the layout.
	 */
	public void setPages(){

		LOGD(TAG, "set pages");
		// Overlays of the selected page are placed relative to the zoomed bitmap's top-left, then
		// hidden until the loop below shows them.
		final RectF rect = getBitmapRect();

		float left = rect.left;
		float top  = rect.top;
		
		AbstractContainer child;
		
		int selectedPageChildCount = selectedPage.getChildCount();

		for (int i=3; i<selectedPageChildCount; i++){
			child = (AbstractContainer) selectedPage.getChildAt(i);
			child.layout((int)(child.getXPos()+left), (int)(child.getYPos()+top), (int)(child.getXPos()+left)+(int)child.getObjectWidth(), (int)(child.getYPos()+top)+(int)child.getObjectHeight());
			child.clearAnimation();
			child.setVisibility(View.GONE);
		}
		
	
		selectedPage.setObjectSize(""+finWidth, ""+finHeight);

		((NormalPage)selectedPage.getChildAt(0)).setParentSize((int)selectedPage.getObjectWidth(), (int)selectedPage.getObjectHeight());
		((ZoomPage)selectedPage.getChildAt(1)).setParentSize((int)selectedPage.getObjectWidth(), (int)selectedPage.getObjectHeight());

		((NormalPage)selectedPage.getChildAt(0)).setObjectSize("100%", "100%");
		selectedPage.getChildAt(0).layout(0, 0, 0+finWidth, 0+finHeight);
		((NormalPage)selectedPage.getChildAt(0)).getChildAt(0).layout(0, 0, 0+finWidth, 0+finHeight);
			

		((ZoomPage)selectedPage.getChildAt(1)).setObjectSize("100%", "100%");
		selectedPage.getChildAt(1).layout(0, 0, 0+finWidth, 0+finHeight);
		((ZoomPage)selectedPage.getChildAt(1)).getChildAt(0).layout(0, 0, 0+finWidth, 0+finHeight);
			



		// Leaves diaporama and favorites modes.
		if (target.getIsInDiapoMode()){
			target.setIsInDiapoMode(false);
		}

		if (target.getIsInFavoritesList()){
			target.setIsInFavoritesList(false);
		}

		int pagesSize = target.getPages().size();

		for (int j=0; j<pagesSize; j++){		

			// Page size is only applied when the catalog has an id.
			if (target.getCatalogId()!=null){
				target.getPages().get(j).setObjectSize(""+finWidth, ""+finHeight);
			}


			count = target.getPages().get(j).getChildCount();

			for (int i=3; i<count; i++){
				child = (AbstractContainer) target.getPages().get(j).getChildAt(i);
				child.setVisibility(View.VISIBLE);

				// Hotspots fade in repeatedly when the catalog's animHotspots is 'true'.
				if ("true".equals(target.getCatalogInfo().getAnimHotspots())){
					if (child instanceof HotspotObject) {
						Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
						child.startAnimation(myFadeInAnimation);
					}
				}
			}

			((NormalPage)target.getPages().get(j).getChildAt(0)).setParentSize((int)target.getPages().get(j).getObjectWidth(), (int)target.getPages().get(j).getObjectHeight());
			((ZoomPage)target.getPages().get(j).getChildAt(1)).setParentSize((int)target.getPages().get(j).getObjectWidth(), (int)target.getPages().get(j).getObjectHeight());


			// Pages sit one catalog width apart, each centered; for example with width 800, page 5
			// and page 3 selected, x is 1600 plus the centering offset, so the selected page lands
			// at offset 0.
			int pageOffset = target.getPages().get(j).getPageNr()-selectedPage.getPageNr();
			int newXPos = (int)target.getObjectWidth()*pageOffset+ (int) ((target.getPages().get(j).getParentWidth()-target.getPages().get(j).getObjectWidth())/2.0F);
			int newYPos = (int) ((target.getPages().get(j).getParentHeight()-target.getPages().get(j).getObjectHeight())/2.0F);

			target.getPages().get(j).setXPos(""+newXPos);
			target.getPages().get(j).setYPos(""+newYPos);

			target.getPages().get(j).layout((int)target.getPages().get(j).getXPos(), (int)target.getPages().get(j).getYPos(), (int) target.getPages().get(j).getXPos()+finWidth, (int)target.getPages().get(j).getYPos()+finHeight);

			((NormalPage)target.getPages().get(j).getChildAt(0)).setObjectSize("100%", "100%");
			target.getPages().get(j).getChildAt(0).layout(0, 0, 0+finWidth, 0+finHeight);
			((NormalPage)target.getPages().get(j).getChildAt(0)).getChildAt(0).layout(0, 0, (int)((NormalPage)target.getPages().get(j).getChildAt(0)).getObjectWidth()+0, 0+finHeight);
		

			((ZoomPage)target.getPages().get(j).getChildAt(1)).setObjectSize("100%", "100%");
			target.getPages().get(j).getChildAt(1).layout(0, 0, 0+finWidth, 0+finHeight);
			((ZoomPage)target.getPages().get(j).getChildAt(1)).getChildAt(0).layout(0, 0, (int)((ZoomPage)target.getPages().get(j).getChildAt(1)).getObjectWidth()+0, 0+finHeight);
			



			// Each page ends showing its normal view, with the diaporama view reset to 0,0.
			target.getPages().get(j).getChildAt(2).setVisibility(View.GONE);	
			target.getPages().get(j).getChildAt(1).setVisibility(View.GONE);	
			target.getPages().get(j).getChildAt(0).setVisibility(View.VISIBLE);
			((DiaporamaPage)target.getPages().get(j).getChildAt(2)).setXPos("0");	
			((DiaporamaPage)target.getPages().get(j).getChildAt(2)).setYPos("0");

		}
		
		// With 'toGoToPage' the current page number is not overwritten here.
		if (paramsObject.get("toGoToPage")==null)
			target.setCurrentPage(selectedPage.getPageNr());

		// Full download mode 'y' is passed to FileManager only when none of the navigation params
		// is set; every other case checks with 'n'.
		if ("y".equals(target.getCatalogInfo().getDwndAll())){
			if (paramsObject.get("toSummary")!=null || paramsObject.get("to3DMode")!=null || paramsObject.get("toGoToPage")!=null || paramsObject.get("toFavoritesList")!=null || paramsObject.get("toSearch")!=null || paramsObject.get("toDiapo")!=null){

				// The catalog folder is created if absent before its path is passed on.
				File folder = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();
				
				FileManager.verifyCurrentPage(folder.getPath(), selectedPage.getPageNr(), "n");

			}else{

				File folder = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();
				
				FileManager.verifyCurrentPage(folder.getPath(), selectedPage.getPageNr(), target.getCatalogInfo().getDwndAll());

			}
		}else{
				File folder = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();
				
				FileManager.verifyCurrentPage(folder.getPath(), selectedPage.getPageNr(), "n");
			}

		endAndClearAction();
	}

	/**
	 * Animated zoom about the origin; durationMs sets the tween length and also delays setPages.
	 */
	public void zoomTo(final float scale, final float durationMs) {
		zoomTo(scale, 0, 0, durationMs);
	}

	/**
	 * Zooms about the origin at once; durationMs is not used.
	 */
	public void noVisibleZoomTo(final float scale, float durationMs){
		noVisibleZoomTo(scale, 0, 0, durationMs);
	}

	protected void noVisibleZoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		zoomTo(scale, centerX, centerY);
	}	

	/**
	 * Tweens scale and position together: the selected page slides from its current position to
	 * finXPos/finYPos, the current page's zoom view slides to 0,0, and each tick sets the scale to
	 * oldScale plus the eased change.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {

		// oldScale is read once, so each tick's target is absolute even though the three-argument
		// zoomTo applies a relative factor.
		final float oldScale = getScale();

		selectedPage.setObjectSize(""+finWidth, ""+finHeight);

		final int selectedPageInitialXPos = (int)selectedPage.getXPos();
		final int selectedPageInitialYPos = (int)selectedPage.getYPos();

		// The zoom view that moves belongs to currentPage, which differs from selectedPage after a
		// page change.
		final int zoomPageInitialXPos = (int)((ZoomPage)currentPage.getChildAt(1)).getXPos();
		final int zoomPageInitialYPos = (int)((ZoomPage)currentPage.getChildAt(1)).getYPos();

		final int zoomWidth = (int) selectedPage.getObjectWidth();
		final int zoomHeight = (int) selectedPage.getObjectHeight();

		finZoomXPos = 0;
		finZoomYPos = 0;

		LOGD(TAG, "fin zoomxpos " + finZoomXPos);


		Tween tween = new Tween(new Tween.TweenCallback() {

			@Override
			public void onTick(float time, long duration) {

				// Eased share of the scale change at this time; from 0.2 to 1.0 the full change is
				// 0.8.
				float incrementPerMs = Tween.regularEaseOut(time, 0, scale - oldScale, duration);
				float target = oldScale + incrementPerMs;

				int xSpan = (int) Tween.regularEaseOut(time, 0, finXPos - selectedPageInitialXPos, duration);
				int ySpan = (int) Tween.regularEaseOut(time, 0, finYPos - selectedPageInitialYPos, duration);
				 
				// Keeps the page at its final size while only its position moves.
				selectedPage.layout(selectedPageInitialXPos + xSpan, selectedPageInitialYPos + ySpan, selectedPageInitialXPos + xSpan + finWidth, selectedPageInitialYPos + ySpan + finHeight);

				int xZoomSpan = (int) Tween.regularEaseOut(time, 0, finZoomXPos - zoomPageInitialXPos, duration);
				int yZoomSpan = (int) Tween.regularEaseOut(time, 0, finZoomYPos - zoomPageInitialYPos, duration);

				// currentPage's zoom view moves only if it exists.
				if (currentPage!= null && currentPage.getChildAt(1) != null) {
					currentPage.getChildAt(1).layout(zoomPageInitialXPos + xZoomSpan, zoomPageInitialYPos + yZoomSpan, zoomPageInitialXPos +xZoomSpan +zoomWidth, zoomPageInitialYPos + yZoomSpan+ zoomHeight);
				}
				int aux = zoomPageInitialXPos + xZoomSpan;
				LOGD(TAG, "zoom page pos "+ aux);

				// Applies this tick's scale relative to the matrix's current scale.
				zoomTo(target, centerX, centerY);

			}

			// After the last tick the final positions are written back to the page and the zoom
			// view.
			@Override
			public void onFinished() {
				LOGD("go back from diapo class", "auxXPos " + finXPos);
				LOGD("go back from diapo class", "auxYPos " + finYPos);

				selectedPage.setXPos(""+finXPos);
				selectedPage.setYPos(""+finYPos);
				((ZoomPage)currentPage.getChildAt(1)).setXPos(""+finZoomXPos);
				((ZoomPage)currentPage.getChildAt(1)).setYPos(""+finZoomYPos);

			}
		});
		// Duration is truncated to whole milliseconds.
		tween.start((int)durationMs);
		
		// setPages is posted on the page's view 50 ms after the tween's length, not run from
		// onFinished.
		selectedPage.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setPages();
				
			}
		},(int) durationMs + 50);
		
		

	}

	/**
	 * Turns an absolute scale into a relative one: with the support matrix at 0.2 and a target of
	 * 1.0, postScale gets 5.0. The current scale must be nonzero.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY) {
		final float oldScale = getScale();
		// Relative scale to apply to the current matrix
		final float deltaScale = scale/oldScale;
		postScale(deltaScale, centerX, centerY);
	}

	/**
	 * Shifts the image by getCenter's offsets, skipping the matrix update when both are zero.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getCenter(horizontal, vertical);
		if (rect.left != 0 || rect.top != 0) {
			postTranslate(rect.left, rect.top);
		}
	}

	/**
	 * Returns in left and top the shift that centers the bitmap when it is smaller than the view,
	 * or else closes a gap at one edge; right and bottom are 0. Example: a bitmap 300 high with
	 * top 10 in a 500-high view gives deltaY = 100 - 10 = 90.
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical){

		RectF rect = getBitmapRect();

		float height = rect.height();
		float width  = rect.width();

		float deltaX = 0, deltaY = 0;

		if(vertical) {
			int viewHeight = iv.getHeight();
			if(height < viewHeight) {
				deltaY = (viewHeight - height)/2 - rect.top;
			} else if(rect.top > 0) {
				deltaY = -rect.top;
			} else if(rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if(horizontal) {
			int viewWidth = iv.getWidth();
			if(width < viewWidth) {
				deltaX = (viewWidth - width)/2 - rect.left;
			} else if(rect.left > 0) {
				deltaX = -rect.left;
			} else if(rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		return new RectF(deltaX, deltaY, 0, 0);

	}

	/**
	 * Both matrices get the same translation to stay in step, then the view redraws.
	 */
	protected void postTranslate(float deltaX, float deltaY){
		mSuppMatrix.postTranslate(deltaX, deltaY);
		matrix.postTranslate(deltaX, deltaY);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

	/**
	 * The drawable's intrinsic bounds are mapped through the image matrix; with no image view, an
	 * empty rect at the origin is mapped instead.
	 */
	protected RectF getBitmapRect() {
		RectF rect = new RectF(0, 0, 0, 0);
		Matrix m = matrix;

		if (iv!=null){
			rect = new RectF(0, 0, 
					iv.getDrawable().getIntrinsicWidth(), 
					iv.getDrawable().getIntrinsicHeight());

		}

		m.mapRect(rect);
		return rect;
	}

	/**
	 * Applies the same scale about the given center to both matrices, then redraws.
	 */
	protected void postScale(float scale, float centerX, float centerY){

		mSuppMatrix.postScale(scale, scale, centerX, centerY);
		matrix.postScale(scale, scale, centerX, centerY);
		iv.setImageMatrix(matrix);
		iv.invalidate();

	}

	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Reads through the shared mMatrixValues buffer, so startAction must have allocated it.
	 */
	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	/**
	 * The current scale is the support matrix's X scale, not the image matrix's.
	 */
	public float getScale() {
		return getScale(mSuppMatrix);
	}


	/**
	 * Shows the current page again, releases every thumbnail bitmap in each pager and empties the
	 * pagers, then resets the pager list.
	 */
	@Override
	protected void endAction() {

		currentPage.setVisibility(View.VISIBLE);

		LOGD(TAG, "end and clear action");
		int pagersSize = target.getPagers().size();

		for (int i=0; i<pagersSize; i++){
			int pagersNrDiapoPages = target.getPagers().get(i).getNrDiapoPages();
			for (int j=0; j<pagersNrDiapoPages; j++){
				((ImageView)((DiaporamaPage)target.getPagers().get(i).getChildAt(j)).getChildAt(0)).setImageBitmap(null);
				((ImageView)((DiaporamaPage)target.getPagers().get(i).getChildAt(j)).getChildAt(0)).setImageDrawable(null);
			}
			target.getPagers().get(i).removeAllViews();
		}

		int pagesSize = target.getPages().size();
		// Pager views are removed from the catalog and its items from the last index down, so
		// earlier indices stay valid.
		for (int i=pagesSize+pagersSize-1; i>=pagesSize; i--){
			target.removeViewAt(i);
			target.items.remove(i);
		}

		target.setPagers(new Vector<>(0));
	}

	

}

/*
 * Switches a catalog from its single-page view to a grid of page thumbnails. If the catalog is
 * already in its summary, search, A–Z index, grid or favorites state, it instead queues the
 * actions that leave that state. On the default path, startAction works out a grid cell size and
 * column and row counts from the configured thumbnail size and the catalog's size. zoomTo then
 * animates the current page shrinking into its cell, and once the animation's time has passed
 * setPages builds one DiaporamaPager per screenful of thumbnails and labels the current thumbnail
 * with its page number. The three steps share geometry through instance fields, and the matrix
 * helpers scale and move the ZoomPage's supplementary matrix and the image view's matrix together.
 * startAction must run first, because it sets the target, the current page, the matrices and the
 * scratch buffer the helpers read.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In portrait the first pager leaves its top-left cell empty, which is why several formulas below
 * add or subtract one page or one column index.
 */
public class DiapoPageAction extends AbstractAction {
	private static final String TAG = "DiapoPageAction";
	
	Page currentPage;
	Catalog target;
    DiaporamaPager diapoPager;
    /**
     * Size of a thumbnail inside its cell after the margins are taken off; getCenter also uses it
     * as the viewport size.
     */
    int finHeight=0;
    int finWidth=0;
    int iterator;
	int row;
	int column;
	/**
	 * Pages on the first pager: the full grid in landscape, one fewer in portrait, or the page
	 * count when every page fits.
	 */
	int nr_max_pg;
    /**
     * Columns of the grid; in portrait it is kept even and at least 4, in landscape at least 2.
     */
    int nr_max_pg_axaX;
    /**
     * Rows of the grid, at least 2.
     */
    int nr_max_pg_axaY;
    /**
     * Number of pagers setPages creates.
     */
    int nr_pagers;
    /**
     * Number of pages placed on the pager currently being built in setPages.
     */
    int nr_max_current_pg;
    /**
     * One-based index of the pager holding the current page; the catalog stores it zero-based
     * through setCurrentPager.
     */
    int current_pager;
    /**
     * Configured thumbnail size, given as "width|height" and multiplied by the display density.
     */
    int diaporamaWidthScaled;
    int diaporamaHeightScaled;
    /**
     * Effective cell size after the minimum-grid rules; landscape cells are twice the configured
     * width so that one cell holds a spread.
     */
    int diapoWidth;
    int diapoHeight;
    /**
     * Inset between a cell's edge and its thumbnail; the page-number label is twice this tall.
     */
    int marginDiapo;
    File folder;
    /**
     * Offsets that centre a thumbnail of finWidth by finHeight inside a cell.
     */
    int auxXPos;
    int auxYPos;
    /**
     * Size given to the ZoomPage during the shrink animation: the page fitted inside its parent
     * minus twice the top or left catalog margin.
     */
    int pageWidth;
	int pageHeight;
	/**
	 * After startAction, matrix is the page image view's matrix; it is scaled and translated in
	 * step with mSuppMatrix.
	 */
	Matrix matrix;
	Matrix mSuppMatrix;
	/**
	 * Index, within its pager, of the thumbnail for the current page; setPages uses it to find the
	 * view that receives the label.
	 */
	int poz_page_in_pager;
	ImageView iv;
	/**
	 * Scale at which the current page's image height equals finHeight; zoomTo animates towards it.
	 */
	float targetScale;
	/**
	 * Static, so one map is shared by every instance; putAll merges each caller's params.
	 * setPages removes fromFavoritesList once the grid is built; other entries such as toDiapo
	 * stay set for later instances.
	 */
	public static Map<String,String> paramsObject=new HashMap<String,String>();
	AbstractContainer summary_btn;
	
	int summary_btn_height=0;
    int j;
    int k;
	/**
	 * Scratch array reused by getValue; it is allocated in startAction, so getScale can only be
	 * called after that.
	 */
	float[] mMatrixValues;
	Runnable r;
	/**
	 * Height left for the grid below the summary button; it is the full catalog height when there
	 * is no button.
	 */
	int catalogHeightWithoutSummaryBtnHeight;
	int current_page;
	int mDoubleTapDirection;
	
	
			        /** creates an instance of the class */
			        public DiapoPageAction(AbstractContainer caller, AbstractContainer initiator, Object target,
			                Boolean confirmation, Map<String,String> params) {
			                super(caller, initiator, target, confirmation, params);
			                LogUtils.LOGD(TAG,"diapo page action constructor");
			                // Merges this action's params into the shared static map, so keys put
			                // by earlier instances remain until something removes them.
			                paramsObject.putAll(params);
			              
			        }
					@Override
					public void startAction() {
						LogUtils.LOGD(TAG, "true");
						// A fresh matrix and value buffer; on the default path the matrix is
						// replaced by the image view's own matrix further down.
						matrix=new Matrix();
						mMatrixValues = new float[9];
				            target = (Catalog) this.getTargetObject();
				            // The summary button may not exist, in which case its height stays 0
				            // and the grid uses the full catalog height.
				            summary_btn=ScopingManager.getInstance().getObjectById("summary_btn");
				            if(summary_btn!=null) {
				            	summary_btn_height=(int) summary_btn.getObjectHeight();
				            }
				             catalogHeightWithoutSummaryBtnHeight= ((int) target.getObjectHeight()-summary_btn_height);
				            DisplayMetrics metrics = target.getContext().getResources().getDisplayMetrics();
				            float scale= metrics.density;
				            // Each half of the size string is parsed as an int and scaled; for
				            // example "120|160" at density 2 gives 240 by 320. A non-numeric half
				            // or a missing separator throws.
				            diaporamaWidthScaled=(int)(scale*Integer.parseInt(((target.getCatalogInfo().getDiaporamaSize().split("\\|"))[0])));
				            diaporamaHeightScaled=(int)(scale*Integer.parseInt(((target.getCatalogInfo().getDiaporamaSize().split("\\|"))[1])));
				            marginDiapo=target.getCatalogInfo().getMarginDiapo();
				            folder=new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
							folder.mkdirs();
							// favorite_off is hidden only when favorite_on exists, and it is then
							// expected to exist as well.
							if(ScopingManager.getInstance().getObjectById("favorite_on")!=null) {
								ScopingManager.getInstance().getObjectById("favorite_on").setVisibility(View.GONE);
								ScopingManager.getInstance().getObjectById("favorite_off").setVisibility(View.GONE);
							}
								// The states are tested in this order and only the first match is
								// handled; only the final else branch builds the grid.
								if(target.getIsInSummary()) {
									View rl_index =((Activity) target.getContext()).findViewById(R.id.fl_index);
									// An open index panel selects the expandable summary variant
									// of leaving the summary.
									if(rl_index.getVisibility()==View.VISIBLE) {
										// Each leave branch follows the same pattern: a new queue
										// is filled with the actions ActionManager returns for one
										// action name and is started at once.
										QueueHandler mainQue= QueueHandler.addQueue(null, false, null, null, false);
										List<AbstractAction> actions=ActionManager.getInstance().getAction("goToSummaryExpandable",null, null, target.getInternalId(), "goToSummaryExpandable", false,paramsObject);
										for(AbstractAction action : actions) {
						    			mainQue.addItemToQueue(action);
						    			}
										mainQue.startQueue();
						    		
									
								}
									else {
										QueueHandler mainQue= QueueHandler.addQueue(null, false, null, null, false);
										List<AbstractAction> actions=ActionManager.getInstance().getAction("goToSummary",null, null, target.getInternalId(), "goToSummary", false,paramsObject);
										for(AbstractAction action : actions) {
						    			mainQue.addItemToQueue(action);
						    			}
										mainQue.startQueue();
									
									}
								}
								else if(target.getIsInSearch()) {
										// The soft keyboard is hidden and focus moved to the root
										// view before the index panel is hidden and the search is
										// left.
										InputMethodManager imm = (InputMethodManager)((Activity) target.getContext()).getSystemService(
											      Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(((View)target).getWindowToken(), 0);
										((View) CatalogFragment.mRootView).requestFocus();
										((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);							
										QueueHandler mainQue= QueueHandler.addQueue(null, false, null, null, false);
										List<AbstractAction> actions=ActionManager.getInstance().getAction("goBackFromSearch",null, null, target.getInternalId(), "goBackFromSearch", false,paramsObject);
										for(AbstractAction action : actions) {
						    			mainQue.addItemToQueue(action);
						    			}
										mainQue.startQueue();
								}
								else if(target.getIsInIndexAZ()) {
									// The A–Z flag is cleared first. If the index panel is
									// showing, it is just hidden (the current page's download is
									// rechecked when DwndAll is "y") and nothing is queued;
									// otherwise the catalog goes back as from a search.
									target.setIsInIndexAZ(false);
									if(((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility()==View.VISIBLE) {
										((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);	
										if("y".equals(target.getCatalogInfo().getDwndAll())) {	
											File folder=new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
											folder.mkdirs();
											FileManager.verifyCurrentPage(folder.getPath(),target.getCurrentPage(),target.getCatalogInfo().getDwndAll());
										}
									}
									else {
										QueueHandler mainQue= QueueHandler.addQueue(null, false, null, null, false);
										List<AbstractAction> actions=ActionManager.getInstance().getAction("goBackFromSearch",null, null, target.getInternalId(), "goBackFromSearch", false,paramsObject);
										for(AbstractAction action : actions) {
						    			mainQue.addItemToQueue(action);
						    			}
										mainQue.startQueue();
								}
									
									
								}
								else if(target.getIsInDiapoMode()) {
									// Any running thumbnail image download task is cancelled and
									// cleared before the grid is left.
									if(FileManager.dwn_imageTask!=null) {
										FileManager.dwn_imageTask.cancel(true);
										FileManager.dwn_imageTask=null;
									}
									QueueHandler mainQue= QueueHandler.addQueue(null, false, null, null, false);
				    	    		List<AbstractAction> actions=ActionManager.getInstance().getAction("goBackFromDiapoPage",null, null, target.getInternalId(), "goBackFromDiapoPage", false,paramsObject);
									for(AbstractAction action : actions) {
					    			mainQue.addItemToQueue(action);
					    			}
				    	    		mainQue.startQueue();
								}
								else if(target.getIsInFavoritesList()) {
									QueueHandler mainQue= QueueHandler.addQueue(null, false, null, null, false);
									// Two actions go into one queue: going back with toDiapo set,
									// then a new diapoPage action. The fromFavoritesList flag
									// makes that new instance skip the zoom animation and call
									// setPages directly, and setPages removes the flag again.
									paramsObject.put("toDiapo", "true");
									List<AbstractAction> actions=ActionManager.getInstance().getAction("goBackFromDiapoPage",null, null, target.getInternalId(), "goBackFromDiapoPage", false,paramsObject);
									for(AbstractAction action : actions) {
						    			mainQue.addItemToQueue(action);
						    			}
									paramsObject.put("fromFavoritesList", "true");
									List<AbstractAction> actions1=ActionManager.getInstance().getAction("diapoPage",null, null, target.getInternalId(), "diapoPage", false,paramsObject);
									for(AbstractAction action1 : actions1) {
						    			mainQue.addItemToQueue(action1);
						    			}
								    mainQue.startQueue();
									
								}
								else {
									// Default path: the catalog is showing a page, so the grid is
									// built around that page.
									target.setIsInZoomMode(false);
									current_page=target.getCurrentPage();
									currentPage=(Page) target.getChildAt(current_page);
									// In landscape, the separate "page0" object is hidden when the
									// catalog is on page 0 and has a page0 configured.
									if(current_page==0 && target.getCatalogInfo().getPage0()!=null ) {			
										if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
											ScopingManager.getInstance().getObjectById("page0").setVisibility(View.GONE);
									}
							        // The ZoomPage (child 1) is shown in place of child 0, because
							        // its image view is the one scaled by the animation.
							        currentPage.getChildAt(1).setVisibility(View.VISIBLE);
							        currentPage.getChildAt(0).setVisibility(View.GONE);
							       
									mSuppMatrix=((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();
									iv = (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
									// From here on, matrix is the image view's matrix, so
									// postScale and postTranslate change the image on screen.
									matrix = iv.getImageMatrix();
										
									
									// Landscape cells are two configured widths wide, with at
									// least 2 columns. Example: a width of 800 and a 240-pixel
									// thumbnail give a 480-pixel cell, so 800/480 is 1; the count
									// is forced to 2, the cell becomes 400 wide and the height is
									// scaled by 400/480.
									if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
										diapoWidth=diaporamaWidthScaled*2;
										diapoHeight=diaporamaHeightScaled;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);
										if(nr_max_pg_axaX<2) {
											nr_max_pg_axaX=2;	
											int auxDiapoWidth=diapoWidth;
											diapoWidth=(int)target.getObjectWidth()/2;
											diapoHeight=(diapoWidth*diapoHeight)/auxDiapoWidth;
										}
									}
									else {
										// Portrait columns are rounded down to even and forced to
										// at least 4, shrinking the cell if needed. For example, a
										// width of 1000 with 200-pixel cells gives 5, which
										// becomes 4; a width of 700 gives 3, then 2, then 4
										// columns of 175 pixels.
										diapoWidth=diaporamaWidthScaled;
										diapoHeight=diaporamaHeightScaled;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);
										if(nr_max_pg_axaX%2==1) {
											nr_max_pg_axaX--;
										}
										if(nr_max_pg_axaX<4) {
											nr_max_pg_axaX=4;
											int auxDiapoWidth=diapoWidth;
											diapoWidth=(int)target.getObjectWidth()/4;
											diapoHeight=(diapoWidth*diapoHeight)/auxDiapoWidth;
										}
									}
									// At least 2 rows. If fewer fit, the cell height becomes half
									// the available height, the width shrinks by the same ratio
									// and the column count is recomputed (in portrait rounded down
									// to even), so it can grow.
									nr_max_pg_axaY=catalogHeightWithoutSummaryBtnHeight/diapoHeight;	
									if(nr_max_pg_axaY<2) {
										nr_max_pg_axaY=2;
										int auxDiapoHeight=diapoHeight;
										diapoHeight=catalogHeightWithoutSummaryBtnHeight/2;	
										diapoWidth=(diapoHeight*diapoWidth)/auxDiapoHeight;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);	
										if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
											if(nr_max_pg_axaX%2==1) {
												nr_max_pg_axaX--;
											}
										}
									}
									// Grid capacity. When it exceeds the page count, it becomes
									// the page count and the pages fit on one pager. Otherwise
									// portrait drops one cell for the empty first slot; for
									// example, a 4 by 2 grid gives 7.
									nr_max_pg=nr_max_pg_axaX*nr_max_pg_axaY;
									if(nr_max_pg>target.getPages().size()) {
										nr_max_pg=target.getPages().size();
									}
									else {
										if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT)
											nr_max_pg--;
									}
									// The thumbnail height is the cell height minus both margins,
									// and its width keeps the cell's aspect ratio. For example, a
									// 200 by 300 cell with margin 10 gives 280 high and
									// 280*200/300 = 186 wide. It is refitted by width if wider
									// than the cell.
									finHeight=diapoHeight-(marginDiapo*2);
									finWidth=(finHeight*diapoWidth)/diapoHeight;
									if(finWidth>diapoWidth) {	
										finWidth=diapoWidth-(marginDiapo*2);
										finHeight=(finWidth*diapoHeight)/diapoWidth;	
									}
									
									// Centring offsets; with the example above they are
									// (200-186)/2 = 7 and (300-280)/2 = 10.
									auxXPos=(diapoWidth-finWidth)/2;	
									auxYPos=(diapoHeight-finHeight)/2;	
									// The page is fitted by height inside its parent minus the top
									// margins; if that makes it too wide, it is refitted by width
									// minus the left margins.
									pageHeight=(int) (currentPage.getParentHeight()-(target.getCatalogInfo().getMarginTop()*2));
									pageWidth = (int)((pageHeight*currentPage.getObjectWidth())/currentPage.getObjectHeight());
									if(pageWidth>(int)currentPage.getParentWidth()){
										pageWidth=(int)(currentPage.getParentWidth()-(target.getCatalogInfo().getMarginLeft()*2));
										pageHeight=(int)((pageWidth*currentPage.getObjectHeight())/currentPage.getObjectWidth());
									}
									
									
									 ((ZoomPage) currentPage.getChildAt(1)).setObjectSize("100%","100%");
									 ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0).layout(0,0, (int)((ZoomPage) currentPage.getChildAt(1)).getObjectWidth()+0, (int)((ZoomPage) currentPage.getChildAt(1)).getObjectHeight()+0);
									// Current supplementary-matrix values; the X scale feeds
									// targetScale below.
									float[] values = new float[9];
									mSuppMatrix.getValues(values);
									int count=currentPage.getChildCount();
									// The drawable's bounds mapped through the image matrix, in
									// the image view's coordinates.
									RectF rect=getBitmapRect(); 
									float left=rect.left;
									float top=rect.top;
									// Children 0 to 2 are the page's own views; children from
									// index 3 on are overlays, which are moved by the bitmap's
									// on-screen offset and hidden for the grid.
									for(int i=3;i<count;i++){
										 AbstractContainer child=((AbstractContainer)currentPage.getChildAt(i));
										 child.layout((int)(child.getXPos()+left), (int)(child.getYPos()+top), (int)(child.getXPos()+left)+(int)child.getObjectWidth(), (int)(child.getYPos()+top)+(int)child.getObjectHeight());
										 child.clearAnimation();
										 child.setVisibility(View.GONE);
									}
									// For example, a supplementary scale of 1, a mapped image 1200
									// high and finHeight 300 give a target scale of 0.25.
									targetScale=(values[Matrix.MSCALE_X]*finHeight)/rect.height();
									currentPage.setDoubleTapDirection(1);
									// Both download queues are ended before the layout changes to
									// the grid.
									if (null != FileManager.mainQue) {
		       	    	    		LogUtils.LOGD(TAG, "end queue in diapo page");
		       	    	    		FileManager.mainQue.endQueue();
		       	    	    	}
		       	    	    	if (null != CatalogFragment.queueDwndAll) {
		       	    	    		LogUtils.LOGD(TAG, "end queue in diapo page");
		       	    	    		CatalogFragment.queueDwndAll.endQueue();
		       	    	    	}
		       	    	    	// When coming from the favorites list, the pagers are built at
		       	    	    	// once without the shrink animation.
		       	    	    	if(paramsObject.get("fromFavoritesList")!=null) {
								        setPages();
									}
								    else
								        zoomTo(targetScale, 500);
								      
								        
								}
						
					

					}
					
					
					/**
					 * Builds one DiaporamaPager per screenful of thumbnails, lays out every page
					 * in its cell, clones the thumbnails into the pagers and labels the current
					 * one. It relies on the geometry and currentPage set by startAction and turns
					 * on diaporama mode.
					 */
					public void setPages() {
						LogUtils.LOGD(TAG, "set pages");
						 float targetWidth=target.getObjectWidth();
						 int nr_pages=target.getPages().size();
						 int orientation=target.getOrientation();
						 // Pager count. In portrait, with capacity 8 (nr_max_pg 7) and 20 pages,
						 // 20/8 = 2 plus one gives 3 pagers holding 7, 8 and 5 pages. In
						 // landscape, with 6 per pager and 14 pages, 14/6 = 2 plus one for the
						 // remainder gives 3.
						 nr_pagers=nr_pages/nr_max_pg;
						 	if(nr_max_pg!=nr_pages && orientation==Configuration.ORIENTATION_PORTRAIT){
								 nr_pagers=nr_pages/(nr_max_pg+1);
							 }
							if(nr_max_pg!=nr_pages && (orientation==Configuration.ORIENTATION_PORTRAIT || nr_pages%nr_max_pg!=0)){
								 nr_pagers++;
							 }
							LogUtils.LOGD(TAG, "nr max pg "+nr_max_pg+" current page number "+currentPage.getPageNr());
							 // One-based pager of the current page. In portrait with nr_max_pg 7:
							 // page 6 gives 7/7 = 1 and is not incremented; page 7 gives 8/8 = 1,
							 // plus one is 2; page 15 gives 16/8 = 2, plus one is 3. In landscape
							 // with 6: page 11 gives 12/6 = 2 and is not incremented because 12%6
							 // is 0.
							 current_pager=(currentPage.getPageNr()+1)/nr_max_pg;	
							 if(nr_max_pg!=currentPage.getPageNr()+1 && orientation==Configuration.ORIENTATION_PORTRAIT){ 
							 	current_pager=(currentPage.getPageNr()+1)/(nr_max_pg+1);
							 }	
							 
							 if(nr_max_pg!=currentPage.getPageNr()+1 && (orientation!=Configuration.ORIENTATION_LANDSCAPE || current_pager<=0 || (currentPage.getPageNr()+1)%nr_max_pg!=0)){
							 		 current_pager++;
							 }
							target.setCurrentPager(current_pager-1);
							 nr_max_current_pg=nr_max_pg;
							 target.setIsInDiapoMode(true);
							 for(k=0;k<nr_pagers;k++){
								 // The last of several pagers takes the remaining pages; in
								 // portrait the earlier pagers hold nr_max_pg+1 each minus the one
								 // empty first cell, for example 20-(8*2-1) = 5. Middle portrait
								 // pagers hold a full grid, while landscape pagers keep nr_max_pg.
								 if((k==nr_pagers-1 && k>0)){
								 			if(orientation==Configuration.ORIENTATION_PORTRAIT){
								 				nr_max_current_pg=nr_pages-(((nr_max_pg+1)*(nr_pagers-1))-1);
								 			}
								 			else{
								 				nr_max_current_pg=nr_pages-(nr_max_pg*(nr_pagers-1));
								 			}
								 	 }
								 else if(k>0 && orientation==Configuration.ORIENTATION_PORTRAIT){
								 			nr_max_current_pg=nr_max_pg+1;
								 }
								 
								 
								 diapoPager=new DiaporamaPager(target.getContext());
								 // Each pager covers the width and the area below the summary
								 // button.
								 diapoPager.setObjectSize(""+(int)targetWidth, ""+catalogHeightWithoutSummaryBtnHeight);		   	    	
				   	    		 float diapoPagerWidth=diapoPager.getObjectWidth();
				   	    		 float diapoPagerHeight=diapoPager.getObjectHeight();
				   	    		 diapoPager.setParentSize((int)targetWidth, catalogHeightWithoutSummaryBtnHeight);
				   	    		 // Pagers are placed side by side so the current one sits at x 0.
				   	    		 // For example, with current_pager 2 and width 1080, pager 0 is at
				   	    		 // -1080, pager 1 at 0 and pager 2 at 1080.
				   	    		 diapoPager.setXPos(""+(int)((k-(current_pager-1))*targetWidth));								 
				   	    		 int diapoPagerYPos=0+summary_btn_height;
				   	    		 diapoPager.setYPos(""+diapoPagerYPos);
				   	    		 diapoPager.layout((int)diapoPager.getXPos(), diapoPagerYPos, (int)diapoPager.getXPos()+(int)diapoPagerWidth, (int)diapoPagerHeight+diapoPagerYPos);
				   	    		 // Later lookups reach the current pager as catalog child
				   	    		 // pages.size()+current_pager-1, which holds when the catalog's
				   	    		 // children are its pages followed by these pagers in creation
				   	    		 // order.
				   	    		 target.getPagers().add(diapoPager);
				   	    		 target.addChildWithParentDim(diapoPager,  targetWidth, (int)target.getObjectHeight());
				   	    		 // Starts at -1 so that the first page's row increment lands on
				   	    		 // row 0.
				   	    		 row=-1;
				   	    		 // Re-derives the cell size and column and row counts by the same
				   	    		 // rules as startAction before each pager is filled.
				   	    		 if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
										diapoWidth=(diaporamaWidthScaled*2);
										diapoHeight=diaporamaHeightScaled;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);
										if(nr_max_pg_axaX<2) {
											nr_max_pg_axaX=2;	
											int auxDiapoWidth=diapoWidth;
											diapoWidth=(int)target.getObjectWidth()/2;
											diapoHeight=(diapoWidth*diapoHeight)/auxDiapoWidth;
										}
				   	    		 }
									else {
										diapoWidth=diaporamaWidthScaled;
										diapoHeight=diaporamaHeightScaled;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);
										if(nr_max_pg_axaX%2==1) {
											nr_max_pg_axaX--;
										}
										if(nr_max_pg_axaX<4) {
											nr_max_pg_axaX=4;
											int auxDiapoWidth=diapoWidth;
											diapoWidth=(int)target.getObjectWidth()/4;
											diapoHeight=(diapoWidth*diapoHeight)/auxDiapoWidth;
										}
									}
									nr_max_pg_axaY=catalogHeightWithoutSummaryBtnHeight/diapoHeight;
									if(nr_max_pg_axaY<2) {
										nr_max_pg_axaY=2;
										int auxDiapoHeight=diapoHeight;
										diapoHeight=catalogHeightWithoutSummaryBtnHeight/2;	
										diapoWidth=(diapoHeight*diapoWidth)/auxDiapoHeight;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);	
										if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
											if(nr_max_pg_axaX%2==1) {
												nr_max_pg_axaX--;
											}
										}
									}
				   	    		 for(int j=0;j<nr_max_current_pg;j++){ 
				   	    			 int keepDiapoWidth=diapoWidth;
				   	    			 // Global page index. Portrait pagers after the first start
				   	    			 // one page earlier because the first pager holds one fewer;
				   	    			 // with nr_max_pg 7, pager 1 starts at page 7 and pager 2 at
				   	    			 // page 15.
				   	    			 int poz=(k*nr_max_pg)+j;
				   	    			 if(orientation==Configuration.ORIENTATION_PORTRAIT && k!=0){
				   	    				 poz=(k*(nr_max_pg+1))+j-1;
				   	    			 }
				   	    			 finHeight=diapoHeight-(marginDiapo*2);
				   	    			 finWidth=(finHeight*diapoWidth)/diapoHeight;
				   	    			 if(finWidth>diapoWidth) {	
				   	    				 finWidth=diapoWidth-(marginDiapo*2);
										 finHeight=(finWidth*diapoHeight)/diapoWidth;	
				   	    			 }
									 
				   	    			 auxXPos=(diapoWidth-finWidth)/2;
									 auxYPos=(diapoHeight-finHeight)/2;
				   	    			 // The page view is resized to the cell only when the catalog
				   	    			 // has an id.
				   	    			 if(target.getCatalogId()!= null)
				   	    				 target.getPages().get(poz).setObjectSize(""+diapoWidth,""+diapoHeight); 
									 int count=target.getPages().get(poz).getChildCount();
									 for(int i=3;i<count;i++){
										 AbstractContainer child=((AbstractContainer)target.getPages().get(poz).getChildAt(i));
										 child.clearAnimation();
										 child.setVisibility(View.GONE);
									 }
				   	    			 // A new row begins every nr_max_pg_axaX pages. On the first
				   	    			 // portrait pager it begins when (j+1) is a multiple, because
				   	    			 // page 0 sits in column 1; with 4 columns, j 0 to 2 fill row
				   	    			 // 0, columns 1 to 3, and j 3 starts row 1 at column 0.
				   	    			 if(orientation==Configuration.ORIENTATION_LANDSCAPE){
				   	    				 if(j==0){
				   	    					 row=row+1;
							    	    	 }
				   	    				 else{
							    	    		 if(j%nr_max_pg_axaX==0){
							    	    			row=row+1;
							    	    		 }
				   	    				 }
				   	    			 } 
							    	 else{
							    		 if(j==0){
							    			 row=row+1;
							    		 }
							    		 else{
							    			 if(k==0){
							    				 if((j+1)%nr_max_pg_axaX==0){
							    					 row=row+1;
							    				 }
							    			 }
							    			 else{
								    				 if(j%nr_max_pg_axaX==0){
								    					 row=row+1;
								    				 }
							    				 }
							    			 }
				   	    			 } 
				   	    			 diapoPager.setNrMaxPgAxaX(nr_max_pg_axaX);									
				   	    			 // Updated on every page, so after the last one it holds the
				   	    			 // number of rows the pager uses.
				   	    			 diapoPager.setNrRows(row+1);
									 		// Centres the grid horizontally; for example,
									 		// (1080-4*250)/2 = 40.
									 		int leftMargin=(((int)targetWidth-(nr_max_pg_axaX*keepDiapoWidth))/2);
									 		int newXPos;
				   	    			 if(orientation==Configuration.ORIENTATION_LANDSCAPE){ 
				   	    				 newXPos=leftMargin+((j%nr_max_pg_axaX)*keepDiapoWidth);
				   	    			 }
				   	    			 else{
							    			 if(k==0){
							    				 newXPos=leftMargin+(((j+1)%nr_max_pg_axaX)*keepDiapoWidth);
							    			 }
							    			 else{
							    				 newXPos=leftMargin+((j%nr_max_pg_axaX)*keepDiapoWidth);					    				 
							    			 }
							    		 }
				   	    			 // Centres the grid vertically within the area below the
				   	    			 // summary button.
				   	    			 int topMargin=((catalogHeightWithoutSummaryBtnHeight-(nr_max_pg_axaY*diapoHeight))/2);
				   	    			 int newYPos=topMargin+(row*diapoHeight);
				   	    			 target.getPages().get(poz).setXPos(""+newXPos);							    	   							    	  
				   	    			 target.getPages().get(poz).setYPos(""+newYPos); 
				   	    			 // In grid mode the original page shows only its DiaporamaPage
				   	    			 // thumbnail, inset in the cell. The ZoomPage is given the
				   	    			 // same rectangle but stays hidden.
				   	    			 target.getPages().get(poz).getChildAt(1).setVisibility(View.GONE);
				   	    			 target.getPages().get(poz).getChildAt(0).setVisibility(View.GONE);
				   			    	 target.getPages().get(poz).layout(newXPos, newYPos, (newXPos+diapoWidth), (newYPos+diapoHeight));
		   			    			 ((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).setXPos(""+auxXPos);
				   	    			 ((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).setYPos(""+auxYPos);				   	    			
				   	    			 ((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).setObjectSize(""+finWidth,""+finHeight);				   	    			
				   	    			 target.getPages().get(poz).getChildAt(2).layout(auxXPos, auxYPos, (auxXPos+finWidth), (auxYPos+finHeight));
	   			    			 ((ZoomPage) target.getPages().get(poz).getChildAt(1)).setXPos(""+auxXPos);
			    	    			 ((ZoomPage) target.getPages().get(poz).getChildAt(1)).setYPos(""+auxYPos);
			    		    		 target.getPages().get(poz).getChildAt(1).layout(auxXPos, auxYPos, (auxXPos+finWidth), (auxYPos+finHeight));
		                    			((ZoomPage) target.getPages().get(poz).getChildAt(1)).getChildAt(0).layout(0,0, finWidth, finHeight);
				   	    			 ((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getChildAt(0).layout(0,0, finWidth, finHeight);
				   	    			 // A clone thumbnail is placed in pager coordinates: the
				   	    			 // page's cell position plus the thumbnail's inset.
				   	    			 DiaporamaPage diapoPage=new DiaporamaPage(target.getContext());
				   	    			 diapoPage.setObjectSize(""+(int)((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getObjectWidth(),""+(int)((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getObjectHeight());
									 diapoPage.setParentSize((int)diapoPagerWidth, (int)diapoPagerHeight);
									 int xPos=(int)((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getXPos()+(int)target.getPages().get(poz).getXPos();
				   	    			 diapoPage.setXPos(""+xPos);
				   	    			 int yPos=(int)((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getYPos()+(int)target.getPages().get(poz).getYPos();
				   	    			 diapoPage.setYPos(""+yPos);
				   	    			 diapoPage.layout(xPos, yPos, (xPos+(int)((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getObjectWidth()), (yPos+(int)((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getObjectHeight())); 
				   	    			 ImageView image=new ImageView(target.getContext());
				   	    			 // Only the current page's clone on the current pager receives
				   	    			 // the existing drawable; every other clone starts with an
				   	    			 // empty ImageView.
				   	    			 if(k==current_pager-1 && target.getPages().get(poz).getPageNr()==currentPage.getPageNr()){
				   	    				 image.setImageDrawable(((ImageView) ((DiaporamaPage) target.getPages().get(poz).getChildAt(2)).getChildAt(0)).getDrawable());
				   	    			 }
				   	    			 image.layout(0,0, (int)diapoPage.getObjectWidth(), (int)diapoPage.getObjectHeight());
				   	    			 diapoPage.addView(image);
				   	    			 diapoPage.setPageNr(target.getPages().get(poz).getPageNr());
				   	    			 // Page numbers are unique, so this records the slot of the
				   	    			 // single thumbnail showing the current page.
				   	    			 if(diapoPage.getPageNr()==currentPage.getPageNr()){
				   	    				 poz_page_in_pager=j;
				   	    			 }
				   	    			 diapoPager.addChildWithParentDim(diapoPage, diapoPagerWidth, diapoPagerHeight);
				   	    			 diapoPager.setNrDiapoPages(diapoPager.getChildCount());
				   	    			 diapoWidth=keepDiapoWidth;
				   	    		 } 
				   	    		
							 }
							 if(paramsObject.get("fromFavoritesList")==null)
								 ((DiaporamaPager) target.getChildAt(current_pager+nr_pages-1)).getChildAt(poz_page_in_pager).setVisibility(View.VISIBLE);
							 // The flag is removed so that a later instance sharing the static map
							 // animates again.
							 paramsObject.remove("fromFavoritesList");
			   	    		  // Read before the label is added; setPosForAttachedTextView receives
			   	    		  // it, and it equals the label's index once addView appends it.
			   	    		  int childCount=((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildCount();
			   	    		  
			   	    		 TextView txtView=new TextView(target.getChildAt(target.getPages().size()+current_pager-1).getContext());
			   	    		 // Thumbnail size recomputed from the geometry left by the last pager.
			   	    		 finHeight=diapoHeight-(marginDiapo*2);
			   	    		 finWidth=(finHeight*diapoWidth)/diapoHeight;
			   	    		 if(finWidth>diapoWidth) {	
			   	    			 finWidth=diapoWidth-(marginDiapo*2);
								 finHeight=(finWidth*diapoHeight)/diapoWidth;	
			   	    		 }
							  int first_page=target.getCatalogInfo().getFirstPage();
							  // Thumbnail page number shifted by the catalog's first page; it is
							  // compared with the first and last spreads below.
							  int current_diapo_pg_nr=((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getPageNr()+first_page;
							  String catalog_type=target.getCatalogInfo().getCatalogType();
								
							  // In landscape, a spread that shows a single page (the first one
							  // unless the catalog starts on a double page, or the last one when
							  // the page count's parity leaves a lone page) gets a quarter-width
							  // label at 3/8 of the thumbnail, so its centre lies at 1/2.
							  if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE && ((current_diapo_pg_nr==(((target.getPages().size()+first_page)-1)) && current_diapo_pg_nr!=first_page+0 && !"doublePageWithDoublePageStart".equals(catalog_type) && target.getCatalogInfo().getPagesNr()%2==0) || (current_diapo_pg_nr==(target.getPages().size()+first_page)-1 && current_diapo_pg_nr!=first_page+0 && "doublePageWithDoublePageStart".equals(catalog_type) && target.getCatalogInfo().getPagesNr()%2==1) || 
							    		  (current_diapo_pg_nr==first_page+0 && !"doublePageWithDoublePageStart".equals(catalog_type)))){
								  	int tvXPos=(int)(((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getXPos()+(finWidth/4)+(finWidth/8));
								  	float yPos=((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getYPos();
								  	int tvYPos=(int)(((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager).getHeight()+yPos-marginDiapo);
									txtView.measure(MeasureSpec.makeMeasureSpec(finWidth/4, MeasureSpec.EXACTLY),
						    	           MeasureSpec.makeMeasureSpec(marginDiapo*2, MeasureSpec.EXACTLY));
									txtView.layout(tvXPos,tvYPos,(finWidth/4)+tvXPos,tvYPos+(marginDiapo*2));
							  }
							  else {
								  int tvXPos=(int)(((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getXPos()+(finWidth/4));
								  	float yPos=((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getYPos();
								  	int tvYPos=(int)(((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager).getHeight()+yPos-marginDiapo);
									txtView.measure(MeasureSpec.makeMeasureSpec(finWidth/2, MeasureSpec.EXACTLY),
						    	           MeasureSpec.makeMeasureSpec(marginDiapo*2, MeasureSpec.EXACTLY));
									txtView.layout(tvXPos,tvYPos,(finWidth/2)+tvXPos,tvYPos+(marginDiapo*2));
							  }
							
							  txtView.setGravity(Gravity.CENTER);
							  txtView.setTextColor(Color.WHITE);
				    	   	  txtView.setTextSize(14);						    
				    	   	  txtView.setBackgroundDrawable(target.getChildAt(target.getPages().size()+current_pager-1).getContext().getResources().getDrawable(R.drawable.round_corners_background));
				    	   	  int offset=target.getCatalogInfo().getOffset();
				    	   	  int pages_nr;
				    	   	  // Portrait uses the page count. Landscape uses the spread count; for
				    	   	  // example, 24 pages give 13 spreads (single first and last), or 12
				    	   	  // when the catalog starts on a double page.
				    	   	  if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT)
				    	   	 pages_nr=target.getCatalogInfo().getPagesNr();
				    	   	else {
				    	   		if("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2==0) {
				    	   			pages_nr=target.getCatalogInfo().getPagesNr()/2;	
				    	   		}
				    	   		else {
				    	   			pages_nr=(target.getCatalogInfo().getPagesNr()/2)+1;
				    	   		}
				    	   	}
				    	   	  pages_nr=pages_nr+first_page;
				    	   	  int current_diapo_page=((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getPageNr();
				    	   	  String actual_page_string;
				    	   	  int actual_page;
				    	   	  // Portrait label. For example, with first_page 0 and offset 0, page
				    	   	  // 4 shows "5"; with offset 2, page 1 gives 0 and shows nothing.
				    	   	  // PageNumbering, when present, is read at index actual_page-1.
				    	   	  if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT){
				    	   		 actual_page=((current_diapo_page+first_page+1)-offset);
				    	   		if(actual_page>(first_page+0)) {
				    	   			
				    	   			if(target.getPageNumbering()!=null) {
				    	   				actual_page_string=""+target.getPageNumbering().get((actual_page-1)).getDisplayPage();	
				    	   			}
				    	   			else {
				    	   				actual_page_string=""+actual_page;	
				    	   			}
				    	   		}
				    	   		else {
				    	   			actual_page_string="";	
				    	   		}
					    	   	  
				    	   	  }
				    	   	  else {
				    	   		// Left page of the spread. With a single first page, spread 3
				    	   		// gives 6 and next page 7, while spread 0 gives 0 and 1; a catalog
				    	   		// starting on a double page adds one, so its spread 0 shows 1-2.
				    	   		actual_page=((current_diapo_page*2)+first_page)-offset;
				    	   		if("doublePageWithDoublePageStart".equals(catalog_type)) {
					    	   	   actual_page=((current_diapo_page*2)+first_page+1)-offset;	 
				    	   		}
				    	   		int next_page=actual_page+1;	
				    	   		
				    	   		         
				    	   				// The single first spread shows only its right-hand page
				    	   				// number.
				    	   				if(current_diapo_pg_nr==first_page+0 && !"doublePageWithDoublePageStart".equals(catalog_type)) {
					    	   				if(next_page>(first_page+0)) {
							    	   			if(target.getPageNumbering()!=null) {
							    	   				actual_page_string=""+target.getPageNumbering().get((next_page-1)).getDisplayPage();	
							    	   			}
							    	   			else {
							    	   				actual_page_string=""+next_page;	
							    	   			}
							    	   		}
							    	   		else {
							    	   			actual_page_string="";	
							    	   		}
				    	   				}
				    	   				else if(((current_diapo_page+first_page==pages_nr-1) && !"doublePageWithDoublePageStart".equals(catalog_type) && target.getCatalogInfo().getPagesNr()%2==0) || (current_diapo_page+first_page==pages_nr-1 && "doublePageWithDoublePageStart".equals(catalog_type) && target.getCatalogInfo().getPagesNr()%2==1))
					    	   							{		
								    	   							// The single last spread shows only its left-hand
								    	   							// page number.
								    	   							if(actual_page>(first_page+0)) {
								    				    	   			
								    				    	   			if(target.getPageNumbering()!=null) {								    				    	   				
								    				    	   				actual_page_string=""+target.getPageNumbering().get((actual_page-1)).getDisplayPage();	
								    				    	   			}
								    				    	   			else {
								    				    	   				actual_page_string=""+actual_page;	
								    				    	   			}
								    				    	   		}
								    				    	   		else {
								    				    	   			actual_page_string="";	
								    				    	   		}
								    	   						
				    	   						}																		
				    	   				else {
				    	   						// Inner spreads show "left-right", or only the right
				    	   						// number when the left one is not above first_page;
				    	   						// nothing is shown when neither is.
				    	   						if(actual_page>(first_page+0) || next_page>(first_page+0)) {
				    	   								if (actual_page>(first_page+0)) {
				    	   									if(target.getPageNumbering()!=null) {
				    	   										actual_page_string=""+target.getPageNumbering().get((actual_page-1)).getDisplayPage()+"-"+target.getPageNumbering().get((next_page-1)).getDisplayPage();	
						    	   							}
						    	   							else {
						    	   								actual_page_string=""+actual_page+"-"+next_page;	
						    	   							}
				    	   									
				    	   								}
				    	   								else {
				    	   									if(target.getPageNumbering()!=null) {
				    	   										actual_page_string=""+target.getPageNumbering().get((next_page-1)).getDisplayPage();	
						    	   							}
						    	   							else {
						    	   								actual_page_string=""+next_page;	
						    	   							}
				    	   								}
				    	   						}
				    	   						else {
				    	   							actual_page_string="";	
				    	   						}
				    	   					
				    	   				 	 	
				    	   				}
				    	   					
				    	   		   } 
				    	   	  
				    	 // The label is added only when there is text.
				    	 if(!"".equals(actual_page_string)){
				    	   	// A single number on an inner landscape spread is narrowed to a
				    	   	// quarter width and moved over the right-hand page, starting at 5/8 of
				    	   	// the thumbnail so that it is centred at 3/4.
				    	   	if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE && !actual_page_string.contains("-") && current_diapo_pg_nr!=((target.getPages().size()+first_page)-1) && (current_diapo_pg_nr!=first_page+0 || (current_diapo_pg_nr==first_page+0 && "doublePageWithDoublePageStart".equals(catalog_type)))){
				    		 int tvXPos=(int)(((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getXPos()+((finWidth*3)/4-finWidth/8));
						  	float yPos=((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).getYPos();
						  	int tvYPos=(int)(((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager).getHeight()+yPos-marginDiapo);
							txtView.measure(MeasureSpec.makeMeasureSpec(finWidth/4, MeasureSpec.EXACTLY),
				    	           MeasureSpec.makeMeasureSpec(marginDiapo*2, MeasureSpec.EXACTLY));
							txtView.layout(tvXPos,tvYPos,(finWidth/4)+tvXPos,tvYPos+(marginDiapo*2));
				    	   	}
				    	   	((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).addView(txtView);
				    	   	txtView.setText(""+actual_page_string);
				    	   	((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).getChildAt(poz_page_in_pager)).setPosForAttachedTextView(childCount);
		    	   		}
				    	((DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager-1)).setActionString("id:diaporamaPagerActions");
				    	 File folder=new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
						 folder.mkdirs();
				    	 // The one-based current pager index is passed to FileManager together
				    	 // with the catalog folder.
				    	 FileManager.verifyCurrentPager(current_pager, target, folder);
				    	 
				    	 
				    	
	    		
					}
					
					
					 /**
					  * Zooms about the origin of the image view.
					  */
					 public void zoomTo(float scale, float durationMs) {
				        	 zoomTo(scale, 0, 0, durationMs);
							}
					 
					 
					  /**
					   * Re-derives the grid geometry, finds the current page's target cell and
					   * animates the page there while easing the image scale from its current
					   * value to the given scale. setPages is scheduled to run once the duration
					   * has passed.
					   */
					  protected void zoomTo(final float scale, float centerX, float centerY, float durationMs) {
					        float oldScale=getScale(); 
					
							if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
										diapoWidth=diaporamaWidthScaled*2;
										diapoHeight=diaporamaHeightScaled;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);
										if(nr_max_pg_axaX<2) {
											nr_max_pg_axaX=2;	
											int auxDiapoWidth=diapoWidth;
											diapoWidth=(int)target.getObjectWidth()/2;
											diapoHeight=(diapoWidth*diapoHeight)/auxDiapoWidth;
										}
									}
									else {
										diapoWidth=diaporamaWidthScaled;
										diapoHeight=diaporamaHeightScaled;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);
										if(nr_max_pg_axaX%2==1) {
											nr_max_pg_axaX--;
										}
										if(nr_max_pg_axaX<4) {
											nr_max_pg_axaX=4;
											int auxDiapoWidth=diapoWidth;
											diapoWidth=(int)target.getObjectWidth()/4;
											diapoHeight=(diapoWidth*diapoHeight)/auxDiapoWidth;
										}
									}
									nr_max_pg_axaY=catalogHeightWithoutSummaryBtnHeight/diapoHeight;	
									if(nr_max_pg_axaY<2) {
										nr_max_pg_axaY=2;
										int auxDiapoHeight=diapoHeight;
										diapoHeight=catalogHeightWithoutSummaryBtnHeight/2;	
										diapoWidth=(diapoHeight*diapoWidth)/auxDiapoHeight;
										nr_max_pg_axaX=((int)target.getObjectWidth()/diapoWidth);	
										if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
											if(nr_max_pg_axaX%2==1) {
												nr_max_pg_axaX--;
											}
										}
									}
					        
						   	 int row;
						   	 int col;
				        	  // Row and column of the current page's cell. In portrait the page
				        	  // number is shifted by one for the empty first cell, and the row is
				        	  // taken modulo the row count to get the row within its pager. With 4
				        	  // columns and 2 rows, page 7 gives row 8/4 = 2 % 2 = 0 and column 0,
				        	  // matching setPages.
				        	  if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
				        		 row=(currentPage.getPageNr()/nr_max_pg_axaX);
				        	 }
				        	 else{
				        		 row=((currentPage.getPageNr()+1)/nr_max_pg_axaX);
				        	 }
				        	 row=(row%nr_max_pg_axaY);					    	  					    	  
				        	 // Unlike setPages, this vertical position includes the summary button
				        	 // height.
				        	 int topMargin=((catalogHeightWithoutSummaryBtnHeight-(nr_max_pg_axaY*diapoHeight))/2)+summary_btn_height;
				        	 final int finalYPos=topMargin+(row*diapoHeight);
					        final int i;
					        if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
					        	col=currentPage.getPageNr()%nr_max_pg_axaX;
					        }
					        else{
					        	col=(currentPage.getPageNr()+1)%nr_max_pg_axaX;
					        }
					        int leftMargin=(((int)target.getObjectWidth()-(nr_max_pg_axaX*diapoWidth))/2);
				        	i=leftMargin+(col*diapoWidth);
				        	// Start positions are captured once so that every tick eases from the
				        	// same origin.
				        	final int currentPageInitialXPos=(int)currentPage.getXPos();
		        			final int currentPageInitialYPos=(int)currentPage.getYPos();				        			
		        			final int currentPageObjWidth=(int)currentPage.getObjectWidth();
		        			final int currentPageObjHeight=(int)currentPage.getObjectHeight();
		        			final int zoomPageInitialXPos=(int)((ZoomPage) currentPage.getChildAt(1)).getXPos();				                      
				            final int zoomPageInitialYPos=(int)((ZoomPage) currentPage.getChildAt(1)).getYPos();
					        new Tween(
					                new Tween.TweenCallback() {
					                        @Override
					                        public void onTick(float time, long duration) {
					                        	// regularEaseOut returns the eased share of each
					                        	// change for the elapsed time; the page and ZoomPage
					                        	// positions are eased the same way.
					                        	float incrementPerMs = Tween.regularEaseOut(time, 0f,
					                                    scale - oldScale, duration);
					                                    // Calculate the scale
					                                    float target = oldScale + incrementPerMs;
					                                    int xSpan = (int) Tween.regularEaseOut(time, 0,
					                                    i - currentPageInitialXPos, duration);
					                                    int ySpan = (int) Tween.regularEaseOut(time, 0,
					                                    finalYPos - currentPageInitialYPos, duration);
						                                currentPage.layout(currentPageInitialXPos + xSpan,
						                                    currentPageInitialYPos + ySpan, currentPageInitialXPos
						                                    + xSpan + currentPageObjWidth, currentPageInitialYPos
						                                    + ySpan + currentPageObjHeight);
					                                    int xZoomSpan = (int) Tween.regularEaseOut(time, 0,
					                                    auxXPos - zoomPageInitialXPos, duration);
					                                    int yZoomSpan = (int) Tween.regularEaseOut(time, 0,
					                                    auxYPos - zoomPageInitialYPos, duration);
						                                if(currentPage!=null && currentPage.getChildAt(1)!=null) {
						                                	 // The ZoomPage is kept at the fitted page size while
						                                	 // it slides towards the thumbnail inset.
						                                	 currentPage.getChildAt(1).layout(zoomPageInitialXPos + xZoomSpan,
						                                			 zoomPageInitialYPos + yZoomSpan, zoomPageInitialXPos
						                                             + xZoomSpan + pageWidth, zoomPageInitialYPos
						                                             + yZoomSpan + pageHeight);
						                                }
					                                 	// Applies the eased value as an absolute scale
					                                 	// through the relative-scaling overload.
					                                 	zoomTo(target, centerX, centerY);
					                        }

					                        @Override
					                        public void onFinished() {
					                                // Stores the final positions so that later layouts
					                                // use the thumbnail cell.
					                                currentPage.setXPos(""+i);
				                                    currentPage.setYPos(""+finalYPos);
						                                ((ZoomPage) currentPage.getChildAt(1)).setXPos(""+auxXPos);
						                                ((ZoomPage) currentPage.getChildAt(1)).setYPos(""+auxYPos);
					                        }
					                }).start((int) durationMs);
					        // Runs 50 ms after the tween's duration: it resets the supplementary
					        // scale to 1 at once, then builds the pagers.
					        currentPage.postDelayed(new Runnable() {		
		    	        		@Override
		    	        		public void run() {
		    	        			noVisibleZoomTo(1f, 10);
		    	        			setPages();
		    	        		}
		    			}, ((int)durationMs)+50);
					        
					    }
					  
					 
					 public void noVisibleZoomTo(float scale, float durationMs) {
						 noVisibleZoomTo(scale, 0, 0, durationMs);
						}
					 
					
				        /**
				         * The duration is ignored; the scale is applied immediately.
				         */
				        protected void noVisibleZoomTo(final float scale, float centerX, float centerY, float durationMs) {
				        	zoomTo(scale, centerX, centerY);
				        }
				        /**
				         * Converts an absolute scale into a factor on the current one; for
				         * example, going from 0.5 to 0.2 posts 0.4, then re-centres.
				         */
				        protected void zoomTo(float scale, float centerX, float centerY) {
			                float oldScale = getScale();
			                float deltaScale = scale / oldScale;
			                postScale(deltaScale, centerX, centerY);

			                center(true, true);
			            }
			            protected void center(boolean horizontal, boolean vertical) {
			                 RectF rect = getCenter(horizontal, vertical);

			                // A translation is posted only when there is something to move.
			                if (rect.left != 0 || rect.top != 0) {
			                    postTranslate(rect.left, rect.top);
			                }
			              
			        }
				        
			            /**
			             * Uses the thumbnail size as the viewport. An image smaller than it is
			             * centred; otherwise a gap at either edge is closed. For example, a
			             * 150-high image at top 10 in a 200 viewport moves by (200-150)/2-10 = 15.
			             * The offsets are returned in left and top.
			             */
			            protected RectF getCenter(boolean horizontal, boolean vertical) {
			            	RectF rect = getBitmapRect();
			            	  float height = rect.height();
			                  float width = rect.width();
			            	float deltaX = 0, deltaY = 0;
			            	if (vertical) {
			                     // Scale height smaller than viewport height
			                     int viewHeight = finHeight;
			                     if (height < viewHeight) {
			                          deltaY = ((viewHeight - height) / 2 - rect.top);
			                       } else if (rect.top > 0) {
			                           deltaY = -rect.top;
			                        } else if (rect.bottom < viewHeight) {
			                           deltaY = viewHeight - rect.bottom;
			                     }
			                    }
			            	 if (horizontal) {
			                     int viewWidth = finWidth;
			                     if (width < viewWidth) {
			                          deltaX = ((viewWidth - width) / 2 - rect.left);
			                       } else if (rect.left > 0) {
			                           deltaX = -rect.left;
			                        } else if (rect.right < viewWidth) {
			                           deltaX = viewWidth - rect.right;
			                     }
			                    }
			            return new RectF(deltaX, deltaY, 0, 0);
			        }												
			            /**
			             * Both matrices move together, and the supplementary matrix is stored back
			             * on the ZoomPage.
			             */
			            protected void postTranslate(float deltaX, float deltaY) {
			                    mSuppMatrix.postTranslate(deltaX, deltaY);
			                    ((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
			                    matrix.postTranslate(deltaX, deltaY);
			                    iv.setImageMatrix(matrix);
			                    iv.invalidate();
			        }
			            /**
			             * The drawable's intrinsic bounds are mapped through the image matrix, so
			             * the image view must have a drawable.
			             */
			            protected RectF getBitmapRect() {
				        	Matrix m=matrix;
			                RectF rect = new RectF(0, 0,
			                        iv.getDrawable().getIntrinsicWidth(),
			                        iv.getDrawable().getIntrinsicHeight());
			                m.mapRect(rect);
			                return rect;
					    }
			            
			            /**
			             * Scales both matrices about the same centre; the ZoomPage receives the
			             * supplementary matrix only when it exists.
			             */
			            protected void postScale(float scale, float centerX, float centerY) {
					            // Post scale with the suppMatrix
					    	    mSuppMatrix.postScale(scale, scale, centerX, centerY);
			            		if(currentPage!=null && currentPage.getChildAt(1)!=null) {
					    	    ((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
			            		}
					    	    matrix.postScale(scale, scale, centerX, centerY);
				         		iv.setImageMatrix(matrix);
					    	    iv.invalidate();
					    	    
				    }
					    protected float getScale(Matrix matrix) {
					        return getValue(matrix, Matrix.MSCALE_X);
					    }
					    
						/**
						 * Fills the shared mMatrixValues buffer and returns one entry.
						 */
						protected float getValue(Matrix matrix, int whichValue) {
							matrix.getValues(mMatrixValues);
							return mMatrixValues[whichValue];
						}
						/**
						 * Reads the supplementary matrix, so it reflects the ZoomPage's extra zoom
						 * rather than the full image matrix.
						 */
						public float getScale() {
					        return getScale(mSuppMatrix);
					    }
						/**
						 * No cleanup is done when the action ends.
						 */
						@Override
			            protected void endAction() {
			                
			        }
					
					
					
					
}

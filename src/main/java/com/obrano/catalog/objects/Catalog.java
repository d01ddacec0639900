/*
 * Builds and manages the page views of one catalog, tracks the current page and which display mode
 * is active, and sizes the grid pagers or list panels for that mode. activateCatalog must run
 * first: it loads the CatalogInfo for catalogId and creates the Page children. In landscape each
 * Page stands for a spread of two catalog pages. setCurrentPage saves the position per catalog in
 * the default SharedPreferences, may queue setFavoritePage actions, and dispatches a
 * changeCurrentPage event. resizeContent reads the mode flags set through the setters and then
 * builds DiaporamaPager grids after the pages, or resizes the index/search list.
 */
package com.obrano.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.eventHandlerPack.EventHandlerCore;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.ModulesManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Child order matters: activateCatalog adds every Page as a child before any DiaporamaPager is
 * added, so pager k sits at child index pages.size() + k.
 */
public class Catalog extends AbstractContainer {

    private final static String TAG = "Catalog";

    /**
     * One entry per screen (per catalog page in portrait, per spread in landscape), in the same
     * order as the Page children added by activateCatalog.
     */
    private List<Page> pages;
    private List<DiaporamaPager> pagers;
    private List<PageNumbering> pageNumbering;
    private CatalogInfo catalogInfo;

    private String catalogId;

	private final Context context;
	/**
	 * Backed by a synchronized Vector and handed out as the live list by getInProgress; this class
	 * never reads or writes it itself.
	 */
	private final List<String>  in_progress = new Vector<String>(0);
	/**
	 * Index into pages; getCurrentPageObj resets it to 0 when it falls outside 0..pages.size()-1.
	 */
	private int current_page = 0;
	private int current_pager = 0;
	private int lengthTree = 0;
	/**
	 * Starts with five slots; setTreeElemForPos/getTreeElemForPos only accept positions 0 to 4
	 * unless setTree supplies a different array. lengthTree is stored separately and is not tied
	 * to this array's length.
	 */
	private String tree[] = new String[5];
	/**
	 * Kept as a primitive; the accessors take and return Boolean, so passing null to
	 * setIsInZoomMode throws on unboxing.
	 */
	private boolean is_in_zoom_mode;
	private boolean is_in_diapo_mode = false;
	private boolean is_in_summary;
	private boolean is_in_indexAZ;
	private boolean is_in_search;
	private boolean is_in_favorites_list = false;
	private int page_dwnd;
	private int api_level;
	private int memory_class;

	/**
	 * pages and pagers start as empty Vectors; catalogInfo and pageNumbering stay null until
	 * activateCatalog or setPageNumbering set them.
	 */
	public Catalog(Context ctx) {
		super(ctx);
		context = ctx;
		this.pages = new Vector<Page>(0);
		this.pagers = new Vector<DiaporamaPager>(0);
	}

//    ----------------------------------------------------------------------------------------------------------------------------
//        SETTERS AND GETTERS
//    ----------------------------------------------------------------------------------------------------------------------------
	

	/**
	 * @param lenghtTree the lenghtTree to set
	 */
	public void setLenghtTree(int lenghtTree) {
		// Only stores the value; the tree array is not resized to match.
		this.lengthTree = lenghtTree;
	}

	/**
	 * @return the lenghtTree
	 */
	public int getLengthTree() {
		return lengthTree;
	}
	
	/**
	 * @return the pages
	 */
	public List<Page> getPages() {
		return this.pages;
	}

	/**
	 * @param pages the pages to set
	 */
	public void setPages(List<Page> pages) {
		this.pages = pages;
	}
	
	/**
	 * @return the catalog info
	 */
	public CatalogInfo getCatalogInfo() {
		return this.catalogInfo;
	}
	
	/**
	 * @return the pagers
	 */
	public List<DiaporamaPager> getPagers() {
		return this.pagers;
	}

	/**
	 * @param pagers the pagers to set
	 */
	public void setPagers(List<DiaporamaPager> pagers) {
		this.pagers = pagers;
	}

	/**
	 * @return the in_progress
	 */
	public List<String> getInProgress() {
		// Returns the live list, so changes made by callers are seen by every other holder.
		return this.in_progress;
	}
	
	/**
	 * @return the tree
	 */
	public String [] getTree() {
		return tree;
	}

	/**
	 * @param tree the tree to set
	 */
	public void setTree( String[] tree) {
		this.tree = tree;
	}
	
	public void setTreeElemForPos(String elem, int pos) {
		// Throws ArrayIndexOutOfBoundsException when pos is outside the current array's bounds.
		this.tree[pos] = elem;
	}
	
	public String getTreeElemForPos(int pos) {
		return this.tree[pos];
	}
	
	/**
	 * @return the page_dwnd
	 */
	public int getPageDwnd() {
		return page_dwnd;
	}

	/**
	 * @param page_dwnd the page_dwnd to set
	 */
	public void setPageDwnd(int page_dwnd) {
		this.page_dwnd = page_dwnd;
	}
	
	/**
	 * @return the api_level
	 */
	public int getApiLevel() {
		return api_level;
	}

	/**
	 * @param api_level the api_level to set
	 */
	public void setApiLevel(int api_level) {
		this.api_level = api_level;
	}
	
	/**
	 * @return the memory_class
	 */
	public int getMemoryClass() {
		return memory_class;
	}

	/**
	 * @param memory_class the memory_class to set
	 */
	public void setMemoryClass(int memory_class) {
		this.memory_class = memory_class;
	}
	
	/**
	 * @return the is_in_diapo_mode
	 */
	public boolean getIsInDiapoMode() {
		return this.is_in_diapo_mode;
	}

	/**
	 * @param is_in_diapo_mode the is_in_diapo_mode to set
	 */
	public void setIsInDiapoMode(boolean is_in_diapo_mode) {
		this.is_in_diapo_mode = is_in_diapo_mode;
	}
	
	/**
	 * @return the is_in_summary
	 */
	public boolean getIsInSummary() {
		return is_in_summary;
	}

	/**
	 * @param is_in_summary the is_in_summary to set
	 */
	public void setIsInSummary(boolean is_in_summary) {
		this.is_in_summary = is_in_summary;
	}
	
	/**
	 * @return the is_in_indexAZ
	 */
	public boolean getIsInIndexAZ() {
		return is_in_indexAZ;
	}

	/**
	 * @param is_in_indexAZ the is_in_indexAZ to set
	 */
	public void setIsInIndexAZ(boolean is_in_indexAZ) {
		this.is_in_indexAZ = is_in_indexAZ;
	}
	
	/**
	 * @return the is_in_search
	 */
	public boolean getIsInSearch() {
		return is_in_search;
	}

	/**
	 * @param is_in_search the is_in_search to set
	 */
	public void setIsInSearch(boolean is_in_search) {
		this.is_in_search = is_in_search;
	}
	
	/**
	 * @return the is_in_favorites_list
	 */
	public boolean getIsInFavoritesList() {
		return is_in_favorites_list;
	}

	/**
	 * @param is_in_favorites_list the is_in_favorites_list to set
	 */
	public void setIsInFavoritesList(boolean is_in_favorites_list) {
		this.is_in_favorites_list = is_in_favorites_list;
	}
	
	/**
	 * @return the catalogId
	 */
	public String getCatalogId() {
		return catalogId;
	}

	/**
	 * @param catalogId the catalogId to set
	 */
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	
	/**
	 * @return the is_in_zoom_mode
	 */
	public Boolean getIsInZoomMode() {
		return is_in_zoom_mode;
	}

	/**
	 * @param is_in_zoom_mode the is_in_zoom_mode to set
	 */
	public void setIsInZoomMode(Boolean is_in_zoom_mode) {
		this.is_in_zoom_mode = is_in_zoom_mode;
	}
	
	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		// Before activateCatalog has loaded catalogInfo, the orientation is looked up through
		// ModulesManager by catalogId, so catalogId must already be set at that point.
		return catalogInfo==null? ModulesManager.getInstance().getCatalogById(catalogId, context).getOrientation() : catalogInfo.getOrientation();
	}
	
	/**
	 * Get current page number
	 * 
	 * @return
	 */
	public int getCurrentPage() {
		return this.current_page;
	}

	/**
	 * Set current page number
	 *
	 * @param current_page
	 */
	public void setCurrentPage(int current_page) {
		// Only if these conditions are met
		if(!((Activity) context).isFinishing() && catalogInfo != null) {
			// The whole method does nothing unless the Activity is still alive and activateCatalog
			// has loaded catalogInfo; in that case current_page is left unchanged. The context
			// must be an Activity for the cast above to succeed.
			this.current_page = current_page;

            // Update current page & current orientation in preferences
            SharedPreferences app_preferences    = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor      = app_preferences.edit();
            // Both keys carry the catalog description as a suffix, so each catalog keeps its own
            // saved page and orientation; commit writes synchronously before the event below is
            // sent.
            editor.putInt("position"+catalogInfo.getCatalogDesc(), current_page);
            editor.putInt("orientation"+catalogInfo.getCatalogDesc(), catalogInfo.getOrientation());
            editor.commit();

            // Check favorite on when changing page
			Item favoriteOn = (Item) ScopingManager.getInstance().getObjectById("favorite_on");
			// The favorite update runs only when a scoped object with id "favorite_on" exists; its
			// actions receive change_page=true and the queue starts at once.
			if(favoriteOn != null) {
				// New Map for change page boolean & create queue
				Map<String, String> params = new HashMap<String, String>();
				params.put("change_page", "true");
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, this, false);

				// Get setFavoritePage action
				List<AbstractAction> actions = ActionManager.getInstance().getAction("setFavoritePage", null,
                        null, getInternalId(), "setFavoritePage", false, params);

				// Add to queue
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}

			// Send event when changing page
			Map<String, String> params = new HashMap<String, String>();

			// Add current page, orientation and pagesNr to the parameter
			params.put("current_page", ""+this.current_page);
			params.put("orientation", ""+catalogInfo.getOrientation());

			// pagesNr is the number of screens, which matches the number of Page objects
			// activateCatalog builds. In portrait it equals the page count. In landscape it counts
			// spreads: with 10 pages, "doublePageWithDoublePageStart" gives 10/2 = 5, while any
			// other type gives 10/2+1 = 6; 11 pages give 6 in both cases.
			if(catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                params.put("pagesNr", "" + catalogInfo.getPagesNr());
            } else {
                int pagesNr;
                if (("doublePageWithDoublePageStart").equals(catalogInfo.getCatalogType()) && (catalogInfo.getPagesNr() % 2 == 0)) {
                    pagesNr = (catalogInfo.getPagesNr() / 2);
                } else {
                    pagesNr = (catalogInfo.getPagesNr() / 2) +1;
                }
                params.put("pagesNr", "" + pagesNr);
            }
			// Unlike pagesNr, catalogSize is always the raw page count, whatever the orientation.
			params.put("catalogSize", ""+catalogInfo.getPagesNr());
            params.put("offset", ""+catalogInfo.getOffset());
            params.put("firstPage", ""+catalogInfo.getFirstPage());
            params.put("catalogType", ""+catalogInfo.getCatalogType());
			params.put("catalogName", ""+catalogInfo.getCatalogName());
			
			// Send changeCurrentPage event
			EventHandlerCore.dispatch("changeCurrentPage", params, null);
		}
	}

	/**
	 * Get the corresponding Page object from the current page int.
	 *
	 * @return the current Page object or null if arraylist page is still empty
	 */
	public Page getCurrentPageObj() {
		// Returns null for an empty list, so callers must handle null before activateCatalog has
		// built pages.
		if(this.pages.size() == 0) {
			return null;
		}
		
		// Check if current_page is superior to arraylist size OR if current_page is negative to assign it 0 if necessary
		if(this.current_page > this.pages.size()-1 || this.current_page < 0) {
			// Side effect: an out-of-range index is corrected silently, e.g. current_page 6 with 6
			// pages becomes 0, without the save or event that setCurrentPage performs.
			this.current_page = 0;
		}
		
		return pages.get(this.current_page);
	}
	
	/**
	 * Get the Page object preceding the current page.
	 * 
	 * @return the previous Page object 
	 */	
	public Page getPrevPageObj() {
		// No bounds check: current_page must be at least 1, or the list throws
		// IndexOutOfBoundsException.
		return pages.get(this.current_page -1);
	}
	
	/**
	 * Get the Page object following the current page.
	 * 
	 * @return the next Page object 
	 */	
	public Page getNextPageObj() {
		// No bounds check: current_page must be below pages.size()-1.
		return pages.get(this.current_page +1);
	}
	
	/**
	 * Get the current pager number 
	 * 
	 * @return
	 */
	public int getCurrentPager() {
		return this.current_pager;
	}

	/**
	 * Set the current pager number
	 * 
	 * @param current_pager
	 */
	public void setCurrentPager(int current_pager) {
		// Plain store; unlike setCurrentPage it neither saves anything nor dispatches an event.
		this.current_pager = current_pager;
	}
	
	public final void activateCatalog() {

		// Width and height are read before any children are added, and every Page and layer is
		// sized against these values.
		float w = this.getObjectWidth();
		float h = this.getObjectHeight();
		
		// Without a catalogId nothing is built and catalogInfo stays null, which keeps
		// setCurrentPage inactive. Pages are appended to the existing list, not replacing it.
		if(this.catalogId != null) {
			// Get Catalog Info from ModulesManager
			this.catalogInfo = ModulesManager.getInstance().getCatalogById(this.catalogId, this.context);
            this.catalogInfo.setModeDouble("false");
			
			// Scale for diaporama
			float scale = this.getContext().getResources().getDisplayMetrics().density;
		 	int diaporamaWidth=(int) (Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[0]) * scale);
		 	int diaporamaHeight=(int) (Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[1]) * scale);
		 	
			if(this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

                int pagesNr = catalogInfo.getPagesNr();

                LogUtils.LOGD(TAG, "total number of kta pages "+pagesNr);

				// Portrait: one Page per catalog page, numbered 0 to pagesNr-1.
				for(int i=0;i<pagesNr;i++) {

					Page pg_tmp = new Page(this.context);
                    pg_tmp.setPageNr(i);
					pg_tmp.setParentSize(w,h);
					pg_tmp.setObjectSize("100%", "100%");
					pg_tmp.setCurrentScaleFactor(1.0f);
					pg_tmp.setDoubleTapDirection(1);
					this.pages.add(pg_tmp);

					// Each Page holds three layers, each with one ImageView: a normal view, a zoom
					// view with its own Matrix, and a diaporama thumbnail sized from the diaporama
					// dimensions.
					NormalPage pg_nrm_tmp = new NormalPage(this.context);
					pg_nrm_tmp.setParentSize(w,h);
					pg_nrm_tmp.setObjectSize("100%", "100%");
					pg_nrm_tmp.setXPos("0");
					pg_nrm_tmp.setYPos("0");  
					ImageView iv_tmp = new ImageView(this.context);
					pg_nrm_tmp.addView(iv_tmp);
					
					ZoomPage pg_zm_tmp = new ZoomPage(this.context);
					pg_zm_tmp.setParentSize(w,h);
					pg_zm_tmp.setObjectSize("100%", "100%");
					pg_zm_tmp.setXPos("0");
					pg_zm_tmp.setYPos("0");  
					ImageView iv_zm_tmp = new ImageView(this.context);
					pg_zm_tmp.setSuppMatrix(new Matrix());
					pg_zm_tmp.addView(iv_zm_tmp);
					
					DiaporamaPage diap_pg_tmp = new DiaporamaPage(this.context);
					diap_pg_tmp.setParentSize(w, h);
					diap_pg_tmp.setObjectSize(""+diaporamaWidth,""+diaporamaHeight);
					diap_pg_tmp.setPageNr(i);
					diap_pg_tmp.setXPos("0");
					diap_pg_tmp.setYPos("0");  
					ImageView diap_iv_tmp = new ImageView(this.context);
					diap_pg_tmp.addView(diap_iv_tmp);

					pg_tmp.addChildWithParentDim(pg_nrm_tmp, w, h);
					pg_tmp.addChildWithParentDim(pg_zm_tmp, w, h);
					pg_tmp.addChildWithParentDim(diap_pg_tmp, w, h);

					// Only the normal layer starts visible; the zoom and diaporama layers are
					// hidden with GONE, so they take no layout space.
					pg_zm_tmp.setVisibility(View.GONE);
					diap_pg_tmp.setVisibility (View.GONE);

					this.addChildWithParentDim(pg_tmp, w, h);
				}

			} else {
                // In landscape a thumbnail shows a spread, so its width is twice the single-page
                // diaporama width.
                String widthDoubleDiapo = "" + (diaporamaWidth*2);
                String heightDoubleDiapo = "" + diaporamaHeight;

                int pagesNr;
                // Spread count minus one, because the loop below is inclusive. With 10 pages,
                // "doublePageWithDoublePageStart" gives 4, so 5 Pages are built; any other type
                // gives 5, so 6 Pages are built.
                if (("doublePageWithDoublePageStart").equals(catalogInfo.getCatalogType()) && (catalogInfo.getPagesNr() % 2 == 0)) {
                    pagesNr = (catalogInfo.getPagesNr() / 2) -1;
                } else {
                    pagesNr = (catalogInfo.getPagesNr() / 2);
                }
                LogUtils.LOGD(TAG, "total number of kta pages "+pagesNr);

				for(int i=0;i<=pagesNr;i++) {

					Page pg_tmp = new Page(this.context);
                    pg_tmp.setPageNr(i);
					pg_tmp.setParentSize(w,h);
					pg_tmp.setObjectSize("100%", "100%");
					pg_tmp.setCurrentScaleFactor(1.0f);
					pg_tmp.setDoubleTapDirection(1);
					this.pages.add(pg_tmp);

					NormalPage pg_nrm_tmp = new NormalPage(this.context);
					pg_nrm_tmp.setParentSize(w,h);
					pg_nrm_tmp.setObjectSize("100%", "100%");
					pg_nrm_tmp.setXPos("0");
					pg_nrm_tmp.setYPos("0");  
					ImageView iv_tmp = new ImageView(this.context);
					pg_nrm_tmp.addView(iv_tmp);
					
					ZoomPage pg_zm_tmp = new ZoomPage(this.context);
					pg_zm_tmp.setParentSize(w,h);
					pg_zm_tmp.setObjectSize("100%", "100%");
					pg_zm_tmp.setXPos("0");
					pg_zm_tmp.setYPos("0");  
					ImageView iv_zm_tmp = new ImageView(this.context);
					pg_zm_tmp.setSuppMatrix(new Matrix());
					pg_zm_tmp.addView(iv_zm_tmp);
					
					DiaporamaPage diap_pg_tmp = new DiaporamaPage(this.context);
					diap_pg_tmp.setParentSize(w,h);
					diap_pg_tmp.setObjectSize(widthDoubleDiapo,heightDoubleDiapo);
					diap_pg_tmp.setPageNr(i);
					diap_pg_tmp.setXPos("0");
					diap_pg_tmp.setYPos("0");  
					ImageView diap_iv_tmp = new ImageView(this.context);
					diap_pg_tmp.addView(diap_iv_tmp);

					pg_tmp.addChildWithParentDim(pg_nrm_tmp, w, h);
					pg_tmp.addChildWithParentDim(pg_zm_tmp, w, h);
					pg_tmp.addChildWithParentDim(diap_pg_tmp, w, h);

					pg_zm_tmp.setVisibility(View.GONE);
					diap_pg_tmp.setVisibility (View.GONE);

					this.addChildWithParentDim(pg_tmp, w, h);
				}
			}
		}
	}
	 	
	/**
	 * Fixed type tag returned for every catalog instance.
	 */
	public String getType(){
		return "CATALOGITEM";
	}
	
	/**
	 * Computes a thumbnail grid that fits below the summary button and derives how many pagers
	 * that needs and which pager holds the current page. It then adds the pagers side by side so
	 * the current one sits at x = 0. It divides by pages.size(), so activateCatalog must have
	 * built at least one Page first.
	 */
	void loadDiapoPagers() {

        int summaryHeight = 0;
        AbstractContainer summary = ScopingManager.getInstance().getObjectById("summary_btn");
        if(summary != null) {
            summaryHeight = (int) summary.getObjectHeight();
        }

	   	float w = this.getObjectWidth();
	   	float h = this.getObjectHeight();
        h = h - summaryHeight;
        int totalPagesNr = this.pages.size();

        float scale = getContext().getResources().getDisplayMetrics().density;

        //get diapo dimensions in dp
        int diapoWidth=(int) (Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[0]) * scale);
        int diapoHeight=(int) (Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[1]) * scale);

        int nr_max_pg_axaX;
        int nr_max_pg_axaY;

        // Landscape: if fewer than two spreads fit across, the grid is forced to 2 columns of w/2
        // and the height is scaled to keep the aspect ratio. Example: w=800 with 480x320 spreads
        // gives 800/480 = 1 column, so the width becomes 400 and the height 400*320/480 = 266.
        if(this.catalogInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){

           diapoWidth = diapoWidth*2;
           nr_max_pg_axaX = (int)w / diapoWidth;

           if(nr_max_pg_axaX < 2 ){

               nr_max_pg_axaX = 2;

               int zz = diapoWidth;
               diapoWidth = (int) w / 2;
               diapoHeight = (diapoWidth * diapoHeight) / zz;
           }

        } else {

            // Portrait: an odd column count is lowered to even; fewer than 4 columns forces 4
            // columns of w/4, with the height scaled in proportion.
            nr_max_pg_axaX = (int)w / diapoWidth;

            if((nr_max_pg_axaX % 2) == 1){ nr_max_pg_axaX--; }

            if(nr_max_pg_axaX < 4){
                nr_max_pg_axaX = 4;

                int zz = diapoWidth;
                diapoWidth = (int) w / 4;
                diapoHeight = (diapoWidth * diapoHeight) / zz;
            }
        }

        nr_max_pg_axaY = (int)h/ diapoHeight;

        // If fewer than two rows fit, the grid is forced to 2 rows of h/2, the width is rescaled,
        // and the columns are recounted (kept even in portrait).
        if(nr_max_pg_axaY < 2){

            nr_max_pg_axaY = 2;

            int zz = diapoHeight;
            diapoHeight = (int) h/ 2;
            diapoWidth = (diapoHeight * diapoWidth) / zz;

            nr_max_pg_axaX = (int)w / diapoWidth;

            if(this.getOrientation() == Configuration.ORIENTATION_PORTRAIT){ if((nr_max_pg_axaX % 2) == 1){ nr_max_pg_axaX--; } }
        }

        int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;

        // Portrait example: w=1080, h=1920 minus a 120 px button gives 1800, with 240x320
        // thumbnails. That makes 4 columns by 5 rows, so 20 cells; with 50 pages portrait lowers
        // this to 19. When all pages fit in one grid, nr_max_pg becomes the page count and only
        // one pager results.
        if(nr_max_pg > totalPagesNr){
            nr_max_pg = totalPagesNr;

        } else {
            if(this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                nr_max_pg = nr_max_pg - 1;
            }
        }

        // In portrait the pager count uses nr_max_pg+1, i.e. the full grid size. Example: 50/20 =
        // 2, plus 1 = 3 pagers. Landscape example: 30 spreads with 12 per grid gives 30/12 = 2,
        // and the remainder 6 adds one, so 3.
        int nr_pagers = totalPagesNr / nr_max_pg;
        if(nr_max_pg != totalPagesNr && this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
            nr_pagers = totalPagesNr / (nr_max_pg +1);
        }

        if(nr_max_pg != totalPagesNr && (this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT || (totalPagesNr % nr_max_pg) != 0)){ nr_pagers++; }

        // Finds the 1-based pager of the current page. Portrait, page 25: 26/20 = 1, then
        // incremented to 2, so pager 1. Landscape with 12 per grid: page 13 gives 14/12 = 1, and
        // the remainder 2 raises it to 2; page 23 gives 24/12 = 2 with no remainder, so it stays
        // 2.
        int current = (this.getCurrentPage() + 1) / nr_max_pg;
          if(nr_max_pg != (this.getCurrentPage() + 1) && this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
            current = (this.getCurrentPage() + 1) / (nr_max_pg+1);
        }

        if(nr_max_pg != (this.getCurrentPage() + 1)){
            if((this.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) || current <= 0 || (((this.getCurrentPage() + 1) % nr_max_pg) != 0)){
                current++;
            }
        }

        this.setCurrentPager(current - 1);

        LogUtils.LOGD(TAG, "nr pagers "+nr_pagers);
        for(int i=0;i<nr_pagers;i++) {
            DiaporamaPager pager_tmp = new DiaporamaPager(this.getContext());
	   	   	pager_tmp.setObjectSize(""+(int)w, ""+(int)h);
	   	   	pager_tmp.setParentSize((int)w,(int)h);
	   	   	// Pager i is offset by whole widths relative to the current pager. With current = 2,
	   	   	// pager 0 is at -w, pager 1 at 0 and pager 2 at w, so the current pager is the one on
	   	   	// screen.
	   	   	pager_tmp.setXPos(""+((int)((i-(current-1))*w)));
	   	   	pager_tmp.setYPos(""+(summaryHeight+0));
	   	   	// Lays the pager out immediately from its x position, and places it vertically just
	   	   	// below the summary button.
	   	   	pager_tmp.layout( (int)pager_tmp.getXPos(), 0 +summaryHeight, ((int)pager_tmp.getXPos()+(int)pager_tmp.getObjectWidth()), (int)pager_tmp.getObjectHeight() + summaryHeight);
            this.pagers.add(pager_tmp);
            this.addChildWithParentDim(pager_tmp, w, (int)this.getObjectHeight());
	   	}

        // Relies on the pages being the first pages.size() children, so the current pager is found
        // at that offset.
        int currentDiaporamaPagePos = this.current_pager + totalPagesNr;
        DiaporamaPager diaporamaPager = (DiaporamaPager) this.getChildAt(currentDiaporamaPagePos);
        // Only the pager holding the current page gets the diaporamaPagerActions action string.
        diaporamaPager.setActionString("id:diaporamaPagerActions");
	}

    /**
     * Builds the same kind of pager grid for the favorites list, with these differences: the full
     * height is used with no summary offset; there is no landscape spread doubling, so at least 4
     * columns are forced in either orientation; and the list always opens on the first pager.
     */
    void loadFavoritesPagers() {

        float w = this.getObjectWidth();
        float h = this.getObjectHeight();

        int totalPagesNr = this.pages.size();

        float scale = getContext().getResources().getDisplayMetrics().density;

        //get diapo dimensions in dp
        int diapoWidth=(int) (Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[0]) * scale);
        int diapoHeight=(int) (Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[1]) * scale);

        int nr_max_pg_axaX;
        int nr_max_pg_axaY;

        nr_max_pg_axaX = (int)w / diapoWidth;

        if(this.getOrientation() == Configuration.ORIENTATION_PORTRAIT){ if((nr_max_pg_axaX % 2) == 1){ nr_max_pg_axaX--; } }

        if(nr_max_pg_axaX < 4){
            nr_max_pg_axaX = 4;

            int zz = diapoWidth;
            diapoWidth = (int) w / 4;
            diapoHeight = (diapoWidth * diapoHeight) / zz;
        }

        nr_max_pg_axaY = (int)h/ diapoHeight;

        if(nr_max_pg_axaY < 2){

            nr_max_pg_axaY = 2;

            int zz = diapoHeight;
            diapoHeight = (int) h/ 2;
            diapoWidth = (diapoHeight * diapoWidth) / zz;

            nr_max_pg_axaX = (int)w / diapoWidth;

            if(this.getOrientation() == Configuration.ORIENTATION_PORTRAIT){ if((nr_max_pg_axaX % 2) == 1){ nr_max_pg_axaX--; } }
        }

        int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;

        if(nr_max_pg > totalPagesNr){
            nr_max_pg = totalPagesNr; }

        // Ceiling division: 50 pages with 20 cells per grid gives 2 pagers plus 1 for the
        // remainder, so 3.
        int nr_pagers = totalPagesNr / nr_max_pg;

        if((totalPagesNr % nr_max_pg) != 0){ nr_pagers++; }

        int current = 1;
        this.setCurrentPager(current - 1);
        LogUtils.LOGD(TAG, "nr pagers "+nr_pagers);

        for(int i=0;i<nr_pagers;i++) {
            DiaporamaPager pager_tmp = new DiaporamaPager(this.getContext());
            pager_tmp.setObjectSize(""+(int)w, ""+(int)h);
            pager_tmp.setParentSize((int)w,(int)h);
            // Pager i starts at i*w, so pager 0 is on screen and the rest lie to its right.
            pager_tmp.setXPos(""+((int)((i+0)*w)));
            pager_tmp.setYPos("0");
            pager_tmp.layout( (int)pager_tmp.getXPos(), 0, ((int)pager_tmp.getXPos()+(int)pager_tmp.getObjectWidth()), (int)pager_tmp.getObjectHeight());
            this.pagers.add(pager_tmp);
            this.addChildWithParentDim(pager_tmp, w, h);
        }

        // Same child-order rule as in loadDiapoPagers: pagers follow the Page children, so pager 0
        // is found at pages.size().
        int currentDiaporamaPagePos = this.current_pager + totalPagesNr;
        DiaporamaPager diaporamaPager = (DiaporamaPager) this.getChildAt(currentDiaporamaPagePos);
        diaporamaPager.setActionString("id:diaporamaPagerActions");

    }

	public void resizeContent() {

		// The mode flags are checked one after another, not as alternatives, so several set flags
		// run several branches in this order.
		if(is_in_diapo_mode) {

            LogUtils.LOGD(TAG, "load diapo pagers");
			this.loadDiapoPagers();
		}

        if(is_in_favorites_list) {
            LogUtils.LOGD(TAG, "load favorites pagers");
            this.loadFavoritesPagers();
        }

		if(is_in_indexAZ){
            LogUtils.LOGD(TAG, "resize list indexAZ list");
            // UiUtils.screenSize is read only after this call.
            UiUtils.checkSize(context);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screen_width = dm.widthPixels;

            int indexViewWidth = (int) this.getObjectWidth();
            // On large and xlarge screens the index panel takes half the screen width in portrait
            // and a third in landscape, e.g. 1200 px in portrait gives 600; otherwise it spans the
            // catalog width.
            if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)) {
                if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {     //for portrait orientation screen width cut in 2
                    indexViewWidth = screen_width / 2;}
                if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {     //for landscape orientation screen width cut in 3
                    indexViewWidth = screen_width / 3;}
            }

            //get summary button height
            int summary_btn_height = 0;
            AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
            if(summary_btn != null){ summary_btn_height = (int) summary_btn.getObjectHeight(); }

            //get window height without summary button height
            int r = summary_btn_height;
            // The panel's height leaves room for the summary button, and its top margin below
            // places it under that button.
            int indexViewHeight = ((int) this.getObjectHeight()) - r;

            ListView mListView = (ListView) ((Activity) this.context).findViewById(R.id.lv_index);
            int margin = this.getCatalogInfo().getMarginTop();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indexViewWidth, indexViewHeight);
            lp.leftMargin = (int) this.getXPos();
            if("right".equals(this.getCatalogInfo().getIndexAZContainerPosition())){
                // Right alignment puts the panel against the catalog's right edge, e.g. a 1920 px
                // catalog with a 640 px panel gets leftMargin 1280.
                lp.leftMargin = (int) (this.getObjectWidth() - indexViewWidth); }
            lp.topMargin = (int) this.getParentObject().getYPos() + r;

            // The list is inset by marginTop on all four sides, so each dimension shrinks by twice
            // the margin.
            RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(indexViewWidth - (margin*2), indexViewHeight - (margin*2));
            lpl.leftMargin = margin;
            lpl.topMargin = margin;

            RelativeLayout linearLayout = (RelativeLayout) ((Activity) this.context).findViewById(R.id.fl_index);
            // The container is made visible and raised above sibling views before its new layout
            // params are applied.
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.bringToFront();
            linearLayout.setLayoutParams(lp);
            mListView.setLayoutParams(lpl);
            mListView.setVisibility(View.VISIBLE);

            LogUtils.LOGD(TAG, "bring to front index layout");
		}

		if(is_in_search){
            LogUtils.LOGD(TAG, "resize list search suggestion");
            // Computes the same width as the index branch but sits below the search field. The
            // scoped "searchField" object must exist, since its height is read without a null
            // check.
            UiUtils.checkSize(context);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screen_width = dm.widthPixels;

            int indexViewWidth = (int) this.getObjectWidth();
            if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)) {
                if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {     //for portrait orientation screen width cut in 2
                    indexViewWidth = screen_width / 2;}
                if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {     //for landscape orientation screen width cut in 3
                    indexViewWidth = screen_width / 3;}
            }

            //get summary button height
            int summary_btn_height = 0;
            AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
            if(summary_btn != null){ summary_btn_height = (int) summary_btn.getObjectHeight(); }

            //get search textedit height
            AbstractContainer searchField = ScopingManager.getInstance().getObjectById("searchField");
            int searchFieldHeight = (int) searchField.getObjectHeight();

            //get window height without summary button and search field height
            int r = summary_btn_height + (this.getCatalogInfo().getMarginTop()*2) + searchFieldHeight;
            // Height subtracts the summary button, the search field and two margins; the top
            // margin places the panel below the button, one margin and the field.
            int indexViewHeight = ((int) this.getObjectHeight()) - r;

            ListView mListView = (ListView) ((Activity) this.context).findViewById(R.id.lv_index);
            int margin = this.getCatalogInfo().getMarginTop();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indexViewWidth, indexViewHeight);
            lp.leftMargin = 0;
            lp.topMargin =(int) this.getParentObject().getYPos() + summary_btn_height + margin + searchFieldHeight;

            RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(indexViewWidth - (margin*2), indexViewHeight - (margin*2));
            lpl.leftMargin = margin;
            lpl.topMargin = margin;

            RelativeLayout linearLayout = (RelativeLayout) ((Activity) this.context).findViewById(R.id.fl_index);
            // Unlike the index branch, this one changes only the layout params; it does not alter
            // visibility or bring the container to the front.
            linearLayout.setLayoutParams(lp);

            mListView.setLayoutParams(lpl);

            LogUtils.LOGD(TAG, "bring to front index layout");
        }
	}

    public List<PageNumbering> getPageNumbering() {
        // Null until setPageNumbering is called; nothing in this class fills it.
        return pageNumbering;
    }
    public void setPageNumbering(List<PageNumbering> pageNumbering) {
        this.pageNumbering = pageNumbering;
    }
}

/*
 * Lays out one catalog page inside its parent Catalog according to orientation and the catalog's
 * diaporama, summary, search and index A-Z flags. In normal mode resizeContent fits the page to
 * the parent, keeping its aspect ratio, and places it in a horizontal strip one parent width per
 * page away from the current page. It also resets the zoom state and, for the current page only,
 * positions the summary or search overlays that it fetches from ScopingManager by id. In landscape
 * it may also rebuild a single Page0 overlay in the mainframe container. In diaporama mode it
 * instead sizes the page as one cell of a thumbnail grid and fits child 2 inside that cell. Once
 * the last page has been resized in that mode, loadDiapoPagers reads every page's cell geometry,
 * copies each thumbnail into the catalog's DiaporamaPager children and records which pager holds
 * the current page.
 */
package com.obrano.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.io.File;

/**
 * The code casts parentObject to Catalog throughout and treats child 1 as a ZoomPage and child 2
 * as a DiaporamaPage. A Page must therefore be attached to a Catalog and hold at least three
 * children in that order before resizeContent runs.
 */
public class Page extends AbstractContainer{

	private static final String TAG = "Page";
	/**
	 * Position of this page in the catalog's page list. resizeContent compares it with
	 * getCurrentPage() to place the page and with getPages().size()-1 to detect the last page.
	 */
	private int pageNr = 0;
	/**
	 * Zoom state fields. Every non-diaporama resize sets both to 1.
	 */
	private float mCurrentScaleFactor;
	private int mDoubleTapDirection;
	
	/**
	 * Kept to build the Page0 overlay and its image, and cast to Activity to look up fl_index, so
	 * it must be an Activity when those paths run.
	 */
	private final Context context;
	
	public int getPageNr() {
		return pageNr;
	}
	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}
	
	public float getCurrentScaleFactor() {
		return mCurrentScaleFactor;
	}
	public void setCurrentScaleFactor(float currentScaleFactor) {
		mCurrentScaleFactor = currentScaleFactor;
	}
	public int getDoubleTapDirection() {
		return mDoubleTapDirection;
	}
	public void setDoubleTapDirection(int doubleTapDirection) {
		mDoubleTapDirection = doubleTapDirection;
	}

	/**
	 * Page constructor
	 * 
	 * @param c context
	 */
	public Page(Context c) {
		super(c);
		context = c;
	}

	@Override
	public String getType() {
		return "PAGE";
	}

	@Override
	public void resizeContent() {
		
		
		// Only an exact portrait orientation takes this branch. Landscape and any other value fall
		// through to the else branch, which also handles Page0 and uses a double-width diaporama
		// cell.
		if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			if (!((Catalog)parentObject).getIsInDiapoMode())
			{
				
				// These two logs bracket a full pass over the pages, keyed on the first and the
				// last pageNr.
				if (pageNr == 0)
					LogUtils.LOGD(TAG,"start resize pages");
				
				if (pageNr == ((Catalog)parentObject).getPages().size()-1)
					LogUtils.LOGD(TAG,"finish resize pages");
				
				float pageWidth = getObjectWidth();
				float pageHeight = getObjectHeight();
				float parentWidth = getParentWidth();
				float parentHeight = getParentHeight();
				int finHeight, finWidth;
				// Fit the page into the parent, keeping its aspect ratio: first fill the height
				// minus twice the top margin; if that is too wide, fill the width minus twice the
				// left margin instead. A 600x800 page in a 700x1000 parent with margins 20 and 10
				// gives height 960 and width 720. Since 720 exceeds 700, the width becomes 680 and
				// the height 680*800/600 = 906.
				finHeight = (int) (parentHeight - ((Catalog)parentObject).getCatalogInfo().getMarginTop() * 2);
				finWidth = (int) (finHeight * pageWidth / pageHeight);
				if (finWidth > (int)parentWidth)
				{
					finWidth = (int)(parentWidth - ((Catalog)parentObject).getCatalogInfo().getMarginLeft() * 2);
					finHeight = (int) (finWidth * pageHeight / pageWidth);
				}
				this.setObjectSize(""+finWidth, ""+finHeight);
				// Pages sit side by side, one parent width apart, with the current page at offset
				// 0 and each page centred in its slot. With pageNr 3, current page 1, parent width
				// 700 and page width 680, the x position is 2*700 + 10 = 1410.
				int auxXPos = (int) ((pageNr - ((Catalog)getParentObject()).getCurrentPage()) * parentWidth) + (int) ((parentWidth - finWidth) / 2f);
				this.setXPos(""+auxXPos);
				int auxYPos = (int) ((parentHeight - finHeight) / 2f);
				this.setYPos(""+auxYPos);
				
				// Each non-diaporama resize resets both zoom fields to 1 and gives the ZoomPage
				// child a new identity Matrix, so a page that was zoomed comes back at its fitted
				// size.
				this.setCurrentScaleFactor(1);
				this.setDoubleTapDirection(1);

				((ZoomPage)this.getChildAt(1)).setSuppMatrix(new Matrix());
				
				// The summary overlay is laid out only by the page that is currently shown, so
				// only one page does it. searchView is used directly here, so it must be
				// registered in ScopingManager whenever the summary flag is set.
				if (((Catalog)parentObject).getIsInSummary() && ((Catalog)parentObject).getCurrentPage() == this.pageNr)
				{
					Catalog catalog = ((Catalog)this.getParentObject());
					int leftMargin = catalog.getCatalogInfo().getMarginLeft();
					int topMargin = catalog.getCatalogInfo().getMarginDiapo();
					
					UiUtils.checkSize(catalog.getContext());
					
					// getting screen width
					DisplayMetrics dm = new DisplayMetrics();
				    ((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				    // Screen width in pixels of the default display. The catalog's context must be
				    // an Activity for this cast.
				    int screen_width = dm.widthPixels;
					
					SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
					searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
					
					int searchViewWidth, searchViewHeight, searchViewXPos, searchViewYPos;
					// The overlay spans the whole catalog width, except on screens that UiUtils
					// reports as large or xlarge. There it takes half the screen width in portrait
					// and a third in landscape, with orientation read from the catalog info rather
					// than from Catalog.getOrientation(). A 1200-pixel-wide large screen in
					// portrait gives 600.
					searchViewWidth = (int) catalog.getObjectWidth();
					if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize))
					{
						if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
						{
							searchViewWidth = screen_width / 2;
						}
						if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
						{
							searchViewWidth = screen_width / 3;
						}
					}
					searchViewHeight = (int) catalog.getObjectHeight();
					searchViewXPos = 0;
					// A "right" setting pins the overlay to the catalog's right edge: with catalog
					// width 1200 and overlay width 600, its x is 600. Any other value keeps it at
					// 0.
					if ("right".equals(catalog.getCatalogInfo().getSummaryContainerPosition())){
						searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth) ;
					}
					searchViewYPos = 0;
					searchView.setObjectSize(""+searchViewWidth, ""+searchViewHeight);
					searchView.setXPos(""+searchViewXPos);
					searchView.setYPos(""+searchViewYPos);
					searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth, searchViewYPos + searchViewHeight);
					searchView.bringToFront();
					
					SummaryScroll summaryScroll = (SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll");
					if (summaryScroll != null)
					{
						// The summary scroll is inset inside the overlay by the left margin on
						// each side and by the diaporama margin at top and bottom. The layout
						// bottom is taken from getObjectHeight() rather than from the local height
						// variable.
						summaryScroll.setParentSize(searchViewWidth, searchViewHeight);
	
						int summaryScrollWidth, summaryScrollHeight, sumaryScrollXPos, summaryScrollYPos;
						summaryScrollWidth = searchViewWidth - leftMargin * 2;
						summaryScrollHeight = searchViewHeight - topMargin * 2;
						summaryScroll.setObjectSize(""+summaryScrollWidth, ""+summaryScrollHeight);
						sumaryScrollXPos = searchViewXPos + leftMargin;
						summaryScrollYPos = searchViewYPos + topMargin;
						summaryScroll.setXPos(""+sumaryScrollXPos);
						summaryScroll.setYPos(""+summaryScrollYPos);
						summaryScroll.layout(sumaryScrollXPos, summaryScrollYPos, sumaryScrollXPos + summaryScrollWidth, summaryScrollYPos + (int)summaryScroll.getObjectHeight());
						summaryScroll.bringToFront();
						summaryScroll.show();
					}
				}
				else if ((((Catalog)parentObject).getIsInSearch() || ((Catalog)parentObject).getIsInIndexAZ()) && ((Catalog)parentObject).getCurrentPage() == this.pageNr)
				{
					// Search and index A-Z share this overlay layout and also apply only to the
					// current page. Here the horizontal inset for the search field comes from the
					// diaporama margin, not the left margin.
					Catalog catalog = ((Catalog)this.getParentObject());
					int leftMargin = catalog.getCatalogInfo().getMarginDiapo();
					
					UiUtils.checkSize(catalog.getContext());
					
					// getting screen width
					DisplayMetrics dm = new DisplayMetrics();
				    ((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				    int screen_width = dm.widthPixels;
					
					SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
					if (searchView != null)
					{
						searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
						
						int searchViewWidth, searchViewHeight, searchViewXPos, searchViewYPos;
						searchViewWidth = (int) catalog.getObjectWidth();
						if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize))
						{
							if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
							{
								searchViewWidth = screen_width / 2;
							}
							if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
							{
								searchViewWidth = screen_width / 3;
							}
						}
						
						// When the summary button is registered, the overlay is shortened by the
						// button's height and its y equals that same height. It therefore sits
						// directly beneath the button and reaches the catalog's bottom: a
						// 1000-high catalog with a 60-high button gives y 60 and height 940.
						int summary_btn_height = 0;
						AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
						if (summary_btn != null)
							summary_btn_height = (int)summary_btn.getObjectHeight();

						searchViewHeight = (int) catalog.getObjectHeight() - summary_btn_height;
						searchViewXPos = 0;
						
						if ("right".equals(catalog.getCatalogInfo().getSearchContainerPosition())){
							searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth) ;
						}
						
						// In index A-Z mode the search position setting is discarded, and the
						// index A-Z position setting decides left or right placement instead.
						if (((Catalog)parentObject).getIsInIndexAZ())
						{
							searchViewXPos = 0;
							
							if ("right".equals(catalog.getCatalogInfo().getIndexAZContainerPosition())){
								searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth) ;
							}
						}
						
						searchViewYPos = (int) (catalog.getObjectHeight() - searchViewHeight);
						
						searchView.setObjectSize(""+searchViewWidth, ""+searchViewHeight);
						searchView.setXPos(""+searchViewXPos);
						searchView.setYPos(""+searchViewYPos);
						searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth, searchViewYPos + searchViewHeight);
						searchView.bringToFront();
						LogUtils.LOGD(TAG,"bring to front search view");
						
						// The search field is laid out only for text search, not for index A-Z.
						if (!((Catalog)parentObject).getIsInIndexAZ())
						{
							// Search field
							Txt searchField = (Txt)ScopingManager.getInstance().getObjectById("searchField");
							searchField.setParentSize(searchViewWidth, searchViewHeight);
							int searchFieldWidth, searchFieldHeight, searchFieldXPos, searchFieldYPos;
							searchFieldWidth = searchViewWidth - leftMargin * 2;
							// The field has a fixed height of 50 at the top of the overlay and is
							// inset horizontally by the diaporama margin on each side.
							searchFieldHeight = 50;
							searchField.setObjectSize(""+searchFieldWidth, ""+searchFieldHeight);
							searchFieldXPos = searchViewXPos + leftMargin;
							searchFieldYPos = searchViewYPos;
							searchField.setXPos(""+searchFieldXPos);
							searchField.setYPos(""+searchFieldYPos);
							searchField.layout(searchFieldXPos, searchFieldYPos, searchFieldXPos + searchFieldWidth, searchFieldYPos + (int)searchField.getObjectHeight());
							// The field's first child is measured with EXACTLY specs at the
							// field's size and then laid out from 0,0, so it gets exactly the
							// field's width and height.
							searchField.getChildAt(0).measure(MeasureSpec.makeMeasureSpec((int) searchField.getObjectWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(), MeasureSpec.EXACTLY));
							searchField.getChildAt(0).layout(0, 0, (int)searchField.getObjectWidth(), (int)searchField.getObjectHeight());
							searchField.bringToFront();
						}
					}
					
					// While index A-Z is shown and a searchScroll is registered, the activity's
					// fl_index view is hidden.
					if (((Catalog)parentObject).getIsInIndexAZ() && ScopingManager.getInstance().getObjectById("searchScroll") != null)
					{
						((Activity)context).findViewById(R.id.fl_index).setVisibility(View.GONE);
					}
					
					// The results scroll, if registered, is raised after the overlay, so it ends
					// up in front of it.
					SearchScroll searchScroll = (SearchScroll)ScopingManager.getInstance().getObjectById("searchScroll");
					if (searchScroll != null)
					{
						searchScroll.bringToFront();
						LogUtils.LOGD(TAG,"bring to front search scroll");
						searchScroll.show();
					}
				}
			}
			else
			{
				// Portrait diaporama mode: the page becomes one cell of a thumbnail grid fitted
				// into the parent height minus the summary button's height.
				int summary_btn_height = 0;
				AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
				if (summary_btn != null)
					summary_btn_height = (int)summary_btn.getObjectHeight();
				
				int diapoWidth, diapoHeight;
				
				float scale = getContext().getResources().getDisplayMetrics().density;
				// getDiaporamaSize() must hold two integers separated by '|', width then height;
				// each is multiplied by the display density and truncated. A non-number in either
				// part makes Integer.parseInt throw. "100|140" at density 2 gives a 200x280 cell.
				int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
				int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);
				
				diapoWidth = diaporamaWidthScaled;
				diapoHeight = diaporamaHeightScaled;
				int nr_max_pg, nr_max_pg_axaX, nr_max_pg_axaY;
				float parentWidth = this.getParentWidth();
				float parentHeight = this.getParentHeight() - summary_btn_height;
				
				int parentPagesSize = ((Catalog)parentObject).getPages().size();
				
				// Columns are the number of cells that fit across, reduced to an even count in
				// portrait and kept at no fewer than 4. When fewer than 4 fit, the cell width
				// becomes a quarter of the parent width and the height is scaled by the same
				// ratio. A 1080 parent with 200-wide cells fits 5, which is reduced to 4.
				nr_max_pg_axaX = (int) (parentWidth) / diapoWidth;
				if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_max_pg_axaX % 2 == 1)
					nr_max_pg_axaX -= 1;
				if (nr_max_pg_axaX < 4)
				{
					nr_max_pg_axaX = 4;
					int auxDiapoWidth = diapoWidth;
					diapoWidth = (int) (parentWidth) / 4;
					diapoHeight = (diapoWidth *  diapoHeight) / auxDiapoWidth;
				}
					
				// Rows are kept at no fewer than 2. When fewer fit, the cell height becomes half
				// the usable height, the width is scaled to keep the ratio, and the column count
				// is recomputed, which can then fall below 4. A 1700 usable height with 280-high
				// cells fits 6 rows, so nothing changes.
				nr_max_pg_axaY = (int) (parentHeight) / diapoHeight;
				if (nr_max_pg_axaY < 2)
				{
					nr_max_pg_axaY = 2;
					int auxDiapoHeight = diapoHeight;
					diapoHeight = (int) (parentHeight)/ 2;
					diapoWidth = (diapoHeight * diapoWidth) / auxDiapoHeight;
					nr_max_pg_axaX = (int) (parentWidth) / diapoWidth;
					if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_max_pg_axaX % 2 == 1)
						nr_max_pg_axaX -= 1;
				}
				
				// Cells per grid screen, 24 in the example, capped at the page count and otherwise
				// reduced by one.
				nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
				if (nr_max_pg > parentPagesSize)
					nr_max_pg = parentPagesSize;
				else
					nr_max_pg -= 1;
								
				this.setObjectSize(""+diapoWidth, ""+diapoHeight);
				// Portrait cells are shifted by one slot: pageNr+1 picks the column and row, so
				// page 0 lands in column 1 of row 0 and column 0 of the first row stays empty. The
				// row wraps modulo the row count. With 4 columns, page 2 sits in column 3 of row 0
				// and page 3 in column 0 of row 1.
				int auxXPos, auxYPos, row = (pageNr + 1) / nr_max_pg_axaX % nr_max_pg_axaY;
				
				// The grid is centred, with left and top margins equal to half the unused width
				// and height. A 1080 parent with 4 cells of 200 gives a left margin of 140, so
				// page 0 is at x 340; 1700 usable height with 6 rows of 280 gives a top margin of
				// 10.
				int leftMargin = ((int)parentWidth - (nr_max_pg_axaX * diapoWidth)) /  2;
				auxXPos = leftMargin + (this.pageNr + 1) % nr_max_pg_axaX * diapoWidth;
				
				int topMargin = ((int)parentHeight - (nr_max_pg_axaY * diapoHeight)) /  2;
				auxYPos = topMargin + row * diapoHeight;
				
				this.setXPos(""+auxXPos);
				this.setYPos(""+auxYPos);

				// Children 0 and 1 are hidden in diaporama mode.
				this.getChildAt(1).setVisibility(GONE);
				this.getChildAt(0).setVisibility(GONE);
				
				// Child 2 is fitted inside the cell the same way the page is fitted in normal
				// mode, using the diaporama margin on both axes, and is then centred. A 200x280
				// cell with margin 10 gives height 260, width 260*200/280 = 185 and offset (7,
				// 10).
				int finHeight = diapoHeight - ((Catalog)parentObject).getCatalogInfo().getMarginDiapo() * 2;
				int finWidth = finHeight * diapoWidth / diapoHeight;
				if (finWidth > diapoWidth)
				{
					finWidth = diapoWidth - ((Catalog)parentObject).getCatalogInfo().getMarginDiapo() * 2;
					finHeight = finWidth * diapoHeight / diapoWidth;
				}
				
				auxXPos = (diapoWidth - finWidth) / 2;
				auxYPos = (diapoHeight - finHeight) / 2;
				((DiaporamaPage)(this.getChildAt(2))).setXPos(""+auxXPos);
				((DiaporamaPage)(this.getChildAt(2))).setYPos(""+auxYPos);
				((DiaporamaPage)(this.getChildAt(2))).setObjectSize(""+finWidth, ""+finHeight);
				
				// Child 2 is hidden too; loadDiapoPagers later reads its size, position and
				// drawable to build the copies it places in the pagers.
				this.getChildAt(2).setVisibility(GONE);
				
			}
		}
		else
		{
			if (!((Catalog)parentObject).getIsInDiapoMode())
			{
				
				// Page0 is only built when one is configured and this page is in the second half
				// of pagesNr. Each such call replaces any Page0 already in mainframe.
				if (((Catalog)parentObject).getCatalogInfo().getPage0() != null && pageNr >= ((Catalog)parentObject).getCatalogInfo().getPagesNr() / 2)
				{
					Page0 page0 = new Page0(context);
					page0.setInternalId("page0");
					
					// Page0 is placed over the catalog's current page, not over this page. If the
					// catalog returns no current page object, nothing is added.
					Page currentPage = ((Catalog)parentObject).getCurrentPageObj();
					
					if (currentPage != null)
					{
						// page0's position
						int page0XPos = ((int)currentPage.getXPos())+((int)parentObject.getXPos());
						int page0YPos = ((int)currentPage.getYPos()+((int)parentObject.getYPos()));
						int page0Width = ((int)currentPage.getObjectWidth())/2;
						int page0Height = (int) currentPage.getObjectHeight(); 
						
						// Its parent size comes from the mainframe container it is added to below,
						// so mainframe must be registered in ScopingManager.
						page0.setParentSize(ScopingManager.getInstance().getObjectById("mainframe").getObjectWidth(), ScopingManager.getInstance().getObjectById("mainframe").getObjectHeight());
						page0.setObjectSize(""+page0Width, ""+page0Height);
						page0.setXPos(""+page0XPos);
						page0.setYPos(""+page0YPos);
						
						LogUtils.LOGD(TAG,"x pos "+page0XPos+" page width "+page0Width+"y pos "+page0YPos+" page height "+page0Height);
						
						page0.layout(page0XPos, page0YPos, page0XPos+page0Width, page0YPos+page0Height);
						
						ImageView image = new ImageView(context);
						image.setId(-1);
					
						// getPage0Size() must hold two integers separated by '|'. Unlike the
						// diaporama size, these are used as raw pixels without density scaling,
						// and the image is centred in Page0. No drawable is set on this ImageView
						// here.
						int width = Integer.parseInt(((Catalog)parentObject).getCatalogInfo().getPage0Size().split("\\|")[0]);
						int height = Integer.parseInt(((Catalog)parentObject).getCatalogInfo().getPage0Size().split("\\|")[1]);
						
						int xPos = (page0Width-width)/2;
						int yPos = (page0Height-height)/2;
						
						LogUtils.LOGD(TAG,"x pos "+xPos+"y pos "+yPos+" iv height "+height+" iv width "+width);
						
						image.layout(xPos, yPos, xPos+width, yPos+height);
						
						page0.addView(image);
						// Any existing Page0 children are removed first, so mainframe holds at
						// most one Page0 after this call.
						removePage0(ScopingManager.getInstance().getObjectById("mainframe"));
						ScopingManager.getInstance().getObjectById("mainframe").addView(page0);
					}
				}
				
				// From here the landscape non-diaporama layout repeats the portrait fit, strip
				// placement and zoom reset.
				float pageWidth = getObjectWidth();
				float pageHeight = getObjectHeight();
				float parentWidth = getParentWidth();
				float parentHeight = getParentHeight();
				int finHeight, finWidth;
				finHeight = (int) (parentHeight - ((Catalog)parentObject).getCatalogInfo().getMarginTop() * 2);
				finWidth = (int) (finHeight * pageWidth / pageHeight);
				if (finWidth > (int)parentWidth)
				{
					finWidth = (int)(parentWidth - ((Catalog)parentObject).getCatalogInfo().getMarginLeft() * 2);
					finHeight = (int) (finWidth * pageHeight / pageWidth);
				}
				this.setObjectSize(""+finWidth, ""+finHeight);
				int auxXPos = (int) ((pageNr - ((Catalog)getParentObject()).getCurrentPage()) * parentWidth) + (int) ((parentWidth - finWidth) / 2f);
				this.setXPos(""+auxXPos);
				int auxYPos = (int) ((parentHeight - finHeight) / 2f);
				this.setYPos(""+auxYPos);
				
				this.setCurrentScaleFactor(1);
				this.setDoubleTapDirection(1);
				
				((ZoomPage)this.getChildAt(1)).setSuppMatrix(new Matrix());
				
				// The summary and search/index A-Z overlays below repeat the portrait logic step
				// for step, so a change to one branch needs the same change in the other.
				if (((Catalog)parentObject).getIsInSummary() && ((Catalog)parentObject).getCurrentPage() == this.pageNr)
				{
					Catalog catalog = ((Catalog)this.getParentObject());
					
					int leftMargin = catalog.getCatalogInfo().getMarginLeft();
					int topMargin = catalog.getCatalogInfo().getMarginDiapo();
					
					UiUtils.checkSize(catalog.getContext());
					
					// getting screen width
					DisplayMetrics dm = new DisplayMetrics();
				    ((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				    int screen_width = dm.widthPixels;
					
					SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
					searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
					
					int searchViewWidth, searchViewHeight, searchViewXPos, searchViewYPos;
					searchViewWidth = (int) catalog.getObjectWidth();
					if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize))
					{
						if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
						{
							searchViewWidth = screen_width / 2;
						}
						if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
						{
							searchViewWidth = screen_width / 3;
						}
					}
					searchViewHeight = (int) catalog.getObjectHeight();
					searchViewXPos = 0;
					if ("right".equals(catalog.getCatalogInfo().getSummaryContainerPosition())){
						searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth) ;
					}
					searchViewYPos = 0;
					searchView.setObjectSize(""+searchViewWidth, ""+searchViewHeight);
					searchView.setXPos(""+searchViewXPos);
					searchView.setYPos(""+searchViewYPos);
					searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth, searchViewYPos + searchViewHeight);
					searchView.bringToFront();
					
					SummaryScroll summaryScroll = (SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll");
					if (summaryScroll != null)
					{
						summaryScroll.setParentSize(searchViewWidth, searchViewHeight);
	
						int summaryScrollWidth, summaryScrollHeight, sumaryScrollXPos, summaryScrollYPos;
						summaryScrollWidth = searchViewWidth - leftMargin * 2;
						summaryScrollHeight = searchViewHeight - topMargin * 2;
						summaryScroll.setObjectSize(""+summaryScrollWidth, ""+summaryScrollHeight);
						sumaryScrollXPos = searchViewXPos + leftMargin;
						summaryScrollYPos = searchViewYPos + topMargin;
						summaryScroll.setXPos(""+sumaryScrollXPos);
						summaryScroll.setYPos(""+summaryScrollYPos);
						summaryScroll.layout(sumaryScrollXPos, summaryScrollYPos, sumaryScrollXPos + summaryScrollWidth, summaryScrollYPos + (int)summaryScroll.getObjectHeight());
						summaryScroll.bringToFront();
						summaryScroll.show();
					}
				}
				else if ((((Catalog)parentObject).getIsInSearch() || ((Catalog)parentObject).getIsInIndexAZ()) && ((Catalog)parentObject).getCurrentPage() == this.pageNr)
				{
					Catalog catalog = ((Catalog)this.getParentObject());
					int leftMargin = catalog.getCatalogInfo().getMarginDiapo();
					
					UiUtils.checkSize(catalog.getContext());
					
					// getting screen width
					DisplayMetrics dm = new DisplayMetrics();
				    ((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				    int screen_width = dm.widthPixels;
					
					SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
					if (searchView != null)
					{
						searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
						
						int searchViewWidth, searchViewHeight, searchViewXPos, searchViewYPos;
						searchViewWidth = (int) catalog.getObjectWidth();
						if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize))
						{
							if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
							{
								searchViewWidth = screen_width / 2;
							}
							if(catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
							{
								searchViewWidth = screen_width / 3;
							}
						}
						
						int summary_btn_height = 0;
						AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
						if (summary_btn != null)
							summary_btn_height = (int)summary_btn.getObjectHeight();

						searchViewHeight = (int) catalog.getObjectHeight() - summary_btn_height;
						searchViewXPos = 0;
						if ("right".equals(catalog.getCatalogInfo().getSearchContainerPosition())){
							searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth) ;
						}
						
						if (((Catalog)parentObject).getIsInIndexAZ())
						{
							searchViewXPos = 0;
							if ("right".equals(catalog.getCatalogInfo().getIndexAZContainerPosition())){
								searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth) ;
							}
						}
						
						searchViewYPos = (int) (catalog.getObjectHeight() - searchViewHeight);
						
						searchView.setObjectSize(""+searchViewWidth, ""+searchViewHeight);
						searchView.setXPos(""+searchViewXPos);
						searchView.setYPos(""+searchViewYPos);
						searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth, searchViewYPos + searchViewHeight);
						searchView.bringToFront();
						LogUtils.LOGD(TAG,"bring to front search view");
						
						if (!((Catalog)parentObject).getIsInIndexAZ())
						{
							// Search field
							Txt searchField = (Txt)ScopingManager.getInstance().getObjectById("searchField");
							searchField.setParentSize(searchViewWidth, searchViewHeight);
							int searchFieldWidth, searchFieldHeight, searchFieldXPos, searchFieldYPos;
							searchFieldWidth = searchViewWidth - leftMargin * 2;
							searchFieldHeight = 50;
							searchField.setObjectSize(""+searchFieldWidth, ""+searchFieldHeight);
							searchFieldXPos = searchViewXPos + leftMargin;
							searchFieldYPos = searchViewYPos;
							searchField.setXPos(""+searchFieldXPos);
							searchField.setYPos(""+searchFieldYPos);
							searchField.layout(searchFieldXPos, searchFieldYPos, searchFieldXPos + searchFieldWidth, searchFieldYPos + (int)searchField.getObjectHeight());
							searchField.getChildAt(0).measure(MeasureSpec.makeMeasureSpec((int) searchField.getObjectWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(), MeasureSpec.EXACTLY));
							searchField.getChildAt(0).layout(0, 0, (int)searchField.getObjectWidth(), (int)searchField.getObjectHeight());
							searchField.bringToFront();
						}
					}
					
					if (((Catalog)parentObject).getIsInIndexAZ() && ScopingManager.getInstance().getObjectById("searchScroll") != null)
					{
						((Activity)context).findViewById(R.id.fl_index).setVisibility(View.GONE);
					}
					
					SearchScroll searchScroll = (SearchScroll)ScopingManager.getInstance().getObjectById("searchScroll");
					if (searchScroll != null)
					{
						searchScroll.bringToFront();
						LogUtils.LOGD(TAG,"bring to front search scroll");
						searchScroll.show();
					}
				}
			}
			else
			{
				// Landscape diaporama mode: each grid cell is twice the configured diaporama
				// width, with at least 2 columns and 2 rows.
				float scale = getContext().getResources().getDisplayMetrics().density;
				
				int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
				int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);
				
				int summary_btn_height = 0;
				AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
				if (summary_btn != null)
					summary_btn_height = (int)summary_btn.getObjectHeight();
				
				int diapoWidth, diapoHeight;
				diapoWidth = diaporamaWidthScaled * 2;
				diapoHeight = diaporamaHeightScaled;
				int nr_max_pg, nr_max_pg_axaX, nr_max_pg_axaY;
				float parentWidth = this.getParentWidth();
				float parentHeight = this.getParentHeight() - summary_btn_height;
				
				int parentPagesSize = ((Catalog)parentObject).getPages().size();
				
				nr_max_pg_axaX = (int) (parentWidth) / diapoWidth;
				if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_max_pg_axaX % 2 == 1)
					nr_max_pg_axaX -= 1;
				// When fewer than 2 double-width cells fit, the cell width becomes half the parent
				// width and the height is scaled by the same ratio.
				if (nr_max_pg_axaX < 2)
				{
					nr_max_pg_axaX = 2;
					int auxDiapoWidth = diapoWidth;
					diapoWidth = (int) (parentWidth) / 2;
					diapoHeight = (diapoWidth *  diapoHeight) / auxDiapoWidth;
				}
					
				nr_max_pg_axaY = (int) (parentHeight) / diapoHeight;
				if (nr_max_pg_axaY < 2)
				{
					nr_max_pg_axaY = 2;
					int auxDiapoHeight = diapoHeight;
					diapoHeight = (int) (parentHeight)/ 2;
					diapoWidth = (diapoHeight * diapoWidth) / auxDiapoHeight;
					nr_max_pg_axaX = (int) (parentWidth) / diapoWidth;
					if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_max_pg_axaX % 2 == 1)
						nr_max_pg_axaX -= 1;
				}
				
				nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
				
				this.setObjectSize(""+diapoWidth, ""+diapoHeight);
				// Unlike portrait, cells are not shifted: the column is pageNr % columns and the
				// row is pageNr / columns, wrapped by the row count, so page 0 is in column 0.
				// With 4 columns and 2 rows, page 9 is in column 1 of row 0.
				int auxXPos, auxYPos, row = this.pageNr / nr_max_pg_axaX % nr_max_pg_axaY;
				
				int leftMargin = ((int)parentWidth - (nr_max_pg_axaX * diapoWidth)) /  2;
				auxXPos = leftMargin + this.pageNr % nr_max_pg_axaX * diapoWidth;
				
				int topMargin = ((int)parentHeight - (nr_max_pg_axaY * diapoHeight)) /  2;
				auxYPos = topMargin + row * diapoHeight;
				
				this.setXPos(""+auxXPos);
				this.setYPos(""+auxYPos);

				this.getChildAt(1).setVisibility(GONE);
				this.getChildAt(0).setVisibility(GONE);
				
				int finHeight = diapoHeight - ((Catalog)parentObject).getCatalogInfo().getMarginDiapo() * 2;
				int finWidth = finHeight * diapoWidth / diapoHeight;
				if (finWidth > diapoWidth)
				{
					finWidth = diapoWidth - ((Catalog)parentObject).getCatalogInfo().getMarginDiapo() * 2;
					finHeight = finWidth * diapoHeight / diapoWidth;
				}
				
				auxXPos = (diapoWidth - finWidth) / 2;
				auxYPos = (diapoHeight - finHeight) / 2;
				((DiaporamaPage)(this.getChildAt(2))).setXPos(""+auxXPos);
				((DiaporamaPage)(this.getChildAt(2))).setYPos(""+auxYPos);
				((DiaporamaPage)(this.getChildAt(2))).setObjectSize(""+finWidth, ""+finHeight);
				
				this.getChildAt(2).setVisibility(GONE);
				
			}
		}
		
		// The pagers are built only after the last page is resized in diaporama mode.
		// loadDiapoPagers reads every page's cell position and child 2 geometry, so all other
		// pages must already have been resized.
		if (((Catalog)parentObject).getIsInDiapoMode() && ((Catalog)parentObject).getPages().size()-1 == this.pageNr)
		{
			this.loadDiapoPagers();
		}
		
	}
	
	/**
	 * Fills the catalog's DiaporamaPager children with copies of the pages' child 2 views. It
	 * recomputes the grid the same way resizeContent does, but from the catalog's own size rather
	 * than the page's parent size. It then splits the pages into pagers, adds one DiaporamaPage
	 * per page, sets the catalog's zero-based current pager and creates the catalog folder.
	 * Finally it passes the one-based pager number to FileManager.verifyCurrentPager.
	 */
	void loadDiapoPagers()
	{
		LogUtils.LOGD(TAG,"start load diapo pagers");
		
		int diapoWidth, diapoHeight;
		int nr_max_pg, nr_max_pg_axaX, nr_max_pg_axaY, current_pager;
		int nr_max_current_pg;
	
		int summary_btn_height = 0;
		AbstractContainer summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
		if (summary_btn != null)
			summary_btn_height = (int)summary_btn.getObjectHeight();
		
		int orientation = ((Catalog)parentObject).getOrientation();
		float catalogWidth = ((Catalog)parentObject).getObjectWidth();
		float catalogHeightWithoutSummaryButtonheight = ((Catalog)parentObject).getObjectHeight() - summary_btn_height;
		int catalogPagesSize = ((Catalog)parentObject).getPages().size();
			
		float scale = getContext().getResources().getDisplayMetrics().density;
		
		int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
		int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);
		
		// Any orientation other than landscape uses single-width cells and always forces an even
		// column count of at least 4; landscape uses double-width cells and at least 2 columns.
		if (orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			diapoWidth = diaporamaWidthScaled;
			diapoHeight = diaporamaHeightScaled;
			
			nr_max_pg_axaX = (int) (catalogWidth) / diapoWidth;
			if (nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX -= 1;
			if (nr_max_pg_axaX < 4)
			{
				nr_max_pg_axaX = 4;
				int auxDiapoWidth = diapoWidth;
				diapoWidth = (int) (catalogWidth) / 4;
				diapoHeight = (diapoWidth *  diapoHeight) / auxDiapoWidth;
			}
		}
		else
		{
			diapoWidth = diaporamaWidthScaled * 2;
			diapoHeight = diaporamaHeightScaled;
			
			nr_max_pg_axaX = (int) (catalogWidth) / diapoWidth;
			if (nr_max_pg_axaX < 2)
			{
				nr_max_pg_axaX = 2;
				int auxDiapoWidth = diapoWidth;
				diapoWidth = (int) (catalogWidth) / 2;
				diapoHeight = (diapoWidth *  diapoHeight) / auxDiapoWidth;
			}
		}
		
				
		// Rows follow the same minimum-of-2 rule as in resizeContent and can change the column
		// count.
		nr_max_pg_axaY = (int) (catalogHeightWithoutSummaryButtonheight) / diapoHeight;
		if (nr_max_pg_axaY < 2)
		{
			nr_max_pg_axaY = 2;
			int auxDiapoHeight = diapoHeight;
			diapoHeight = (int) (catalogHeightWithoutSummaryButtonheight)/ 2;
			diapoWidth = (diapoHeight * diapoWidth) / auxDiapoHeight;
			nr_max_pg_axaX = (int) (catalogWidth) / diapoWidth;
			if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX -= 1;
		}
		
		// Cells per pager, capped at the page count. Otherwise portrait drops one, matching the
		// empty first slot of the first portrait pager; the 4x6 portrait example with 50 pages
		// gives 23.
		nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
		if (nr_max_pg > catalogPagesSize)
		{
			nr_max_pg = catalogPagesSize;
		}
		else
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				nr_max_pg-=1;
		}
		
		// Pager count. In portrait, pagers after the first hold nr_max_pg+1 pages, so the count is
		// pages/(nr_max_pg+1) plus one: 50/24 = 2, plus 1 gives 3 pagers of 23, 24 and 3 pages. In
		// landscape it is pages/nr_max_pg, plus one if there is a remainder: 50 pages at 8 per
		// pager give 6 + 1 = 7. When all pages fit in one pager the count is 1.
		int nr_pagers = catalogPagesSize / nr_max_pg;
		if (nr_max_pg != catalogPagesSize && orientation == Configuration.ORIENTATION_PORTRAIT)
			nr_pagers = catalogPagesSize / (nr_max_pg+1);
		
		if (nr_max_pg != catalogPagesSize && (orientation == Configuration.ORIENTATION_PORTRAIT || catalogPagesSize % nr_max_pg != 0))
			nr_pagers++;
				
		// One-based number of the pager holding the current page, using the same split. In
		// portrait, current page 30 gives 31/23 = 1, then 31/24 = 1, plus 1 = 2, the pager with
		// pages 23 to 46. In landscape at 8 per pager, current page 15 gives 16/8 = 2 with no
		// increment because 16 divides evenly; current page 7 gives 1.
		current_pager = (((Catalog)parentObject).getCurrentPage() + 1) / nr_max_pg;
		
		if (nr_max_pg != (((Catalog)parentObject).getCurrentPage() + 1) && orientation == Configuration.ORIENTATION_PORTRAIT)
			current_pager = (((Catalog)parentObject).getCurrentPage() + 1) / (nr_max_pg+1);
		
		if (nr_max_pg != (((Catalog)parentObject).getCurrentPage() + 1) && 
				(orientation != Configuration.ORIENTATION_LANDSCAPE || (
												current_pager <= 0 || 
												(((Catalog)parentObject).getCurrentPage() + 1) % nr_max_pg != 0
											)
				)
		)
			current_pager+=1;

		
		((Catalog)parentObject).setCurrentPager(current_pager-1);
		// The catalog receives the zero-based index current_pager-1, while FileManager receives
		// current_pager itself. The first pager's size starts at nr_max_pg.
		nr_max_current_pg = nr_max_pg;
		int row, poz;
		for (int k = 0; k < nr_pagers; k++)
		{
			// When there is more than one pager, the last one takes the remaining pages: in
			// portrait pages - ((nr_max_pg+1)*(pagers-1) - 1), e.g. 50 - 47 = 3; in landscape
			// pages - (pagers-1)*nr_max_pg, e.g. 50 - 48 = 2. In portrait, every other pager after
			// the first holds nr_max_pg+1.
			if (k == nr_pagers - 1 && k > 0)
			{
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					nr_max_current_pg = catalogPagesSize - ((nr_max_pg+1)*(nr_pagers-1) - 1);
				}
				else
				{
					nr_max_current_pg = catalogPagesSize - (nr_pagers - 1)* nr_max_pg;
				}
			}
			else
			{
				if (k > 0 && orientation == Configuration.ORIENTATION_PORTRAIT)
					nr_max_current_pg = nr_max_pg + 1;
			}
			
			
			// Pager k is expected at catalog child index pages+k, so the catalog's children must
			// be the pages followed by at least nr_pagers DiaporamaPager views.
			DiaporamaPager diapoPager = ((DiaporamaPager) ((Catalog)parentObject).getChildAt(catalogPagesSize+k));
			row = -1;
			
			// Row counting mirrors cell placement: a new row starts every nr_max_pg_axaX entries.
			// The exception is the first portrait pager, whose first row has one empty slot, so
			// its rows break where j+1 is a multiple of the column count; with 4 columns, row 1
			// starts at j = 3.
			for (int j = 0; j < nr_max_current_pg; j++)
			{	
				if (((Catalog)parentObject).getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				{
					if (j == 0)
					{
						row++;
					}
					else
					{
						if ( j % nr_max_pg_axaX == 0)
							row++;
					}
				}
				else
				{
					if (j == 0)
					{	
						row++;
					}
					else
					{
						if (k == 0)
						{
							if ((j + 1) % nr_max_pg_axaX == 0)
							{
								row++;
							}
						}
						else
						{
							if ( j % nr_max_pg_axaX == 0)
								row++;
						}
					}
				}
				
				// Index of the source page: k*nr_max_pg+j, or (nr_max_pg+1)*k+j-1 for portrait
				// pagers after the first, to account for the shorter first pager. With 23 pages in
				// the first pager and 24 in later ones, k = 1 covers pages 23 to 46 and k = 2
				// starts at 47.
				poz = k * nr_max_pg + j ;
				if (orientation == Configuration.ORIENTATION_PORTRAIT && k != 0)
				{
					poz = ((nr_max_pg+1)* k + j) - 1;
				}
				DiaporamaPage diapoPage = new DiaporamaPage(parentObject.getContext());
				
				// The copy takes the size of the source page's child 2 and a position equal to
				// that child's offset plus the page's cell position, so it lands where the hidden
				// thumbnail sits.
				diapoPage.setObjectSize(""+((int) ((DiaporamaPage) ((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getObjectWidth()), ""+((int) ((DiaporamaPage) ((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getObjectHeight()));
				diapoPage.setParentSize((int) catalogWidth, ((int) catalogHeightWithoutSummaryButtonheight));
				int xPos = (int) ((DiaporamaPage) ((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getXPos() + (int) ((Catalog)parentObject).getPages().get(poz).getXPos();
				diapoPage.setXPos(""+xPos);
				int yPos = (int) ((DiaporamaPage) ((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getYPos() + (int) ((Catalog)parentObject).getPages().get(poz).getYPos();
				diapoPage.setYPos(""+yPos);
				diapoPage.layout(xPos, yPos, xPos + (int)((DiaporamaPage) ((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getObjectWidth(), yPos + (int)((DiaporamaPage) ((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getObjectHeight());
				ImageView image = new ImageView(parentObject.getContext());
				
				// The new ImageView is given the drawable of the source child's first child, so
				// both views share one Drawable object, and it is laid out to fill the copy.
				image.setImageDrawable(((ImageView)((DiaporamaPage)((Catalog)parentObject).getPages().get(poz).getChildAt(2)).getChildAt(0)).getDrawable());
				image.layout(0, 0, (int) diapoPage.getObjectWidth(), (int) diapoPage.getObjectHeight() );
				
				
				
				diapoPage.addView(image);
				
				// The copy keeps the source page's number, not its index within the pager.
				diapoPage.setPageNr(((Catalog)parentObject).getPages().get(poz).getPageNr());
				
				diapoPager.addChild(diapoPage);
				diapoPager.setNrDiapoPages(diapoPager.getChildCount());
			}
			
			// row ends as the last row index used, so row+1 is the row count; for the 3-page last
			// portrait pager it is 1.
			diapoPager.setNrRows(row+1);
			diapoPager.setNrMaxPgAxaX(nr_max_pg_axaX);
		}
		
		LogUtils.LOGD(TAG,"finish load diapo pagers");
		
		// create folder
		File folder = new File(((Catalog)(parentObject)).getCatalogInfo().getCatalogPath()+((Catalog)(parentObject)).getCatalogInfo().getCatalogDesc());
		folder.mkdirs();

		FileManager.verifyCurrentPager(current_pager, (Catalog) parentObject, folder);
	}
	
	/**
	 * Removes every Page0 child from the given container.
	 */
	private static void removePage0(AbstractContainer mainframe)
	{
		// Iterating from the last index down keeps the indices of children not yet visited valid
		// after each removeViewAt.
		for (int i = mainframe.getChildCount() - 1; i >= 0; i--)
		{
			if (mainframe.getChildAt(i) instanceof Page0)
				mainframe.removeViewAt(i);
		}
	}
	

}

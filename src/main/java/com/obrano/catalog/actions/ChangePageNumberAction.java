package com.obrano.catalog.actions;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;

import java.util.Map;

public class ChangePageNumberAction extends AbstractAction{
	private static final String TAG = "ChangePageNumberAction";
	
	Catalog target;
	/**
	 * These fields keep their values between runs of the same instance. A missing parameter
	 * therefore leaves the previous value, or 0 on first use.
	 */
	int current_page, pagesNr, actual_page, next_page, offset, firstPage, orientation, catalogSize;
	String catalogType, actual_page_string, catalogName = "";
	
	public ChangePageNumberAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"change page number action constructor");
		
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		
		// This Txt local hides the Catalog field of the same name. The page label is written to
		// it.
		Txt target = (Txt) getTargetObject();
		
		// get all parameters
		if ( paramsObject.get("orientation") != null )
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric value.
			orientation = Integer.parseInt(paramsObject.get("orientation"));
		}
		if ( paramsObject.get("current_page") != null )
		{
			current_page = Integer.parseInt(paramsObject.get("current_page"));
		}
		if ( paramsObject.get("pagesNr") != null )
		{
			pagesNr = Integer.parseInt(paramsObject.get("pagesNr"));
		}
		if ( paramsObject.get("offset") != null )
		{
			offset = Integer.parseInt(paramsObject.get("offset"));
		}
		if ( paramsObject.get("firstPage") != null )
		{
			firstPage = Integer.parseInt(paramsObject.get("firstPage"));
		}
		if ( paramsObject.get("catalogType") != null )
		{
			catalogType = paramsObject.get("catalogType");
		}
		if ( paramsObject.get("catalogSize") != null )
		{
			catalogSize = Integer.parseInt(paramsObject.get("catalogSize"));
		}
		if ( paramsObject.get("catalogName") != null )
		{
			catalogName = paramsObject.get("catalogName");
		}
		
		// Shifted by firstPage to compare with current_page + firstPage, e.g. 20 pages with
		// firstPage 1 gives 21, so the last spread is current_page 19.
		pagesNr += firstPage;
		
		// Page numbering comes from the scoped "catalog" object, not from the target.
		Catalog catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
		
		// if we are in single page mode
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// change the number of the pages in the textView
			// subtract starting page index
			
			// N.B. if the computed page is not after firstPage the text for page number will be blank
			// N.B. in some catalogs there is offset for page numbering, the offset variable marks that
			
			// check to see if the catalog requires a different page number on each page
			if ( catalog.getPageNumbering() != null )
			{
				// The custom numbering list is indexed directly by current_page in single-page
				// mode.
				actual_page_string = "" + catalog.getPageNumbering().get(current_page).getDisplayPage();
			}
			else
			{	
				// E.g. current_page 4, firstPage 0, offset 2 gives page 3. current_page 0 with
				// offset 1 gives 0, which is blank.
				actual_page = (current_page + firstPage + 1) - offset;	
	
				if ((actual_page) <= (firstPage + 0)) {
					actual_page_string = "";
				} else {
					actual_page_string = (""+actual_page);
				}
			}
		} else {
			// subtract starting page index
			actual_page = (current_page * 2) + firstPage - offset;
			
			// there are some catalogs where the page numbering varies
			if ( "doublePageWithDoublePageStart".equals(catalogType) )
			{
				actual_page = (current_page * 2) + firstPage + 1 - offset;
			}
			
			next_page = (actual_page + 1);
			// numbering entry of the spread's left page: 2c-1, or 2c when the catalog starts on a double page
			int leftEntry = "doublePageWithDoublePageStart".equals(catalogType) ? current_page * 2 : (current_page * 2) - 1;
			// check to see if first page
			if ((current_page + firstPage) == (0 + firstPage) && "doublePageWithDoublePageStart".equals(catalogType) != true )
			{
				// if a page numbering array has not been set we will use the other method
				if (catalog.getPageNumbering() != null) {
					actual_page_string = ""
							+ catalog.getPageNumbering().get(current_page)
									.getDisplayPage();
				} else {
					if ((next_page) <= (firstPage + 0)) {
						actual_page_string = "";
					} else {
						actual_page_string = (""+next_page);
					}
				}
			} else if (
				// the check for last page will differ based on catalog type
				((current_page + firstPage) == (pagesNr - 1) && "doublePageWithDoublePageStart".equals(catalogType) != true && (catalogSize % 2) == 0 ) ||
				((current_page + firstPage) == (pagesNr - 1) && "doublePageWithDoublePageStart".equals(catalogType) == true && (catalogSize % 2) == 1 )
					   ){
				
				// if a page numbering array has not been set we will use the other method
				if (catalog.getPageNumbering() != null) {
					actual_page_string = ""
							+ catalog.getPageNumbering()
									.get(leftEntry)
									.getDisplayPage();
				} else {
					if (actual_page <= (firstPage + 0)) {
						actual_page_string = "";
					} else {
						actual_page_string = (""+actual_page);
					}
				}
			} else {
				
				// if a page numbering array has not been set we will use the other method
				if (catalog.getPageNumbering() != null) {
					// Spread c pairs numbering entries 2c-1 and 2c, e.g. c 3 uses entries 5 and 6.
					actual_page_string = catalog.getPageNumbering()
							.get(leftEntry).getDisplayPage()
							+ "-"
							+ catalog.getPageNumbering().get(leftEntry + 1)
									.getDisplayPage();
				} else {
					// A left page at or before firstPage is dropped and only the right page is
					// shown.
					if (actual_page <= (firstPage + 0) && next_page <= (firstPage + 0)) {
						actual_page_string = "";
					} else if (actual_page <= (firstPage + 0)) {
						actual_page_string = (""+next_page);
					} else {
						actual_page_string = (""+actual_page + "-" + next_page);
					}
				}
			}
			
		}
		
		target.getEditText().setText(actual_page_string);
		
		LogUtils.LOGD(TAG, "actual page string " + actual_page_string);
		
		// Assumes the target context is a FragmentActivity. Stats are sent only when the
		// "ktaFragment" fragment is found.
		CatalogFragment fragment = (CatalogFragment) ((FragmentActivity) target.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment");
		if ( fragment != null )
		{
			fragment.sendStatsJustPage(catalogName, actual_page_string);
		}
		
		// Ends the action only after the label is set.
		endAndClearAction();
	}

	@Override
	protected void endAction() {
	}
}

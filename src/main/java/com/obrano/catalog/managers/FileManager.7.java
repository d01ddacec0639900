package com.obrano.catalog.managers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.utils.LogUtils;

/**
 * All state is static, so the chain of Dwn_image tasks walks one shared cursor. Two chains running
 * at once would move the same j, iterator, row and column.
 */
public class FileManager extends AbstractAction {

	public static Dwn_image dwn_imageTask;
	
	static Catalog target;
	/**
	 * Index of the diapo page within pager j.
	 */
	static int iterator;
	/**
	 * Grid cursor for neighbour pagers; -1 means the next step starts at row 0.
	 */
	static int row;
	static int column;
	static int j;
	/**
	 * The pager in view; j is compared against it to pick the current, right or left pass.
	 */
	static int current_pager;
	static int firstPage;
	static String catalogType;
	
	/**
	 * Sets the image of the current diaporama page, attaches its page-number label and then
	 * starts a new task for the next page, moving on to the neighbouring pagers when done.
	 */
	public static class Dwn_image extends AsyncTask<Context, Integer, Void> {

		@Override
		protected void onPostExecute(Void v) {
			
			LogUtils.LOGD("FileManager", "j pager "+j+" iterator "+iterator+" dwnd task id "+dwn_imageTask);

			// Pagers sit in the catalog's child list after all single pages, and j counts pagers
			// from 1. With 10 pages and j = 1, the pager is child 10.
			if(target.getChildAt(target.getPages().size()+j-1)==null){
				LogUtils.LOGD("FileManager", "diaporama pager is null");
			}
			
			if(target.getChildAt(target.getPages().size()+j-1)!=null){

			// The label's stored position is the pager's diapo page count at this moment.
			int posForTextView =((DiaporamaPager) target.getChildAt(target.getPages().size()+j-1))
						.getNrDiapoPages();
			catalogType=target.getCatalogInfo().getCatalogType();
			firstPage=target.getCatalogInfo().getFirstPage();
				
			// Only pages without a drawable get an image and a label, so a page visited again is
			// not labelled twice.
			if(((ImageView) ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages()
					.size()+j-1)).getChildAt(iterator)).getChildAt(0)).getDrawable() ==null
					){

					int pageNr = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).getPageNr()+firstPage;
					
	
				// single pages in portrait, and on the first/last page in landscape; double pages otherwise
				if(target.getOrientation()==1 ||
						(pageNr == ( target.getPages().size() + firstPage - 1) && pageNr != 0+firstPage &&
								!"doublePageWithDoublePageStart".equals(catalogType) &&
								target.getCatalogInfo().getPagesNr()%2==0) ||
						(pageNr == ( target.getPages().size() + firstPage - 1) && pageNr != 0+firstPage &&
								"doublePageWithDoublePageStart".equals(catalogType) &&
								target.getCatalogInfo().getPagesNr()%2==1) ||
						(pageNr == 0+firstPage && !"doublePageWithDoublePageStart".equals(catalogType))
					)  {
		
					setBitmap(pageNr,iterator,j);
				} else {

					setComboBitmap(pageNr,iterator,j);
				}

				int finWidth = (int) ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getChildAt(iterator)).getObjectWidth();

				LogUtils.LOGD("FileManager", "fin width "+finWidth+" x pos "+((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages()
						.size()+j-1)).getChildAt(iterator)).getXPos());

				TextView t = new TextView(target.getChildAt(target.getPages().size()+j-1)
						.getContext());

				// The single-page spreads chosen above get a label a quarter wide, starting at
				// 3/8. Double spreads get a half-wide label starting at 1/4. Both are centred on
				// the page: with finWidth 800, 300..500 or 200..600.
				if (target.getOrientation() == 2
						&& ((pageNr == ( target.getPages().size() + firstPage - 1) && pageNr != 0+firstPage &&
								!"doublePageWithDoublePageStart"
							.equals(catalogType) && target.getCatalogInfo().getPagesNr()%2==0)
						|| (pageNr == ( target.getPages().size() + firstPage - 1) && pageNr != 0+firstPage &&
								("doublePageWithDoublePageStart".equals(catalogType) &&
										target.getCatalogInfo().getPagesNr()%2==1)
						)
						||
						(pageNr == 0+firstPage && !"doublePageWithDoublePageStart"
								.equals(catalogType)))) {

					int x = (int) (((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).getXPos()+(finWidth/4)+(finWidth/8));
					
					float y = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).getYPos();
					// The label is 2*margin tall and its top sits one margin above the page
					// bottom, so it straddles the bottom edge.
					int yPos = (int) (y+((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator).getHeight()-target.getCatalogInfo().getMarginDiapo());

					t.measure(View.MeasureSpec.makeMeasureSpec(finWidth/4, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(target.getCatalogInfo().getMarginDiapo()*2, View.MeasureSpec.EXACTLY));
					t.layout(x, yPos, x+finWidth/4, yPos+target.getCatalogInfo().getMarginDiapo()*2);
					
				} else {
					int x = (int) (((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).getXPos()+(finWidth/4));
					
					float y = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).getYPos();
					int yPos = (int) (y+((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator).getHeight()-target.getCatalogInfo().getMarginDiapo());

					t.measure(View.MeasureSpec.makeMeasureSpec(finWidth/2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(target.getCatalogInfo().getMarginDiapo()*2, View.MeasureSpec.EXACTLY));
					t.layout(x, yPos, x+finWidth/2, yPos+target.getCatalogInfo().getMarginDiapo()*2);
				}
				t.setGravity(Gravity.CENTER);
				// Opaque white, in ARGB.
				t.setTextColor(0xFFFFFFFF);
				t.setTextSize(14.0f);

				Drawable d = target.getChildAt(target.getPages().size()+j-1).getContext()
				.getResources().getDrawable(R.drawable.round_corners_background);
				t.setBackgroundDrawable(d);
				String actual_page_string="";
				int offset = target.getCatalogInfo().getOffset();
				// These locals hide the static fields and are read from the same catalog info.
				String catalogType = target.getCatalogInfo().getCatalogType();
				int firstPage = target.getCatalogInfo().getFirstPage();
				int pagesNr = 0;

				// This counts screens, not pages. Landscape with 10 pages gives 6 for a single
				// start (single, 4 doubles, single) and 5 for a double start.
				if(target.getOrientation()==1) {
					pagesNr = target.getCatalogInfo().getPagesNr();
				} else {
					if("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) &&
							target.getCatalogInfo().getPagesNr()%2==0) {
						pagesNr = target.getCatalogInfo().getPagesNr()/2;
					} else {
						pagesNr = target.getCatalogInfo().getPagesNr()/2+1;
					}
				}

				pagesNr = pagesNr + firstPage;
				int current_diapo_page = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getChildAt(iterator)).getPageNr();

				if(target.getOrientation()==1) {
					// Portrait: index 0 is page 1 when firstPage and offset are 0. Pages at or
					// below firstPage get no label, and PageNumbering is indexed from 0.
					int actual_page = current_diapo_page + firstPage + 1 - offset;

					if(actual_page>firstPage + 0) {
						if(target.getPageNumbering()!=null)
							actual_page_string = ""+((PageNumbering) target.getPageNumbering().get(actual_page-1)).getDisplayPage();
						else
							actual_page_string = ""+actual_page;
					}
				} else {
					// Landscape: spread k shows pages 2k and 2k+1, plus 1 for double-page starts.
					// With firstPage 0, offset 0 and a single start, spread 2 is "4-5" and spread
					// 0 is just "1".
					int actual_page = (current_diapo_page *2) + firstPage - offset;
					if("doublePageWithDoublePageStart".equals(catalogType))
						actual_page = (current_diapo_page *2) + firstPage + 1 - offset;

					int next_page = actual_page + 1;
					if(current_diapo_page == firstPage + 0 && !"doublePageWithDoublePageStart".equals(catalogType)) {
						if(next_page>firstPage + 0)
							actual_page_string = ""+next_page;
					} else if((current_diapo_page + firstPage == pagesNr - 1
							&& !"doublePageWithDoublePageStart".equals(catalogType) &&
							target.getCatalogInfo().getPagesNr()%2==0) ||
							(current_diapo_page + firstPage == pagesNr - 1
									&& "doublePageWithDoublePageStart".equals(catalogType) &&
									target.getCatalogInfo().getPagesNr()%2==1)
							) {
						if(actual_page>firstPage + 0)
							actual_page_string = ""+actual_page;
					} else if(actual_page > firstPage + 0 || next_page > firstPage + 0){
						if(actual_page <= firstPage + 0) {
							if(target.getPageNumbering()!=null) {
								actual_page_string = ""+((PageNumbering) target.getPageNumbering().get(next_page-1)).getDisplayPage();
							}
							else
								actual_page_string = ""+next_page;
						} else {
							if(target.getPageNumbering()!=null) {
								actual_page_string = ""+((PageNumbering) target.getPageNumbering().get(actual_page-1)).getDisplayPage()
										+"-"+((PageNumbering) target.getPageNumbering().get(next_page-1)).getDisplayPage();
							}
							else
								actual_page_string = actual_page + "-" + next_page;
						}
					}
				}

				if(!"".equals(actual_page_string)) {

					// A double slot showing one number is a spread whose left page is before the
					// first page, so the label goes under the right half. It starts at 5/8 of the
					// width and is 1/4 wide. With finWidth 800 it is x+500, 200 wide, centred at
					// 600.
					if(target.getOrientation()==2 && !actual_page_string.contains("-")
							&& pageNr != ( target.getPages().size() + firstPage - 1) &&
							(pageNr != 0+firstPage || pageNr == 0+firstPage && "doublePageWithDoublePageStart"
									.equals(catalogType))) {
						int x = (int) (((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
								+j-1)).getChildAt(iterator)).getXPos()+(finWidth*3/4)-(finWidth/8));
						
						float y = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
								+j-1)).getChildAt(iterator)).getYPos();
						int yPos = (int) (y+((DiaporamaPager) target.getChildAt(target.getPages().size()
								+j-1)).getChildAt(iterator).getHeight()-target.getCatalogInfo().getMarginDiapo());

						t.measure(View.MeasureSpec.makeMeasureSpec(finWidth/4, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(target.getCatalogInfo().getMarginDiapo()*2, View.MeasureSpec.EXACTLY));
						t.layout(x, yPos, x+finWidth/4, yPos+target.getCatalogInfo().getMarginDiapo()*2);
					}
					((DiaporamaPager) target.getChildAt(target.getPages().size()+j-1)).addView(t);
					t.setText(""+actual_page_string);
	
					((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).setPosForAttachedTextView(posForTextView++);
					
				} 		
			} 

			// The pager in view is filled cell by cell. Each task starts the next one itself, so
			// only one task is in flight. When the pager is done, the right neighbour comes first,
			// or the left one if there is none. row = -1 so that the first row++ gives row 0.
			if(j == current_pager) {

				if(iterator<((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrDiapoPages()-1) {

					iterator++;
					dwn_imageTask = new Dwn_image();
					// executeOnExecutor exists only from API 11. From then on, plain execute runs
					// tasks serially.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						dwn_imageTask.execute(target.getContext());
					} else {
						dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
					}
					
				} else {
					
					if(current_pager<target.getPagers().size()) {
						j++;
						row = -1;
					} else if(current_pager>1) {
						j--;
						row = -1;
					} 
				}
			}
			
			// Right neighbour: fills the two left-hand columns row by row, since they are the ones
			// revealed first when scrolling right. The cell index is nrMaxPgAxaX*row + column.
			// Then j drops by 2 to reach the left neighbour, but only if there is one.
			if(j==current_pager+1){
				LogUtils.LOGD("FileManager", "view pager from right column"+" "+column+" row "+row);
				if(column<2){
					// The column 0 clause lets row step past the last row, so the bounds check
					// below fails and the walk moves on to column 1.
					if(row<((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getNrRows()-1||
						(row==((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getNrRows()-1&&column==0)
						) {
	
	
					row ++;
	
					if(column==0) {
						
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row;
					} else {
						
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row+1;
					}
	
					if(iterator<((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getNrDiapoPages() && row <= 
							((DiaporamaPager) target.getChildAt(target.getPages().size()
									+j-1)).getNrRows()-1) {
	
						dwn_imageTask = new Dwn_image();
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
							dwn_imageTask.execute(target.getContext());
						} else {
							dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
						}
					} else {
	
						row = 0;
						if(column < 1) {
							column++;
							
							if(column==0) {
								
								iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()*row;
							} else {
								
								iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()*row+1;
							}
	
							// A single-column pager has no column 1 cell, so the walk goes
							// straight to the left neighbour.
							if(iterator<=((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrDiapoPages()-1) {
	
								dwn_imageTask = new Dwn_image();
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
									dwn_imageTask.execute(target.getContext());
								} else {
									dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
								}
							} else {
								column = 0;
								if(current_pager>1) {
									j = j-2;
									row = -1;
								}
							}
						}  else {
	
							column = 0;
							if(current_pager>1) {
								j = j-2;
								row = -1;
							}
	
						} 
					}
					} else {
						column = 0;
						if(current_pager>1) {
							j = j-2;
							row = -1;
						}
					}
				}
			}
			
		// Left neighbour: fills the two right-hand columns, nrMaxPgAxaX*row + nrMaxPgAxaX-1 and
		// -2. Pager 1 in portrait is shifted one cell further left, to -2 and -3. Nothing is
		// scheduled after this side.
		if(j==current_pager-1){
			
			LogUtils.LOGD("FileManager", "view pager from left "+column+" row "+row);
			if(column<2){
				if(row<((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrRows()-1||
					(row==((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrRows()-1&&column==0)
					) {


				row ++;

				if(j==1&&target.getOrientation()== 1) {

					if(column==0) {

						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()-2;
					} else {

							
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()-3;
						
					}

				} else {

					if(column==0) {

						
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()-1;
					} else {
						
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()-2;
					}
				}
				
				if(iterator<((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrDiapoPages() && row <= 
						((DiaporamaPager) target.getChildAt(target.getPages().size()
								+j-1)).getNrRows()-1) {


					dwn_imageTask = new Dwn_image();
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						dwn_imageTask.execute(target.getContext());
					} else {
						dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
					}
				} else {

					row = 0;
					if(column < 1) {
						column++;

						if(j==1&&target.getOrientation()==
								1) {

							if(column==0) {

								iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
												+j-1)).getNrMaxPgAxaX()-2;
								
							} else {

								iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
												+j-1)).getNrMaxPgAxaX()-3;
							}
						} else {

							if(column==0) {

								iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
												+j-1)).getNrMaxPgAxaX()-1;
							} else {
								
								iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
										+j-1)).getNrMaxPgAxaX()*row+((DiaporamaPager)target.getChildAt(target.getPages().size()
												+j-1)).getNrMaxPgAxaX()-2;
							}
						}

						dwn_imageTask = new Dwn_image();
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
							dwn_imageTask.execute(target.getContext());
						} else {
							dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
						}
						
					} else {
						LogUtils.LOGD("FileManager", "finish load view pager from left");
					}
				}
				} else {
					LogUtils.LOGD("FileManager", "finish load view pager from left");
				}
			}
		}
		}
		}
	}
}

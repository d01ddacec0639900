/*
 * Shows a catalog's summary as a category tree up to five levels deep and turns taps and back
 * presses into moves within that tree or jumps to a catalog page. startAction must run first,
 * because it loads the shared target catalog and summaryScroll that every other method reads. A
 * tap goes to goForward, which pushes the tapped row index onto the catalog's tree; a back press
 * goes to backPressed, which pops it. Both rebuild the lists for the new depth from SummaryHandler
 * and redraw them through setAdapter. Entries of the form "title//page" open a page through
 * gotoPage, which queues goToSummary, doNothing and goToPage actions. Missing page thumbnails are
 * fetched by the Dwn_images task and then loaded into their rows.
 */
package com.obrano.catalog.actions;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.SummaryHandler;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class GoBackFromSummaryAction extends AbstractAction {
	private final static String TAG = "GoBackFromSummaryAction";
	/**
	 * Catalog that owns the navigation tree (getTree/getLengthTree) and the catalog info; assigned
	 * in startAction.
	 */
	Catalog target;
	SummaryScroll summaryScroll;
	/**
	 * Public static handle to the most recent thumbnail download task; setAdapter replaces it each
	 * time a new download starts.
	 */
	public static Dwn_images dwn_imageTask;
	String mUrlImage,kta_images_url;
	/**
	 * File names (zero-padded page plus offset, without extension) whose thumbnails are missing;
	 * setAdapter fills it and Dwn_images reads it on its background thread.
	 */
	List <String> fileToDwnd;
	List <Integer> posForChildrenToDwnd;
	/**
	 * Indexes in summaryScroll of the rows that hold a thumbnail; used after loading or
	 * downloading to find each row's ImageView.
	 */
	List <Integer> posForChildrenToLoadFromUri;
	File folder;
	/**
	 * Stays at -1000 until startAction finds a tapped row; gotoPage starts its queue only when
	 * this value has changed.
	 */
	int new_position = -1000;
	/**
	 * Lists for tree levels two to six, refetched from SummaryHandler on every move and kept only
	 * so each level can index the next.
	 */
	ArrayList<String> selectionListeGrp2,selectionListeGrp3,selectionListeGrp4,selectionListeGrp5,selectionListeGrp6;
	// Class constructor
	public GoBackFromSummaryAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"go back from summary action constructor");
	}

	/**
	 * Reads the "backPressed" and "startPointY" params; any value other than "true" for
	 * backPressed is treated as a tap.
	 */
	@Override
	public void startAction() {
		
		LogUtils.LOGD(TAG,"true");

		target = (Catalog) getTargetObject();
		summaryScroll = (SummaryScroll) getInitiatorObject();
		
		// For a tap, takes the first row whose vertical range strictly contains startPointY.
		// Example: a row at y 440 with height 120 matches 500 but not 440 or 560. A tap between
		// rows does nothing.
		if (! "true".equals(paramsObject.get("backPressed"))){

		for (SummaryRow row :summaryScroll.getSummaryRows()){
			if (Float.parseFloat(paramsObject.get("startPointY")) > (int)row.getYPos()){
				if (Float.parseFloat(paramsObject.get("startPointY")) < (int)row.getYPos() + (int)row.getObjectHeight()){
					/*event was in this row */
					new_position = row.getPosition();
					
					goForward();
					break;
				}
			}
		}
		
		} else {
			LogUtils.LOGD(TAG,"back pressed true");
			backPressed();
		}

	}

	/**
	 * Runs only when SummaryHandler has a list loaded. Appends the tapped position to the tree,
	 * then handles the new depth: it rebuilds the parent lists from the root using the stored
	 * indexes and reads the tapped name from the list that was on screen. A name containing "//"
	 * opens its page; any other name becomes the title, and its children are shown.
	 */
	private void goForward(){
		if (SummaryHandler.getListe() != null) {
		// The tree slot at the old depth gets the tap. Example: with depth 0, tapping row 4 sets
		// tree[0]="4" and the depth becomes 1.
		target.setTreeElemForPos(
				"" + new_position,
				target.getLengthTree());
		target.setLenghtTree(target.getLengthTree()+1);
		
		
		String name;

		// At depth one the tapped entry comes from the level-two list. Because tree[0] equals
		// new_position here, categ2Selectione and name are the same entry.
		if (target.getLengthTree() == 1) {

			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();

			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			
			name = selectionListeGrp2.get(new_position);
			
			// Page entries keep the extended tree; gotoPage resets it to depth 0.
			if (name.contains("//")){

				gotoPage(selectionListeGrp2.get(new_position).split("//")[1]);		
				
			
			} else {
			
				if (((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")) != null) {
					((Txt) ScopingManager
							.getInstance()
							.getObjectById("catalogTitle"))
							.getTextView().setText(name);
				}

			selectionListeGrp3 = SummaryHandler
					.getListeGrp3(categ2Selectione);
			
			setAdapter(selectionListeGrp3);
			}
		}

		// Same pattern one level deeper: level-two and level-three choices select the level-four
		// list that is shown next.
		if (target.getLengthTree() == 2) {
			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();

			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler
					.getListeGrp3(categ2Selectione);

			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);

			selectionListeGrp4 = SummaryHandler.getListeGrp4(
					categ2Selectione, categ3Selectione);

			name = selectionListeGrp3.get(new_position);
			
			if (name.contains("//")){

				gotoPage(selectionListeGrp3.get(new_position).split("//")[1]);		
				
			
			} else {
				
			if (((Txt) ScopingManager.getInstance().getObjectById(
					"catalogTitle")) != null) {
				((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")).getTextView().setText(name);
			}
			setAdapter(selectionListeGrp4);
			}
		}

		// Rebuilds levels two to five from tree[0..2] and shows the level-five list under the
		// tapped level-four entry.
		if (target.getLengthTree() == 3) {
			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler
					.getListeGrp3(categ2Selectione);

			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);
			selectionListeGrp4 = SummaryHandler.getListeGrp4(
					categ2Selectione, categ3Selectione);

			int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);
			selectionListeGrp5 = SummaryHandler.getListeGrp5(
					categ2Selectione, categ3Selectione, categ4Selectione);

			
			
			name = selectionListeGrp4.get(new_position);
		
			if (name.contains("//")){

				gotoPage(selectionListeGrp4.get(new_position).split("//")[1]);		
				
			
			} else {
			if (((Txt) ScopingManager.getInstance().getObjectById(
					"catalogTitle")) != null) {
				((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")).getTextView().setText(name);
			}
			setAdapter(selectionListeGrp5);

			} 
		}

		// Deepest level with children: rebuilds levels two to six from tree[0..3] and shows level
		// six.
		if (target.getLengthTree() == 4) {
			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler
					.getListeGrp3(categ2Selectione);

			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);
			selectionListeGrp4 = SummaryHandler.getListeGrp4(
					categ2Selectione, categ3Selectione);

			int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);
			selectionListeGrp5 = SummaryHandler.getListeGrp5(
					categ2Selectione, categ3Selectione, categ4Selectione);

			int pozCateg5 = Integer.parseInt(target.getTreeElemForPos(3));
			String categ5Selectione = selectionListeGrp5.get(pozCateg5);
			selectionListeGrp6 = SummaryHandler.getListeGrp6(
					categ2Selectione, categ3Selectione, categ4Selectione,
					categ5Selectione);

			
			name = selectionListeGrp5.get(new_position);
			
			
			if (name.contains("//")){

				gotoPage(selectionListeGrp5.get(new_position).split("//")[1]);		
				
			
			} else {

			if (((Txt) ScopingManager.getInstance().getObjectById(
					"catalogTitle")) != null) {
				((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")).getTextView().setText(name);
			} 
			setAdapter(selectionListeGrp6);
			} 
		}

}

		
		// At depth five this block has no title-and-list branch; it passes the tapped level-six
		// entry's text after "//" straight to gotoPage.
		if (target.getLengthTree() == 5) {

			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler
					.getListeGrp3(categ2Selectione);

			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);

			selectionListeGrp4 = SummaryHandler.getListeGrp4(
					categ2Selectione, categ3Selectione);

			int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);

			selectionListeGrp5 = SummaryHandler.getListeGrp5(
					categ2Selectione, categ3Selectione, categ4Selectione);

			int pozCateg5 = Integer.parseInt(target.getTreeElemForPos(3));
			String categ5Selectione = selectionListeGrp5.get(pozCateg5);

			selectionListeGrp6 = SummaryHandler.getListeGrp6(
					categ2Selectione, categ3Selectione, categ4Selectione,
					categ5Selectione);

			gotoPage(selectionListeGrp6.get(new_position).split("//")[1]);
		}

	}
	/**
	 * Pops the last tree entry and redraws the parent level, setting its category name (or the
	 * summary string at the root) as the title.
	 */
	public void backPressed(){

		// Removing index depth-1 shifts the later slots left, and toArray writes back into the
		// same array. Example: [a,b,null,null,null] at depth 2 becomes [a,null,null,null,null].
		List<String> list = new ArrayList<String>(Arrays.asList(target.getTree())); 
		list.remove((target.getLengthTree()-1));
		target.setTree(list.toArray(target.getTree()));
		target.setLenghtTree(target.getLengthTree()-1);
		
			
			

			// After the pop the depth has dropped by one, so exactly one of the following depth
			// branches runs for depths 0 to 3.
			if (target.getLengthTree() == 0) {
				selectionListeGrp2 = SummaryHandler.getListeGrp2();

				if (((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")) != null) {
					((Txt) ScopingManager.getInstance().getObjectById(
							"catalogTitle")).getTextView().setText(target.getContext().getString(R.string.summary));
				}
				
				setAdapter(selectionListeGrp2);
			}
			
			
			if (target.getLengthTree() == 1) {

				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();

				String categ2Selectione = selectionListeGrp2.get(pozCateg2);
				selectionListeGrp3 = SummaryHandler
						.getListeGrp3(categ2Selectione);

				if (((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")) != null) {
					((Txt) ScopingManager.getInstance().getObjectById(
							"catalogTitle")).getTextView()
							.setText(categ2Selectione);
				}
				setAdapter(selectionListeGrp3);
			}

			if (target.getLengthTree() == 2) {
				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();

				String categ2Selectione = selectionListeGrp2.get(pozCateg2);
				selectionListeGrp3 = SummaryHandler
						.getListeGrp3(categ2Selectione);

				int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
				String categ3Selectione = selectionListeGrp3.get(pozCateg3);

				selectionListeGrp4 = SummaryHandler.getListeGrp4(
						categ2Selectione, categ3Selectione);

				if (((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")) != null) {
					((Txt) ScopingManager.getInstance().getObjectById(
							"catalogTitle")).getTextView()
							.setText(categ3Selectione);
				}
				setAdapter(selectionListeGrp4);
			}

			
			
			
			if (target.getLengthTree() == 3) {
				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();
				String categ2Selectione = selectionListeGrp2.get(pozCateg2);
				selectionListeGrp3 = SummaryHandler
						.getListeGrp3(categ2Selectione);

				int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
				String categ3Selectione = selectionListeGrp3.get(pozCateg3);
				selectionListeGrp4 = SummaryHandler.getListeGrp4(
						categ2Selectione, categ3Selectione);

				int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
				String categ4Selectione = selectionListeGrp4.get(pozCateg4);
				selectionListeGrp5 = SummaryHandler.getListeGrp5(
						categ2Selectione, categ3Selectione, categ4Selectione);

				if (((Txt) ScopingManager.getInstance().getObjectById(
						"catalogTitle")) != null) {
					((Txt) ScopingManager.getInstance().getObjectById(
							"catalogTitle")).getTextView()
							.setText(categ4Selectione);
				}
				setAdapter(selectionListeGrp5);
			}

		
		
	}
	/**
	 * Rebuilds summaryScroll for the given list. It clears the old rows, lays the new rows out
	 * vertically centred, queues missing thumbnails, then either downloads them or loads them at
	 * once.
	 */
	public void setAdapter(final ArrayList<String> list) {
		this.folder = new File(target.getCatalogInfo().getCatalogPath()
				+ target.getCatalogInfo().getCatalogDesc());
		this.folder.mkdirs();
		this.fileToDwnd = new Vector<String>(0);
		this.posForChildrenToDwnd = new Vector<Integer>(0);
		this.posForChildrenToLoadFromUri = new Vector<Integer>(0);
		
		this.mUrlImage = target.getCatalogInfo().getKtaUrl();
		kta_images_url = target.getCatalogInfo().getDataUrl();
		// The old rows' images are cleared and their views removed before the row list is
		// replaced.
		for (SummaryRow row : summaryScroll.getSummaryRows()) {
			// When an image is added it is the last child of the row.
			// The bitmap and drawable are cleared before the views are dropped.
			if (row.getChildCount() > 1 && row.getChildAt(row.getChildCount() - 1) instanceof ImageView) {
				((ImageView) row.getChildAt(row.getChildCount() - 1)).setImageBitmap(null);
				((ImageView) row.getChildAt(row.getChildCount() - 1)).setImageDrawable(null);
			}
			row.removeAllViews(); // dont forget to remove all views from the
									// current row
			summaryScroll.items.remove(row);
		}

		summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
		summaryScroll.removeAllViews();

		// we find out how much free space we have to center the table
		int marginTop = target.getCatalogInfo().getMarginTop();
		int margin = target.getCatalogInfo().getMarginDiapo();
		// getDiaporamaSize is read as "width|height" and gives the thumbnail size w by h used for
		// page rows.
		int w = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize()
				.split("\\|")[0]);
		int h = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize()
				.split("\\|")[1]);

		int summaryRowWithoutImageHeight = target.getCatalogInfo()
				.getSummaryRowWithoutImageSize();

		int totalHeight = 0;
		int startingY = 0;
		// First pass sums the block height: page rows take h plus marginTop and plain rows take
		// the row height plus marginTop. Example: two page rows (h=200) and one plain row (100)
		// with marginTop 20 give 560, so a 1000-high scroll starts at y 220.
		for (int i = 0; i < list.size(); i++) {
			
			String item = list.get(i);
			if (item != null) {
				boolean  stringwithpage  = item.contains("//");
				if (stringwithpage) {
					totalHeight += h + marginTop;
				} else {
					totalHeight += summaryRowWithoutImageHeight + marginTop;
				}
			}
		}
		if (totalHeight < (int) summaryScroll.getObjectHeight()) {
			startingY = ((int) summaryScroll.getObjectHeight() - totalHeight) / 2;
		}
		
		// Counts the plain entries seen so far, so each row's y can add up the heights of the rows
		// before it.
		int caseswithoutcatalog = 0;
		
		for (int i = 0; i < list.size(); i++) {
			
			String item = list.get(i);
			try {
				if (item != null) {
					boolean  stringwithpage  = item.contains("//");
					if (stringwithpage) {
						SummaryRow row = new SummaryRow(target.getContext());
						int xPos1 = margin;
						
						// y = start + plainBefore*(plainH+mt) + pagesBefore*(h+mt). Example: for
						// [page, plain, page] with the numbers above, the rows land at 220, 440
						// and 560.
						int yPos1 = startingY + (caseswithoutcatalog * (summaryRowWithoutImageHeight + marginTop)) + ((i-caseswithoutcatalog) * (h + marginTop)); 
						
						row.setParentSize((int) summaryScroll.getObjectWidth(),
								(int) summaryScroll.getObjectHeight());
				
						row.setXPos("" + xPos1);
						row.setYPos("" + yPos1);
						// Despite its name, yPos2 is the row width: the scroll width minus the
						// margin on both sides.
						int yPos2 = (int) summaryScroll.getObjectWidth() - xPos1
								* 2;
						row.setObjectSize("" + yPos2, "" + h);
						row.layout(xPos1, yPos1, xPos1 + yPos2, yPos1 + h);
						row.setPosition(i);
						summaryScroll.getSummaryRows().add(row);
						
						// Text before "//" is the title and text after it is the page number; a
						// non-numeric page throws, is printed below, and the loop goes on to the
						// next entry.
						String title = item.split("//")[0];
						String pagenumber = item.split("//")[1];
						int pagecatalog = Integer.parseInt(pagenumber);
						row.setPageNr(pagecatalog);
						TextView listTitle = new TextView(target.getContext());
						listTitle.setText(title);
						// The title takes the top three fifths of the row, to the right of the
						// w-wide thumbnail; the optional page number below takes the remaining two
						// fifths.
						listTitle.measure(MeasureSpec
								.makeMeasureSpec(
										(int) row.getObjectWidth() - xPos1
												* 2 - w,
										MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(h * 3/5, MeasureSpec.EXACTLY));

						listTitle.layout(w + xPos1, 0,
								(int) row.getObjectWidth() - xPos1 * 2,  h * 3/5);
						listTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
						listTitle.setTextColor(Color.WHITE);
						listTitle.setLines(3);
						listTitle.setEllipsize(TruncateAt.END);
						listTitle.setTextSize(16);
						row.addView(listTitle);
						
						if ("true".equals(target.getCatalogInfo().getShowPageNumberInGotoSummary())){
						
						TextView pageNr = new TextView(target.getContext());
						pageNr.setText(((FragmentActivity) target.getContext())
								.getResources().getString(R.string.page_number)
								+ pagenumber);
						pageNr.measure(MeasureSpec
								.makeMeasureSpec(
										(int) row.getObjectWidth() - xPos1
												* 2 - w,
										MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(h * 2/5,
										MeasureSpec.EXACTLY));
						pageNr.layout(w + xPos1, h * 3 /5,
								(int) row.getObjectWidth() - xPos1 * 2, h);
						pageNr.setGravity(Gravity.LEFT | Gravity.CENTER);
						pageNr.setTextColor(Color.WHITE);
						pageNr.setSingleLine();
						pageNr.setTextSize(16);
						row.addView(pageNr);
						}

						if ("true".equals(target.getCatalogInfo().getShowPageImageInGotoSummary())){
						
						
						ImageView img = new ImageView(target.getContext());
						
						// The thumbnail file name is page plus offset, padded to four digits.
						// Example: page 7 with offset 2 gives "0009" plus the image extension.
						String formatedi = String.format(Locale.US, "%04d",
								pagecatalog
										+ target.getCatalogInfo().getOffset());
						String fileName = formatedi;
						File folder = new File(target.getCatalogInfo()
								.getCatalogPath()
								+ target.getCatalogInfo().getCatalogDesc());
						folder.mkdirs();
						File file = new File(folder, fileName
								+ target.getCatalogInfo().getImgDiapoExtension());

						// A missing or empty file is queued for download under its list index.
						if ((!file.isFile() || file.length() <= 0)
								) {

							this.fileToDwnd.add(formatedi);
							this.posForChildrenToDwnd.add(i);
						}
						// Records the child count before the row is added; the loaders later pass
						// it to summaryScroll.getChildAt to find this row. The image is added
						// last, so it is the row's last child.
						this.posForChildrenToLoadFromUri.add(summaryScroll.getChildCount());
						img.layout(0, 0, w, h);
						row.addView(img);
						}
						summaryScroll.addChild(row);

					} else {
						caseswithoutcatalog +=1;
						
						
						SummaryRow row = new SummaryRow(target.getContext());
						int xPos1 = margin;
						
						// caseswithoutcatalog already counts this row, so one is subtracted from
						// the plain count and added back to the page count.
						int yPos1 = startingY + ((caseswithoutcatalog -1) * (summaryRowWithoutImageHeight + marginTop)) + ((i-caseswithoutcatalog+1) * (h + marginTop));  
						row.setParentSize((int) summaryScroll.getObjectWidth(),
								(int) summaryScroll.getObjectHeight());
						row.setXPos("" + xPos1);
						row.setYPos("" + yPos1);
						int yPos2 = (int) summaryScroll.getObjectWidth() - xPos1
								* 2;
						row.setObjectSize("" + yPos2,
								"" + summaryRowWithoutImageHeight);
						row.layout(xPos1, yPos1, xPos1 + yPos2, yPos1
								+ summaryRowWithoutImageHeight);
						row.setPosition(i);
						summaryScroll.getSummaryRows().add(row);

						TextView listTitle = new TextView(target.getContext());
						listTitle.setText(item);
						// Plain rows have no thumbnail, so the title starts at x 0 and fills the
						// row height.
						listTitle.measure(MeasureSpec.makeMeasureSpec((int) row
								.getObjectWidth() - xPos1, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										(int) row.getObjectHeight(),
										MeasureSpec.EXACTLY));
						listTitle.layout(0, 0, (int) row.getObjectWidth()
								- xPos1, summaryRowWithoutImageHeight);

						listTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
						listTitle.setTextColor(Color.WHITE);
						listTitle.setLines(3);
						listTitle.setTextSize(16);
						listTitle.setEllipsize(TruncateAt.END);
						row.addView(listTitle);
						summaryScroll.addChild(row);
					}
				}
			} catch (Exception e) {
				// A failure while building one entry is printed and does not stop the rows that
				// follow.
				e.printStackTrace();
			}
		}

		// If any thumbnail is missing, all the images are loaded once the download finishes;
		// otherwise every file is already on disk and is loaded straight away.
		if (posForChildrenToDwnd.size() > 0) {
			dwn_imageTask = new Dwn_images();
			// On API 10 and below execute() is used; newer levels run the task on the shared
			// thread pool.
			if (Build.VERSION.SDK_INT <= 10) {
				dwn_imageTask.execute(target.getContext());
			} else {
				dwn_imageTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								target.getContext());
			}
		} else {
			for (int i = 0; i < posForChildrenToLoadFromUri.size(); i++) {
				String formatedi = String
						.format(Locale.US, "%04d",
								((SummaryRow) summaryScroll
										.getChildAt(posForChildrenToLoadFromUri
												.get(i))).getPageNr()
										+ target.getCatalogInfo()
												.getOffset());
				String fileName = formatedi;

				File file = new File(folder, fileName
						+ target.getCatalogInfo().getImgDiapoExtension());

				try {
					// The last child of each recorded row is the ImageView added in the page
					// branch above.
					SummaryRow imgRow = (SummaryRow) summaryScroll
							.getChildAt(posForChildrenToLoadFromUri.get(i));
					((ImageView) imgRow
							.getChildAt(imgRow.getChildCount() - 1)).setImageBitmap(CatalogFragment.loadFromUri(
									file, target.getApiLevel(),
									target.getMemoryClass()));

					CatalogFragment.bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	@Override
	protected void endAction() {
		// Does nothing
	}

	/**
	 * Leaves the summary for a page. It restores the toolbars, reports the event, resets the tree
	 * and removes the summary view, then queues the page navigation.
	 */
	public void gotoPage(String s) {
		LogUtils.LOGD(TAG,"page - gobackfromsummary gotoPage " + s);
		

		try {
			
			// Errors raised while toggling these named objects (for example when one is absent)
			// are printed and do not stop the navigation.
			ScopingManager.getInstance().getObjectById("image_above")
			.setVisibility(View.GONE);
		

	
		if ("true".equals(target.getCatalogInfo().getShowImageAboveCatalog())){
			
			ScopingManager.getInstance().getObjectById("actionbar_bottom")
					.setVisibility(View.VISIBLE);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Stats go only to the fragment tagged "ktaFragment" when it is attached.
		CatalogFragment catalogFragment =  ((CatalogFragment) ((FragmentActivity) target.getContext())
				.getSupportFragmentManager().findFragmentByTag(("ktaFragment")));
		if (catalogFragment!=null){
			catalogFragment.sendStats("eventCatalogSummary");
			
		}
		
		
		int newPosPageInBook = Integer.parseInt(s);
	
		// Converts the 1-based page number into a book position. Example: page 5 with offset 2
		// gives 6.
		newPosPageInBook = target.getCatalogInfo().getOffset() + newPosPageInBook - 1;
		target.setLenghtTree(0);
		// A fresh five-slot tree and depth 0 mean that reopening the summary starts at the root.
		target.setTree(new String[5]);
		
		target.removeView(summaryScroll);
		target.items.remove(summaryScroll);
		
		// The shared params carry the target page to every queued action.
		paramsObject.put("new_position", "" + newPosPageInBook);
		
		// build a new queue containing all the required
		// next actions goToSummary, doNothing, and goToPage
		QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null,
				false);

		// Actions run in the order they are added: goToSummary, then doNothing, then goToPage.
		List<AbstractAction> actions = ActionManager
				.getInstance()
				.getAction("goToSummary", null, null, target.getInternalId(),
						"goToSummary", false, paramsObject);
		for (AbstractAction action : actions) { // Populating the queue with the
												// actions
			mainQue.addItemToQueue(action);
		}
		actions = ActionManager
				.getInstance()
				.getAction("doNothing", null, null, target.getInternalId(),
						"doNothing", false, paramsObject);
		for (AbstractAction action : actions) { // Populating the queue with the
												// actions
			mainQue.addItemToQueue(action);
		}
		actions = ActionManager
				.getInstance()
				.getAction("goToPage", null, null, target.getInternalId(),
						"goToPage", false, paramsObject);
		for (AbstractAction action : actions) { // Populating the queue with the
												// actions
			mainQue.addItemToQueue(action);
		}
		// All actions are now in the new queue, so the Queue can now be
		// started.

if (new_position != -1000){			
		// Runs only after startAction has found a tapped row.
		mainQue.startQueue();
}
	}

	/**
	 * Background downloader for the thumbnails listed in fileToDwnd; it shows the progress bar
	 * while running and fills the recorded rows' ImageViews when it finishes.
	 */
	public class Dwn_images extends AsyncTask<Context, Integer, Void> {

		int prog = 0;
		String imgDiapoExtension;
		ProgressBar progressBar;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download: it shows the activity's progress bar and
			// caches the image extension for the background loop.
			progressBar = (ProgressBar) ((FragmentActivity) target
					.getContext()).findViewById(R.id.progressBar);

			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			LogUtils.LOGD(TAG,"progress show");
			imgDiapoExtension = target.getCatalogInfo()
					.getImgDiapoExtension();
		}

		@Override
		protected Void doInBackground(Context... params) {

			// Only one progress value (0) is published, before the loop starts.
			publishProgress(prog);
			prog++;
			for (int i = 0; i < fileToDwnd.size(); i++) {

				if (isCancelled()) {
					break;
				}
				File file;
				file = new File(folder.getPath(), fileToDwnd.get(i)
						+ imgDiapoExtension);

				// Checks the file again, since it may have appeared after setAdapter queued it.
				if (!file.isFile() || file.length() == 0) {
					LogUtils.LOGD(TAG,"download file " + fileToDwnd.get(i)
							+ imgDiapoExtension);
					// The URL is the base URL plus the data path plus the local file name. URLs
					// already in target's in-progress set are skipped, so each is downloaded at
					// most once at a time.
					String urlName = mUrlImage + kta_images_url + file.getName();
					
					if (!target.getInProgress().contains(urlName)) {
						CatalogFragment.downloadFile(file, folder.getPath(), target, urlName, file.getPath());
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			((FragmentActivity) target.getContext()).setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread, hides the bar and loads every recorded thumbnail, including
			// ones that were already on disk.
			progressBar.setVisibility(View.INVISIBLE);

			for (int i = 0; i < posForChildrenToLoadFromUri.size(); i++) {
				String formatedi = String
						.format(Locale.US, "%04d",
								((SummaryRow) summaryScroll
										.getChildAt(posForChildrenToLoadFromUri
												.get(i))).getPageNr()
										+ target.getCatalogInfo()
												.getOffset());
				String fileName = formatedi;

				File file = new File(folder.getPath(), fileName
						+ target.getCatalogInfo().getImgDiapoExtension());

				try {
					SummaryRow imgRow = (SummaryRow) summaryScroll
							.getChildAt(posForChildrenToLoadFromUri.get(i));
					((ImageView) imgRow
							.getChildAt(imgRow.getChildCount() - 1)).setImageBitmap(CatalogFragment.loadFromUri(
									file, target.getApiLevel(),
									target.getMemoryClass()));

					CatalogFragment.bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
	}

}

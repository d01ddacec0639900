/*
 * Builds the catalog's summary panel: a column of rows for the current level of a category tree.
 * Entries of the form title//page get a thumbnail and a page number; other entries are plain text.
 * show() sizes and places the panel from the screen class and orientation, then follows the
 * selected path through SummaryHandler's nested lists to find the list for the current depth and
 * passes it to setAdapter(). setAdapter() lays out the rows and records which thumbnails are
 * missing from disk. When some are missing, a Dwn_images task fetches them and then loads every
 * thumbnail on the UI thread; otherwise setAdapter loads them itself.
 */
package com.obrano.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.SummaryHandler;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class SummaryScroll extends AbstractContainer {

	private static final String TAG = "SummaryScroll";
	/**
	 * Held statically, so it is shared by every instance; each setAdapter call cancels whatever
	 * task is running before it builds a new list.
	 */
	public static Dwn_images dwn_imageTask;

	private Catalog catalog;
	/**
	 * Rows in the order they were built; setAdapter appends to it and show() empties it before
	 * rebuilding.
	 */
	private List<SummaryRow> summaryRows = new Vector<>(0);
	/**
	 * Zero-padded base names of thumbnails that are absent or empty on disk; the download task
	 * captures this list when it is constructed.
	 */
	private List<String> fileToDwnd;
	/**
	 * List indices of the rows whose thumbnails are queued; only its size is used, to decide
	 * whether a download is needed.
	 */
	private List<Integer> posForChildrenToDwnd;
	/**
	 * Child index of every image row, downloaded or not, so that after loading each row and its
	 * ImageView at child 2 can be found again.
	 */
	private List<Integer> posForChildrenToLoadFromUri;
	/**
	 * Combined with kta_images_url and the file name to form each download address.
	 */
	private String mUrlImage;
	private String kta_images_url;
	/**
	 * Thumbnail directory, catalogPath followed by catalogDesc, created by setAdapter if absent.
	 */
	File folder;

	/**
	 * Geometry of the summary_btn object, read by show() before it shifts the button down.
	 */
	AbstractContainer summary_btn;
	int summary_btn_width = 0;
	int summary_btn_height = 0;
	int summary_btn_xpos = 0;
	int summary_btn_ypos = 0;

	public SummaryScroll(Context c) {
		super(c);
	}

	public List<SummaryRow> getSummaryRows() {
		return summaryRows;
	}

	public void setSummaryRows(List<SummaryRow> summaryRows) {
		this.summaryRows = summaryRows;
	}

	@Override
	public String getType() {
		return "summaryScroll";
	}

	/**
	 * Show
	 * Applique l'affichage par défaut de l'objet
	 */
	public void show() {

		LogUtils.LOGD(TAG, "set summary on orientation changed");

		// A row with a page has its title, then its page number and image when they are shown,
		// so the image is the last child. Text-only rows have a single child, which is why the
		// count is checked before the cast.
		for (SummaryRow summaryRow : summaryRows) {
			// Releasing the bitmap before removeAllViews drops the old rows' image references as
			// the list is rebuilt.
			if (summaryRow.getChildCount() > 1 && summaryRow.getChildAt(summaryRow.getChildCount() - 1) instanceof ImageView) {
				((ImageView) summaryRow.getChildAt(summaryRow.getChildCount() - 1)).setImageBitmap(null);
				((ImageView) summaryRow.getChildAt(summaryRow.getChildCount() - 1)).setImageDrawable(null);
			}
			summaryRow.removeAllViews();
			// Removing each row from the inherited items list keeps old rows from remaining there
			// alongside the rebuilt ones.
			items.remove(summaryRow);
		}
		summaryRows = new Vector<>(0);
		removeAllViews();
		Catalog catalog = (Catalog) getParentObject();
		summaryRows = new Vector<>(0);
		// Called before UiUtils.screenSize is compared below.
		UiUtils.checkSize(catalog.getContext());
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screen_width = dm.widthPixels;
		int searchViewWidth = (int) catalog.getObjectWidth();
		// On large and xlarge screens the panel is narrower than the catalog: with a 1200 px wide
		// display, portrait gives 600 and landscape gives 400.
		if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)) {
			if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
				searchViewWidth = screen_width / 2;
			if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				searchViewWidth = screen_width / 3;
		}

		int searchViewHeight = (int) catalog.getObjectHeight();
		int searchViewXPos = 0;
		// Right alignment puts the panel against the catalog's right edge, for example 1200 - 400
		// = 800 when the catalog is 1200 wide.
		if ("right".equals(catalog.getCatalogInfo().getSummaryContainerPosition())) {
			searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth);
		}
		// searchViewHeight already equals the catalog height, so this evaluates to 0 and the panel
		// starts at the top.
		int searchViewYPos = (int) (catalog.getObjectHeight() - searchViewHeight);

		summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
		if (summary_btn != null) {
			summary_btn_width = (int) summary_btn.getObjectWidth();
			summary_btn_height = (int) summary_btn.getObjectHeight();
			summary_btn_xpos = (int) summary_btn.getXPos();
			summary_btn_ypos = (int) summary_btn.getYPos();
			// Moves the button down by the panel height. For example, a button at y 20 with height
			// 50 and a panel 800 high is laid out from 820 to 870.
			summary_btn.layout(summary_btn_xpos, summary_btn_ypos + searchViewHeight, summary_btn_xpos + summary_btn_width, summary_btn_ypos + summary_btn_height + searchViewHeight);
		}

		// The scroll area is inset by the margins on both sides: a 400 wide panel with a left
		// margin of 20 gives 360, placed at x 20 relative to the panel.
		int scrollWidth = searchViewWidth - (catalog.getCatalogInfo().getMarginLeft() * 2);
		int scrollHeight = searchViewHeight - (catalog.getCatalogInfo().getMarginTop() * 2);

		setParentSize(searchViewWidth, searchViewHeight);
		setObjectSize("" + scrollWidth, "" + scrollHeight);
		int scrollXPos = searchViewXPos + catalog.getCatalogInfo().getMarginLeft();
		int scrollYPos = searchViewYPos + catalog.getCatalogInfo().getMarginTop();
		setXPos("" + scrollXPos);
		setYPos("" + scrollYPos);
		layout(scrollXPos, scrollYPos, scrollXPos + scrollWidth, scrollYPos + scrollHeight);
		// The tree length is the depth of the current selection. Depth 0 shows the top-level list
		// under the summary string, and each deeper level resolves one more selected name. Depths
		// above 4 match no branch and leave the panel empty.
		if (catalog.getLengthTree() == 0) {
			ArrayList<String> selectionListeGrp2 = SummaryHandler.getListeGrp2();
			if (((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")) != null)
				((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(catalog.getContext().getString(R.string.summary));
			setAdapter(selectionListeGrp2);
		}
		if (catalog.getLengthTree() == 1) {

			// Tree elements are list indices stored as strings. Each index selects a name from the
			// list one level up, and that name is a key for the next list.
			int pozCateg2 = Integer.parseInt(catalog.getTreeElemForPos(0));
			ArrayList<String> selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			ArrayList<String> selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);

			if (((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")) != null)
				((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ2Selectione);
			setAdapter(selectionListeGrp3);
		}
		if (catalog.getLengthTree() == 2) {
			int pozCateg2 = Integer.parseInt(catalog.getTreeElemForPos(0));
			ArrayList<String> selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);

			ArrayList<String> selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			int pozCateg3 = Integer.parseInt(catalog.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);

			ArrayList<String> selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione, categ3Selectione);
			if (((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")) != null)
				((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ3Selectione);

			setAdapter(selectionListeGrp4);
		}
		if (catalog.getLengthTree() == 3) {
			int pozCateg2 = Integer.parseInt(catalog.getTreeElemForPos(0));
			ArrayList<String> selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);

			ArrayList<String> selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			int pozCateg3 = Integer.parseInt(catalog.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);

			ArrayList<String> selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione, categ3Selectione);
			int pozCateg4 = Integer.parseInt(catalog.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);

			ArrayList<String> selectionListeGrp5 = SummaryHandler.getListeGrp5(categ2Selectione, categ3Selectione, categ4Selectione);
			if (((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")) != null)
				((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ4Selectione);

			setAdapter(selectionListeGrp5);
		}
		// The deepest supported level needs four resolved names, and the title shows the last of
		// them.
		if (catalog.getLengthTree() == 4) {
			int pozCateg2 = Integer.parseInt(catalog.getTreeElemForPos(0));
			ArrayList<String> selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);

			ArrayList<String> selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			int pozCateg3 = Integer.parseInt(catalog.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);

			ArrayList<String> selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione, categ3Selectione);
			int pozCateg4 = Integer.parseInt(catalog.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);

			ArrayList<String> selectionListeGrp5 = SummaryHandler.getListeGrp5(categ2Selectione, categ3Selectione, categ4Selectione);
			int pozCateg5 = Integer.parseInt(catalog.getTreeElemForPos(3));
			String categ5Selectione = selectionListeGrp5.get(pozCateg5);

			ArrayList<String> selectionListeGrp6 = SummaryHandler.getListeGrp6(categ2Selectione, categ3Selectione, categ4Selectione, categ5Selectione);
			if (((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")) != null)
				((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ5Selectione);

			setAdapter(selectionListeGrp6);
		}

	}

	/**
	 * Rebuilds the rows for one level. A first pass totals the row heights so the block can be
	 * centered, and a second pass creates and positions each row. Thumbnails are then either
	 * downloaded asynchronously or loaded straight from disk.
	 */
	public void setAdapter(ArrayList<String> list) {

		// cancel(false) does not interrupt the running download. The task stops at its next
		// isCancelled check, and onCancelled runs instead of onPostExecute, so the old task does
		// not fill in images.
		if (dwn_imageTask != null)
			dwn_imageTask.cancel(false);
		fileToDwnd = new Vector<>(0);
		posForChildrenToDwnd = new Vector<>(0);
		posForChildrenToLoadFromUri = new Vector<>(0);

		catalog = (Catalog) getParentObject();
		mUrlImage = catalog.getCatalogInfo().getKtaUrl();
		kta_images_url = catalog.getCatalogInfo().getDataUrl();

		int scrollWidth = (int) getObjectWidth();
		int scrollHeight = (int) getObjectHeight();

		folder = new File(catalog.getCatalogInfo().getCatalogPath() + catalog.getCatalogInfo().getCatalogDesc());
		folder.mkdirs();

		int topMargin = catalog.getCatalogInfo().getMarginTop();
		int leftMargin = catalog.getCatalogInfo().getMarginDiapo();
		// The slide size is stored as width|height. For example, "160|120" gives a width of 160
		// and a height of 120.
		int diapoWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		int diapoHeight = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		int summaryRowWithoutImageHeight = catalog.getCatalogInfo().getSummaryRowWithoutImageSize();

		// total height of all rows, used to center them vertically
		int total_height = 0;
		// For example, with rows 100 high, text rows 40 high and a top margin of 10, the list
		// [A//3, B, C//5] totals 110 + 50 + 110 = 270. In a 400 high scroll area that gives (400 -
		// 270) / 2 = 65.
		int marginToCenterRows = 0;
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			String listItem = list.get(i);
			if (listItem != null) {
				boolean stringwithpage = listItem.contains("//");
				if (stringwithpage)
					total_height = total_height + diapoHeight + topMargin;
				else
					total_height = total_height + summaryRowWithoutImageHeight + topMargin;
			}
		}
		if (total_height < scrollHeight)
			marginToCenterRows = (scrollHeight - total_height) / 2;

		// Counts the text rows seen so far, so each row's offset can be split into text-row
		// heights and image-row heights.
		int rowWithoutPage = 0;
		listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			String listItem = list.get(i);
			try {
				if (listItem != null) {
					boolean stringwithpage = listItem.contains("//");
					if (stringwithpage) {
						SummaryRow row = new SummaryRow(catalog.getContext());
						int newXPos = 0;
						int newYPos = 0;
						newXPos = leftMargin;
						// With the example above, C//5 at i 2 follows one text row: 50*1 + 65 +
						// (2-1)*110 = 225, just below B, which ends at 175 plus its margin.
						newYPos = ((summaryRowWithoutImageHeight + topMargin) * rowWithoutPage) + marginToCenterRows + (i - rowWithoutPage) * (diapoHeight + topMargin);
						row.setParentSize(scrollWidth, scrollHeight);
						row.setXPos("" + newXPos);
						row.setYPos("" + newYPos);
						int rowWidth = scrollWidth - (newXPos * 2);
						row.setObjectSize("" + rowWidth, "" + diapoHeight);
						row.layout(newXPos, newYPos, newXPos + rowWidth, newYPos + diapoHeight);

						row.setPosition(i);

						summaryRows.add(row);
						// The part before // is the title and the part after is the page number. A
						// non-numeric page makes parseInt throw, and that item is skipped by the
						// catch below.
						String title = listItem.split("//")[0];
						String pagenumber = listItem.split("//")[1];
						int pagecatalog = Integer.parseInt(pagenumber);
						row.setPageNr(pagecatalog);

						TextView listTitle = new TextView(catalog.getContext());
						listTitle.setText(title);

						// The title takes the top three fifths of the row to the right of the
						// thumbnail, and the page number below takes the remaining two fifths.
						listTitle.measure(MeasureSpec.makeMeasureSpec((int) row.getObjectWidth() - (newXPos * 2) - diapoWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec((diapoHeight * 3) / 5, MeasureSpec.EXACTLY));
						listTitle.layout(diapoWidth + newXPos, 0, (int) row.getObjectWidth() - (newXPos * 2), diapoHeight * 3 / 5);
						listTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						listTitle.setTextColor(Color.WHITE);
						listTitle.setLines(3);
						listTitle.setEllipsize(TextUtils.TruncateAt.END);
						listTitle.setTextSize(16);
						row.addView(listTitle);

						TextView pageNumber = new TextView(catalog.getContext());
						pageNumber.setText(((Activity) catalog.getContext()).getResources().getString(R.string.page_number) + pagenumber);

						pageNumber.measure(MeasureSpec.makeMeasureSpec((int) row.getObjectWidth() - (newXPos * 2) - diapoWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((diapoHeight * 2) / 5, MeasureSpec.EXACTLY));
						pageNumber.layout(diapoWidth + newXPos, (diapoHeight * 3) / 5, (int) row.getObjectWidth() - (newXPos * 2), diapoHeight);

						pageNumber.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						pageNumber.setTextColor(Color.WHITE);
						pageNumber.setSingleLine();
						pageNumber.setTextSize(16);
						row.addView(pageNumber);

						ImageView image = new ImageView(catalog.getContext());
						// The file name is offset plus page, padded to four digits: offset 2 and
						// page 5 give 0007 followed by the image extension.
						String formatedi = String.format(Locale.US, "%04d", (catalog.getCatalogInfo().getOffset() + pagecatalog));

						File f = new File(folder, formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
						// A zero-length file counts as missing, so an empty file on disk is
						// downloaded again.
						if (!f.isFile() || f.length() <= 0) {
							fileToDwnd.add(formatedi);
							posForChildrenToDwnd.add(i);
						}
						// Stores the child index this row gets from addChild below, which
						// loading later uses.
						posForChildrenToLoadFromUri.add(getChildCount());

						image.layout(0, 0, diapoWidth, diapoHeight);

						row.addView(image);
						this.addChild(row);
					} else {
						rowWithoutPage++;
						SummaryRow row = new SummaryRow(catalog.getContext());
						int newXPos = 0;
						int newYPos = 0;

						newXPos = leftMargin;
						// rowWithoutPage has already been incremented here, so rowWithoutPage-1
						// earlier text rows and i-rowWithoutPage+1 earlier image rows lie above.
						// For B at i 1 that gives 0*50 + 65 + 1*110 = 175.
						newYPos = ((rowWithoutPage - 1) * (summaryRowWithoutImageHeight + topMargin)) + marginToCenterRows + (i - rowWithoutPage + 1) * (diapoHeight + topMargin);
						row.setParentSize(scrollWidth, scrollHeight);
						row.setXPos("" + newXPos);
						row.setYPos("" + newYPos);
						int rowWidth = scrollWidth - (newXPos * 2);
						row.setObjectSize("" + rowWidth, "" + summaryRowWithoutImageHeight);
						row.layout(newXPos, newYPos, newXPos + rowWidth, newYPos + summaryRowWithoutImageHeight);

						row.setPosition(i);

						summaryRows.add(row);
						TextView listTitle = new TextView(catalog.getContext());
						listTitle.setText(listItem);

						listTitle.measure(MeasureSpec.makeMeasureSpec((int) row.getObjectWidth() - (newXPos), MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec((int) row.getObjectHeight(), MeasureSpec.EXACTLY));
						listTitle.layout(0, 0, (int) row.getObjectWidth() - (newXPos), summaryRowWithoutImageHeight);

						listTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						listTitle.setTextColor(Color.WHITE);
						listTitle.setTextSize(16);
						listTitle.setLines(3);
						listTitle.setEllipsize(TextUtils.TruncateAt.END);
						row.addView(listTitle);

						this.addChild(row);
					}
				}
			} catch (Exception e) {
				// A failure in one item is printed and the loop moves on to the next item.
				e.printStackTrace();
			}

		}

		if (posForChildrenToDwnd.size() > 0) {
			dwn_imageTask = new Dwn_images();
			// API level 10 and below run execute() as is; later levels pass the thread pool
			// executor explicitly.
			if (Build.VERSION.SDK_INT <= 10)
				dwn_imageTask.execute(catalog.getContext());
			else
				// executeOnExecutor runs in parallel with other AsyncTasks
				dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
		} else {
			// Nothing needs downloading, so every image row is filled from disk right away.
			int posForChildrenToLoadFromUriSize = posForChildrenToLoadFromUri.size();
			for (int i = 0; i < posForChildrenToLoadFromUriSize; i++) {
				// The page number is read back from the row, and the same name as in the layout
				// pass is rebuilt, so a row's image matches the file checked there.
				String formatedi = String.format(Locale.US, "%04d", (((SummaryRow) getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr() + catalog.getCatalogInfo().getOffset()));
				File f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
				try {
					((ImageView) ((SummaryRow) getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2)).setImageBitmap(CatalogFragment.loadFromUri(f, catalog.getApiLevel(), catalog.getMemoryClass()));
					// The static bitmap field on CatalogFragment is reset once its result has been
					// passed to the ImageView.
					CatalogFragment.bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Downloads the queued thumbnails in the background, showing the activity's progress bar while
	 * it runs, and then loads every image row from disk on the UI thread.
	 */
	public class Dwn_images extends AsyncTask<Context, Integer, Void> {
		ProgressBar progressBar;
		int prog = 0;
		CatalogInfo catalogInfo;
		/**
		 * Field initializers run at construction, so the task keeps the file list and folder of
		 * the setAdapter call that created it, even after a later call replaces them.
		 */
		List<String> taskFiles = fileToDwnd;
		File taskFolder = folder;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread. The progress bar is looked up in the activity's layout.
			progressBar = (ProgressBar) ((Activity) catalog.getContext()).findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			LogUtils.LOGD(TAG, "progress show");
			// Read on the UI thread before doInBackground starts, so the background loop can use
			// it for the image extension.
			catalogInfo = catalog.getCatalogInfo();

		}

		@Override
		protected Void doInBackground(Context... params) {
			// Publishes 0 once, before any file is fetched; prog is not published again.
			this.publishProgress(prog);
			prog++;
			int fileToDwndSize = taskFiles.size();
			for (int i = 0; i < fileToDwndSize; i++) {
				// Checked before each file, so a cancelled task finishes at most the download in
				// progress.
				if (isCancelled())
					break;
				File f = new File(taskFolder.getPath(), taskFiles.get(i) + catalogInfo.getImgDiapoExtension());
				// The file is checked again in case another download wrote it after it was queued.
				if (!(f.isFile() && f.length() != 0)) {
					LogUtils.LOGD(TAG, "download file " + taskFiles.get(i) + catalogInfo.getImgDiapoExtension());
					String from = mUrlImage + kta_images_url + f.getName();
					// URLs already listed in the catalog's in-progress set are skipped, so the
					// same file is not fetched twice at once.
					if (!catalog.getInProgress().contains(from)) {
						CatalogFragment.downloadFile(f, taskFolder.getPath(), catalog, from, f.getPath());
					}
				}
			}
			return null;
		}

		/**
		 * Forwards the value to the activity's window progress indicator on the UI thread.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			((Activity) catalog.getContext()).setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			// Cancelled tasks only hide the bar and load no images.
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.INVISIBLE);
			// Loads every image row, including those that were already on disk, since the list
			// records all image rows and not just the downloaded ones.
			int posForChildrenToLoadFromUriSize = posForChildrenToLoadFromUri.size();
			for (int i = 0; i < posForChildrenToLoadFromUriSize; i++) {
				String formatedi = String.format(Locale.US, "%04d", (((SummaryRow) getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr() + catalog.getCatalogInfo().getOffset()));
				File f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
				try {
					((ImageView) ((SummaryRow) getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2)).setImageBitmap(CatalogFragment.loadFromUri(f, catalog.getApiLevel(), catalog.getMemoryClass()));
					CatalogFragment.bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}

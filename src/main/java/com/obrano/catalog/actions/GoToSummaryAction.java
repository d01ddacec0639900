/*
 * Opens and closes a catalog's summary overlay, a scrollable list of titles that can show page
 * numbers and page thumbnails. startAction first checks the catalog's mode: from zoom, diaporama
 * or favorites it queues the exit action followed by doNothing and a fresh goToSummary, from
 * search or the A–Z index it queues or does only the exit, and otherwise it flips the summary flag
 * and builds or removes the overlay. Building adds a SearchView panel and a SummaryScroll to the
 * catalog, then DwnSummary fetches the summary file if needed, parses it with SummaryHandler and
 * passes the entries to setAdapter, which lays out one SummaryRow per entry. When thumbnails are
 * shown, rows whose image file is missing are queued for Dwn_images, which downloads them and then
 * sets every thumbnail bitmap. The fields carry state from startAction into the tasks and into
 * exitFromSummary, so they must be filled in that order.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.SummaryHandler;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the state of one open or close of the summary: startAction fills the fields, the nested
 * AsyncTasks read them on completion, and exitFromSummary reads them again.
 */
public class GoToSummaryAction extends AbstractAction {
	private final static String TAG = "GoToSummaryAction";
	
	/**
	 * Stays 0, as do the other summary_btn fields, unless an object with id "summary_btn" is
	 * registered when the summary is toggled.
	 */
	protected int summary_btn_height = 0;
	
	/**
	 * Entries returned by SummaryHandler; an entry containing "//" is read as "title//page" and
	 * gets an image-sized row, any other entry is a text-only row.
	 */
	ArrayList<String> selectionListeGrp2;
	
	/**
	 * List index i of each row whose thumbnail file is missing; filled together with fileToDwnd,
	 * so both lists share length and order.
	 */
	List<Integer> posForChildrenToDwnd;
	/**
	 * Child count of summaryScroll taken just before each thumbnail row is added, used later to
	 * find that row again and set its bitmap.
	 */
	List<Integer> posForChildrenToLoadFromUri;
	/**
	 * Zero-padded file names (offset plus page) of the thumbnails that still need downloading.
	 */
	List<String> fileToDwnd;
	ImageView iv;
	/**
	 * mUrlImage, kta_images_url and the file name are concatenated in that order to form a
	 * thumbnail download URL.
	 */
	String mUrlImage;

	String kta_images_url;
	
	/**
	 * Static so exitFromSummary can cancel the thumbnail task; each setAdapter run with missing
	 * images replaces it.
	 */
	public static Dwn_images dwn_imageTask;
	SummaryScroll summaryScroll;
	/**
	 * Looked up by id "summary_btn"; when absent the four summary_btn values keep their previous
	 * contents.
	 */
	AbstractContainer summary_btn;
	int summary_btn_width=0;
	int summary_btn_xpos=0;
	int summary_btn_ypos=0;
	/**
	 * Catalog path and description joined with no separator added; thumbnails and the summary file
	 * live here.
	 */
	File folder;
	File summaryFile;
	SearchView searchView;
	/**
	 * Scroll size equals the panel size minus a left/right and top/bottom margin on each side.
	 */
	int scrollWidth;
	int scrollHeight;
	int searchViewWidth;
	/**
	 * searchViewXPos becomes the space left of the panel when the summary container is on the
	 * right; otherwise both offsets keep their current value, 0 for a new instance.
	 */
	int searchViewXPos;
	int searchViewYPos;
	Catalog target;
	/**
	 * Value of the catalog's summary flag before this call toggles it: false means this call opens
	 * the summary.
	 */
	boolean is_in_summary;
	Page currentPage;
	/**
	 * Index of the page shown when the summary is toggled; currentPage is the catalog child at
	 * that index and is reused by the delayed runnable in exitFromSummary.
	 */
	int current_page;


	/**
	 * No work is done here beyond passing the arguments up; everything happens in startAction.
	 */
	public GoToSummaryAction(AbstractContainer caller_object, AbstractContainer initiator, Object target_object,
			Boolean action_status, Map<String, String> paramsObject) {
		super(caller_object, initiator, target_object, action_status, paramsObject);

		LogUtils.LOGD(TAG,"go to summary action constructor");
		
		
		
		
	}

	@Override
	public void startAction(){
		
		LogUtils.LOGD(TAG, "true");
		
		// The target must be a Catalog; any other target throws ClassCastException here.
		target = (Catalog) getTargetObject();

		// Modes are tested in this fixed order, so only the first true flag among zoom, diaporama,
		// favorites, search and A–Z index decides the branch, and the summary toggle runs only
		// when none is set.
		if (target.getIsInZoomMode()) {
			
			

			// zoomPageEnd, doNothing and goToSummary are queued in that order, so the new
			// goToSummary runs after zoom ends and then takes whichever branch the catalog's mode
			// then selects.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// getAction can return several actions for a name; each is queued in the returned
			// order.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(), "zoomPageEnd", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			// Only this queued goToSummary receives this action's initiator; the other two are
			// built without one.
			actions = ActionManager.getInstance().getAction("goToSummary", null, (AbstractContainer)getInitiatorObject(), target.getInternalId(), "goToSummary", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			// The queue is started only after all items are added, so they run in the order added.
			mainQue.startQueue();
		}else if(target.getIsInDiapoMode()){

			//in case of the download is still running we remove the task
			if(FileManager.dwn_imageTask!=null){
				// cancel(true) may interrupt the running download thread; clearing the static
				// reference lets other code see that no task is active.
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
			
			// "toSummary" is put into the same paramsObject map that every queued action receives,
			// so this action's own params map is changed too.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// we add our parameter item "toSummary" to indicate that we are going to the summary
			paramsObject.put("toSummary", "true");
			// we add {goBackFromdiapo,doNothing,goToSummary} to our queque
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("goToSummary", null, (AbstractContainer)getInitiatorObject(), target.getInternalId(), "goToSummary", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		}else if(target.getIsInFavoritesList()){
			//if we are in the favorites list, we will go to summary
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// we add our parameter item "toSummary" to indicate that we are going to the summary
			paramsObject.put("toSummary", "true");
			// we add {goBackFromdiapo,doNothing,goToSummary} to our queque
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			// The favorites list uses the same three-step queue as diaporama, including
			// goBackFromDiapoPage, but no FileManager image task is cancelled first.
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("goToSummary", null, (AbstractContainer)getInitiatorObject(), target.getInternalId(), "goToSummary", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		}else if(target.getIsInSearch()){
			
			

			//when go to summary hide keyboard if opened
			InputMethodManager imm = (InputMethodManager)((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus moves to the fragment root view after the keyboard is hidden, so the search
			// field no longer holds focus.
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();

			((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);


			// Only goBackFromSearch is queued; no goToSummary follows, so this branch does not
			// open the summary.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			mainQue.startQueue();
		}else if(target.getIsInIndexAZ()){
			target.setIsInIndexAZ(false);

			if(((Activity)target.getContext()).findViewById(R.id.fl_index).getVisibility()==View.VISIBLE){
				((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

				if("y".equals(target.getCatalogInfo().getDwndAll())){

					// mkdirs creates the folder when missing; its result is not checked.
					File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();

					FileManager.verifyCurrentPage(folder.getPath(),target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
				}

			}else{

				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

				List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}

				mainQue.startQueue();
			}

		}else{

			// The flag is flipped before the overlay is built or removed; DwnSummary resets it to
			// false when the summary cannot be loaded.
			is_in_summary = target.getIsInSummary();

			target.setIsInSummary(!target.getIsInSummary());

			

			current_page = target.getCurrentPage(); //should be in the normal mode

			// Assumes the catalog's child index equals the current page number.
			currentPage = (Page) target.getChildAt(current_page);




			// Requires the page layout Page > NormalPage > ImageView; any other layout throws
			// ClassCastException.
			iv = (ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0);

			LogUtils.LOGD(TAG,"current page "+currentPage.getWidth()+" iv w "+iv.getWidth()+" c p pos "+currentPage.getXPos()+" iv x pos "+iv.getLeft());
			LogUtils.LOGD(TAG,"n p x pos "+((NormalPage) currentPage.getChildAt(0)).getXPos());

			float iv_height_over_2 =  iv.getHeight() / 2f;



			summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");

			if(summary_btn!=null){
			
				summary_btn_width = (int)summary_btn.getObjectWidth();
				summary_btn_height = (int)summary_btn.getObjectHeight();
				summary_btn_xpos = (int)summary_btn.getXPos();
				summary_btn_ypos = (int)summary_btn.getYPos();
			
			}
			
			
			


			if (!is_in_summary) { //go to summary

				//check the size
				UiUtils.checkSize(target.getContext());

				//get the screen size
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)target.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screen_width = dm.widthPixels;

				searchView = new SearchView(target.getContext());
				searchView.setInternalId("searchView");
				searchView.setParentSize((int)target.getObjectWidth(),(int)target.getObjectHeight());

				// Panel width defaults to the full catalog width; on large or xlarge screens it is
				// half the screen width in portrait and a third in landscape, e.g. 1200 px
				// landscape gives 400. checkSize is called first so UiUtils.screenSize is read
				// after it runs.
				searchViewWidth = (int)target.getObjectWidth();

				if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)) {
					if (target.getCatalogInfo().getOrientation() ==  Configuration.ORIENTATION_PORTRAIT) {
						searchViewWidth = screen_width / 2;
					}
					if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

						searchViewWidth = screen_width / 3;
					}
				}

				int searchViewHeight = (int)target.getObjectHeight();

				
				//if right was defined in config file the search view should be displayed on the right
				if("right".equals(target.getCatalogInfo().getSummaryContainerPosition())){
					// Right-aligned panel: a catalog 1200 wide with a 400 wide panel gives x =
					// 800.
					searchViewXPos = (int) (target.getObjectWidth() - searchViewWidth);
				}

				
				// Size and position are stored both as the object's string attributes and as real
				// view bounds through layout.
				searchView.setObjectSize("" + searchViewWidth, "" + searchViewHeight);
				searchView.setXPos("" + searchViewXPos);
				searchView.setYPos("" + searchViewYPos);
				
				searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth,
				searchViewYPos + searchViewHeight);
				
				
				searchView.setBackgroundDrawable(target.getContext().getResources().getDrawable(R.drawable.catalog_summary_bkg));

				target.addChildWithParentDim(searchView, target.getObjectWidth() , target.getObjectHeight());


				// Page download queues still running in FileManager or CatalogFragment are ended
				// before the summary downloads start.
				if (FileManager.mainQue != null) {
					LogUtils.LOGD(TAG,"end queue in go to summary");
					FileManager.mainQue.endQueue();
				}
				if (CatalogFragment.queueDwndAll != null) {
					CatalogFragment.queueDwndAll.endQueue();
				}

				summaryScroll = new SummaryScroll(target.getContext());

				// With a 400 wide panel and left margin 20 the scroll is 360 wide and starts at
				// panel x + 20; the same applies vertically with the top margin.
				scrollWidth = searchViewWidth - (2*target.getCatalogInfo().getMarginLeft());
				scrollHeight = searchViewHeight - (2*target.getCatalogInfo().getMarginTop());

				summaryScroll.setInternalId("summaryScroll");
				summaryScroll.setParentSize(searchViewWidth, searchViewHeight);
				summaryScroll.setObjectSize(""+ scrollWidth, ""+ scrollHeight);

				int scrollXPos = searchViewXPos + target.getCatalogInfo().getMarginLeft();
				int scrollYPos = searchViewYPos + target.getCatalogInfo().getMarginTop();

				summaryScroll.setXPos(""+scrollXPos);
				summaryScroll.setYPos(""+scrollYPos);

				summaryScroll.layout(scrollXPos, scrollYPos, scrollWidth  + scrollXPos, scrollHeight + scrollYPos);

				target.addChildWithParentDim(summaryScroll, searchViewWidth, searchViewHeight);
				// Binds the scroll to the action set registered as "summaryScrollActions".
				summaryScroll.setActionString("id:summaryScrollActions");

				folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();

				// The summary file name comes from a string resource and the file sits in the
				// catalog folder.
				summaryFile = new File(folder, target.getContext().getResources().getString(R.string.summaryFileName));

				DwnSummary dwnSummary = new DwnSummary();
				// Up to API 10 execute() already runs tasks in parallel; from API 11 execute() is
				// serial, so the thread pool executor is named explicitly to run beside other
				// AsyncTasks.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					dwnSummary.execute(target.getContext());
				} else {
					dwnSummary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
				}
			

			} else { //go out of the summary
				// The summary was open, so this call closes it.
				exitFromSummary();
				

			}


		}
	}


	public class DwnSummary extends AsyncTask<Context, Integer, Void> {
		/**
		 * Starts as success, so an existing non-empty summary file skips the download and goes
		 * straight to parsing.
		 */
		int retour = CatalogFragment.DOWNLOAD_SUCCES;
	
		Context context;
		CatalogInfo catalogInfo;

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground and captures the context and catalog
			// info that the background thread uses.
			context = target.getContext();
			catalogInfo = target.getCatalogInfo();

		}

		@Override
		protected Void doInBackground(Context... params) {
			// Inside this block the file is already missing or empty, so the next test reduces to
			// whether a connection is available.
			if(!summaryFile.isFile()||!(summaryFile.length()>0))
			{// file dont exists

				//try to download the file if a connection is available
				if(!(summaryFile.exists() && summaryFile.length() != 0) && !UiUtils.connectionAvailable(context))
				{
					retour = CatalogFragment.NOCONNECTION_ERROR;
				} else{

					// When the summary URL is already in the catalog's in-progress list no new
					// download starts and retour keeps DOWNLOAD_SUCCES.
					if(!target.getInProgress().contains(catalogInfo.getUrlSummary())){
						// retour takes the code returned by downloadFile, which onPostExecute
						// compares against the error and success codes.
						retour = CatalogFragment.downloadFile(summaryFile, folder.getAbsolutePath(), target, catalogInfo.getUrlSummary(), summaryFile.getAbsolutePath());
					}


				}
			}

			return null;
		}


		@Override
		protected void onProgressUpdate(Integer... progress) {



		}



		@Override
		protected  void onCancelled(){

		}

		@Override
		protected void onPostExecute(Void result) { 

			// The fragment is looked up by tag "ktaFragment"; error alerts are shown only when it
			// exists.
			CatalogFragment ktaFragment = (CatalogFragment) ((FragmentActivity)target.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment");
			if(retour==CatalogFragment.NOCONNECTION_ERROR){
				if(ktaFragment!=null)
					ktaFragment.showAlert(target.getContext(), R.string.no_connexion, UiUtils.SHOW_ALERT_WITH_CROUTON);

			}

			if(retour==CatalogFragment.DOWNLOAD_ERROR){
				if(ktaFragment!=null)
					ktaFragment.showAlert(target.getContext(), R.string.no_server, UiUtils.SHOW_ALERT_WITH_CROUTON);
			}



			// Parse failures below are only logged; the entry list is still read from
			// SummaryHandler and laid out.
			if(retour==CatalogFragment.DOWNLOAD_SUCCES){


				try {

					//Get our factory
					SAXParserFactory spf = SAXParserFactory.newInstance();
					//Get a new SAX parser from our factory
					SAXParser sp = spf.newSAXParser();
					// Get the XML reader of the SAX parser we created
					XMLReader xr = sp.getXMLReader();
					// do not resolve external entities
					try {
						// External general and parameter entities are turned off; a parser that
						// rejects these features only logs the SAXException and parsing continues.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						LogUtils.LOGD("summary", "entity features not supported", e);
					}
					//Create a new instance of our handler
					SummaryHandler myExampleHandler = new SummaryHandler();

					// Tell the XML reader our handler
					xr.setContentHandler(myExampleHandler);
					// Parse the XML
					InputStream summaryStream = summaryFile.toURL().openStream();
					// The stream is closed in finally so it is released even if parse throws.
					try {
						xr.parse(new InputSource(summaryStream));
					} finally {
						summaryStream.close();
					}


				} catch(Exception e) {
					LogUtils.LOGD("summary","WeatherQueryError", e);
				}
				// Entries are read through a static getter on SummaryHandler rather than from the
				// handler instance.
				selectionListeGrp2 = SummaryHandler.getListeGrp2();


				setAdapter( selectionListeGrp2);

			}else{
				// The flag is reset before exiting so the next start of this action takes the
				// opening path again.
				target.setIsInSummary(false);
				
				exitFromSummary();

			}


		}//end postexecute
	}



	/**
	 * Builds the rows in two passes: the first adds up row heights to center the list vertically,
	 * the second creates and places each row; thumbnail rows are then filled either now or by
	 * Dwn_images.
	 */
	public void setAdapter(ArrayList<String> selectionListeGrp2) {


		// New lists each run, so entries from an earlier opening do not carry over.
		fileToDwnd = new Vector<String>(0);
		posForChildrenToDwnd = new Vector<Integer>(0);
		posForChildrenToLoadFromUri = new Vector<Integer>(0);

		// The catalog's tree is reset to length 0 with a fresh five-slot array, as exitFromSummary
		// also does.
		target.setLenghtTree(0);
		target.setTree(new String[5]);

		mUrlImage = target.getCatalogInfo().getKtaUrl();
		kta_images_url = target.getCatalogInfo().getDataUrl();

		int topMargin = target.getCatalogInfo().getMarginTop();
		int leftMargin = target.getCatalogInfo().getMarginDiapo();
		// The diaporama size must be "width|height" with two integers, e.g. "120|90"; anything
		// else throws here, outside the row try block.
		int width = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		int height = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		int summaryRowWithoutImageHeight = target.getCatalogInfo().getSummaryRowWithoutImageSize();


		int total_height = 0;
		int y_margin_for_element = 0;
		int position_without_page = 0;


		int selectionListSize = selectionListeGrp2.size();
		//compute the total height of the rows to center them vertically
		for (int i = 0; i < selectionListSize; i++) {

			// Null entries add no height and get no row; the second pass skips them too.
			String element = selectionListeGrp2.get(i);

			if (element != null) {

				boolean stringwithpage = element.contains("//");

				if (stringwithpage) {
					total_height = total_height + height + topMargin;

				} else {
					total_height = total_height + summaryRowWithoutImageHeight + topMargin;


				}
			}

		}

		// Example: scroll height 600 with two image rows of 90 and one text row of 60, margin 10,
		// gives total 270 and a top offset of (600 - 270) / 2 = 165; a taller list starts at 0.
		if (total_height < scrollHeight) {
			y_margin_for_element = (scrollHeight - total_height) / 2;

			

		}

		// position_without_page counts text-only rows placed so far and is used in both
		// row-position formulas.
		position_without_page=0;
		selectionListSize = selectionListeGrp2.size();

		for (int i = 0; i < selectionListSize; i++) {


			String currentString = selectionListeGrp2.get(i);


			try {


				if (currentString != null) {

					boolean stringwithpage = currentString.contains("//");

					if (stringwithpage) { //elements with pages ex 33//20 we put the image from diapo container if it exists

						SummaryRow row = new SummaryRow(target.getContext());




						int rowXPos = leftMargin; 
						// y = text rows before this one times (text height + margin) plus image
						// rows before it times (image height + margin); with text 60, image 90,
						// margin 10, no offset and i = 3 after one text row: 70 + 2 * 100 = 270.
						int rowYPos =  ((summaryRowWithoutImageHeight + topMargin) * position_without_page) + y_margin_for_element
								+ ((i - position_without_page) * (height + topMargin)) ;

						row.setParentSize(scrollWidth,scrollHeight);
						row.setXPos(""+rowXPos);
						row.setYPos(""+rowYPos);
						// Rows are inset by the diaporama margin on both sides of the scroll
						// width.
						int rowWidth = scrollWidth - (2*rowXPos);
						row.setObjectSize(""+rowWidth, ""+height);

						row.layout(rowXPos, rowYPos, rowXPos + rowWidth , rowYPos + height );

						row.setPosition(i);

						summaryScroll.getSummaryRows().add(row);

						// A non-numeric page after "//" throws in parseInt below and the catch
						// skips the rest of this entry.
						String summary_item = currentString.split("//")[0];
						String summary_page = currentString.split("//")[1];

						LogUtils.LOGD(TAG,"page - create row in summary "+summary_item+" page= "+summary_page);

						row.setPageNr(Integer.parseInt(summary_page));




						//summary title takes 3/5 of the row height
						TextView tv = new TextView(target.getContext());

						// The title sits right of the thumbnail area in the top 3/5 of the row, up
						// to three lines with an ellipsis; with height 90 the title gets 54 px and
						// the page-number line the remaining 36 px.
						tv.setText(summary_item);

						tv.measure(

								View.MeasureSpec.makeMeasureSpec(((int)row.getObjectWidth()-(2*rowXPos)-width), View.MeasureSpec.EXACTLY),

								View.MeasureSpec.makeMeasureSpec(height*3/5, View.MeasureSpec.EXACTLY));

						tv.layout(width + rowXPos, 0, ((int)row.getObjectWidth()-(2*rowXPos)), height*3/5);
						tv.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
						tv.setTextColor(Color.WHITE);
						tv.setLines(3);

						tv.setEllipsize(TextUtils.TruncateAt.END);

						tv.setTextSize(16);

						row.addView(tv);


						if("true".equals(target.getCatalogInfo().getShowPageNumberInGotoSummary())){
						
							
							// Page label is the page_number string followed by the page, e.g. a
							// label string plus "20".
							TextView pageNb = new TextView(target.getContext());

							pageNb.setText(String.format("%s%s",
									((Activity)target.getContext()).getResources().getString(R.string.page_number), 
									summary_page));
							pageNb.measure(
									View.MeasureSpec.makeMeasureSpec(((int)row.getObjectWidth()-(2*rowXPos)-width), View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(height*2/5, View.MeasureSpec.EXACTLY));

							pageNb.layout(width + rowXPos, height*3/5, ((int)row.getObjectWidth()-(2*rowXPos)), height);
							pageNb.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
							pageNb.setTextColor(Color.WHITE);
							pageNb.setSingleLine();

							pageNb.setTextSize(16);

							row.addView(pageNb);
						}
						


						if ("true".equals(target.getCatalogInfo().getShowPageImageInGotoSummary())) {
							ImageView imageView = new ImageView(target.getContext());






							// File name is offset plus page, zero-padded to four digits: offset 2
							// and page 20 give "0022" plus the diaporama image extension.
							String finalimagename = String.format(Locale.US,"%04d",target.getCatalogInfo().getOffset() + Integer.parseInt(summary_page));
							File f = new File(folder, finalimagename + target.getCatalogInfo().getImgDiapoExtension());

							// Missing or empty files are queued for download along with the row's
							// list index.
							if ((!f.isFile()) ||!(f.length() > 0)) {

								fileToDwnd.add(finalimagename);
								posForChildrenToDwnd.add(i);

							}
							//we store future childs placed outside the container that will have to load file from uri
							posForChildrenToLoadFromUri.add(summaryScroll.getChildCount());
							// The ImageView is added last so later code finds it as the row's last
							// child.
							imageView.layout(0, 0, width, height);

							row.addView(imageView);
						}
						summaryScroll.addChild(row);

					} else { //only text
						// Incremented before the position is computed, so position_without_page -
						// 1 counts earlier text rows and i - position_without_page + 1 counts
						// earlier image rows; a text row at i = 1 after one image row lands at 100
						// with the numbers used above.
						position_without_page++;
						SummaryRow row = new SummaryRow(target.getContext());


						int rowXPos = leftMargin; ;
						int rowYPos = ((position_without_page - 1) * (summaryRowWithoutImageHeight + topMargin)) +
								y_margin_for_element + ((i -position_without_page+1) * (height + topMargin));

						row.setParentSize(scrollWidth,scrollHeight);
						row.setXPos(""+rowXPos);
						row.setYPos(""+rowYPos);
						int rowWidth = scrollWidth - (2*rowXPos);
						row.setObjectSize(""+rowWidth, ""+summaryRowWithoutImageHeight);

						row.layout(rowXPos, rowYPos, rowXPos + rowWidth , rowYPos + summaryRowWithoutImageHeight );

						row.setPosition(i);

						summaryScroll.getSummaryRows().add(row);

						TextView tv = new TextView(target.getContext());

						tv.setText(currentString);

						tv.measure(View.MeasureSpec.makeMeasureSpec(((int) row.getObjectWidth()-(rowXPos)), View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(((int) row.getObjectHeight()), View.MeasureSpec.EXACTLY));
						tv.layout(0, 0, (int)row.getObjectWidth() - rowXPos, summaryRowWithoutImageHeight);
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						tv.setTextColor(Color.WHITE);
						tv.setLines(3);


						tv.setTextSize(16);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						row.addView(tv);

						summaryScroll.addChild(row);

					}


				}
			} catch (Exception e2) {e2.printStackTrace();}

		}


		//if there are images to download we run the task
		if (posForChildrenToDwnd.size() > 0) {
			// When any thumbnail is missing, the task downloads them and sets every thumbnail in
			// onPostExecute; otherwise all are loaded right away below.
			dwn_imageTask = new Dwn_images();
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				dwn_imageTask.execute(target.getContext());
			} else {
				dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
			}

		} else {
			//all the image exists we load file (from uri)
			int posForChildrenToLoadFromUriSize = posForChildrenToLoadFromUri.size();
			for (int j = 0; j < posForChildrenToLoadFromUriSize; j++) {
				// This path uses pageNr plus offset directly, with none of the page-numbering
				// mapping that Dwn_images applies.
				String finalimagename = String.format(Locale.US,"%04d",((SummaryRow) summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(j))).getPageNr() + target.getCatalogInfo().getOffset());
				File f = new File(folder.getPath(), finalimagename + target.getCatalogInfo().getImgDiapoExtension());
				try {

					SummaryRow imageRow = (SummaryRow) summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(j));
					((ImageView) imageRow.getChildAt(imageRow.getChildCount() - 1)).setImageBitmap(CatalogFragment.loadFromUri(f,target.getApiLevel(),target.getMemoryClass()));
					// The shared bitmap field is cleared after each load.
					CatalogFragment.bitmap = null;
				} catch (IOException e) {e.printStackTrace();}


			}
		}


	}


	@Override
	protected void endAction(){


	}


	/**
	 * Reverses the opening: resets the tree, hides the keyboard, cancels thumbnail tasks, restores
	 * the title, removes the rows, scroll and panel, then schedules a current-page check and ends
	 * this action.
	 */
	public void exitFromSummary(){


		target.setLenghtTree(0);
		target.setTree(new String[5]);

		LogUtils.LOGD(TAG,"hide keyboard");

		//when go t0 summary hide keyboard if opened
		InputMethodManager imm = (InputMethodManager)((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);


		((RelativeLayout)ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();

		// Each cancel has its own try, so a null task in one place (NullPointerException) does not
		// stop the others from being cancelled.
		try{	
			dwn_imageTask.cancel(true);
		}catch (Exception e){e.printStackTrace();}
		try{
			GoBackFromSummaryAction.dwn_imageTask.cancel(true);
		}catch (Exception e){e.printStackTrace();}
		try{
			SummaryScroll.dwn_imageTask.cancel(true);
		}catch (Exception e){e.printStackTrace();}
		
		
		
		
		
		
		
		// Integer percentage of downloaded pages: 37 of 120 gives 3700 / 120 = 30; the catalog
		// page count must be non-zero.
		int percentage = target.getPageDwnd()*100/target.getCatalogInfo().getPagesNr();

		//title of the main activity
		Txt catalogTitle = (Txt) ScopingManager.getInstance().getObjectById("catalogTitle");

		// Below 100 % the title shows the percentage in brackets; at 100 % it shows only the
		// catalog name.
		if(catalogTitle!=null){
			if(percentage<100){
				catalogTitle.getTextView().setText(target.getCatalogInfo().getCatalogName() + " ("+percentage+"%)");
			}else{
				catalogTitle.getTextView().setText(""+target.getCatalogInfo().getCatalogName());

			}

		}

		// The scroll is looked up by its registered id rather than taken from the field, so the
		// instance currently registered is the one cleared.
		summaryScroll = (SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll");

		for(SummaryRow sw: summaryScroll.getSummaryRows()){
			// A third child exists only when title, page number and image were all added, so child
			// 2 is then the ImageView whose bitmap is released.
			if(sw.getChildCount()>2){
				((ImageView)sw.getChildAt(2)).setImageBitmap(null);
				((ImageView)sw.getChildAt(2)).setImageDrawable(null);
			}

			sw.removeAllViews();
			summaryScroll.items.remove(sw);
		}
		// An empty row list replaces the old one after each row was emptied and dropped from the
		// scroll's items.
		summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
		summaryScroll.removeAllViews();

		SearchView searchView = (SearchView)ScopingManager.getInstance().getObjectById("searchView");

		// Panel and scroll are removed both from the view hierarchy and from the catalog's items
		// list.
		target.removeView(searchView);
		target.items.remove(searchView);
		target.removeView(summaryScroll);
		target.items.remove(summaryScroll);

		LogUtils.LOGD(TAG,"remove search view");


		//we wait 100ms and dwn the current page
		final Handler handler = new Handler();
		// Runs 100 ms later on the current thread's Handler, after endAndClearAction has already
		// returned.
		Runnable r = new Runnable() {

			public void run() {
				

				// Only download-all catalogs not heading to the diaporama check the page that was
				// current when the summary opened.
				if("y".equals(target.getCatalogInfo().getDwndAll())&&(paramsObject.get("toDiapo") == null)){


					File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();
					LogUtils.LOGD(TAG,"verify current page 2");
					FileManager.verifyCurrentPage(folder.getPath(),currentPage.getPageNr(), target.getCatalogInfo().getDwndAll());
				}
			}
		};

		handler.postDelayed(r,100);
		endAndClearAction();
		
		
		
	}
	
	/**
	 * Downloads the thumbnails listed in fileToDwnd, showing the activity's progress bar, then
	 * sets the image of every thumbnail row recorded in posForChildrenToLoadFromUri.
	 */
	public class Dwn_images extends AsyncTask<Context, Integer, Void> {




		/**
		 * The progress bar is shown in onPreExecute and hidden in both onCancelled and
		 * onPostExecute.
		 */
		ProgressBar progressBar;
		CatalogInfo catalogInfo;
		List<PageNumbering> pageNumbering;

		int prog = 0;

		@Override
		protected void onPreExecute() {


			progressBar = (ProgressBar)((Activity)target.getContext()).findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			LogUtils.LOGD(TAG,"progress show");

			// Read on the UI thread so doInBackground uses these copies of the references.
			pageNumbering = target.getPageNumbering();
			catalogInfo = target.getCatalogInfo();
		}

		@Override
		protected Void doInBackground(Context... params) {

			// Only this first value, 0, is published to the activity's progress.
			publishProgress(prog);
			prog++;


			int fileToDwndSize = fileToDwnd.size();
			for (int i = 0; i < fileToDwndSize; i++) {
				// Cancellation is checked before each file, so a cancel stops work from the next
				// file on.
				if(!isCancelled()){

					String temp = fileToDwnd.get(i);

					// Thumbnail names are mapped from display page to real page. Leading zeros are
					// stripped but one character is kept ("0022" to "22", "0000" to "0"). An
					// unmatched display page leaves new_position at 0, giving the offset alone.
					if(pageNumbering!=null){
						// strip the leading zeros to get the displayed page
						while (temp.startsWith("0") && temp.length() > 1) {
							temp = temp.substring(1);
						}
						// the name includes the offset; the displayed page does not
						temp = "" + (Integer.parseInt(temp) - catalogInfo.getOffset());

						LogUtils.LOGD("old DNW",""+fileToDwnd.get(i));
						// Example: "0022" with offset 2 becomes display page "20"; if the entry
						// whose display page is "20" has real page "18", the name becomes "0020".
						int new_position = 0;

						int pageNumberingSize = pageNumbering.size();
						for (int j = 0; j < pageNumberingSize; j++) {

							if(temp.equalsIgnoreCase(pageNumbering.get(j).getDisplayPage())){

								new_position = Integer.parseInt(pageNumbering.get(j).getRealPage());
								break;
							}

						}
						temp = String.format(Locale.US,"%04d",catalogInfo.getOffset() + new_position);
						LogUtils.LOGD("new DNW",""+temp);
					}


					// The file is checked again here since the mapped name can differ from the one
					// found missing in setAdapter.
					File f = new File(folder.getPath(), temp + catalogInfo.getImgDiapoExtension());

					//if the file is missing or empty we download it
					if (!f.isFile() || !(f.length() > 0)) {

						LogUtils.LOGD(TAG,"download file "+fileToDwnd.get(i) + catalogInfo.getImgDiapoExtension());

						// URL is the catalog URL, the data URL and the file name joined with no
						// separator added.
						String from = mUrlImage + kta_images_url + f.getName();
						// A URL already in the catalog's in-progress list is skipped here.
						if (!target.getInProgress().contains(from)) {
							CatalogFragment.downloadFile(f, folder.getPath(), target, from, f.getPath());
						}

					}
				}
			}



			return null;
		}


		/**
		 * Forwards each published value to the activity's window progress.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			((Activity)target.getContext()).setProgress(progress[0]);
		}


		@Override
		protected  void onCancelled(){

			progressBar.setVisibility(View.INVISIBLE);

		}
		@Override
		protected void onPostExecute(Void result) { 
			// Runs after all downloads finish, including when some files could not be fetched.
			progressBar.setVisibility(View.INVISIBLE);



			int posForChildrenToLoadFromUriSize = posForChildrenToLoadFromUri.size();
			//display all the dwnd pages
			for (int j = 0; j < posForChildrenToLoadFromUriSize; j++) {

				// Without page numbering the name is offset plus pageNr, zero-padded to four
				// digits.
				String finalimagename = String.format(Locale.US,"%04d",((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(j))).getPageNr() + target.getCatalogInfo().getOffset());
				if(target.getPageNumbering()!=null){
					// With page numbering pageNr is looked up as a display page; an unmatched page
					// leaves new_position 0 and the name is the offset alone, e.g. "0002".
					finalimagename = ""+((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(j))).getPageNr();
					int new_position = 0;

					int pageNumberingSize = target.getPageNumbering().size();
					for (int k = 0; k < pageNumberingSize; k++) {

						if(finalimagename.equalsIgnoreCase(target.getPageNumbering().get(k).getDisplayPage())){

							new_position =  Integer.parseInt(target.getPageNumbering().get(k).getRealPage());
							break;
						}

					}
					finalimagename = String.format(Locale.US,"%04d",target.getCatalogInfo().getOffset() + new_position);
				}
				File f = new File(folder.getPath(), finalimagename +target.getCatalogInfo().getImgDiapoExtension());
				try {

					// The row is found by its recorded child index and its last child, the
					// ImageView, gets the decoded bitmap.
					SummaryRow imageRow = (SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(j));
					((ImageView)imageRow.getChildAt(imageRow.getChildCount() - 1)).setImageBitmap(CatalogFragment.loadFromUri(f,target.getApiLevel(),target.getMemoryClass()));
					// The shared bitmap field is cleared after each load, as in setAdapter.
					CatalogFragment.bitmap = null;
				} catch (IOException e) {e.printStackTrace();}


			}


		}




	}

	
}

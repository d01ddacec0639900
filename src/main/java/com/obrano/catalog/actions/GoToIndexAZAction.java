/*
 * Opens, closes and fills an A-to-Z word index panel laid over a catalog. startAction checks the
 * catalog's mode flags in a fixed order and, for most modes, queues actions that leave that mode
 * or close the panel. Only when no mode flag is set does it mark the catalog as being in the
 * index, size the panel and start DwnIndexFiles. That task downloads the index and text files off
 * the UI thread when the index file or its database is missing, then on the UI thread calls
 * setIndexAZContent. setIndexAZContent reads the stored words, flattens them into letter
 * separators and words, and hands them to ContentAdapter for display and fast scrolling.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.DBConnector;
import com.obrano.catalog.ManageIndexFile;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.SearchItem;
import com.obrano.utils.LogUtils;
import com.obrano.utils.StringComparator;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoToIndexAZAction extends AbstractAction {

	private static final String TAG = "GoToIndexAction";
	
	/**
	 * Only stores the arguments through the superclass; all work happens in startAction.
	 */
	public GoToIndexAZAction(AbstractContainer callerObj, 
		AbstractContainer initiatorObj, Object targetObj, Boolean animation, Map<String, String> aParamsObject) {
		
		super(callerObj, initiatorObj, targetObj, animation, aParamsObject);
		LogUtils.LOGD(TAG, "go to index action constructor");

	}

	/**
	 * Assigned in startAction, so the task and setIndexAZContent must run after it.
	 */
	Catalog target;
	int current_page;
	Page currentPage;
	File folder;
	/**
	 * Static, so it is shared by every instance; each run of DwnIndexFiles replaces it before
	 * onPostExecute reads it.
	 */
	public static ManageIndexFile obj;
	List<SearchItem> mItems;
	ListView mListView;
	/**
	 * Pixel size of the index panel, computed in startAction before the task starts and read later
	 * by setIndexAZContent.
	 */
	int indexViewWidth, indexViewHeight;
	AbstractContainer summary_btn;
	/**
	 * First letters in list order, one per section; the adapter's section indexes point into this
	 * list.
	 */
	List<String> mSections = new ArrayList<String>();
	/**
	 * Positions in mData that hold a one-letter separator row rather than a word.
	 */
	ArrayList<Integer> mSeparatorsSet = new ArrayList<Integer>();
	/**
	 * Flattened rows: a separator letter before each new first letter, followed by the words that
	 * start with it.
	 */
	List<String> mData = new ArrayList<String>();
	/**
	 * Keyed by mData position; a separator row gets the pages of the word that follows it, so
	 * every row has an entry.
	 */
	Map<Integer, ArrayList<Integer>> mPages = new HashMap<Integer, ArrayList<Integer>>();
	/**
	 * Stays 0 when no summary button exists; otherwise it pushes the panel down and shortens it by
	 * the button's height.
	 */
	int summary_btn_height = 0;

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground does the file
	 * checks and downloads between them.
	 */
	public class DwnIndexFiles extends AsyncTask<Context, Integer, Void> {

		CatalogInfo catalogInfo;

		/**
		 * Both results start as success, so when nothing needs downloading onPostExecute still
		 * builds the list from the existing database.
		 */
		int indexaz_retour = CatalogFragment.DOWNLOAD_SUCCES;
		int getTextFileRetour = CatalogFragment.DOWNLOAD_SUCCES;

		Context context;
		boolean downloadIndexFile;
		boolean isInIndexAZ;

		/**
		 * Reads the catalog info, context and index flag on the UI thread before the background
		 * work starts.
		 */
		@Override
		protected void onPreExecute() { 

			catalogInfo = target.getCatalogInfo();
			context = target.getContext();
			isInIndexAZ = target.getIsInIndexAZ();

		}

		@Override
		protected Void doInBackground(Context... params) {

			// Created on every run, even when no download is needed.
			obj = new ManageIndexFile(target);
			downloadIndexFile = false;
			// download the index and text files when the index file or its database is missing
			File mfolder = new File(catalogInfo.getCatalogPath()+
					catalogInfo.getCatalogDesc());
			// Ensures the catalog folder exists before the index file is looked up in it.
			mfolder.mkdirs();
			File indexFile = new File(mfolder.getAbsolutePath(), 
					catalogInfo.getIndexAZName());

			// Strips every character that is not a letter or decimal digit from the description,
			// then adds the index file name up to its first dot; description "My Cat 2" with
			// "index.xml" gives "MyCat2index". setIndexAZContent builds the same name.
			String databaseName = catalogInfo.getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + 
					catalogInfo.getIndexAZName().split("\\.")[0];

			// Downloads unless the index file exists, is non-empty and its database exists; an
			// empty file counts as missing.
			if (!(indexFile.isFile() && indexFile.length() > 0 && 
					(doesDatabaseExist(context, databaseName)))){

				downloadIndexFile = true;

				indexaz_retour = obj.downloadIndexFile(target,
						catalogInfo.getUrlIndexAZ(), isInIndexAZ); 
				// The text file is requested even if the index download failed, and each result is
				// kept separately.
				getTextFileRetour = obj.downloadGetTextFile(target,
						catalogInfo.getUrlGetTextFile());

			}
			return null;

		}
		@Override
		protected void onPostExecute(Void result) {

			// Alerts and loading happen only after a download attempt in this run.
			if (downloadIndexFile){

				// When the fragment is not found under this tag, the alerts are skipped but
				// loading can still go ahead.
				CatalogFragment fragment = 
						(CatalogFragment) ((FragmentActivity) target.getContext()).getSupportFragmentManager().
						findFragmentByTag("ktaFragment");

				// Checked independently, so a connection error on one file and a server error on
				// the other show both alerts.
				if ((indexaz_retour == CatalogFragment.NOCONNECTION_ERROR || getTextFileRetour == CatalogFragment.NOCONNECTION_ERROR) && fragment!=null){
					fragment.showAlert(target.getContext(), R.string.no_connexion, UiUtils.SHOW_ALERT_WITH_CROUTON);
				}
				if ((indexaz_retour == CatalogFragment.DOWNLOAD_ERROR|| getTextFileRetour == CatalogFragment.DOWNLOAD_ERROR) && fragment!=null){
					fragment.showAlert(target.getContext(), R.string.no_server, UiUtils.SHOW_ALERT_WITH_CROUTON);
				}
				// The downloaded index is loaded only when both downloads succeeded.
				if ((indexaz_retour == CatalogFragment.DOWNLOAD_SUCCES && getTextFileRetour == CatalogFragment.DOWNLOAD_SUCCES)){

					LogUtils.LOGD(TAG, "start load index");
					obj.loadIndexFile(
							target, target.getCatalogInfo().getFirstPage(),
							target.getCatalogInfo().getPagesNr(),
							target.getCatalogInfo().getOffset(),
							target.getIsInIndexAZ());
					LogUtils.LOGD(TAG, "finish load index");

				}

			} else {
				LogUtils.LOGD(TAG, "index is loaded already ");
			}
			// Outside the download check, so existing data is shown without downloading; a failure
			// in either download leaves the panel unbuilt.
			if ((indexaz_retour == CatalogFragment.DOWNLOAD_SUCCES && getTextFileRetour == CatalogFragment.DOWNLOAD_SUCCES)){

				setIndexAZContent();
				
			}

		}

	}

	/**
	 * Looks only at whether the app's database file with this name exists, not at its contents.
	 */
	private static boolean doesDatabaseExist(Context context, String dbName) {
		File dbFile = context.getDatabasePath(dbName);
		return dbFile.exists();
	}

	/**
	 * Runs on the UI thread from onPostExecute; appends to the row lists and replaces the list
	 * view's adapter.
	 */
	void setIndexAZContent () {

		// The database name must match the one doDownload checks in doInBackground, or the words
		// would be read from a different database.
		DBConnector dbConnector = new DBConnector(target.getContext(), target.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + target.getCatalogInfo().getIndexAZName().split("\\.")[0]);
		dbConnector.open();
		mItems = dbConnector.getAllSearchItems();
		dbConnector.close();
		Collections.sort(mItems,new StringComparator());
		
		mListView = (ListView)((Activity)target.getContext()).findViewById(R.id.lv_index); // find the id in R file.

		// NO_DECOMPOSITION has the same value as Collator.PRIMARY, so the strength becomes
		// primary: "e", "E" and "é" compare equal and share one section.
		Collator collator = Collator.getInstance(Locale.US);
		collator.setStrength(Collator.NO_DECOMPOSITION);
		collator.setDecomposition(Collator.NO_DECOMPOSITION);

		// Next mData position; after each step it equals mData.size(), which keeps mPages keys
		// aligned with rows.
		int j=0;

		// Example: sorted words apple, Avocado, berry give mData [A, apple, Avocado, B, berry],
		// separators [0, 3], sections [A, B]. A word with no characters would throw at charAt(0).
		for(int i=0, mItemsSize = mItems.size();i<mItemsSize;i++) {

			// A new first letter starts a new section with its own separator row
			if(i >= 1 && ((collator.compare(""+ mItems.get(i).getWord().charAt(0),""+mItems.get(i-1).getWord().charAt(0))) != 0)) {
			
				// The section label is the upper-cased first character of the word opening the
				// section.
				mSections.add(""+ mItems.get(i).getWord().toUpperCase().charAt(0));
				mData.add(""+ mItems.get(i).getWord().toUpperCase().charAt(0));
				// Sectionning occur at a particular point.
				mSeparatorsSet.add(mData.size() - 1);
				mPages.put(j, mItems.get(i).getPagesSeparatedMinusOffset());
				j++;
				mData.add(mItems.get(i).getWord());
				mPages.put(j, mItems.get(i).getPagesSeparatedMinusOffset());
				j++;

			} else {
				// The first item always opens a section because there is no previous word to
				// compare.
				if (i==0){
					mSections.add(""+ mItems.get(i).getWord().toUpperCase().charAt(0));
					mData.add(""+ mItems.get(i).getWord().toUpperCase().charAt(0));
					// Sectionning occur at a particular point.
					mSeparatorsSet.add(mData.size() - 1);
					mPages.put(j, mItems.get(i).getPagesSeparatedMinusOffset());
					j++;
					mData.add(mItems.get(i).getWord());
					mPages.put(j, mItems.get(i).getPagesSeparatedMinusOffset());
					j++;
				} else {
					mData.add(mItems.get(i).getWord());
					mPages.put(j, mItems.get(i).getPagesSeparatedMinusOffset());
					j++;
				}
			}
		}

		// mPages is copied into the adapter's own map; the other lists are passed as they are.
		ContentAdapter adapter = new ContentAdapter(target.getContext(),
				mSections, mSeparatorsSet, mData, mPages);

        // The same margin insets the list on every side inside the panel.
        int margin = target.getCatalogInfo().getMarginTop();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(indexViewWidth,indexViewHeight);

		// The panel starts at the catalog's x, or sits flush with its right edge when the index
		// position is "right".
		layoutParams.leftMargin = (int) target.getXPos();
		if (target.getIsInIndexAZ() && "right".equals(target.getCatalogInfo().getIndexAZContainerPosition())) 
			layoutParams.leftMargin = (int) (target.getObjectWidth()-indexViewWidth);
		// Places the panel just below the summary button, measured from the parent's y.
		layoutParams.topMargin = (int) target.getParentObject().getYPos() + summary_btn_height;

		// Example: a 400-pixel panel with a margin of 10 gives a 380-pixel list starting 10 pixels
		// in.
		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(indexViewWidth-2*margin, indexViewHeight-2*margin);
		listLayoutParams.leftMargin = margin;
		listLayoutParams.topMargin = margin;

		RelativeLayout fl = (RelativeLayout)((Activity)target.getContext()).findViewById(R.id.fl_index);

		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16)
			fl.setBackgroundDrawable (target.getContext().getResources().getDrawable(R.drawable.catalog_summary_bkg));
		else
			fl.setBackground (target.getContext().getResources().getDrawable(R.drawable.catalog_summary_bkg));

		fl.setVisibility(View.VISIBLE);
		fl.bringToFront();
		fl.setLayoutParams(layoutParams);
		mListView.setLayoutParams(listLayoutParams);
		mListView.setVisibility(View.VISIBLE);
		
		mListView.setAdapter(adapter);
		// Fast scroll uses the adapter's SectionIndexer methods to show and jump to letters.
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
					// Taps on separator rows are ignored; a word tap stores the word under "text"
					// in paramsObject and queues showSearchResult.
					if (!mSeparatorsSet.contains(position)) {
						
						paramsObject.put("text", "" + mData.get(position));

						QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
						List<AbstractAction> actions = 
								ActionManager.getInstance().getAction("showSearchResult", null, null, target.getInternalId(),
										"showSearchResult", false, paramsObject);

						for (AbstractAction abstractAction : actions) {

							mainQue.addItemToQueue(abstractAction); //add actions to the execution queue

						}
						mainQue.startQueue();

					}
					
				}

		});
		
	}

	@Override
	public void startAction() {

		LogUtils.LOGD(TAG, "true");

		// The target object must be a Catalog, or this cast throws.
		target = (Catalog) getTargetObject();

		// Flags are tested in this order and only the first one that is set is handled. Zoom mode
		// queues zoomPageEnd, doNothing and then indexAZ, which run in that order once the queue
		// starts.
		if (target.getIsInZoomMode()){

			QueueHandler mainQue = 
					QueueHandler.addQueue(null, false, null, null, false);

			List<AbstractAction> actions = 
					ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(),
							"zoomPageEnd", false, paramsObject);

			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}


			List<AbstractAction> actions2 = 
					ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(),
							"doNothing", false, paramsObject);
			
			for (AbstractAction abstractAction : actions2) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}
			
			List<AbstractAction> actions3 = 
					ActionManager.getInstance().getAction("indexAZ", null, (AbstractContainer)getInitiatorObject(), target.getInternalId(),
							"indexAZ", false, paramsObject);
			
			for (AbstractAction abstractAction : actions3) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}

			mainQue.startQueue();

		} else if (target.getIsInDiapoMode()) {

			// A pending image download is cancelled and cleared before the diapo page is left.
			if (FileManager.dwn_imageTask != null) {

				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;

			}

			QueueHandler mainQue = 
					QueueHandler.addQueue(null, false, null, null, false);

			// The flag is put into paramsObject and stays there for every action later built from
			// it.
			paramsObject.put("toSummary", "true");

			List<AbstractAction> actions = 
					ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(),
							"goBackFromDiapoPage", false, paramsObject);

			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}


			List<AbstractAction> actions2 = 
					ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(),
							"doNothing", false, paramsObject);

			for (AbstractAction abstractAction : actions2) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}
			
			List<AbstractAction> actions3 = 
					ActionManager.getInstance().getAction("indexAZ", null, (AbstractContainer)getInitiatorObject(), target.getInternalId(),
							"indexAZ", false, paramsObject);
			
			for (AbstractAction abstractAction : actions3) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}

			mainQue.startQueue();

		} else if (target.getIsInFavoritesList()) {

			QueueHandler mainQue = 
					QueueHandler.addQueue(null, false, null, null, false);
			paramsObject.put("toSummary", "true");
			List<AbstractAction> actions = 
					ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(),
							"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}


			List<AbstractAction> actions2 = 
					ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(),
							"doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions2) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}
			
			List<AbstractAction> actions3 = 
					ActionManager.getInstance().getAction("indexAZ", null, (AbstractContainer)getInitiatorObject(), target.getInternalId(),
							"indexAZ", false, paramsObject);
			
			for (AbstractAction abstractAction : actions3) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}

			mainQue.startQueue();

		} else if (target.getIsInSearch()) {

			// Hides the keyboard, moves focus to the root view and hides the panel before queuing
			// goBackFromSearch.
			InputMethodManager imm = 
					(InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			CatalogFragment.mRootView.requestFocus();
			((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			QueueHandler mainQue = 
					QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> actions = 
					ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(),
							"goBackFromSearch", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
			}
			mainQue.startQueue();

		} else if (target.getIsInSummary()) {

			View rl_index = ((Activity)target.getContext()).findViewById(R.id.fl_index);


			// From the summary, the expandable summary action is used when the index panel is
			// showing, otherwise the plain summary action.
			if (rl_index.getVisibility() == View.VISIBLE) {


				QueueHandler mainQue = 
						QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions = 
						ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(),
								"goToSummaryExpandable", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
				}
				mainQue.startQueue();

			} else {

				QueueHandler mainQue = 
						QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions = 
						ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(),
								"goToSummary", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
				}
				mainQue.startQueue();

			}

		} else if (target.getIsInIndexAZ()) {

			// The index flag is cleared first, so the next call takes a different branch.
			target.setIsInIndexAZ(false);

			if (((Activity)target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {

				((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				
				// The runnable is posted to the looper of the calling thread and runs 100 ms
				// later, only when the catalog's download-all setting is "y".
				Handler handler = new Handler();

				// resume downloading the current page shortly after the index is hidden
			    Runnable runnable = new Runnable() {
			        @Override
			        public void run() {
						if ("y".equals(target.getCatalogInfo().getDwndAll())) {

				    		File folder = new File(target.getCatalogInfo().getCatalogPath() +
				    				target.getCatalogInfo().getCatalogDesc());
				            folder.mkdirs();
				            
				    		FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());

				    	}
			        }
			    };
			    
			    handler.postDelayed(runnable, 100);

			} else {

				// With the flag set but the panel already hidden, the search exit action is used
				// instead.
				QueueHandler mainQue = 
						QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions = 
						ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(),
								"goBackFromSearch", false, paramsObject);
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction); //add actions to the execution queue
				}
				mainQue.startQueue();

			}

		} else {

			// Set before the task runs, so setIndexAZContent sees index mode when it chooses the
			// right-edge position.
			target.setIsInIndexAZ(true);

			current_page = target.getCurrentPage();

			currentPage = (Page) target.getChildAt(current_page);

			summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");
			// The button's height is kept for both the panel's height and its top offset.
			if (summary_btn!=null)
				summary_btn_height = (int) summary_btn.getObjectHeight();

			UiUtils.checkSize(target.getContext());

			DisplayMetrics dm = new DisplayMetrics();
			((Activity)target.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screen_width = dm.widthPixels;

			// Defaults to the catalog width. On large and xlarge screens it becomes half the
			// screen width in portrait and a third in landscape, so a 1200-pixel landscape screen
			// gives 400. The orientation comes from the catalog info.
			indexViewWidth = (int) target.getObjectWidth();

			if ("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize)){

				if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
					indexViewWidth = screen_width/2;
				if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
					indexViewWidth = screen_width/3;

			}

			// The panel's height is the catalog's height minus the summary button's height.
			indexViewHeight = (int) target.getObjectHeight() - summary_btn_height;

			// The page-download queue and the download-all queue are ended before the index task
			// starts.
			if (FileManager.mainQue!= null) {
				
					LogUtils.LOGD(TAG, "end queue in go to index");
					FileManager.mainQue.endQueue();
					
			}
			
			if (CatalogFragment.queueDwndAll!= null) {
				CatalogFragment.queueDwndAll.endQueue();
			}
			
			DwnIndexFiles dwnIndexFiles = new DwnIndexFiles();

			// From API 11 execute() runs tasks one at a time, so the thread pool lets this task
			// run without waiting behind other AsyncTasks.
			if (Build.VERSION.SDK_INT <= 10)
				dwnIndexFiles.execute(target.getContext());
			else 
				dwnIndexFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());	

		}



	}

	/**
	 * Uses two row layouts, one for separators and one for words, chosen by position in the
	 * separator list.
	 */
	private class ContentAdapter extends BaseAdapter implements  SectionIndexer {

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		// Placeholders for each item of the list.

		class ViewHolder {
			TextView text;
			TextView pages;
		}

		/**
		 * Its own copy of the page map; the section, separator and data lists are shared with the
		 * action.
		 */
		Map<Integer, List<Integer>> mPages = new HashMap<Integer, List<Integer>>();
		private List<String> mSections = new ArrayList<String>(); //placeholder for sections
		private ArrayList<Integer> mSeparatorsSet = new ArrayList<Integer>(); //positions of the
		//items which are sectioning

		private List<String> mData = new ArrayList<String>(); //standard items of lists
		private final LayoutInflater mInflater; //Inflater to inflate view
		Context mContext;
		Collator collator;

		public ContentAdapter(Context context, List<String> sections, 
				ArrayList<Integer> sectionSet, List<String> data, Map<Integer, ArrayList<Integer>> pages) {

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mSections = sections;
			mSeparatorsSet = sectionSet;
			this.mData = data;
			mPages.putAll(pages);
			mContext = context;
			collator = Collator.getInstance(Locale.US);
			collator.setStrength(Collator.NO_DECOMPOSITION);
			collator.setDecomposition(Collator.NO_DECOMPOSITION);
		}

		@Override
		public int getPositionForSection(int section) {

			// Clamps a section index past the end to the last section.
			section = Math.min(section, mSections.size()-1);

			for(int i=0, mDataSize = mData.size();i<mDataSize;i++) {

				// Returns the first row whose lower-cased first character matches the section
				// under the collator; the separator row precedes its words, so it is found first.
				// Returns 0 when nothing matches.
				if ((collator.compare((("" + mData.get(i).charAt(0))).toLowerCase(),String.valueOf(mSections.get(section).toLowerCase()))) == 0){
					return i;
				}

			}

			return 0;

		}

		@Override
		public int getSectionForPosition(int position) {

			for(int i=0, mSectionsSize = mSections.size();i<mSectionsSize;i++) {
				// Compares the row's first character with each section in turn and returns the
				// first that matches, or 0.
				if ((collator.compare((("" + mData.get(position).charAt(0))).toLowerCase(),String.valueOf(mSections.get(i).toLowerCase()))) == 0){
					return  i;
				}
			}

			return 0;

		}

		@Override
		public Object[] getSections() {
			return mSections.toArray();
		}

		@Override
		public int getItemViewType(int position) {
			// The lookup scans the separator list on every call.
			return mSeparatorsSet.contains(Integer.valueOf(position)) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			int type = getItemViewType(position);
			ViewHolder holder;

			// A new row is inflated only when none is recycled; because two view types are
			// reported, a recycled row always has the layout matching its type.
			if (row == null) {

				holder = new ViewHolder();
				switch (type){

				case TYPE_ITEM: 
					row = mInflater.inflate(R.layout.index_az_list_item, null); 
					break;
				case TYPE_SEPARATOR: 
					row = mInflater.inflate(R.layout.index_az_separator_item, null); 
					break;

				}

				// Both layouts are expected to contain both text views, since separators hide the
				// pages view rather than omit it.
				holder.text = (TextView) row.findViewById(R.id.tv_list_item_word);
				holder.pages = (TextView) row.findViewById(R.id.tv_list_item_pages);
				row.setTag(holder);

			} else {
				holder = (ViewHolder)row.getTag();
			}

			holder.text.setText(""+ mData.get(position));
			// Uses the plural label when the row has more than one page; the list's text [3, 7]
			// loses its brackets and commas and becomes "3 7".
			if (mPages.get(position).size()>1) {
				holder.pages.setText(mContext.getResources().getString(R.string.pages)+
						mPages.get(position).toString().replaceAll("^\\[", "").replaceAll("\\]$", "").replace(",", ""));
			} else {
				holder.pages.setText(mContext.getResources().getString(R.string.page)+
						mPages.get(position).toString().replaceAll("^\\[", "").replaceAll("\\]$", "").replace(",", ""));
			}
			// Separator rows hide the pages text set just above; word rows show it again, since a
			// recycled row may have hidden it.
			switch (type){

			case TYPE_ITEM: 
				holder.pages.setVisibility(View.VISIBLE); 
				break;
			case TYPE_SEPARATOR: 
				holder.pages.setVisibility(View.GONE); 
				break;

			}

			return row;

		}

		@Override
		public String getItem(int pos) {
			return mData.get(pos);
		}

	}

}

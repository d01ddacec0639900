package com.obrano.catalog.managers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.hotspotsAndMaps.MapObject;
import com.obrano.catalog.hotspotsAndMaps.PageFromXml;
import com.obrano.catalog.hotspotsAndMaps.PageHandler;
import com.obrano.catalog.hotspotsAndMaps.RefObject;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.catalog.prices.DefaultPricesDB;
import com.obrano.catalog.prices.PriceObject;
import com.obrano.catalog.prices.PricesHandler;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class deals with file loading and manipulations(e.g. bitmap creation).
 * All state is static and shared between calls. folderPath, target and firstPage must be set
 * before a queue is built.
 * All state is static: target, folderPath, firstPage, actions and thisAction must be set before
 * each call, and only one call can use them at a time.
 * All state is static and shared by every call. f, fDiapo, fPrices and fPage0 are overwritten for
 * each view, and mainQue is replaced on every call, so overlapping calls would interfere with each
 * other.
 * All state is static, so the chain of Dwn_image tasks walks one shared cursor. Two chains running
 * at once would move the same j, iterator, row and column.
 * folderPath, target and firstPage are shared by all tasks and must be set before a task runs.
 * firstPage is the page number stored at index 0 of target's pages.
 */
public class FileManager extends AbstractAction {

	private static final String TAG = "FileManager";
	
	/** The target catalog. */
	static Catalog target;
	
	/**
	 * Replaced by a new queue on every call.
	 * This is replaced by every call to createAndStartQueueInLandscapeDwndAll and also stored in
	 * CatalogFragment.queueDwndAll.
	 */
	public static QueueHandler mainQue;
	/**
	 * Follow-up actions (such as goToPage) that startAction prepares; each queue builder appends
	 * them after its downloads and then sets this to null. The download-all builders also reuse
	 * the field as scratch for every per-file getAction result, which is why they take a snapshot
	 * of it first.
	 */
	static List<AbstractAction> actions; 
	
	/**
	 * Root folder for the diaporama loaders and Dwn_image; set only by verifyCurrentPager,
	 * independently of folderPath, which verifyCurrentPage sets for the page views and the queues.
	 */
	static File folder;
	/** The last diaporama image file used. */
	static File fDiapo;
	/** The last prices file used. */
	static File f;
	/**
	 * Page0 image file checked by the landscape builders, named by getPage0Name() instead of by a
	 * page number.
	 */
	static File fPage0;
	/**
	 * Prices XML file, a four-digit number plus "prix.xml", of the page being examined by a
	 * portrait or single-page landscape check.
	 */
	static File fPrices;
	
	/**
	 * The folder path.
	 */
	static String folderPath;
	/**
	 * One-shot flag copied from the dwndOnlyCurrentPage parameter in startAction; when non-null,
	 * the next "n" call to verifyCurrentPage queues only the current page and resets it to null.
	 */
	static String dwndOnlyCurrentPage;
	/**
	 * Number of the diaporama pager verifyCurrentPager was called for; pagers are numbered from 1
	 * and the Dwn_image chain starts on this one before moving to its neighbours.
	 */
	static int current_pager;
	/** The first page number. */
	static int firstPage;
	/**
	 * Column step of the Dwn_image walk through a neighbouring pager: 0 for the column nearest the
	 * current pager, 1 for the next one; reset to 0 when a neighbour is finished.
	 */
	static int column;
	/**
	 * Row of the Dwn_image walk in a neighbouring pager; set to -1 so that the first increment
	 * yields row 0.
	 */
	static int row;
	/**
	 * Pager number the Dwn_image chain is on: current_pager first, then current_pager + 1, then
	 * current_pager - 1.
	 */
	static int j;
	
	/**
	 * Built through ActionManager; the constructor only registers this instance as thisAction so
	 * that the next queue built can call end() on it.
	 */
	public FileManager(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "file manager action constructor");
		// Kept in a static field because the queue builders are static; each builder clears it
		// once its queue is built, so an action is tied to at most one queue.
		thisAction = this;
	}
	
	// builds and starts a download queue for the current page and its neighbours, depending on orientation and download mode
	public static void verifyCurrentPage(String path, int current_page, String confirm){
		// Stored for the queue builders and setBitmap, which build every page file path under this
		// folder.
		folderPath = path;
		// If no object is registered as "catalog" the method returns without queuing anything.
		target = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
		
		if (target != null){
			// View indexes start at 0, while file and queue numbers are shifted by firstPage.
			firstPage = target.getCatalogInfo().getFirstPage();
			// Converts the view index into builder numbering: with firstPage 1 and current_page 0,
			// current_page becomes 1, the first page; the last page is then pages.size() +
			// firstPage - 1.
			current_page = current_page + firstPage;
			
			// Cached in static fields because loadFromUri, called by every bitmap loader here,
			// takes them to size its decoding.
			api_level = target.getApiLevel();
			memory_class = target.getMemoryClass();
			
		    // At most one of the four blocks runs, chosen by orientation and confirm; a confirm
		    // value other than "n" or "y", or another orientation, queues nothing.
		    if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT && "n".equals(confirm)){
		    	// A request for only the current page overrides the neighbour range below.
		    	if (dwndOnlyCurrentPage != null){
		    		createAndStartQueueInPortrait(current_page, current_page, "true");
		    		
		    		// Reset so the flag applies to one call only.
		    		dwndOnlyCurrentPage = null;
		    		
		    	}else {
			    	// The range is the current page plus its neighbours, clamped to the catalog:
			    	// with firstPage 0 and 5 pages, page 0 gives 0..1, page 4 gives 3..4, page 2
			    	// gives 1..3, and a one-page catalog gives 0..0. The first test must come
			    	// first, because a lone page is both first and last.
			    	if (current_page == 0+firstPage && current_page == target.getPages().size() + firstPage - 1){
			    		createAndStartQueueInPortrait(current_page, current_page, "true");
			    	}else if (current_page == 0+firstPage){
			    		createAndStartQueueInPortrait(current_page, current_page+1, "true");
			    	}else if (current_page == target.getPages().size() + firstPage - 1){
			    		createAndStartQueueInPortrait(current_page-1, current_page, "true");
			    	}else{
			    		createAndStartQueueInPortrait(current_page-1, current_page+1, "true");
			    	}
		    	}
		    }
	    	
		    // The "y" mode queues the same visible range first and then every other file of the
		    // catalog; dwndOnlyCurrentPage is not consulted here.
		    if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT && "y".equals(confirm)){
	    		if (current_page == 0+firstPage && current_page == target.getPages().size() + firstPage - 1){
	    			createAndStartQueueInPortraitDwndAll(current_page, current_page, "true");
		    	}else if (current_page == 0+firstPage){
		    		createAndStartQueueInPortraitDwndAll(current_page, current_page+1, "true");
		    	}else if (current_page == target.getPages().size() + firstPage - 1){
		    		createAndStartQueueInPortraitDwndAll(current_page-1, current_page, "true");
		    	}else{
		    		createAndStartQueueInPortraitDwndAll(current_page-1, current_page+1, "true");
		    	}
		    }
			
		    // In landscape each index is a spread of up to two pages, but the range is clamped by
		    // the same rules.
		    if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && "n".equals(confirm)){
		    	if (dwndOnlyCurrentPage != null){
		    		createAndStartQueueInLandscape(current_page, current_page, "true");
		    		
		    		dwndOnlyCurrentPage = null;
		    	}else{
					if (current_page == 0+firstPage && current_page == target.getPages().size() + firstPage - 1){
						createAndStartQueueInLandscape(current_page, current_page, "true");
				    }else if (current_page == 0+firstPage){
				    	createAndStartQueueInLandscape(current_page, current_page+1, "true");
				    }else if (current_page == target.getPages().size() + firstPage - 1){
				    	createAndStartQueueInLandscape(current_page-1, current_page, "true");
				    }else{
				    	createAndStartQueueInLandscape(current_page-1, current_page+1, "true");
				    }
		    	}
		    }
	    	
		    // Landscape download-all: visible spreads first, then the rest of the catalog.
		    if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && "y".equals(confirm)){
				if (current_page == 0+firstPage && current_page == target.getPages().size() + firstPage - 1){
					createAndStartQueueInLandscapeDwndAll(current_page, current_page, "true");
			    }else if (current_page == 0+firstPage){
			    	createAndStartQueueInLandscapeDwndAll(current_page, current_page+1, "true");
			    }else if (current_page == target.getPages().size() + firstPage - 1){
			    	createAndStartQueueInLandscapeDwndAll(current_page-1, current_page, "true");
			    }else{
			    	createAndStartQueueInLandscapeDwndAll(current_page-1, current_page+1, "true");
			    }
		    }
		}
	}
	
	/**
	 * Index of the DiaporamaPage inside pager j that the next Dwn_image task handles.
	 */
	static int iterator = 0;
    /** The Android API level. */
    static int api_level;
    /** The memory class (in MB). */
    static int memory_class;
    /**
     * Catalog type cached by verifyCurrentPager and refreshed by each Dwn_image.onPostExecute.
     */
    static String catalogType;
	
	/**
	 * The FileManager action whose end() the next queue is given; null when a builder runs without
	 * an action, and the queue then gets no callback.
	 */
	static AbstractAction thisAction;

	/**
	 * Queues downloads for portrait pages startPos..finishPos. Pages whose files are complete are
	 * loaded into their views at once when setBitmap is "true"; incomplete pages have all their
	 * files put into one multi-page downloadOneFile action, followed by the pending follow-up
	 * actions, and the queue is started.
	 */
	static void createAndStartQueueInPortrait(int startPos, int finishPos, String setBitmap){
		// When an action triggered this call, the queue is given end() so that the action can be
		// finished and cleared.
		if (thisAction != null){

			Method method = null;
			try {
				// Looked up by name: renaming end() makes this throw NoSuchMethodException, which
				// is only printed, and the queue then receives a null method.
				method = FileManager.class.getDeclaredMethod("end");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
		}else{
			mainQue = QueueHandler.addQueue(null, false, null, null, false);
		}

		// Set when at least one page in the range lacks a file; without it no download action is
		// created.
		boolean noFile = false;
		
		// Seven keys hold parallel "##"-terminated lists: the k-th segment of from, fileName,
		// isPageJpg, isPageDiapo, isPricesXML, setBitmap and pageNr describe the same file, so
		// every append below adds one segment to each key. Two missing pages with prices shown
		// give six segments per key.
		Map<String, String> paramsObject = new HashMap<String, String>();
		
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");
		
		// startPos and finishPos are already offset by firstPage.
		for (int i = startPos; i <= finishPos; i++){
			
			// File numbers are the index plus one, padded to four digits: i = 4 gives "0005", so
			// the page image is "0005" followed by getImgExtension().
			String formatedi = String.format(Locale.US, "%04d", (i+1));
			
			f = new File (folderPath, formatedi+target.getCatalogInfo().getImgExtension());
			fDiapo = new File (folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());
			fPrices = new File (folderPath, formatedi+"prix.xml");
			
			// A page counts as complete when its image and diaporama image exist and are
			// non-empty, and its prices file too whenever showPrices is "true"; otherwise the
			// prices file is ignored.
			if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
					&& (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
				LogUtils.LOGD(TAG, "already exists file "+f.getName());
				LogUtils.LOGD(TAG, "already exists file "+fDiapo.getName());
				LogUtils.LOGD(TAG, "already exists file "+fPrices.getName());
				
			}
			

			// Already stored pages are put into their views right away instead of waiting for the
			// queue.
			if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
					&& (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
				setBitmap(i);
				
				setBitmapDiapo(i);
			}
			

			// If any one file is missing or empty, every file of the page is requested again,
			// including those already present.
			if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0
					|| (!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				
				noFile = true;
				
				// The prices entry goes first and always carries setBitmap "false", since it is
				// not an image.
				if ("true".equals(target.getCatalogInfo().getShowPrices())){
					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+"prix.xml"+"##");
					paramsObject.put("fileName", paramsObject.get("fileName")+fPrices.getName()+"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				}
				
				// The source URL is ktaUrl + dataUrl + the file name, the same name the local file
				// gets.
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgExtension() + "##");
				
				// folderPath is one value shared by all segments, so it is overwritten rather than
				// appended.
				paramsObject.put("folderPath", folderPath+"");
				paramsObject.put("fileName", paramsObject.get("fileName")+f.getName() + "##");
				paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+ "##");
				paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+ "##");
				paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+ "##");
				paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap + "##");
				paramsObject.put("pageNr", paramsObject.get("pageNr")+i + "##");
				
				// Diaporama image segment, marked by isPageDiapo 1; it carries the setBitmap
				// argument like the page image.
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgDiapoExtension() + "##");
				
				paramsObject.put("fileName", paramsObject.get("fileName")+fDiapo.getName() + "##");
				paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+ "##");
				paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+ "##");
				paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+ "##");
				paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap + "##");
				paramsObject.put("pageNr", paramsObject.get("pageNr")+i + "##");
			}
			
		}
		
		// multiPage marks the parameters as "##" lists; one action carries every missing file of
		// the range.
		if (noFile){
			paramsObject.put("multiPage", "true");

			List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
			
			for (AbstractAction action : actions){
				mainQue.addItemToQueue(action);
			}
		}
			
		// Follow-up actions run after the downloads because they are queued behind them.
		if (FileManager.actions != null){
			for (AbstractAction action : FileManager.actions){
				
				mainQue.addItemToQueue(action);
			}
		}
			
		
		LogUtils.LOGD(TAG, "start queue");
		// Cleared before the start so that a later builder queues neither these follow-ups nor
		// this end callback again.
		FileManager.actions = null;
		LogUtils.LOGD(TAG, "set actions null");
		thisAction = null;
		mainQue.startQueue();
	}
	/**
	 * Running task of the Dwn_image chain; verifyCurrentPager cancels it before starting a new
	 * chain, and each task replaces it with its successor.
	 */
	public static  Dwn_image dwn_imageTask;
	

	/*
	 * Builds the download queue: the pages in the given range go into one multi-page action,
	 * then the remaining pages, the hotspot/map files and the search text files are queued one by one.
	 */
	static void createAndStartQueueInPortraitDwndAll(int dwndInPortraitStart,int dwndInPortraitFinish,String setImageOrBitmap)
	{
		
		// Same callback setup as the portrait builder: end() is attached only when an action
		// started this call.
		if(thisAction!=null) {
			Method method=null;
			try {
				method = FileManager.class.getDeclaredMethod("end");


			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			mainQue=QueueHandler.addQueue(null, false, method, thisAction,false);

		}else{	
			mainQue=QueueHandler.addQueue(null, false, null, null,false);
		}
		
		Map <String, String> paramsObject = new HashMap<String, String>();
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");
		boolean noFile=false;
		// Snapshot of the follow-up actions, taken now because the loops below reuse the static
		// actions field for each per-file action list; they are queued last, after every download.
		List<AbstractAction> pendingActions = actions;
		
		// First pass: the visible range, batched into one multi-page action just as in
		// createAndStartQueueInPortrait.
		for (int i = dwndInPortraitStart; i <=dwndInPortraitFinish; i++) {
			String formatedi=String.format(Locale.US,"%04d",i+1);

			f=new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
			fDiapo=new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());
			fPrices = new File(folderPath, formatedi+"prix.xml");
			
			if(f.isFile() && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0 && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				LogUtils.LOGD("FileManager", "already exists file "+f.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
			}
			if(f.isFile() && "true".equals(setImageOrBitmap) && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0 && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				setBitmap(i);
				setBitmapDiapo(i);
			}
			
			if(!f.isFile() || f.length()==0 || !fDiapo.isFile() || fDiapo.length()==0 || 
					(!fPrices.isFile() || fPrices.length()==0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				noFile=true;
				
				if("true".equals(target.getCatalogInfo().getShowPrices())){
					paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + "prix.xml##");
					paramsObject.put("fileName", paramsObject.get("fileName")+fPrices.getName()+"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				}
				
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgExtension()+"##");
				paramsObject.put("folderPath", ""+folderPath);
				paramsObject.put("fileName", paramsObject.get("fileName")+ f.getName()+"##");
				paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+"##");
				paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
				paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
				paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setImageOrBitmap+"##");
				paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgDiapoExtension()+"##");
				paramsObject.put("fileName", paramsObject.get("fileName")+ fDiapo.getName()+"##");
				paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
				paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+"##");
				paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
				paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setImageOrBitmap+"##");
				paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
			}
		}
		
		// This batched action is queued before any other file, so the visible pages download
		// first.
		if(noFile){
			paramsObject.put("multiPage", "true");
			List<AbstractAction> undownloadedActions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
			for(AbstractAction actionadd:undownloadedActions){
				mainQue.addItemToQueue(actionadd);
			}
		}
		
		// From here on nothing asks for bitmaps: the remaining pages are only stored on disk, so
		// the bitmap branch in the later loops never runs.
		setImageOrBitmap="false";
		
		// In portrait each entry of the pages list is one page, so this count bounds the page
		// indexes.
		int diapoPages=target.getPages().size();
		// Second pass, from the page after the visible range to the last page: with firstPage 0,
		// 10 pages and a range of 3..5, it covers 6..9.
		for (int i = dwndInPortraitFinish+1; i <=firstPage+diapoPages-1; i++) {
			String formatedi=String.format(Locale.US,"%04d",i+1);
			
			f=new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
			fDiapo=new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());
			fPrices = new File(folderPath, formatedi+"prix.xml");
			
			if(f.isFile() && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0 && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				LogUtils.LOGD("FileManager", "already exists file "+f.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
			}
			if(f.isFile() && "true".equals(setImageOrBitmap) && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0  && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				setBitmap(i);
				setBitmapDiapo(i);
			}
			
			// Missing pages outside the range get one downloadOneFile action per file instead of
			// one batched action.
			if(!f.isFile() || f.length()==0 || !fDiapo.isFile() || fDiapo.length()==0 || 
					(!fPrices.isFile() || fPrices.length()==0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				
				// The prices file is queued before the images of the same page.
				if("true".equals(target.getCatalogInfo().getShowPrices())){
					Map <String, String> params = new HashMap<String, String>();
					params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+ "prix.xml");
					params.put("folderPath", ""+folderPath);
					params.put("fileName", "" + fPrices.getName());
					params.put("isPageJpg", "0");
					params.put("isPageDiapo", "0");
					params.put("isPricesXML", "1");
					params.put("setBitmap", "false");
					params.put("pageNr", ""+i);
					
					List<AbstractAction> undownloadedActions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
					for(AbstractAction action:undownloadedActions){
						mainQue.addItemToQueue(action);
					}
				}
				
				Map <String, String> params = new HashMap<String, String>();
				params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgExtension());
				params.put("folderPath", ""+folderPath);
				params.put("fileName", ""+f.getName());
				params.put("isPageJpg", "1");
				params.put("isPageDiapo", "0");
				params.put("isPricesXML", "0");
				params.put("setBitmap", setImageOrBitmap);
				params.put("pageNr", ""+i);
				
				// Overwrites the static actions field; the pending follow-ups were saved in
				// pendingActions beforehand.
				actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
				for(AbstractAction action:actions){
					mainQue.addItemToQueue(action);
				}
				
				params = new HashMap<String, String>();
				params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgDiapoExtension());
				params.put("folderPath", ""+folderPath);
				params.put("fileName", ""+ fDiapo.getName());
				params.put("isPageJpg", "0");
				params.put("isPageDiapo", "1");
				params.put("isPricesXML", "0");
				params.put("setBitmap", setImageOrBitmap);
				params.put("pageNr", ""+i);
				
				actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
				for(AbstractAction action:actions){
					mainQue.addItemToQueue(action);
				}
			}
		}
		// Third pass wraps to the pages before the range: with a range of 3..5 and firstPage 0 it
		// covers 0..2, so each page is queued once.
		for (int i = firstPage+0; i < dwndInPortraitStart; i++) {
			String formatedi=String.format(Locale.US,"%04d",i+1);
			
			f=new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
			fDiapo=new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());
			fPrices = new File(folderPath, formatedi+"prix.xml");
			
			if(f.isFile() && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0  && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				LogUtils.LOGD("FileManager", "already exists file "+f.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
			}
			if(f.isFile() && "true".equals(setImageOrBitmap) && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0 && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				setBitmap(i);
				setBitmapDiapo(i);
			}
			
			if(!f.isFile() || f.length()==0 || !fDiapo.isFile() || fDiapo.length()==0 || 
					(!fPrices.isFile() || fPrices.length()==0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				
				if("true".equals(target.getCatalogInfo().getShowPrices())){
					Map <String, String> params = new HashMap<String, String>();
					params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + "prix.xml");
					params.put("folderPath", ""+folderPath);
					params.put("fileName", ""+fPrices.getName());
					params.put("isPageJpg", "0");
					params.put("isPageDiapo", "0");
					params.put("isPricesXML", "1");
					params.put("setBitmap", "false");
					params.put("pageNr", ""+i);
					
					List<AbstractAction> undownloadedActions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
					for(AbstractAction action:undownloadedActions){
						mainQue.addItemToQueue(action);
					}
				}
				
				Map <String, String> params = new HashMap<String, String>();
				params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgExtension());
				params.put("folderPath", ""+folderPath);
				params.put("fileName", "" + f.getName());
				params.put("isPageJpg", "1");
				params.put("isPageDiapo", "0");
				params.put("isPricesXML", "0");
				params.put("setBitmap", setImageOrBitmap);
				params.put("pageNr", ""+i);
				
				actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
				for(AbstractAction action:actions){
					mainQue.addItemToQueue(action);
				}
				
				params = new HashMap<String, String>();
				params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgDiapoExtension());
				params.put("folderPath", ""+folderPath);
				params.put("fileName", "" + fDiapo.getName());
				params.put("isPageJpg", "0");
				params.put("isPageDiapo", "1");
				params.put("isPricesXML", "0");
				params.put("setBitmap", setImageOrBitmap);
				params.put("pageNr", ""+i);
				
				actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
				for(AbstractAction action:actions){
					mainQue.addItemToQueue(action);
				}
			}
		}
		/* product spots and maps and text search files*/
		if("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())){
			// Hotspot and map files are requested for every other page number, one file per page
			// pair.
			int catalogPages=target.getPages().size();
			
			// The bound firstPage + pages.size() is inclusive. i steps by 2 from firstPage, so
			// with an odd firstPage every i is odd and each name uses i - 1: firstPage 1 gives
			// "0000", "0002", "0004"; firstPage 0 gives the same names directly.
			for (int i = firstPage+0; i <= firstPage+catalogPages; i+=2) {
				String formatedi="";
				if(i%2 ==1){
					formatedi=String.format(Locale.US,"%04d",i-1);
				}else{
					formatedi=String.format(Locale.US,"%04d",i);
				}
					
				f=new File(folderPath, formatedi+target.getCatalogInfo().getHotspotsAndMapsExtension());
				if(f.isFile() && f.length()>0){

					LogUtils.LOGD("FileManager", "already exists hotspots file "+f.getName());
				}
				// Only missing or empty hotspot files are queued, each as its own action with
				// setBitmap "false".
				if(!f.isFile() || f.length()==0){

					Map <String, String> params = new HashMap<String, String>();
					params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getHotspotsAndMapsExtension());
					params.put("folderPath", ""+folderPath);
					params.put("fileName", ""+f.getName());
					params.put("isPageJpg", "0");
					params.put("isPageDiapo", "0");
					params.put("isPricesXML", "0");
					params.put("setBitmap", setImageOrBitmap);
					params.put("pageNr", ""+i);

					actions=ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
					for(AbstractAction action:actions){
						mainQue.addItemToQueue(action);
					}
				}
			}
		}
		// Search text files are named by the unshifted number i, unlike the page images, which use
		// i + 1.
		if(target.getCatalogInfo().isShowTextInSearchResults()){
			int catalogPages=target.getPages().size();
			
			for (int i = firstPage+0; i <= firstPage+catalogPages; i++) {
				String formatedi=String.format(Locale.US,"%04d",i);
				
				f=new File(folderPath, formatedi+".txt");
				
				if(f.isFile() && f.length()>0){

					LogUtils.LOGD("FileManager", "already exists txt file "+f.getName());
				}
				if(!f.isFile() || f.length()==0){

					Map <String, String> params = new HashMap<String, String>();
					params.put("from", target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+".txt");
					params.put("folderPath", ""+folderPath);
					params.put("fileName", ""+f.getName());
					params.put("isPageJpg", "0");
					params.put("isPageDiapo", "0");
					params.put("isPricesXML", "0");
					params.put("setBitmap", setImageOrBitmap);
					params.put("pageNr", ""+i);

					actions=ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, params);
					for(AbstractAction action:actions){
						mainQue.addItemToQueue(action);
					}
				}
			}
		}
		
		
		// Follow-up actions captured at the start run only after every download of the catalog.
		if(pendingActions!=null){
			for(AbstractAction action:pendingActions){
				mainQue.addItemToQueue(action);
			}
		}
		
		LogUtils.LOGD("FileManager", "start queue");
		// Published so that CatalogFragment can reach the download-all queue.
		CatalogFragment.queueDwndAll = mainQue;
		actions=null;
		thisAction=null;
		mainQue.startQueue();
	}

	/**
	 * download all necessary files
	 * 
	 */
	static void createAndStartQueueInLandscape(final int startPos, final int finishPos,final String  setBitmap){
		
		// Landscape counterpart of createAndStartQueueInPortrait: each index is a spread, which
		// maps either to one page (first or last spread) or to a left and a right page; the queue
		// gets end() only when an action started the call.
		if (thisAction!= null) {
			Method end = null;
			try {
				end = FileManager.class.getDeclaredMethod("end");
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}

			mainQue = QueueHandler.addQueue(null, false, end, thisAction, false);
			
		} else {
			mainQue = QueueHandler.addQueue(null, false, null, null, false);
		}
		// Same "##"-separated parallel lists as in the portrait builder, filled per file in the
		// order prices, image, diaporama image.
		Map<String, String> paramsObject = new HashMap<String, String>();
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");
		
		boolean noFile = false;
		// Indexes run over spreads, offset by firstPage.
		for(int i= startPos; i<= finishPos;i++){					
			
			// A spread is a single page when it is the last spread of a non-double-start catalog
			// with an even page count, the last spread of a double-start catalog with an odd
			// count, or the first spread of a non-double-start catalog without a separate page0.
			// For example, a 10-page non-double-start catalog without page0 shown as 6 spreads,
			// 0..5, has single pages at spreads 0 and 5.
			if(i == target.getPages().size()+firstPage-1 && i != firstPage+0 && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr() % 2 == 0 || 
			   i == target.getPages().size()+firstPage-1 && i != firstPage+0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())  && target.getCatalogInfo().getPagesNr() % 2 == 1 ||          
			   i == firstPage+0 && target.getCatalogInfo().getPage0()== null && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())	){
				String formatedi = null;
			
				// The first spread shows index + 1, "0001" when firstPage is 0.
				if (i == firstPage+0) { 
					formatedi =String.format(Locale.US, "%04d", i+1);
				}
				else if(i == target.getPages().size()+firstPage-1){ //page gauche
					// The last spread shows page (i - firstPage) * 2 + firstPage: spread 5 with
					// firstPage 0 maps to "0010"; a double-start catalog adds one, giving "0011".
					formatedi = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage);
			
					if("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())){ //ATTENTION##Ne pas modiifer firstPage
						formatedi = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage+ 1);
					}
			
				}
			
				// From here on the single page is checked and queued exactly like a portrait page.
				f = new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());	
				fPrices = new File(folderPath, formatedi+"prix.xml");
			
				if(f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					LogUtils.LOGD("FileManager", "already exists file "+f.getName());	
					LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
				}
			
				//files already stored: load the bitmaps from them
				if(f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					// Single-page spreads use the single-image loaders, which remap the index to
					// the file name themselves.
					setBitmap(i);
					setBitmapDiapo(i);
				}
			
				if(!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()) ) ){				
				
					noFile = true;
				
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {//xml
						
						paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+"prix.xml"+"##");
						paramsObject.put("fileName",  paramsObject.get("fileName")+ fPrices.getName()  +"##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
						paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
					}
					
					paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgExtension()+"##");
					paramsObject.put("folderPath", folderPath+"" );
					paramsObject.put("fileName",  paramsObject.get("fileName")+ f.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
		
					paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgDiapoExtension()+"##");
					paramsObject.put("fileName", paramsObject.get("fileName")+ fDiapo.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
			
				}
			}
			else if(i == firstPage+0 && !(target.getCatalogInfo().getPage0()== null) && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())	){
				
				// First spread of a catalog with a separate page0: page "0001" plus the page0
				// image, which is checked, loaded and queued together with it.
				String formatedi = null;
				
				if (i == firstPage+0) { // case of single page
					
					formatedi =String.format(Locale.US, "%04d", i+1);
					
				}
				f = new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());	
				fPrices = new File(folderPath, formatedi+"prix.xml");
				
				// The page0 file keeps the name from getPage0Name() rather than a page number.
				fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());
				
				if(f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length()>0 && (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					LogUtils.LOGD("FileManager", "already exists file "+f.getName());	
					LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
					LogUtils.LOGD("FileManager", "already exists file "+fPage0.getName());
				}
			
				//files already stored: load the bitmaps from them
				if(f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length()>0 && (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					setBitmap(i);
					setBitmapDiapo(i);
					// Also loads page0 and sets its visibility.
					setPage0();
				}
			
				if(!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || !fPage0.isFile() || fPage0.length() == 0 || ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()) ) ){				
				
					noFile = true;
				
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {//xml
						
						paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+"prix.xml"+"##");
						paramsObject.put("fileName",  paramsObject.get("fileName")+ fPrices.getName() +"##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
						paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
					}
				
					paramsObject.put("from", paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgExtension()+"##");
					paramsObject.put("folderPath", folderPath+"" );
					paramsObject.put("fileName", paramsObject.get("fileName")+ f.getName() +"##");	
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap+"##");					
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
						
					paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgDiapoExtension()+"##");
					paramsObject.put("fileName", paramsObject.get("fileName")+ fDiapo.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap+"##");	
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
					
					// The page0 source comes straight from getPage0(), not from ktaUrl and
					// dataUrl.
					paramsObject.put("from", paramsObject.get("from")+ target.getCatalogInfo().getPage0()+"##");
					paramsObject.put("fileName",  paramsObject.get("fileName")+fPage0.getName()+"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap+"##");	
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				}
			}
			else{
				
				// Double-page spread: left is (i - firstPage) * 2 + firstPage and right is left +
				// 1, so spread 2 with firstPage 0 uses "0004" and "0005"; a double-start catalog
				// shifts both by one, to "0005" and "0006".
				String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage);
				String formatediRight = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage+ 1);
			
				if("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())){ //ATTENTION##Ne pas modiifer firstPage
					formatediLeft = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage+ 1);
					formatediRight = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage+ 1 +1);
				}
						
				File f1 = new File(folderPath, formatediLeft+target.getCatalogInfo().getImgExtension());
				File f2 = new File(folderPath, formatediRight+target.getCatalogInfo().getImgExtension());	
				File f1Diapo = new File(folderPath, formatediLeft+target.getCatalogInfo().getImgDiapoExtension());
				File f2Diapo = new File(folderPath,  formatediRight+target.getCatalogInfo().getImgDiapoExtension());
				File f1Prices = new File(folderPath, formatediLeft+"prix.xml");
				File f2Prices = new File(folderPath,  formatediRight+"prix.xml");
				
				// Both halves must be complete; prices are required for both only when showPrices
				// is "true".
				if(f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0 && (f1Prices.isFile() && f1Prices.length() > 0 && f2Prices.isFile() && f2Prices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					LogUtils.LOGD("FileManager", "already exists file "+f1.getName());	
					LogUtils.LOGD("FileManager", "already exists file "+f1Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file "+f1Prices.getName());
					LogUtils.LOGD("FileManager", "already exists file "+f2.getName());	
					LogUtils.LOGD("FileManager", "already exists file "+f2Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file "+f2Prices.getName());
				}
			
				//files already stored: load the bitmaps from them
				if(f1.isFile() && f2.isFile() && "true".equals(setBitmap) && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0 && (f1Prices.isFile() && f1Prices.length() > 0 && f2Prices.isFile() && f2Prices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					// The two halves are combined into one bitmap for the page view and one for
					// the diaporama view.
					setComboBitmap(i);
					setComboBitmapDiapo(i);
				}
			
				// A spread missing any of its files gets all of them queued again, in the order
				// left prices, right prices, left image, right image, left diaporama, right
				// diaporama.
				if(!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 || f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0 || ((!f1Prices.isFile() || f1Prices.length() == 0 || !f2Prices.isFile() || f2Prices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()) ) ){				
				
					noFile = true;
				
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
					
						paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediLeft+"prix.xml"+"##");
						paramsObject.put("fileName",  paramsObject.get("fileName")+ f1Prices.getName() +"##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
						paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
					
						paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediRight+"prix.xml"+"##");
						paramsObject.put("fileName",  paramsObject.get("fileName")+ f2Prices.getName() +"##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
						paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
					}
				
					// The left image and left diaporama entries always carry setBitmap "false" and
					// the right ones "true", whatever the argument, so only the right-hand entry
					// of each kind asks for a bitmap.
					paramsObject.put("from", paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediLeft+target.getCatalogInfo().getImgExtension()+"##");
					paramsObject.put("folderPath", folderPath+"" );
					paramsObject.put("fileName", paramsObject.get("fileName")+ f1.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");					
				
					paramsObject.put("from", paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediRight+target.getCatalogInfo().getImgExtension()+"##");
					paramsObject.put("folderPath", folderPath+"" );
					paramsObject.put("fileName", paramsObject.get("fileName")+ f2.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"true"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");						
										
					paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediLeft+target.getCatalogInfo().getImgDiapoExtension()+"##");
					paramsObject.put("fileName", paramsObject.get("fileName")+ f1Diapo.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");				

					paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediRight+target.getCatalogInfo().getImgDiapoExtension()+"##");
					paramsObject.put("fileName", paramsObject.get("fileName")+ f2Diapo.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"true"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				
				}
		
			}
			
		}
		
		// All visible spreads go into a single multi-page action.
		if (noFile) {
			paramsObject.put("multiPage", "true");
			for (AbstractAction action : ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject)) {
				mainQue.addItemToQueue(action);
			}
		}
		// Follow-up actions are queued behind the downloads.
		if (actions != null) {
			for (AbstractAction defaultAction : actions) {
				mainQue.addItemToQueue(defaultAction);
			}
		}
		
		LogUtils.LOGD("FileManager", "start queue");
		
		actions = null;
		thisAction = null;
		
		mainQue.startQueue();
	}

	/**
	 * Landscape download-all: the visible spreads are batched into one multi-page action as in
	 * createAndStartQueueInLandscape, then every other spread, the hotspot and map files and the
	 * search text files are queued with one action per file, and the follow-up actions last.
	 */
	static void createAndStartQueueInLandscapeDwndAll(final int startPos, final int finishPos, String setBitmap) {

		if (thisAction != null) {
			Method method = null;
			try {
				method = FileManager.class.getDeclaredMethod("end", new Class[]{});
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
		} else mainQue = QueueHandler.addQueue(null, false, null, null, false);

		// Saved here because the later loops overwrite actions with each per-file result.
		List<AbstractAction> pendingActions = actions;
		// the visible range is collected into one multi-file download, entries separated by "##"
		Map<String, String> paramsObject = new HashMap<String, String>();
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");

		boolean noFile = false;
		// First pass over the visible spreads; classification and file naming match
		// createAndStartQueueInLandscape.
		for (int i = startPos; i <= finishPos; i++) {
			if ((i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
					&& target.getCatalogInfo().getPagesNr() % 2 == 0)
					||
					(i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
							&& target.getCatalogInfo().getPagesNr() % 2 == 1)
					||
					(i == 0 + firstPage && target.getCatalogInfo().getPage0() == null
							&& !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) //page1 is page0 when there isn't a really separate page0
					) { // download single page(or page1)
				String formatedi = null;
				if (i == 0 + firstPage)
					formatedi = String.format(Locale.US, "%04d", i + 1);
				else if (i == target.getPages().size() + firstPage - 1) {
					formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
				}
				f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
				fPrices = new File(folderPath, formatedi + "prix.xml");

				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
				}
				//also if already exist, set bitmap
				if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
						&& ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					setBitmap(i);
					setBitmapDiapo(i);
				}
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {

					noFile = true;
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {


						paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml" + "##");
						paramsObject.put("fileName", paramsObject.get("fileName") + fPrices.getName() + "##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "1##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
						paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

					}
					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
					paramsObject.put("folderPath", "" + folderPath);
					paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
				}
			} else if (i == 0 + firstPage && target.getCatalogInfo().getPage0() != null && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) { //separate page 0
				// The page0 file must be present and non-empty for this spread to count as
				// complete; otherwise page "0001", its diaporama image, its prices and page0 are
				// all added to the batch.
				String formatedi = null;
				if (i == 0 + firstPage)
					formatedi = String.format(Locale.US, "%04d", i + 1);

				f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
				fPrices = new File(folderPath, formatedi + "prix.xml");
				fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());

				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
						&& ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))
						&& fPage0.isFile() && fPage0.length() > 0) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPage0.getName());
				}
				//also if already exists, set bitmap
				if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
						&& ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))
						&& fPage0.isFile() && fPage0.length() > 0) {
					setBitmap(i);
					setBitmapDiapo(i);
					setPage0();
				}
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0
						|| !fPage0.isFile() || fPage0.length() == 0
						|| ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {


					noFile = true;
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {


						paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml" + "##");
						paramsObject.put("fileName", paramsObject.get("fileName") + fPrices.getName() + "##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "1##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
						paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


					}
					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
					paramsObject.put("folderPath", "" + folderPath);
					paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getPage0() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + fPage0.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
				}
			} else { //download combo page
				// Combo names: spread 3 with firstPage 0 gives "0006" and "0007"; a double-start
				// catalog gives "0007" and "0008".
				String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
				String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
				if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + 1 + firstPage);
					formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + 1 + firstPage + 1);
				}
				File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
				File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
				File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
				File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
				File f1Prices = new File(folderPath, formatediLeft + "prix.xml");
				File f2Prices = new File(folderPath, formatediRight + "prix.xml");

				if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0 &&
						((f1Prices.isFile() && f1Prices.length() > 0 && f2Prices.isFile() && f2Prices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f1.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f1Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f1Prices.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2Prices.getName());
				}

				//also if already exists, set bitmap
				if (f1.isFile() && f2.isFile() && "true".equals(setBitmap) && f1Diapo.isFile() && f2Diapo.isFile()
						&& f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0
						&& ((f1Prices.isFile() && f1Prices.length() > 0 && f2Prices.isFile() && f2Prices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					setComboBitmap(i);
					setComboBitmapDiapo(i);
				}
				if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 ||
						f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0 ||
						((!f1Prices.isFile() || f1Prices.length() == 0 || !f2Prices.isFile() || f2Prices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {


					noFile = true;
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {



						paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + "prix.xml" + "##");
						paramsObject.put("fileName", paramsObject.get("fileName") + f1Prices.getName() + "##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "1##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
						paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


						paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + "prix.xml" + "##");
						paramsObject.put("fileName", paramsObject.get("fileName") + f2Prices.getName() + "##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "1##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
						paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


					}



					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension() + "##");
					paramsObject.put("folderPath", "" + folderPath);
					paramsObject.put("fileName", paramsObject.get("fileName") + f1.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + f2.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + f1Diapo.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");


					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + f2Diapo.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

				}
			}
		}
		// The batched visible spreads are queued ahead of every per-file action.
		if (noFile) {
			paramsObject.put("multiPage", "true");
			List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
			for (AbstractAction action : act)
				mainQue.addItemToQueue(action);
		}
		//and now the rest
		String noBitmap = "false";
		// Second pass from the spread after the visible range to the last spread; no bitmaps are
		// requested here, every entry carries noBitmap or "false".
		for (int i = (finishPos + 1); i <= (firstPage + target.getPages().size() - 1); i++) {

			if ((i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
					&& target.getCatalogInfo().getPagesNr() % 2 == 0)
					||
					(i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
							&& target.getCatalogInfo().getPagesNr() % 2 == 1)
					||
					(i == 0 + firstPage && target.getCatalogInfo().getPage0() == null
							&& !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))) { // download single page(or page 1)
				String formatedi = null;
				if (i == 0 + firstPage)
					formatedi = String.format(Locale.US, "%04d", i + 1);
				else if (i == target.getPages().size() + firstPage - 1) {
					formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
				}
				f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
				fPrices = new File(folderPath, formatedi + "prix.xml");

				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
				}
				// Single-page spreads outside the range: prices, image and diaporama image are
				// queued as separate actions.
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 ||
						((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
						final Map<String, String> paramsObject1 = new HashMap<String, String>();
						paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml");
						paramsObject1.put("folderPath", "" + folderPath);
						paramsObject1.put("fileName", "" + fPrices.getName());
						paramsObject1.put("isPageJpg", "0");
						paramsObject1.put("isPageDiapo", "0");
						paramsObject1.put("isPricesXML", "1");
						paramsObject1.put("setBitmap", "false");
						paramsObject1.put("pageNr", "" + i);
						List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);
					}


					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f.getName());
					paramsObject1.put("isPageJpg", "1");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", noBitmap);
					paramsObject1.put("pageNr", "" + i);
					// The static actions field is reused as scratch; the follow-ups were saved in
					// pendingActions.
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject2 = new HashMap<String, String>();
					paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject2.put("folderPath", "" + folderPath);
					paramsObject2.put("fileName", "" + fDiapo.getName());
					paramsObject2.put("isPageJpg", "0");
					paramsObject2.put("isPageDiapo", "1");
					paramsObject2.put("isPricesXML", "0");
					paramsObject2.put("setBitmap", noBitmap);
					paramsObject2.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			} else if (i == 0 + firstPage && target.getCatalogInfo().getPage0() != null && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) { //separate page 0
				// Separate-page0 spread outside the range: page "0001", its diaporama image,
				// optional prices and the page0 image are queued as separate actions when the
				// check below holds.
				String formatedi = null;
				if (i == 0 + firstPage)
					formatedi = String.format(Locale.US, "%04d", i + 1);
				f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
				fPrices = new File(folderPath, formatedi + "prix.xml");
				fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());

				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
						&& ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))
						&& fPage0.isFile() && fPage0.length() > 0) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPage0.getName());
				}
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0
						|| ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()) && !fPage0.isFile() && fPage0.length() > 0)) {
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
						final Map<String, String> paramsObject1 = new HashMap<String, String>();
						paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml");
						paramsObject1.put("folderPath", "" + folderPath);
						paramsObject1.put("fileName", "" + fPrices.getName());
						paramsObject1.put("isPageJpg", "0");
						paramsObject1.put("isPageDiapo", "0");
						paramsObject1.put("isPricesXML", "1");
						paramsObject1.put("setBitmap", "false");
						paramsObject1.put("pageNr", "" + i);
						List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);
					}


					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f.getName());
					paramsObject1.put("isPageJpg", "1");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", noBitmap);
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject2 = new HashMap<String, String>();
					paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject2.put("folderPath", "" + folderPath);
					paramsObject2.put("fileName", "" + fDiapo.getName());
					paramsObject2.put("isPageJpg", "0");
					paramsObject2.put("isPageDiapo", "1");
					paramsObject2.put("isPricesXML", "0");
					paramsObject2.put("setBitmap", noBitmap);
					paramsObject2.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject3 = new HashMap<String, String>();
					paramsObject3.put("from", "" + target.getCatalogInfo().getPage0());
					paramsObject3.put("folderPath", "" + folderPath);
					paramsObject3.put("fileName", "" + fPage0.getName());
					paramsObject3.put("isPageJpg", "0");
					paramsObject3.put("isPageDiapo", "0");
					paramsObject3.put("isPricesXML", "0");
					paramsObject3.put("setBitmap", noBitmap);
					paramsObject3.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			} else { //"doublePage" catalog
				// Double-page spreads outside the range: up to six separate actions, prices first.
				String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
				String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);

				if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + 1 + firstPage);
					formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + 1 + firstPage + 1);
				}
				File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
				File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
				File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
				File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
				File f1Prices = new File(folderPath, formatediLeft + "prix.xml");
				File f2Prices = new File(folderPath, formatediRight + "prix.xml");

				if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0
						&& ((f1Prices.isFile() && f1Prices.length() > 0 && f2Prices.isFile() && f2Prices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f1.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f1Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f1Prices.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2Prices.getName());
				}
				if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 ||
						f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0 || ((!f1Prices.isFile() || f1Prices.length() == 0 || !f2Prices.isFile() || f2Prices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
						final Map<String, String> paramsObject1 = new HashMap<String, String>();
						paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + "prix.xml");
						paramsObject1.put("folderPath", "" + folderPath);
						paramsObject1.put("fileName", "" + f1Prices.getName());
						paramsObject1.put("isPageJpg", "0");
						paramsObject1.put("isPageDiapo", "0");
						paramsObject1.put("isPricesXML", "1");
						paramsObject1.put("setBitmap", "false");
						paramsObject1.put("pageNr", "" + i);
						List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);

						final Map<String, String> paramsObject2 = new HashMap<String, String>();
						paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + "prix.xml");
						paramsObject2.put("folderPath", "" + folderPath);
						paramsObject2.put("fileName", "" + f2Prices.getName());
						paramsObject2.put("isPageJpg", "0");
						paramsObject2.put("isPageDiapo", "0");
						paramsObject2.put("isPricesXML", "1");
						paramsObject2.put("setBitmap", "false");
						paramsObject2.put("pageNr", "" + i);
						act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);
					}


					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f1.getName());
					paramsObject1.put("isPageJpg", "1");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", "false");
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject2 = new HashMap<String, String>();
					paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension());
					paramsObject2.put("folderPath", "" + folderPath);
					paramsObject2.put("fileName", "" + f2.getName());
					paramsObject2.put("isPageJpg", "1");
					paramsObject2.put("isPageDiapo", "0");
					paramsObject2.put("isPricesXML", "0");
					paramsObject2.put("setBitmap", "false");
					paramsObject2.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject3 = new HashMap<String, String>();
					paramsObject3.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject3.put("folderPath", "" + folderPath);
					paramsObject3.put("fileName", "" + f1Diapo.getName());
					paramsObject3.put("isPageJpg", "0");
					paramsObject3.put("isPageDiapo", "1");
					paramsObject3.put("isPricesXML", "0");
					paramsObject3.put("setBitmap", "false");
					paramsObject3.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject4 = new HashMap<String, String>();
					paramsObject4.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject4.put("folderPath", "" + folderPath);
					paramsObject4.put("fileName", "" + f2Diapo.getName());
					paramsObject4.put("isPageJpg", "0");
					paramsObject4.put("isPageDiapo", "1");
					paramsObject4.put("isPricesXML", "0");
					paramsObject4.put("setBitmap", "false");
					paramsObject4.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject4);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			}
		}
		// Third pass wraps to the spreads before the visible range, so each spread is queued once.
		for (int i = 0 + firstPage; i < startPos; i++) {


			if ((i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
					&& target.getCatalogInfo().getPagesNr() % 2 == 0)
					||
					(i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
							&& target.getCatalogInfo().getPagesNr() % 2 == 1)
					||
					(i == 0 + firstPage && target.getCatalogInfo().getPage0() == null
							&& !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))) { // download single page
				String formatedi = null;
				if (i == 0 + firstPage)
					formatedi = String.format(Locale.US, "%04d", i + 1);
				else if (i == target.getPages().size() + firstPage - 1) {
					formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
				}
				f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
				fPrices = new File(folderPath, formatedi + "prix.xml");

				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
				}
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 ||
						((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
						final Map<String, String> paramsObject1 = new HashMap<String, String>();
						paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml");
						paramsObject1.put("folderPath", "" + folderPath);
						paramsObject1.put("fileName", "" + fPrices.getName());
						paramsObject1.put("isPageJpg", "0");
						paramsObject1.put("isPageDiapo", "0");
						paramsObject1.put("isPricesXML", "1");
						paramsObject1.put("setBitmap", "false");
						paramsObject1.put("pageNr", "" + i);
						List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);
					}


					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f.getName());
					paramsObject1.put("isPageJpg", "1");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", noBitmap);
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject2 = new HashMap<String, String>();
					paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject2.put("folderPath", "" + folderPath);
					paramsObject2.put("fileName", "" + fDiapo.getName());
					paramsObject2.put("isPageJpg", "0");
					paramsObject2.put("isPageDiapo", "1");
					paramsObject2.put("isPricesXML", "0");
					paramsObject2.put("setBitmap", noBitmap);
					paramsObject2.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			} else if (i == 0 + firstPage && target.getCatalogInfo().getPage0() != null && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) { //separate page 0
				String formatedi = null;
				if (i == 0 + firstPage)
					formatedi = String.format(Locale.US, "%04d", i + 1);
				f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
				fPrices = new File(folderPath, formatedi + "prix.xml");
				fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());

				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
						&& ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))
						&& fPage0.isFile() && fPage0.length() > 0) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
				}
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0
						|| ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices())) || !fPage0.isFile() || fPage0.length() == 0) {
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
						final Map<String, String> paramsObject1 = new HashMap<String, String>();
						paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml");
						paramsObject1.put("folderPath", "" + folderPath);
						paramsObject1.put("fileName", "" + fPrices.getName());
						paramsObject1.put("isPageJpg", "0");
						paramsObject1.put("isPageDiapo", "0");
						paramsObject1.put("isPricesXML", "1");
						paramsObject1.put("setBitmap", "false");
						paramsObject1.put("pageNr", "" + i);
						List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);
					}


					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f.getName());
					paramsObject1.put("isPageJpg", "1");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", noBitmap);
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject2 = new HashMap<String, String>();
					paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject2.put("folderPath", "" + folderPath);
					paramsObject2.put("fileName", "" + fDiapo.getName());
					paramsObject2.put("isPageJpg", "0");
					paramsObject2.put("isPageDiapo", "1");
					paramsObject2.put("isPricesXML", "0");
					paramsObject2.put("setBitmap", noBitmap);
					paramsObject2.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject3 = new HashMap<String, String>();
					paramsObject3.put("from", "" + target.getCatalogInfo().getPage0());
					paramsObject3.put("folderPath", "" + folderPath);
					paramsObject3.put("fileName", "" + fPage0.getName());
					paramsObject3.put("isPageJpg", "0");
					paramsObject3.put("isPageDiapo", "0");
					paramsObject3.put("isPricesXML", "0");
					paramsObject3.put("setBitmap", noBitmap);
					paramsObject3.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			} else { //"doublePage" catalog
				String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
				String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
				if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + 1 + firstPage);
					formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + 1 + firstPage + 1);
				}
				File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
				File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
				File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
				File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
				File f1Prices = new File(folderPath, formatediLeft + "prix.xml");
				File f2Prices = new File(folderPath, formatediRight + "prix.xml");

				if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0
						&& ((f1Prices.isFile() && f1Prices.length() > 0 && f2Prices.isFile() && f2Prices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f1.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f1Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f1Prices.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2Diapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + f2Prices.getName());
				}
				if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 ||
						f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0 || ((!f1Prices.isFile() || f1Prices.length() == 0 || !f2Prices.isFile() || f2Prices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {
						final Map<String, String> paramsObject1 = new HashMap<String, String>();
						paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + "prix.xml");
						paramsObject1.put("folderPath", "" + folderPath);
						paramsObject1.put("fileName", "" + f1Prices.getName());
						paramsObject1.put("isPageJpg", "0");
						paramsObject1.put("isPageDiapo", "0");
						paramsObject1.put("isPricesXML", "1");
						paramsObject1.put("setBitmap", "false");
						paramsObject1.put("pageNr", "" + i);
						List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);

						final Map<String, String> paramsObject2 = new HashMap<String, String>();
						paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + "prix.xml");
						paramsObject2.put("folderPath", "" + folderPath);
						paramsObject2.put("fileName", "" + f2Prices.getName());
						paramsObject2.put("isPageJpg", "0");
						paramsObject2.put("isPageDiapo", "0");
						paramsObject2.put("isPricesXML", "1");
						paramsObject2.put("setBitmap", "false");
						paramsObject2.put("pageNr", "" + i);
						act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
						for (AbstractAction action : act)
							mainQue.addItemToQueue(action);
					}


					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f1.getName());
					paramsObject1.put("isPageJpg", "1");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", "false");
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject2 = new HashMap<String, String>();
					paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension());
					paramsObject2.put("folderPath", "" + folderPath);
					paramsObject2.put("fileName", "" + f2.getName());
					paramsObject2.put("isPageJpg", "1");
					paramsObject2.put("isPageDiapo", "0");
					paramsObject2.put("isPricesXML", "0");
					paramsObject2.put("setBitmap", "false");
					paramsObject2.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject3 = new HashMap<String, String>();
					paramsObject3.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject3.put("folderPath", "" + folderPath);
					paramsObject3.put("fileName", "" + f1Diapo.getName());
					paramsObject3.put("isPageJpg", "0");
					paramsObject3.put("isPageDiapo", "1");
					paramsObject3.put("isPricesXML", "0");
					paramsObject3.put("setBitmap", "false");
					paramsObject3.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);

					final Map<String, String> paramsObject4 = new HashMap<String, String>();
					paramsObject4.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension());
					paramsObject4.put("folderPath", "" + folderPath);
					paramsObject4.put("fileName", "" + f2Diapo.getName());
					paramsObject4.put("isPageJpg", "0");
					paramsObject4.put("isPageDiapo", "1");
					paramsObject4.put("isPricesXML", "0");
					paramsObject4.put("setBitmap", "false");
					paramsObject4.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject4);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			}
		}

		// Hotspot file names are even numbers only; an odd i uses i - 1, so with firstPage 1 the
		// names are "0000", "0002" and so on.
		if ("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
			// i steps by 2 over spread indexes up to firstPage + pages.size() inclusive.
			for (int i = 0 + firstPage; i <= firstPage + target.getPages().size(); i = i + 2) {
				String formatedi;
				if (i % 2 == 1)
					formatedi = String.format(Locale.US, "%04d", i - 1);
				else
					formatedi = String.format(Locale.US, "%04d", i);
				f = new File(folderPath, formatedi + target.getCatalogInfo().getHotspotsAndMapsExtension());
				if (f.isFile() && f.length() > 0)
					LogUtils.LOGD("FileManager", "already exists hotspots file " + f.getName());
				if (!f.isFile() || f.length() == 0) {
					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getHotspotsAndMapsExtension());
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f.getName());
					paramsObject1.put("isPageJpg", "0");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", noBitmap);
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			}
		}
		// Text files exist per printed page, so this loop is bounded by getPagesNr() rather than
		// by the pages list, which the landscape code indexes by spread; names use i unshifted.
		if (target.getCatalogInfo().isShowTextInSearchResults()) {
			for (int i = 0 + firstPage; i <= firstPage + target.getCatalogInfo().getPagesNr(); i++) {
				String formatedi;
				formatedi = String.format(Locale.US, "%04d", i);
				f = new File(folderPath, formatedi + ".txt");
				if (f.isFile() && f.length() > 0)
					LogUtils.LOGD("FileManager", "already exists txt file " + f.getName());
				if (!f.isFile() || f.length() == 0) {
					final Map<String, String> paramsObject1 = new HashMap<String, String>();
					paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + ".txt");
					paramsObject1.put("folderPath", "" + folderPath);
					paramsObject1.put("fileName", "" + f.getName());
					paramsObject1.put("isPageJpg", "0");
					paramsObject1.put("isPageDiapo", "0");
					paramsObject1.put("isPricesXML", "0");
					paramsObject1.put("setBitmap", noBitmap);
					paramsObject1.put("pageNr", "" + i);
					actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
					for (AbstractAction action : actions)
						mainQue.addItemToQueue(action);
				}
			}

		}

		// Follow-up actions are appended after all downloads.
		if (pendingActions != null) {
			for (final AbstractAction action : pendingActions)
				mainQue.addItemToQueue(action);
		}


		LogUtils.LOGD("FileManager", "start queue");
		// Published for CatalogFragment; actions and thisAction are cleared before the start so
		// later builders do not reuse them.
		CatalogFragment.queueDwndAll = mainQue;
		actions = null;
		thisAction = null;
		mainQue.startQueue();
	}

	/**
	 * Loads current main bitmap from the images folder.
	 * 
	 * @param pageNr
	 *            the page number for which the bitmap is loaded
	 */
	public static void setBitmap(int pageNr) {
		// Loads the page image for pageNr (offset by firstPage) into its NormalPage view and
		// shares the drawable with the ZoomPage; prices are drawn onto the image when showPrices
		// is "true", and hotspots and maps are fetched afterwards. Nothing happens when the
		// catalog has no pages.
		int pagesize = target.getPages().size();

		try {
			if (pagesize != 0) {
				// The default name is pageNr + 1: page 4 reads "0005".
				String formatedi = String.format(Locale.US, "%04d", pageNr + 1);

				// If landscape mode and last image of a catalog, do not take
				// the next one.
				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
					// The last landscape spread holds one page, the left page of its pair: with
					// firstPage 0, spread 5 reads "0010" instead of "0006".
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));
				}

				// A double-start catalog adds one more, reading "0011".
				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);

				}

				File f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());

				// If page not loaded, load it.
				if (target.getPages().size() > pageNr - firstPage && ((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable() == null) {
					
					// Reached only when the view has no drawable yet, so a loaded page is not
					// decoded twice; each page view holds a NormalPage at child 0, a ZoomPage at
					// child 1 and a DiaporamaPage at child 2.
					List<PriceObject> currentPrices = null;

					//check if we have price info to display
					if("true".equals(target.getCatalogInfo().getShowPrices())) {
						// Null when the prices file cannot be opened or parsed; the page is then
						// loaded without prices.
						currentPrices = loadPrices(formatedi, target.getContext(), target);
					}
					
					if(currentPrices != null) {
						// Price positions are in source-page coordinates, so the drawing needs the
						// source page size.
						int pagesrcWidth = calculatePageSrcWidth();
						int pagesrcHeight = calculatePageSrcHeight();

						// Without a current page object the prices branch sets no image at all.
						Page currentPageObj = target.getCurrentPageObj();
						if(currentPageObj != null) {
							((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogFragment.loadFromUriAndDrawPrices(f, api_level, memory_class,
									currentPrices,
									currentPageObj,
									pagesrcHeight, pagesrcWidth
									, target.getCatalogInfo().getPriceSymbol()));
							((ImageView) ((ZoomPage) target.getPages().get(pageNr - firstPage).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable());
						}
					}
					else {
						((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogFragment.loadFromUri(f, api_level, memory_class));
						((ImageView) ((ZoomPage) target.getPages().get(pageNr - firstPage).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable());
					}
					// Reset after every load here, as in the other loaders.
					CatalogFragment.bitmap = null;
					// Check if we download mapsAndHotspots.
					if("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
						// Hotspots and maps are placed only after the image is set, because
						// DwnHotspotsAndMaps.onPostExecute skips pages without a drawable.
						DwnHotspotsAndMaps dwnHotspotsAndMaps = new DwnHotspotsAndMaps();
						// executeOnExecutor exists only from API 11; older devices use execute.
						if(Build.VERSION.SDK_INT <= 10) {
							dwnHotspotsAndMaps.execute(pageNr);
						} else {
							dwnHotspotsAndMaps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNr);
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load main bitmap for the main page.
	 */
	public static void setPage0() {
		// Shows the page0 view only on the first page and only outside diaporama, summary, search,
		// favorites and A-Z modes, then loads the page0 image from folderPath once.
		LogUtils.LOGD("FileManager", "set page0");

		try {
			Catalog c = (Catalog)ScopingManager.getInstance().getObjectById("catalog");
			// In any of those modes the visibility is left unchanged.
			if(!c.getIsInDiapoMode() && !c.getIsInSummary() && !c.getIsInSearch() && !c.getIsInFavoritesList() && !c.getIsInIndexAZ()) {
				if (target.getCurrentPage() == 0) {
					ScopingManager.getInstance().getObjectById("page0").setVisibility(View.VISIBLE);
				} else {
					ScopingManager.getInstance().getObjectById("page0").setVisibility(View.GONE);
				}
			}

			ImageView i = (ImageView)ScopingManager.getInstance().getObjectById("page0").getChildAt(0);
			File f = new File(folderPath, target.getCatalogInfo().getPage0Name());

			// Decoded only while the view is still empty.
			if (i.getDrawable() == null) {
				i.setImageBitmap(CatalogFragment.loadFromUri(f, api_level, memory_class));
				CatalogFragment.bitmap = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load diaporama bitmap for the current page.
	 * 
	 * @param pageNr
	 *            the current page number
	 */
	public static void setBitmapDiapo(final int pageNr) {
		// Loads the diaporama image of pageNr into the ImageView of the page's DiaporamaPage
		// (child 2) when it is still empty; the file name follows the same landscape remapping as
		// setBitmap.
		if (target.getPages().size() != 0) {
			try {
				String formatedi = String.format(Locale.US, "%04d", pageNr + 1);

				// If landscape mode and last image of a catalog, do not take the next one.
				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));
				}

				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);
				}

				// Also overwrites the shared fDiapo.
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());

				// If page not loaded, load it.
				if (pageNr - firstPage < target.getPages().size() && ((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).getDrawable() == null) {
					((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).setImageBitmap(CatalogFragment.loadFromUri(fDiapo, api_level, memory_class));

				}
				CatalogFragment.bitmap = null;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load combo bitmap for the current page.
	 * 
	 * @param pageNr
	 *            the current page number
	 */
	public static void setComboBitmap(int pageNr) {
		// Builds a landscape spread from its left and right page images: left is (pageNr -
		// firstPage) * 2 + firstPage and right the next number, both one higher for double-start
		// catalogs, so spread 2 with firstPage 0 combines "0004" and "0005".
		int pagesize = target.getPages().size();

		try {

			if (pagesize != 0) {
				// If page not loaded, load it.
				if (target.getPages().size() > pageNr - firstPage && ((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable() == null) {
					String formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);
					}
					
					List<PriceObject> currentPrices = null;
					// Number of prices that belong to the left page; the merged list keeps them
					// first, so this count marks where the right page's prices begin.
					int pricesLeftNo = 0;
					//check if we have price info to display
					if("true".equals(target.getCatalogInfo().getShowPrices())) {
						currentPrices = loadPrices(formatedi, target.getContext(), target);
						if(currentPrices != null) {
							pricesLeftNo = currentPrices.size();
						}
					}
					
					File fleft = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());

					Bitmap bleft = CatalogFragment.loadFromUri(fleft, api_level, memory_class);

					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1 + 1);

					// Prices of the right page follow those of the left page.
					if("true".equals(target.getCatalogInfo().getShowPrices())) {
						// Right-page prices are appended after the left ones; if the left page had
						// none the right list is used alone, and the result stays null only when
						// both files are unreadable.
						List<PriceObject> currentPricesRight = loadPrices(formatedi, target.getContext(), target);
						if(currentPricesRight != null) {
							if(currentPrices != null) {
								currentPrices.addAll(currentPricesRight);
							} else {
								currentPrices = currentPricesRight;
							}
						}
					}
					
					File fright = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
					Bitmap bright = CatalogFragment.loadFromUri(fright, api_level, memory_class);
					
					if(currentPrices != null) {
						int pagesrcWidth = calculatePageSrcWidth();
						int pagesrcHeight = calculatePageSrcHeight();
						Page currentPageObj = target.getCurrentPageObj();
						if(currentPageObj != null) {
							((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0))
									.setImageBitmap(CatalogFragment.combineImagesAndDrawPrices(bleft, bright,
											api_level, memory_class,
											currentPrices, pricesLeftNo,
											currentPageObj, pagesrcHeight, pagesrcWidth, target.getCatalogInfo().getPriceSymbol()));
							((ImageView) ((ZoomPage) target.getPages().get(pageNr - firstPage).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable());
						}
					}
					else {
						((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogFragment.combineImages(bleft, bright, api_level, memory_class));
						((ImageView) ((ZoomPage) target.getPages().get(pageNr - firstPage).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable());
					}

					// Both static holders of CatalogFragment are reset once the spread is built.
					CatalogFragment.bitmap = null;
					CatalogFragment.combo = null;
					// Check if we download mapsAndHotspots.
					if("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
						DwnHotspotsAndMaps dwnHotspotsAndMaps = new DwnHotspotsAndMaps();
						if(Build.VERSION.SDK_INT <= 10) {
							dwnHotspotsAndMaps.execute(pageNr);
						} else {
							dwnHotspotsAndMaps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNr);
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads prix.xml information for given page number.
	 *
	 * @param formatedi the number of page to load prices for
	 * @param context the current context
	 * @param catalog the used Catalog object
	 * @return the parsed prices, or null if none could be read
	 */
	static List<PriceObject> loadPrices(String formatedi, Context context, Catalog catalog) {
		// Reassigns the shared static f to this prices file.
		f = new File(folderPath, formatedi + "prix.xml");

		InputStream in = null;
		// If opening fails the stream stays null and the method returns null after closing the
		// database.
		try {
			in = f.toURL().openStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The database name is the one XmlHandler.feedDefaultPricesDB fills: the catalog
		// description with every character removed except letters and decimal digits, plus
		// "default", so "Spring Sale 2!" becomes "SpringSale2default".
		DefaultPricesDB defaultDB = new DefaultPricesDB(context, catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "")+"default");
		// Opened for every call and closed before returning.
		defaultDB.open();
		
		List<PriceObject> xmlPrices = null;
		//if the input stream is null, the file could not be opened
		if(in != null)
			xmlPrices = PricesHandler.parse(in, target.getContext()); 
		
		
		//Parse default prices for current page
		if(xmlPrices != null) {
			//If parsing prices didn't fail
			//Get default prices for each price parsed
			for(int i=0, n=xmlPrices.size(); i<n; i++) {
				// Each parsed price is looked up by its id; without a matching row it keeps the
				// value from the XML.
				Cursor cursor = defaultDB.getOneDefaultPrice(xmlPrices.get(i).getId());

				//Found a default price
				//Need to set it
				if (cursor != null && cursor.moveToFirst()) {
					LogUtils.LOGD("FileManager", "xml price for page " + formatedi + " price id " + xmlPrices.get(i).getId() + " price " + cursor.getString(2));
					// Average prices read column 3 of the default-price row, other prices column
					// 2.
					if(xmlPrices.get(i).getIsAverage()) {
						xmlPrices.get(i).setPrice(cursor.getString(3));
					}
					else {
						xmlPrices.get(i).setPrice(cursor.getString(2));
					}
				}
				else {
					LogUtils.LOGD("FileManager", "cursor null");
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		else {
			LogUtils.LOGD("FileManager", "xml price for page " + formatedi + " price empty");
		}

		defaultDB.close();
		return xmlPrices;
	}
	
	
	/**
	 * Load combo diaporama bitmap for the current page.
	 * 
	 * @param pageNr
	 *            the current page number
	 */
	public static void setComboBitmapDiapo(final int pageNr) {
		// Diaporama counterpart of setComboBitmap: combines the left and right diaporama images
		// into the spread's DiaporamaPage while it is empty.
		if (target.getPages().size() != 0) {
			try {
				// If page not loaded, load it.
				if (pageNr - firstPage < target.getPages().size() && ((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).getDrawable() == null) {
					String formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);
					}

					File fleft = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());

					Bitmap bleft = CatalogFragment.loadFromUri(fleft, api_level, memory_class);

					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1 + 1);

					File fright = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
					Bitmap bright = CatalogFragment.loadFromUri(fright, api_level, memory_class);
					((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).setImageBitmap(CatalogFragment.combineImages(bleft, bright, api_level, memory_class));

				}
				CatalogFragment.bitmap = null;
				CatalogFragment.combo = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Calculates page rapport.
	 * 
	 * @param currentPage
	 *            the page whose image is measured
	 * @param pagesrcHeight
	 *            the source page height
	 * @param calculateRect
	 *            true to compute the drawn image area, false to use the bitmap size
	 * @param bitmap
	 *            the bitmap used when calculateRect is false
	 * @return the float[5]: left, top, width, height, ratio
	 */
	public static float[] calculatePageRapport(Page currentPage, int pagesrcHeight, boolean calculateRect, Bitmap bitmap) {
		// Returns where the page image is drawn and how much it is scaled: left, top, width,
		// height and height / pagesrcHeight. Outside diaporama mode with calculateRect, the
		// rectangle is the on-screen bounds of the NormalPage image, and all values stay 0 if the
		// page or its view is missing; without calculateRect, the bitmap size is used and left and
		// top are 0.
		float x = 0, y = 0;
		RectF rect = new RectF(0, 0, 0, 0);
		// Layout size of the catalog view, used only by the diaporama branch.
		int layoutHeight = (int) target.getObjectHeight();
		int layoutWidth = (int) target.getObjectWidth();
		float pageWidth, pageHeight;
		
		//We are not in diapo mode
		if(!target.getIsInDiapoMode()) {
			LogUtils.LOGD("FileManager", "calculate rapport is in diapo "+target.getIsInDiapoMode());
			if (calculateRect) {
				if(currentPage != null) {
					if(currentPage.getChildAt(0) != null) {
						// getBitmapRect needs the NormalPage image to have a drawable.
						rect = getBitmapRect(((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)));
					}
				}
				pageWidth = rect.width();
				pageHeight = rect.height();
				x = rect.left;
				y = rect.top;
			} else {
				pageWidth = bitmap.getWidth();
				pageHeight = bitmap.getHeight();
			}
		} else {
			LogUtils.LOGD("FileManager", "calculate rapport is in diapo "+target.getIsInDiapoMode());
			if (calculateRect) {

				int imageViewWidth = 0;
				int imageViewHeight = 0;

				// Diaporama mode fits a view of the layout's aspect ratio inside the margins: a
				// layout of 800x1000 with marginTop 50 gives 900 high and 720 wide; only if the
				// width exceeds the layout is it refit from marginLeft.
				int iheight = layoutHeight - 2 * target.getCatalogInfo().getMarginTop();
				int iwidth = iheight * layoutWidth / layoutHeight;
				if (iwidth > layoutWidth) {
					iwidth = layoutWidth - 2 * target.getCatalogInfo().getMarginLeft();
					iheight = iwidth * layoutHeight / layoutWidth;
				}
				imageViewWidth = iwidth;
				imageViewHeight = iheight;

				x = 0;
				y = 0;

				// jpgSize is "width|height"; "600|800" gives a ratio of 0.75, doubled in landscape
				// where two pages sit side by side.
				float imageWidth = Integer.parseInt(target.getCatalogInfo().getJpgSize().split("\\|")[0]);
				float imageHeight = Integer.parseInt(target.getCatalogInfo().getJpgSize().split("\\|")[1]);
				float realReportBitmap = imageWidth / imageHeight;

				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
					realReportBitmap = realReportBitmap * 2;

				float imageViewReport = (float) imageViewWidth / (float) imageViewHeight;

				// Letterbox fit: a ratio of 0.75 against a 720x900 view (ratio 0.8) fills the
				// height, 900, with a width of 675, centred at left 22.5.
				if (realReportBitmap > imageViewReport) {
					imageWidth = imageViewWidth;
					imageHeight = imageViewReport / realReportBitmap * imageViewHeight;
					x = 0;
					y = (imageViewHeight - imageHeight) / 2;
				} else {
					imageHeight = imageViewHeight;
					imageWidth = realReportBitmap / imageViewReport * imageViewWidth;
					x = (imageViewWidth - imageWidth) / 2;
					y = 0;
				}

				pageWidth = imageWidth;
				pageHeight = imageHeight;

			} else {
				pageWidth = bitmap.getWidth();
				pageHeight = bitmap.getHeight();
			}
		}

		// Scale from source coordinates to the screen: a 900-pixel-high image of a 1200-unit
		// source page gives 0.75.
		float rap = pageHeight / (float) pagesrcHeight;

		float[] tab = { x, y, pageWidth, pageHeight, rap };

		return tab;

	}

	/**
	 * Source width for one page's hotspots and maps: the first field of the page's mapsSize
	 * "width|height", or the catalog's pagesrcSize width when that field is "max"; without a page
	 * mapsSize the catalog-wide rule applies. mapsSize "max|900" with pagesrcSize "1200|1600"
	 * gives 1200.
	 */
	static int calculatePageSrcWidth (PageFromXml page) {
		int width;

		if (page.getMapsSize() != null) {
			if ("max".equals(page.getMapsSize().split("\\|")[0]))
				width = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
			else
				width = Integer.parseInt(page.getMapsSize().split("\\|")[0]);
		} else
			width = calculatePageSrcWidth();

		return width;
	}

	/**
	 * Height counterpart, reading the second field: "max|900" gives 900.
	 */
	static int calculatePageSrcHeight (PageFromXml page) {
		int height;

		if (page.getMapsSize() != null) {
			if ("max".equals(page.getMapsSize().split("\\|")[1]))
				height = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
			else
				height = Integer.parseInt(page.getMapsSize().split("\\|")[1]);
		} else
			height = calculatePageSrcHeight();

		return height;
	}

	/**
	 * Catalog-wide source width: the first mapsSize field, or pagesrcSize when mapsSize is absent
	 * or its field is "max". A non-numeric field throws NumberFormatException.
	 */
	static int calculatePageSrcWidth () {
		int width;

		if (target.getCatalogInfo().getMapsSize() != null) {
			if ("max".equals(target.getCatalogInfo().getMapsSize().split("\\|")[0])) {
				width = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);

			} else {
				width = Integer.parseInt(target.getCatalogInfo().getMapsSize().split("\\|")[0]);
			}
		} else {
			width = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
		}

		return width;
	}

	/**
	 * Catalog-wide source height from the second field, by the same rules.
	 */
	static int calculatePageSrcHeight () {
		int height;

		if (target.getCatalogInfo().getMapsSize() != null) {
			if ("max".equals(target.getCatalogInfo().getMapsSize().split("\\|")[1])) {
				height = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);

			} else {
				height = Integer.parseInt(target.getCatalogInfo().getMapsSize().split("\\|")[1]);
			}
		} else {
			height = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
		}

		return height;
	}

	/**
	 * Maps the drawable's intrinsic bounds through the view's image matrix, giving where the image
	 * is actually drawn in view coordinates; the view must have a drawable.
	 */
	protected static RectF getBitmapRect(ImageView iv) {
		Matrix m = iv.getImageMatrix();
		RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable()
				.getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	/**
	 * Starts filling diaporama pager currentPager. Outside the favorites list, any running
	 * Dwn_image chain is cancelled and a new one walks the pager and its neighbours; in the
	 * favorites list, the pager and its direct neighbours are filled here at once, with
	 * page-number labels.
	 */
	public static void verifyCurrentPager(int currentPager, Catalog catalog, File folderKta) {
		target = catalog;
		catalogType = target.getCatalogInfo().getCatalogType();
		firstPage = target.getCatalogInfo().getFirstPage();
		current_pager = currentPager;
		folder = folderKta;

		if (!target.getIsInFavoritesList()) {
			// A cancelled AsyncTask does not run onPostExecute, so the old chain schedules no
			// successor.
			if (dwn_imageTask != null) {
				dwn_imageTask.cancel(true);
				dwn_imageTask = null;
			}
			// Resets the shared cursor: first page of the current pager, neighbour walk starting
			// at row -1 and column 0.
			iterator = 0;
			j = current_pager;
			row = -1;
			column = 0;

			dwn_imageTask = new Dwn_image();

			if (Build.VERSION.SDK_INT <= 10) {
				dwn_imageTask.execute(target.getContext());
			} else {
				dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						target.getContext());
			}
		} else {
			// Neighbour range clamped to the existing pagers, numbered from 1: pager 1 of 3 gives
			// 1..2, pager 3 gives 2..3.
			int start = current_pager, end = current_pager;

			if (current_pager > 1)
				start = current_pager - 1;
			if (current_pager < target.getPagers().size())
				end = current_pager + 1;

			for (int j=start; j <= end; j++) {
				// Pagers follow the page views among the catalog's children, so pager j is child
				// pages.size() + j - 1: with 10 pages, pager 1 is child 10. The loop's j shadows
				// the static cursor, which this branch leaves untouched.
				int nrDiapoPages =
						((DiaporamaPager) target.getChildAt(target.getPages().size() +
								j - 1))
								.getNrDiapoPages();
				for (int i=0; i<=nrDiapoPages-1;  i++) {
					if (((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
							(target.getPages().size() + j - 1))
							.getChildAt(i))
							.getChildAt(0))
							.getDrawable() == null) {
						// Labels are added only for pages that had no drawable when checked.
						setBitmap(((DiaporamaPage) ((DiaporamaPager) target.getChildAt
								(target.getPages().size() + j - 1))
								.getChildAt(i)).getPageNr()+firstPage, i, j);

						// The label is half the page wide, starting a quarter in, so it is
						// centred: a 400-wide page at x 100 gives 200..400.
						int finWidth = (int) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
								(target.getPages().size() + j - 1))
								.getChildAt(i))
								.getObjectWidth();

						TextView txtView = new TextView(((DiaporamaPager) target.getChildAt
								(target.getPages().size() + j - 1)).getContext());

						int tvXPos = (int) ((((DiaporamaPage) ((DiaporamaPager) target
								.getChildAt
								(target.getPages().size() + j - 1))
								.getChildAt(i))
								.getXPos()) + finWidth/4);

						float yPos = ((DiaporamaPage) ((DiaporamaPager) target
								.getChildAt
								(target.getPages().size() + j - 1))
								.getChildAt(i)).getYPos();

						// Its top sits marginDiapo above the page's bottom edge and it is 2 *
						// marginDiapo high, so it straddles that edge.
						int tvYPos = (int) ((((DiaporamaPager) target.getChildAt
								(target.getPages().size() + j - 1))
								.getChildAt(i)).getHeight() +
								yPos -
								target.getCatalogInfo().getMarginDiapo());

						txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth/2, View
								.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(target.getCatalogInfo()
												.getMarginDiapo() * 2, View
												.MeasureSpec.EXACTLY));

						txtView.layout (tvXPos, tvYPos, tvXPos + finWidth/2, tvYPos + target
								.getCatalogInfo()
								.getMarginDiapo() * 2);

						txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

						txtView.setTextColor(Color.WHITE);

						txtView.setTextSize(14);

						txtView.setBackgroundDrawable(target.getChildAt
								(target.getPages().size() + j - 1)
								.getContext()
								.getResources().getDrawable(R.drawable.round_corners_background));

						int offset = target.getCatalogInfo().getOffset();

						int current_diapo_page = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
								(target.getPages().size() + j - 1))
								.getChildAt(i)).getPageNr();

						// Displayed number: firstPage + pageNr + 1 - offset. With firstPage 0 and
						// offset 2, page 0 gives -1 and no label, page 3 gives 2.
						int actual_page = firstPage+current_diapo_page+1-offset;

						String actual_page_string = "";

						if (actual_page > (firstPage)) {
							actual_page_string = actual_page+"";
						}

						if (!"".equals(actual_page_string)) {
							((DiaporamaPager) target.getChildAt(target.getPages().size() + j - 1)).addView(txtView);

							txtView.setText(""+actual_page_string);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads one diaporama image into the DiaporamaPage at position pos of pager current_pager;
	 * names follow the same landscape last-spread rule as setBitmap.
	 */
	public static void setBitmap (int pageNr, int pos, int current_pager) {
		try {
			String formatedi;
			formatedi = String.format(Locale.US, "%04d", (pageNr + 1));
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE &&
					pageNr == target.getPages().size() + firstPage-1 &&
					pageNr != (0+firstPage))
				formatedi = String.format(Locale.US, "%04d",
						(2 * (pageNr - firstPage) + firstPage));
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE &&
					pageNr == target.getPages().size() + firstPage-1 &&
					pageNr != (0+firstPage) &&
					"doublePageWithDoublePageStart".equals(target.getCatalogInfo()
							.getCatalogType()))
				formatedi = String.format(Locale.US, "%04d",
						(2 * (pageNr - firstPage) + firstPage + 1));
			// Reads from folder, not folderPath, so verifyCurrentPager must have run first.
			final File f = new File(folder.getPath(), formatedi + target.getCatalogInfo()
					.getImgDiapoExtension());

			((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
					(target.getPages().size() + current_pager -1)).getChildAt(pos)).getChildAt(0))
					.setImageBitmap(CatalogFragment
							.loadFromUri(f, api_level, memory_class));
			CatalogFragment.bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Combines the left and right diaporama images of a spread into the DiaporamaPage at pos of
	 * pager current_pager; spread 2 with firstPage 0 uses "0004" and "0005".
	 */
	public static void setComboBitmap (int pageNr, int pos, int current_pager) {
		try {
			String formatedi = String.format(Locale.US, "%04d",
					(2 * (pageNr - firstPage) + firstPage));
			if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo()
					.getCatalogType()))
				formatedi = String.format(Locale.US, "%04d",
					(2 * (pageNr - firstPage) + firstPage + 1));
			final File f = new File(folder.getPath(), formatedi + target.getCatalogInfo()
					.getImgDiapoExtension());
			final Bitmap left = CatalogFragment.loadFromUri(f, api_level, memory_class);
			formatedi = String.format(Locale.US, "%04d",
					(2 * (pageNr - firstPage) + firstPage + 1));
			if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo()
					.getCatalogType()))
				formatedi = String.format(Locale.US, "%04d",
						(2 * (pageNr - firstPage) + firstPage + 1 + 1));
			final File f1 = new File(folder.getPath(), formatedi + target.getCatalogInfo()
					.getImgDiapoExtension());
			final Bitmap right = CatalogFragment.loadFromUri(f1, api_level, memory_class);
			((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
					(target.getPages().size() + current_pager -1)).getChildAt(pos)).getChildAt(0))
					.setImageBitmap(CatalogFragment.combineImages(left, right, api_level,
							memory_class));
			CatalogFragment.bitmap = null;
			CatalogFragment.combo = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point when the action runs: reads path and current_page, prepares the follow-up action
	 * and queues the current pages in "n" mode.
	 */
	@Override
	public void startAction() {
		LogUtils.LOGD ("FileManager", "true");

		// Becomes folderPath in verifyCurrentPage.
		String path = paramsObject.get("path");

		// current_page must be present and numeric, or parseInt throws.
		int current_page = Integer.parseInt(paramsObject.get("current_page"));

		// The follow-up gets a copy marked first_time "false", leaving this action's own
		// parameters unchanged.
		Map<String, String> paramsObjectCopy = new HashMap<>();
		paramsObjectCopy.putAll(paramsObject);
		paramsObjectCopy.put("first_time", "false");

		// Whichever of these two keys is present decides the follow-up queued after the downloads;
		// if both are, goBackFromDiapoPage wins because it is assigned last.
		if (paramsObjectCopy.get("fromGoToPage") != null)
			actions = ActionManager.getInstance().getAction("goToPage", null, null,
					target.getInternalId(), "goToPage", false, paramsObjectCopy);

		if (paramsObjectCopy.get("fromGoBackFromDiapoPage") != null)
			actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null,
					(AbstractContainer) getInitiatorObject(),
					target.getInternalId(), "goBackFromDiapoPage", false, paramsObjectCopy);

		// Null when the key is absent, which keeps the neighbour range.
		dwndOnlyCurrentPage = paramsObjectCopy.get("dwndOnlyCurrentPage");

		// Always "n", so this entry point never takes the download-all builders.
		verifyCurrentPage(path, current_page, "n");
	}

	/**
	 * Handed to the queue by reflection under this exact name with no parameters; it finishes and
	 * clears this action.
	 */
	public void end() {
		LogUtils.LOGD ("FileManager", "end and clear action");

		endAndClearAction();
	}

	/**
	 * Sets the image of the current diaporama page, attaches its page-number label and then
	 * starts a new task for the next page, moving on to the neighbouring pagers when done.
	 */
	public static class Dwn_image extends AsyncTask<Context, Integer, Void> {

		/**
		 * Diaporama file of the current single page.
		 */
		File f;
		CatalogInfo catalogInfo;

		/**
		 * Reads catalog info on the UI thread before the background step uses it.
		 */
		@Override
		protected void onPreExecute() {
			catalogInfo = target.getCatalogInfo();
		}

		/**
		 * Background step: downloads the diaporama file or files of the page at (j, iterator) if
		 * missing, empty and not already in target's in-progress list; nothing is drawn here.
		 */
		@Override
		protected Void doInBackground(Context... contexts) {
			// If pager j or its child iterator does not exist, nothing is downloaded and
			// onPostExecute still decides the next step.
			if (target != null &&
					target.getChildAt(target.getPages().size() + j - 1) != null &&
					((DiaporamaPager) target.getChildAt(target.getPages().size() + j -
							1))
							.getChildAt(iterator) != null) {

				// getPageNr() counts from 0 within the pager list; adding firstPage gives the
				// index the file naming uses.
				int pageNr = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
						(target.getPages().size() + j - 1))
						.getChildAt(iterator)).getPageNr() + firstPage;

				// A single image in portrait and on single-page landscape spreads (the first
				// spread of a non-double-start catalog, or the last spread by the parity rules),
				// two images otherwise.
				if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT || (pageNr == target.getPages().size() + firstPage - 1 &&
						pageNr != (0+firstPage) &&
						!"doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()) &&
						catalogInfo.getPagesNr()%2 == 0) ||
						(pageNr == target.getPages().size() + firstPage - 1 &&
								pageNr != (0+firstPage) &&
								"doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()) &&
								catalogInfo.getPagesNr()%2 == 1) ||
						(pageNr == 0+firstPage &&
								!"doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()))) {
					String formatedi;

					formatedi = String.format(Locale.US, "%04d", (pageNr + 1));

					// Last landscape spread: its left page number, so spread 5 with firstPage 0
					// gives "0010".
					if (pageNr == target.getPages().size() + firstPage - 1 &&
							target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						formatedi = String.format(Locale.US, "%04d",
								(2 * (pageNr-firstPage) + firstPage));

						if ("doublePageWithDoublePageStart".equals(catalogInfo
								.getCatalogType()))
							formatedi = String.format(Locale.US, "%04d",
									(2 * (pageNr-firstPage) + firstPage + 1));
					}

					f = new File(folder.getPath(), formatedi + catalogInfo
							.getImgDiapoExtension());

					if (!f.isFile() || f.length() == 0) {
						// The in-progress check keys on the full source URL, so a file another
						// download is fetching is not requested twice.
						if (!target.getInProgress().contains(catalogInfo.getKtaUrl() +
								catalogInfo.getDataUrl() +
								formatedi +
								catalogInfo.getImgDiapoExtension())) {
							LogUtils.LOGD ("FileManager", "1 - download file for diapo pager " + f.getName
									() + " dwnd task id " + dwn_imageTask);

							// Fetches ktaUrl + dataUrl + name into the pager folder.
							CatalogFragment.downloadFile(f, folder.getPath(), target,
									catalogInfo.getKtaUrl() +
											catalogInfo.getDataUrl() +
											formatedi +
											catalogInfo.getImgDiapoExtension(), f.getPath());
						}
					}
				} else {
					// Spread pages: left (pageNr - firstPage) * 2 + firstPage and right one
					// higher; each is downloaded on its own.
					String formatediLeft, formatediRight;

					formatediLeft = String.format(Locale.US, "%04d",
							(2 * (pageNr - firstPage) + firstPage));
					formatediRight = String.format(Locale.US, "%04d",
							(2 * (pageNr - firstPage) + firstPage + 1));

					if ("doublePageWithDoublePageStart".equals(catalogInfo
							.getCatalogType()))
						formatediLeft = String.format(Locale.US, "%04d",
								(2 * (pageNr - firstPage) + firstPage + 1 + 1));

					File f1 = new File(folder.getPath(), formatediLeft + catalogInfo
							.getImgDiapoExtension());
					File f2 = new File(folder.getPath(), formatediRight + catalogInfo
							.getImgDiapoExtension());

					if (!f1.isFile() || f1.length() == 0) {
						if (!target.getInProgress().contains(catalogInfo.getKtaUrl() +
								catalogInfo.getDataUrl() +
								formatediLeft +
								catalogInfo.getImgDiapoExtension())) {
							LogUtils.LOGD ("FileManager", "2 - download file for diapo pager " + f1
									.getName());
							CatalogFragment.downloadFile(f1, folder.getPath(), target,
									catalogInfo.getKtaUrl() +
											catalogInfo.getDataUrl() +
											formatediLeft +
											catalogInfo.getImgDiapoExtension(), f1.getPath());
						}
					}
					if (!f2.isFile() || f2.length() == 0) {
						if (!target.getInProgress().contains(catalogInfo.getKtaUrl() +
								catalogInfo.getDataUrl() +
								formatediRight +
								catalogInfo.getImgDiapoExtension())) {
							LogUtils.LOGD ("FileManager", "3 - download file for diapo pager " + f2
									.getName());
							CatalogFragment.downloadFile(f2, folder.getPath(), target,
									catalogInfo.getKtaUrl() +
											catalogInfo.getDataUrl() +
											formatediRight +
											catalogInfo.getImgDiapoExtension(), f2.getPath());
						}
					}
				}
			}
			return null;
		}

		/**
		 * doInBackground never calls publishProgress, so this does not run.
		 */
		@Override
		protected void onProgressUpdate(Integer... y) {
			((Activity) target.getContext()).setProgress(y[0]);
		}

		/**
		 * Left empty: a cancelled task starts no successor, which ends the chain.
		 */
		@Override
		protected void onCancelled() {

		}


		/**
		 * UI step: loads and labels the page at (j, iterator) if still empty, then advances the
		 * cursor and starts the next task. The order is the current pager's pages one by one, then
		 * the right neighbour, then the left one.
		 */
		@Override
		protected void onPostExecute(Void v) {
			
			LogUtils.LOGD("FileManager", "j pager "+j+" iterator "+iterator+" dwnd task id "+dwn_imageTask);

			if(target.getChildAt(target.getPages().size()+j-1)==null){
				LogUtils.LOGD("FileManager", "diaporama pager is null");
			}
			
			if(target.getChildAt(target.getPages().size()+j-1)!=null){

			// Captured before the new label is added and handed to the page through
			// setPosForAttachedTextView.
			int posForTextView =((DiaporamaPager) target.getChildAt(target.getPages().size()+j-1))
						.getNrDiapoPages();
			// Refreshed from the catalog info in case it changed since verifyCurrentPager.
			catalogType=target.getCatalogInfo().getCatalogType();
			firstPage=target.getCatalogInfo().getFirstPage();
				
			// Pages that already have a drawable get neither a new image nor a new label.
			if(((ImageView) ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages()
					.size()+j-1)).getChildAt(iterator)).getChildAt(0)).getDrawable() ==null
					){

					int pageNr = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator)).getPageNr()+firstPage;
					
	
				// single pages in portrait, and on the first/last page in landscape; double pages otherwise
				if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT ||
						(pageNr == ( target.getPages().size() + firstPage - 1) && pageNr != 0+firstPage &&
								!"doublePageWithDoublePageStart".equals(catalogType) &&
								target.getCatalogInfo().getPagesNr()%2==0) ||
						(pageNr == ( target.getPages().size() + firstPage - 1) && pageNr != 0+firstPage &&
								"doublePageWithDoublePageStart".equals(catalogType) &&
								target.getCatalogInfo().getPagesNr()%2==1) ||
						(pageNr == 0+firstPage && !"doublePageWithDoublePageStart".equals(catalogType))
					)  {
		
					// Single-page case: setBitmap with position and pager, which reads from
					// folder.
					setBitmap(pageNr,iterator,j);
				} else {

					// Double-page case: combines both halves into one thumbnail.
					setComboBitmap(pageNr,iterator,j);
				}

				// Width of the page's diaporama thumbnail; label size and position derive from it.
				int finWidth = (int) ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getChildAt(iterator)).getObjectWidth();

				LogUtils.LOGD("FileManager", "fin width "+finWidth+" x pos "+((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages()
						.size()+j-1)).getChildAt(iterator)).getXPos());

				TextView t = new TextView(target.getChildAt(target.getPages().size()+j-1)
						.getContext());

				// Single-page landscape spreads get a label a quarter wide, starting three eighths
				// in, so it is centred: a 400-wide page at x 0 gives 150..250.
				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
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
					int yPos = (int) (y+((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getChildAt(iterator).getHeight()-target.getCatalogInfo().getMarginDiapo());

					t.measure(View.MeasureSpec.makeMeasureSpec(finWidth/4, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(target.getCatalogInfo().getMarginDiapo()*2, View.MeasureSpec.EXACTLY));
					t.layout(x, yPos, x+finWidth/4, yPos+target.getCatalogInfo().getMarginDiapo()*2);
					
				} else {
					// Otherwise the label is half the width, starting a quarter in: 100..300 for a
					// 400-wide page at x 0.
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
				t.setTextColor(0xFFFFFFFF);
				t.setTextSize(14.0f);

				Drawable d = target.getChildAt(target.getPages().size()+j-1).getContext()
				.getResources().getDrawable(R.drawable.round_corners_background);
				t.setBackgroundDrawable(d);
				String actual_page_string="";
				int offset = target.getCatalogInfo().getOffset();
				// These locals shadow the static fields for the rest of the block and hold the
				// same catalog values.
				String catalogType = target.getCatalogInfo().getCatalogType();
				int firstPage = target.getCatalogInfo().getFirstPage();
				// Number of pages in portrait, or of spreads in landscape: pagesNr / 2 + 1, or
				// pagesNr / 2 for a double-start catalog with an even count, so 10 pages give 6
				// spreads; used below to spot the last spread.
				int pagesNr = 0;

				if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
					pagesNr = target.getCatalogInfo().getPagesNr();
				} else {
					if("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) &&
							target.getCatalogInfo().getPagesNr()%2==0) {
						pagesNr = target.getCatalogInfo().getPagesNr()/2;
					} else {
						pagesNr = target.getCatalogInfo().getPagesNr()/2+1;
					}
				}

				// Shifted by firstPage so it compares with current_diapo_page + firstPage below.
				pagesNr = pagesNr + firstPage;
				int current_diapo_page = ((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getChildAt(iterator)).getPageNr();

				// Portrait: the printed number is firstPage + index + 1 - offset, shown only above
				// firstPage, through getPageNumbering() (looked up at number - 1) when the catalog
				// has one.
				if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
					int actual_page = current_diapo_page + firstPage + 1 - offset;

					if(actual_page>firstPage + 0) {
						if(target.getPageNumbering()!=null)
							actual_page_string = ""+target.getPageNumbering().get(actual_page-1).getDisplayPage();
						else
							actual_page_string = ""+actual_page;
					}
				} else {
					// Landscape: the spread's left number is index * 2 + firstPage - offset, one
					// more for double-start. With firstPage 0 and offset 0, spread 0 gives "1",
					// spread 2 gives "4-5", and the last of 6 spreads gives "10".
					int actual_page = (current_diapo_page *2) + firstPage - offset;
					if("doublePageWithDoublePageStart".equals(catalogType))
						actual_page = (current_diapo_page *2) + firstPage + 1 - offset;

					int next_page = actual_page + 1;
					// The first spread of a non-double-start catalog shows only its right-hand
					// number, as a plain integer.
					if(current_diapo_page == 0 && !"doublePageWithDoublePageStart".equals(catalogType)) {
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
						// When the left number is not above firstPage, only the right one is
						// shown.
						if(actual_page <= firstPage + 0) {
							if(target.getPageNumbering()!=null) {
								actual_page_string = ""+target.getPageNumbering().get(next_page-1).getDisplayPage();
							}
							else
								actual_page_string = ""+next_page;
						} else {
							if(target.getPageNumbering()!=null) {
								actual_page_string = ""+target.getPageNumbering().get(actual_page-1).getDisplayPage()
										+"-"+target.getPageNumbering().get(next_page-1).getDisplayPage();
							}
							else
								actual_page_string = actual_page + "-" + next_page;
						}
					}
				}

				// An empty string means there is no number to show, and then no label view is
				// added.
				if(!"".equals(actual_page_string)) {

					// Single landscape numbers on spreads that are neither the last nor the first
					// (except the first of a double-start catalog) move under the right half: a
					// quarter wide, centred at three quarters, so 250..350 for a 400-wide page at
					// x 0.
					if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE && !actual_page_string.contains("-")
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

			// While on the current pager, pages are done in order until iterator reaches
			// getNrDiapoPages() - 1.
			if(j == current_pager) {

				if(iterator<((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrDiapoPages()-1) {

					iterator++;
					dwn_imageTask = new Dwn_image();
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						dwn_imageTask.execute(target.getContext());
					} else {
						dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
					}
					
				} else {
					
					// Then the right neighbour if one exists, else the left one if current_pager >
					// 1; with neither the chain ends. The neighbour blocks below run in this same
					// call, because j now matches one of them.
					if(current_pager<target.getPagers().size()) {
						j++;
						row = -1;
					} else if(current_pager>1) {
						j--;
						row = -1;
					} 
				}
			}
			
			// Right neighbour: only its two leftmost columns are filled, column 0 top to bottom
			// and then column 1, with iterator = getNrMaxPgAxaX() * row + column.
			if(j==current_pager+1){
				LogUtils.LOGD("FileManager", "view pager from right column"+" "+column+" row "+row);
				if(column<2){
					if(row<((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getNrRows()-1||
						(row==((DiaporamaPager) target.getChildAt(target.getPages().size()
							+j-1)).getNrRows()-1&&column==0)
						) {
	
	
					row ++;
	
					// With 4 thumbnails per row and 3 rows, column 0 visits 0, 4 and 8, and column
					// 1 visits 1, 5 and 9.
					if(column==0) {
						
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row;
					} else {
						
						iterator = ((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrMaxPgAxaX()*row+1;
					}
	
					// Past the last thumbnail or row, the walk moves to the next column at row 0.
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
	
							if(iterator<=((DiaporamaPager)target.getChildAt(target.getPages().size()
								+j-1)).getNrDiapoPages()-1) {
	
								dwn_imageTask = new Dwn_image();
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
									dwn_imageTask.execute(target.getContext());
								} else {
									dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
								}
							} else {
								// Right neighbour done: j - 2 moves to the left neighbour if one
								// exists, and the block below starts it in this same call.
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
						// Reached at the last row of column 1: the right neighbour is done, so the
						// walk continues with the left.
						column = 0;
						if(current_pager>1) {
							j = j-2;
							row = -1;
						}
					}
				}
			}
			
		// Left neighbour: its two rightmost columns, counting from getNrMaxPgAxaX() - 1 and - 2;
		// pager 1 in portrait counts from - 2 and - 3 instead.
		if(j==current_pager-1){
			
			LogUtils.LOGD("FileManager", "view pager from left "+column+" row "+row);
			if(column<2){
				if(row<((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrRows()-1||
					(row==((DiaporamaPager) target.getChildAt(target.getPages().size()
						+j-1)).getNrRows()-1&&column==0)
					) {


				row ++;

				if(j==1&&target.getOrientation()== Configuration.ORIENTATION_PORTRAIT) {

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

					// With 4 per row, column 0 visits 3, 7 and 11, and column 1 visits 2, 6 and
					// 10.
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
				
				// Past the end of the column, the walk moves to the second column at row 0, or
				// stops after it.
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
								Configuration.ORIENTATION_PORTRAIT) {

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
						// Both columns done: no successor is started and the chain ends here.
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

	/**
	 * ASYNC TASK DWN HOTSPOTS AND MAPS
	 */
	public static class DwnHotspotsAndMaps extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Parsed hotspot file; replaced by PageHandler.parse in onPostExecute when the file opens.
		 */
		PageFromXml pageFromXml = new PageFromXml();
		/**
		 * Source URL of the hotspot file, also the key checked in target's in-progress list.
		 */
		String url_xml_hotspot;
		File f;
		/**
		 * Collects the hotspots and maps that belong to this page after filtering.
		 */
		PageFromXml page = new PageFromXml();
		/**
		 * Orientation when the task started; results are dropped if it has changed by
		 * onPostExecute.
		 */
		int auxOrientation;
		// Height,Width obtained from actual resource file
		int pagesrcWidth;
		int pagesrcHeight;
		/**
		 * View of the page, or null if the index is outside the page list.
		 */
		Page currentPage;
		CatalogInfo catalogInfo;
		/**
		 * Page index offset by firstPage, as passed by setBitmap or setComboBitmap.
		 */
		int pageNr;

		// position and size of the hotspot or map currently processed
		float width;
		float height;
		float posX;
		float posY;
		@Override
		protected void onPreExecute() {
			auxOrientation = target.getOrientation();
			catalogInfo = target.getCatalogInfo();
		}

		/**
		 * Background step: resolves the hotspot file for the page, waits for any running download
		 * of it, and downloads it if it is missing or empty.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			pageNr= params[0];
			// currentPage stays null for an index outside the page list, and the task then does
			// nothing.
			if(target.getPages().size()> pageNr-firstPage)
				currentPage = target.getPages().get(pageNr-firstPage);
			if (currentPage != null) {
				LogUtils.LOGD("FileManager", "load hotspots and maps for page " +currentPage.getPageNr());
				String formatedi ;

				/**
				 * If the catalog is portrait
				 */
				if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					/*
					 * If the page is even, the hotspot file are taken from the url with the same number of the page
					 * If the page is odd, the hotspot file are taken from the url with the following number of the page
					 */
					if (pageNr % 2 == 0) {
						// Portrait: even page 4 reads "0004", odd page 5 reads "0006".
						url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", pageNr) + catalogInfo.getHotspotsAndMapsExtension();
						formatedi = String.format(Locale.US, "%04d", pageNr);


					} else {
						url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", pageNr + 1) + catalogInfo.getHotspotsAndMapsExtension();
						formatedi = String.format(Locale.US, "%04d", pageNr + 1);

					}
				} else {
					/**
					 * If the catalog is landscape the file number is derived from the double page index (index*2);
					 * double page start catalogs and single page catalogs on odd pages use the following number
					 */
						url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage) + catalogInfo.getHotspotsAndMapsExtension();
						// Landscape: spread 2 with firstPage 0 reads "0004".
						formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage );
					// Double-start catalogs, and odd indexes in catalogs whose page count is 1,
					// read one higher: "0005".
					if ("doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()) || (catalogInfo.getPagesNr() == 1 && pageNr % 2 == 1)) {
						url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1) + catalogInfo.getHotspotsAndMapsExtension();
						formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1 );
					}
				}
				LogUtils.LOGD("FileManager", "url xml hotspot" + url_xml_hotspot);
				// Polls every 50 ms on the background thread while another download of the same
				// URL is in progress.
				while (target.getInProgress().contains(url_xml_hotspot)) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				f = new File(folderPath, formatedi + catalogInfo.getHotspotsAndMapsExtension());
				String to = f.getPath();

				/**
				 * download the hotspot file if it doesn't exist or is empty
				 * and it is not already in progress
				 */
				if ((!f.isFile() || f.length() == 0) && !target.getInProgress().contains(url_xml_hotspot)) {
					// Downloaded only if still missing and no longer in progress.
					CatalogFragment.downloadFile(f, folderPath, target, url_xml_hotspot, to);
				}

			}

			return null;


		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * UI step: parses the file and places hotspots and maps onto the page, scaled to the drawn
		 * image.
		 */
		@Override
		protected void onPostExecute(Void avoid) {
			// Skipped if the orientation changed, the page is gone or the activity is finishing.
			if (auxOrientation == target.getOrientation() && currentPage != null && !((Activity)target.getContext()).isFinishing() && target.getPages().size()> pageNr-firstPage )
			{
				// Items are placed only once the page image, the first child of the page's
				// NormalPage (its first child), has a drawable.
				if(((ImageView)((NormalPage)target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable() != null) {
					// If the file cannot be opened the initial empty PageFromXml is kept.
					InputStream input = null;
					try {
						input = f.toURL().openStream();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (null != input) {
						// A null result leaves nothing to place, and the block below is skipped.
						pageFromXml = PageHandler.parse(input, target.getContext());
					}

					if (pageFromXml != null) {
						// Source size comes from the file's own mapsSize when it has one.
						pagesrcWidth = calculatePageSrcWidth(pageFromXml);
						pagesrcHeight = calculatePageSrcHeight(pageFromXml);
						// Hotspot refs carry only an id; type, url and infos are copied from the
						// file's shared ref list by matching id.
						for (HotspotObject hotspot : pageFromXml.getListHotspot()) {

							for (RefObject hotspot_ref : hotspot.getListRefHotspot()) {
								for (RefObject ref : pageFromXml.getListRef()) {
									if (ref.getId().equals(hotspot_ref.getId())) {
										hotspot_ref.setType(ref.getType());
										hotspot_ref.setUrl(ref.getUrl());
										hotspot_ref.setInfos(ref.getInfos());
									}
								}


							}
							String coord[] = hotspot.getPos().split("\\|");
							posX = Float.parseFloat(coord[0]);
							posY = Float.parseFloat(coord[1]);
							// Hotspots have a fixed on-screen size of 30 dp, which is 60 pixels at
							// density 2; their position "x|y" is in source coordinates.
							width = 30 * target.getContext().getResources().getDisplayMetrics().density;
							height = 30 * target.getContext().getResources().getDisplayMetrics().density;
							hotspot.setHotspotXPos(Math.round((posX)));
							hotspot.setHotspotYPos(Math.round((posY)));
							hotspot.setHotspotHeight(Math.round((height)));
							hotspot.setHotspotWidth(Math.round((width)));
							/**
							 * If orientation is portrait and the page is even, a hotspot is added to the page only if its position on axis x > the width of the page (pagesrcWidth), shifted back by that width
							 * If orientation is portrait and the page is odd, a hotspot is added to the page only if its position on axis x < the width of the page (pagesrcWidth)
							 * If orientation is landscape hotspots are added to the correct page by checking the page position, the catalog type and the position on the x axis
							 */
							if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
								// A hotspot file spans two pages side by side: with pagesrcWidth
								// 1000, a hotspot at x 1300 goes on even page 4 at x 300, one at x
								// 400 on odd page 5 unchanged, and one at exactly 1000 on neither.
								if (Float.parseFloat(coord[0]) > pagesrcWidth && (pageNr % 2 == 0)) {

									posX = posX - pagesrcWidth;
									hotspot.setHotspotXPos(Math.round(posX));
									page.addToHotspotList(hotspot);
								} else if (pageNr % 2 == 1 && Float.parseFloat(coord[0]) < pagesrcWidth) {
									page.addToHotspotList(hotspot);
								}
							} else {
								// The first landscape spread of a non-double-start catalog shows
								// the right half of its file, so x is shifted left by
								// pagesrcWidth.
								if (pageNr == firstPage+0 && Float.parseFloat(coord[0]) > pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
									posX = posX - pagesrcWidth;
									hotspot.setHotspotXPos(Math.round(posX));
									page.addToHotspotList(hotspot);
								} else if (pageNr == (target.getPages().size() - 1) + firstPage && Float.parseFloat(coord[0]) < pagesrcWidth && (!"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) || ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 1)) && pageNr != firstPage + 0) {
									// The last single-page spread keeps the left half unchanged.
									hotspot.setHotspotXPos(Math.round(posX));
									page.addToHotspotList(hotspot);
								} else if (pageNr != firstPage + 0 && pageNr != (target.getPages().size() - 1) + firstPage || (pageNr == firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) || (pageNr == (target.getPages().size() - 1) + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 0)) {
									// Spreads showing both halves keep every hotspot at its file
									// position.
									page.addToHotspotList(hotspot);
								} else if (pageNr == firstPage + 0 && Float.parseFloat(coord[0]) < pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1){
								   // A catalog whose page count is 1, at an odd first index, keeps
								   // the hotspots of the left half.
								   page.addToHotspotList(hotspot);
							   }
							}


						}
						// Maps get the same ref resolution, including the video field, and take
						// their animation style from animMaps.
						for (MapObject map : pageFromXml.getListMaps()) {

							for (RefObject map_ref : map.getListRefMap()) {
								for (RefObject ref : pageFromXml.getListRef()) {
									if (ref.getId().equals(map_ref.getId())) {
										map_ref.setType(ref.getType());
										map_ref.setUrl(ref.getUrl());
										map_ref.setInfos(ref.getInfos());
										map_ref.setVideo(ref.getVideo());
									}
								}

							}
							map.setMapStyle(target.getCatalogInfo().getAnimMaps());
							// A map's rect is "x|y|width|height" in source coordinates.
							String coord[] = map.getRec().split("\\|");
							posX = Float.parseFloat(coord[0]);
							posY = Float.parseFloat(coord[1]);
							width = Float.parseFloat(coord[2]);
							height = Float.parseFloat(coord[3]);
							map.setMapXPos(Math.round(posX));
							map.setMapYPos(Math.round(posY));
							map.setMapHeight(Math.round(height));
							map.setMapWidth(Math.round(width));
							/** 
							 * If orientation is portrait, a map crossing the page border (pagesrcWidth) is cut: odd pages keep the part before the border, even pages the part after it
							 * Otherwise even pages take the maps with position on axis x > pagesrcWidth, shifted back by that width, and odd pages those with position < pagesrcWidth
							 */
							if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

							   // Portrait: a map crossing the page border is cut. With
							   // pagesrcWidth 1000, a map at x 900 of width 300 becomes width 100
							   // at x 900 on the odd page and width 200 at x 0 on the even page.
							   if (posX + width > pagesrcWidth && posX < pagesrcWidth) {
									if (pageNr % 2 == 1) {

										map.setMapWidth(pagesrcWidth - Math.round(posX));
										page.addToMapList(map);

									} else {

										map.setMapXPos(0);
										map.setMapWidth(Math.round(posX) + Math.round(width) - pagesrcWidth);
										page.addToMapList(map);

									}
								} else if (Float.parseFloat(coord[0]) > pagesrcWidth && (pageNr % 2 == 0)) {
									// Maps wholly on the right half are shifted left by
									// pagesrcWidth for even pages.
									posX = posX - pagesrcWidth;
									map.setMapXPos(Math.round(posX));
									page.addToMapList(map);
								} else if (pageNr % 2 == 1 && Float.parseFloat(coord[0]) < pagesrcWidth) {
									page.addToMapList(map);
								}
							} else {

								// Landscape selection follows the same spread rules as the
								// hotspots.
								if (pageNr == firstPage+0 && Float.parseFloat(coord[0]) > pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
									posX = posX - pagesrcWidth;
									map.setMapXPos(Math.round(posX));
									page.addToMapList(map);
								} else if (pageNr == (target.getPages().size() - 1) + firstPage && Float.parseFloat(coord[0]) < pagesrcWidth && (!"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) || ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 1)) && pageNr != firstPage + 0) {
									map.setMapXPos(Math.round(posX));
									page.addToMapList(map);

								} else if (pageNr != firstPage + 0 && pageNr != (target.getPages().size() - 1) + firstPage || (pageNr == firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) || (pageNr == (target.getPages().size() - 1) + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 0)) {
									page.addToMapList(map);

								} else if(pageNr == firstPage + 0 && Float.parseFloat(coord[0]) < pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1){
									page.addToMapList(map);

								}
							}
						}

					}

					float rapport;

					// Position and scale of the drawn page image, with pagesrcHeight from this
					// file's mapsSize or the catalog default.
					float[] results =  calculatePageRapport(currentPage,pagesrcHeight, true, null);
					float left = results[0];
					float top  = results[1];
					float currentPageWidth = results[2];
					float currentPageHeight = results[3];
					rapport = results[4];

					if (page.getListMaps() != null) {
						int pageListMapsSize=page.getListMaps().size();
						for (int i = 0; i < pageListMapsSize; i++) {

							MapObject mapItem = page.getListMaps().get(i);
							if (null != target.getCatalogInfo().getPage0()) {
								if (currentPage.getPageNr() + firstPage == firstPage + 0) {
									float posX = (page.getListMaps().get(i)).getMapXPos() * rapport + currentPageWidth / 2;

								} else if (currentPage.getPageNr() + firstPage >= target.getCatalogInfo().getPagesNr() / 2 + firstPage) {
									float posX = (page.getListMaps().get(i)).getMapXPos() * rapport;
								}
							}
							// Map position and size are scaled into screen pixels: with rapport
							// 0.5, x 800 becomes 400.
							mapItem.setXPos("" + Math.round((page.getListMaps().get(i).getMapXPos()) * rapport));
							mapItem.setYPos("" + Math.round((page.getListMaps().get(i).getMapYPos()) * rapport));

							mapItem.setObjectSize("" + Math.round(page.getListMaps().get(i).getMapWidth() * rapport), "" + Math.round(page.getListMaps().get(i).getMapHeight() * rapport));

							mapItem.setParentSize((int) currentPageWidth, (int) currentPageHeight);
							// Laid out relative to the drawn image, offset by its left and top
							// within the page.
							mapItem.layout(Math.round(mapItem.getXPos() + left), Math.round(mapItem.getYPos() + top), Math.round(mapItem.getXPos() + left + mapItem.getObjectWidth()), Math.round(mapItem.getYPos() + top + mapItem.getObjectHeight()));

							// Hidden, though still added, in diaporama mode and when this page is
							// zoomed.
							if (target.getIsInDiapoMode()) {
								mapItem.setVisibility(View.GONE);
							}
							if (target.getIsInZoomMode() && pageNr - firstPage == target.getCurrentPage()) {
								mapItem.setVisibility(View.GONE);
							}

							// Maps without refs are not added.
							if (mapItem.getListRefMap().size() != 0) {
								currentPage.addChild(mapItem);
							}

						}

					}
					if (page.getListMaps().size() == 0) {
						LogUtils.LOGD("FileManager", " no maps ");

					} else {
						LogUtils.LOGD("FileManager", "maps no "+page.getListMaps().size());
					}

					// Hotspots scale only their position; their size stays the fixed 30 dp.
					if (page.getListHotspot() != null) {
						int pageListHotspotSize=page.getListHotspot().size();
						for (int i = 0; i < pageListHotspotSize; i++) {

							HotspotObject hotspotItem = page.getListHotspot().get(i);
							if (target.getCatalogInfo().getPage0() != null) {
								if (currentPage.getPageNr() + firstPage == firstPage + 0) {
									float posX = (page.getListHotspot().get(i)).getHotspotXPos() * rapport + currentPageWidth / 2;

								} else if (currentPage.getPageNr() + firstPage >= target.getCatalogInfo().getPagesNr() / 2 + firstPage) {
									float posX = (page.getListHotspot().get(i)).getHotspotXPos() * rapport;
								}

							}
							hotspotItem.setXPos(("" + Math.round(page.getListHotspot().get(i).getHotspotXPos() * rapport)));
							hotspotItem.setYPos(("" + Math.round(page.getListHotspot().get(i).getHotspotYPos() * rapport)));

							hotspotItem.setObjectSize("" + Math.round(page.getListHotspot().get(i).getHotspotWidth()), "" + Math.round(page.getListHotspot().get(i).getHotspotHeight()));
							/**
							 * Keeps the hotspot inside the page bounds
							 */
							if (hotspotItem.getXPos() + hotspotItem.getObjectWidth() > currentPageWidth) {
								// Pulled back inside the image: page width 700, x 680 and width 60
								// give x 640.
								float xPos = hotspotItem.getXPos() - (hotspotItem.getXPos() + hotspotItem.getObjectWidth() - currentPageWidth);
								hotspotItem.setXPos(("" + Math.round(xPos)));
							}
							if (hotspotItem.getYPos() + hotspotItem.getObjectHeight() > currentPageHeight) {
								// Same clamp vertically.
								float yPos = hotspotItem.getYPos() - (hotspotItem.getYPos() + hotspotItem.getObjectHeight() - currentPageHeight);
								hotspotItem.setYPos("" + Math.round(yPos));
							}
							hotspotItem.setParentSize((int) currentPageWidth, (int) currentPageHeight);
							// Laid out relative to the drawn image, like the maps.
							hotspotItem.layout(Math.round(hotspotItem.getXPos() + left), Math.round((hotspotItem.getYPos() + top)), Math.round(hotspotItem.getXPos() + left + hotspotItem.getObjectWidth()), Math.round((hotspotItem.getYPos() + top + hotspotItem.getObjectHeight())));
							if (target.getIsInDiapoMode()) {
								hotspotItem.setVisibility(View.GONE);
							}
							if (target.getIsInZoomMode() && pageNr - firstPage == target.getCurrentPage()) {
								hotspotItem.setVisibility(View.GONE);
							}

							// Every hotspot is added, hidden ones included.
							currentPage.addChild(hotspotItem);

							// The infinite fade starts only on visible hotspots, and only when
							// animHotspots is "true".
							if (hotspotItem.getVisibility() == View.VISIBLE && "true".equals(target.getCatalogInfo().getAnimHotspots())) {
								Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
								hotspotItem.startAnimation(myFadeInAnimation);
							}
						}
					}

					if (page.getListHotspot().size() == 0) {
						LogUtils.LOGD("FileManager", " no hotspots ");
					}

					// Redraws the page with its new children.
					currentPage.invalidate();

				}
			}

		}
	}
}

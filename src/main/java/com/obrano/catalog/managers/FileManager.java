package com.obrano.catalog.managers;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileManager extends AbstractAction {

	private static final String TAG = "FileManager";
	
	static Catalog target;
	
	public static QueueHandler mainQue;
	static List<AbstractAction> actions; 
	
	static File folder;
	static File fDiapo;
	static File f;
	static File fPage0;
	static File fPrices;
	
	static String folderPath;
	static String dwndOnlyCurrentPage;
	static int current_pager;
	static int firstPage;
	static int column;
	static int row;
	static int j;
	
	public FileManager(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG, "file manager action constructor");
		// The constructor stores itself in a static field. The next queue built uses it for its
		// "end" callback, and building a queue clears the field.
		thisAction = this;
	}
	
	// builds and starts a download queue for the current page and its neighbours, depending on orientation and download mode
	public static void verifyCurrentPage(String path, int current_page, String confirm){
		folderPath = path;
		target = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
		
		// Does nothing when no "catalog" object is registered. An orientation other than 1 or 2,
		// or a confirm value other than "n" or "y", also queues nothing.
		if (target != null){
			firstPage = target.getCatalogInfo().getFirstPage();
			// Shifts the caller's index into the catalog's numbering. With firstPage 1 and 10
			// pages, index 0 becomes 1, and valid pages run from 1 to 10 (size + firstPage - 1).
			current_page = current_page + firstPage;
			
			api_level = target.getApiLevel();
			memory_class = target.getMemoryClass();
			
		    if (target.getOrientation() == 1 && "n".equals(confirm)){
		    	// This flag is one-shot. When it is set, only the current page is queued, and the
		    	// flag is then cleared so the next call queues the neighbours again.
		    	if (dwndOnlyCurrentPage != null){
		    		createAndStartQueueInPortrait(current_page, current_page, "true");
		    		
		    		dwndOnlyCurrentPage = null;
		    		
		    	}else {
			    	// A single-page catalog is both first and last, so it queues just that page.
			    	// Otherwise the range is clamped so it never goes below the first or past the
			    	// last page.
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
	    	
		    if (target.getOrientation() == 1 && "y".equals(confirm)){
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
			
		    if (target.getOrientation() == 2 && "n".equals(confirm)){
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
	    	
		    if (target.getOrientation() == 2 && "y".equals(confirm)){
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
	
	static int iterator = 0;
    static int api_level;
    static int memory_class;
    static String catalogType;
	
	static AbstractAction thisAction;

	static void createAndStartQueueInPortrait(int startPos, int finishPos, String setBitmap){
		if (thisAction != null){

			// If the reflective lookup of "end" fails, method stays null and the queue is still
			// created with that null callback.
			Method method = null;
			try {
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

		boolean noFile = false;
		
		Map<String, String> paramsObject = new HashMap<String, String>();
		
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");
		
		for (int i = startPos; i <= finishPos; i++){
			
			// File names are the 1-based page number padded to four digits, so i = 4 gives "0005".
			// Locale.US keeps the digits ASCII.
			String formatedi = String.format(Locale.US, "%04d", (i+1));
			
			f = new File (folderPath, formatedi+target.getCatalogInfo().getImgExtension());
			fDiapo = new File (folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());
			fPrices = new File (folderPath, formatedi+"prix.xml");
			
			if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
					&& (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
				LogUtils.LOGD(TAG, "already exists file "+f.getName());
				LogUtils.LOGD(TAG, "already exists file "+fDiapo.getName());
				LogUtils.LOGD(TAG, "already exists file "+fPrices.getName());
				
			}
			

			if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
					&& (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
				setBitmap(i);
				
				setBitmapDiapo(i);
			}
			

			// This is the negation of the completeness test above. Because && binds tighter than
			// ||, a missing prices file matters only when showPrices is "true".
			if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0
					|| (!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				
				noFile = true;
				
				if ("true".equals(target.getCatalogInfo().getShowPrices())){
					// Each key holds a "##"-terminated list. Every queued file appends one entry
					// to all of from, fileName, isPageJpg, isPageDiapo, isPricesXML, setBitmap and
					// pageNr, so the Nth entry of each describes the same file. Keep them in step
					// when adding fields.
					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+"prix.xml"+"##");
					paramsObject.put("fileName", paramsObject.get("fileName")+fPrices.getName()+"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				}
				
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgExtension() + "##");
				
				// folderPath is overwritten rather than appended, since all files share one
				// folder.
				paramsObject.put("folderPath", folderPath+"");
				paramsObject.put("fileName", paramsObject.get("fileName")+f.getName() + "##");
				paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+ "##");
				paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+ "##");
				paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+ "##");
				paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap + "##");
				paramsObject.put("pageNr", paramsObject.get("pageNr")+i + "##");
				
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgDiapoExtension() + "##");
				
				paramsObject.put("fileName", paramsObject.get("fileName")+fDiapo.getName() + "##");
				paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+ "##");
				paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"1"+ "##");
				paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+ "##");
				paramsObject.put("setBitmap", paramsObject.get("setBitmap")+setBitmap + "##");
				paramsObject.put("pageNr", paramsObject.get("pageNr")+i + "##");
			}
			
		}
		
		if (noFile){
			paramsObject.put("multiPage", "true");

			// Only one set of downloadOneFile actions is built, covering every missing file in the
			// range. When nothing is missing, no download is queued, but the queue is still
			// started.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
			
			for (AbstractAction action : actions){
				mainQue.addItemToQueue(action);
			}
		}
			
		if (FileManager.actions != null){
			for (AbstractAction action : FileManager.actions){
				
				mainQue.addItemToQueue(action);
			}
		}
			
		
		LogUtils.LOGD(TAG, "start queue");
		// Pending follow-up actions run after the downloads and are cleared so they are queued
		// only once.
		FileManager.actions = null;
		LogUtils.LOGD(TAG, "set actions null");
		thisAction = null;
		mainQue.startQueue();
	}
	public static  Dwn_image dwn_imageTask;
	
}

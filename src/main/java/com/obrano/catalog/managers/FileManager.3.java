package com.obrano.catalog.managers;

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

/**
 * All state is static: target, folderPath, firstPage, actions and thisAction must be set before
 * each call, and only one call can use them at a time.
 */
public class FileManager extends AbstractAction{
	
	/**
	 * Replaced by a new queue on every call.
	 */
	public static  QueueHandler mainQue;
	
	static String folderPath;
	/**
	 * Shared by every page in the loop and overwritten for each single page; after the call they
	 * hold the last single page's files.
	 */
	static File f;
	static File fDiapo;
	static File fPage0 ;
	static File fPrices;

	static int firstPage;
	static Catalog target;
	static List<AbstractAction> actions;
	static AbstractAction thisAction;
	/**
	 * download all necessary files
	 * 
	 */
	static void createAndStartQueueInLandscape(final int startPos, final int finishPos,final String  setBitmap){
		
		if (thisAction!= null) {
			Method end = null;
			try {
				// end is found by name with no parameter types, so it must stay a no-argument
				// method declared in this class. If it is not found, the exception is only printed
				// and end stays null.
				end = FileManager.class.getDeclaredMethod("end");
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}

			// The end method and thisAction are handed to the queue only when thisAction is set.
			mainQue = QueueHandler.addQueue(null, false, end, thisAction, false);
			
		} else {
			mainQue = QueueHandler.addQueue(null, false, null, null, false);
		}
		// Every key is seeded with "" because the code below appends to get(key); an unseeded key
		// would return null and the text would start with "null".
		Map<String, String> paramsObject = new HashMap<String, String>();
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");
		
		// The download action is added only when at least one file is missing, so a fully cached
		// range queues only the caller's actions.
		boolean noFile = false;
		// Each list key holds one "##"-terminated entry per file, and from, fileName, isPageJpg,
		// isPageDiapo, isPricesXML, setBitmap and pageNr must each gain exactly one entry per
		// file, in the same order, or the lists stop lining up.
		for(int i= startPos; i<= finishPos;i++){					
			
			// && binds tighter than ||, so this matches one of three cases. The last spread is
			// single when the type is not doublePageWithDoublePageStart and the page count is
			// even, or when it is that type and the count is odd. The first spread is single when
			// it has no page0 and the type is not doublePageWithDoublePageStart.
			if(i == target.getPages().size()+firstPage-1 && i != firstPage+0 && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr() % 2 == 0 || 
			   i == target.getPages().size()+firstPage-1 && i != firstPage+0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())  && target.getCatalogInfo().getPagesNr() % 2 == 1 ||          
			   i == firstPage+0 && target.getCatalogInfo().getPage0()== null && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())	){
				String formatedi = null;
			
				if (i == firstPage+0) { 
					// The first spread always names its file i + 1, so with firstPage 0 it is
					// "0001".
					formatedi =String.format(Locale.US, "%04d", i+1);
				}
				else if(i == target.getPages().size()+firstPage-1){ //page gauche
					// With firstPage 0 and five pages, the last spread i = 4 gives (4 - 0) * 2 + 0
					// = 8, so "0008"; with doublePageWithDoublePageStart it gives 9, so "0009".
					formatedi = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage);
			
					if("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())){ //ATTENTION##Ne pas modiifer firstPage
						formatedi = String.format(Locale.US, "%04d", (i - firstPage)*2 + firstPage+ 1);
					}
			
				}
			
				f = new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());	
				fPrices = new File(folderPath, formatedi+"prix.xml");
			
				// Prices files count only when getShowPrices() is exactly "true"; otherwise the
				// page is complete without them.
				if(f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					LogUtils.LOGD("FileManager", "already exists file "+f.getName());	
					LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
				}
			
				//files already stored: load the bitmaps from them
				if(f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && (fPrices.isFile() && fPrices.length() > 0 || !"true".equals(target.getCatalogInfo().getShowPrices()))){
					setBitmap(i);
					setBitmapDiapo(i);
				}
			
				// If any one file of the page is missing or empty, every file of that page is
				// queued again, not only the missing one.
				if(!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()) ) ){				
				
					noFile = true;
				
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {//xml
						
						// Prices entries go before the images and always carry setBitmap "false".
						paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+"prix.xml"+"##");
						paramsObject.put("fileName",  paramsObject.get("fileName")+ fPrices.getName()  +"##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
						paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
						paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
					}
					
					paramsObject.put("from",  paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi+target.getCatalogInfo().getImgExtension()+"##");
					// folderPath is a single value, not a "##" list, and is overwritten with the
					// same value for each page.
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
				
				String formatedi = null;
				
				// Always true in this branch, so formatedi is never null here.
				if (i == firstPage+0) { // case of single page
					
					formatedi =String.format(Locale.US, "%04d", i+1);
					
				}
				f = new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
				fDiapo = new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());	
				fPrices = new File(folderPath, formatedi+"prix.xml");
				
				// The page0 file is stored under getPage0Name(), not under the numbered name.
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
					
					// The page0 URL is getPage0() as given, without the getKtaUrl() and
					// getDataUrl() prefix the other files get.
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
				
				// With firstPage 0, spread i = 2 covers "0004" and "0005"; with
				// doublePageWithDoublePageStart everything shifts up one, giving "0005" and
				// "0006".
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
					setComboBitmap(i);
					setComboBitmapDiapo(i);
				}
			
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
				
					paramsObject.put("from", paramsObject.get("from")+ target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatediLeft+target.getCatalogInfo().getImgExtension()+"##");
					paramsObject.put("folderPath", folderPath+"" );
					paramsObject.put("fileName", paramsObject.get("fileName")+ f1.getName() +"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"1"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"0"+"##");
					// In a spread the left files are always queued with setBitmap "false" and the
					// right ones with "true", whatever the setBitmap argument says.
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
		
		if (noFile) {
			paramsObject.put("multiPage", "true");
			// All missing files of the range go into one downloadOneFile request; multiPage marks
			// the params as holding "##" lists.
			for (AbstractAction action : ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject)) {
				mainQue.addItemToQueue(action);
			}
		}
		// The caller's actions are queued after the downloads.
		if (actions != null) {
			for (AbstractAction defaultAction : actions) {
				mainQue.addItemToQueue(defaultAction);
			}
		}
		
		LogUtils.LOGD("FileManager", "start queue");
		
		// Cleared so the next call does not reuse them; callers must set them again each time.
		actions = null;
		thisAction = null;
		
		// The queue starts even when nothing was added, for example when startPos is greater than
		// finishPos.
		mainQue.startQueue();
	}
	
	
}

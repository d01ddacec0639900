package com.obrano.catalog.managers;

import com.obrano.catalog.CatalogFragment;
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
 * All state is static and shared between calls. folderPath, target and firstPage must be set
 * before a queue is built.
 */
public class FileManager extends AbstractAction {

	public static QueueHandler mainQue;
	
	static List<AbstractAction>actions=null;
	static AbstractAction thisAction=null;

	static String folderPath;
	
	static Catalog target=null;
	static int firstPage=0;
	
	static File f;
	static File fDiapo;
	static File fPrices;
	
	/*
	 * Builds the download queue: the pages in the given range go into one multi-page action,
	 * then the remaining pages, the hotspot/map files and the search text files are queued one by one.
	 */
	static void createAndStartQueueInPortraitDwndAll(int dwndInPortraitStart,int dwndInPortraitFinish,String setImageOrBitmap)
	{
		
		// When a caller action is set, this class's "end" method and that action are handed to the
		// new queue. If the reflection lookup fails, the stack trace is printed and the queue gets
		// a null method.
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
		
		// Every list key is seeded with "" because it is later read back and appended to. An
		// unseeded key would return null, and the list would start with "null".
		Map <String, String> paramsObject = new HashMap<String, String>();
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");
		boolean noFile=false;
		
		for (int i = dwndInPortraitStart; i <=dwndInPortraitFinish; i++) {
			// Page indexes are zero-based, but the file names are one-based and padded to four
			// digits. For example, i = 6 gives "0007".
			String formatedi=String.format(Locale.US,"%04d",i+1);

			f=new File(folderPath, formatedi+target.getCatalogInfo().getImgExtension());
			fDiapo=new File(folderPath, formatedi+target.getCatalogInfo().getImgDiapoExtension());
			fPrices = new File(folderPath, formatedi+"prix.xml");
			
			// A page counts as present when its image and diapo files exist and are non-empty. The
			// prices file must also be non-empty only when showPrices is "true".
			if(f.isFile() && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0 && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				LogUtils.LOGD("FileManager", "already exists file "+f.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fDiapo.getName());
				LogUtils.LOGD("FileManager", "already exists file "+fPrices.getName());
			}
			if(f.isFile() && "true".equals(setImageOrBitmap) && f.length()>0 && fDiapo.isFile() && fDiapo.length()>0 && 
					(fPrices.isFile() && fPrices.length()>0 || (!"true".equals(target.getCatalogInfo().getShowPrices())))){
				
				// Pages already on disk get their bitmaps set from the local files, because
				// nothing is downloaded for them.
				setBitmap(i);
				setBitmapDiapo(i);
			}
			
			// This is the exact negation of the "present" test. If any one required file is
			// missing or empty, all files of the page are queued again.
			if(!f.isFile() || f.length()==0 || !fDiapo.isFile() || fDiapo.length()==0 || 
					(!fPrices.isFile() || fPrices.length()==0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				noFile=true;
				
				if("true".equals(target.getCatalogInfo().getShowPrices())){
					// Each key collects one entry per file, each followed by "##", and all keys
					// append in the same order. The nth entry of every key therefore describes the
					// same file. For each page the order is the prices file (only when prices are
					// shown), then the image, then the diapo.
					paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + "prix.xml##");
					paramsObject.put("fileName", paramsObject.get("fileName")+fPrices.getName()+"##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg")+"0"+"##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo")+"0"+"##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML")+"1"+"##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap")+"false"+"##");
					paramsObject.put("pageNr", paramsObject.get("pageNr")+i+"##");
				}
				
				paramsObject.put("from", paramsObject.get("from")+target.getCatalogInfo().getKtaUrl()+target.getCatalogInfo().getDataUrl()+formatedi + target.getCatalogInfo().getImgExtension()+"##");
				// folderPath is one shared value, not a "##" list, so it is simply overwritten for
				// each page.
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
		
		// The whole requested range becomes a single "multiPage" action, built only if at least
		// one page in it needed a file.
		if(noFile){
			paramsObject.put("multiPage", "true");
			List<AbstractAction> undownloadedActions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
			for(AbstractAction actionadd:undownloadedActions){
				mainQue.addItemToQueue(actionadd);
			}
		}
		
		// Only the requested range can load bitmaps. All later pages, hotspot files and text files
		// are queued with setBitmap "false".
		setImageOrBitmap="false";
		
		int diapoPages=target.getPages().size();
		// The pages after the requested range go next, up to the last page. Pages before the range
		// follow in the loop below. For example, with firstPage 0, 20 pages and range 5..6, the
		// order is 5-6, then 7-19, then 0-4.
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
			
			if(!f.isFile() || f.length()==0 || !fDiapo.isFile() || fDiapo.length()==0 || 
					(!fPrices.isFile() || fPrices.length()==0) && "true".equals(target.getCatalogInfo().getShowPrices())){
				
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
		// These are the pages between firstPage and the start of the range, queued last.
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
			int catalogPages=target.getPages().size();
			
			// There is one hotspot/map file per pair of pages. Unlike the page images, its name
			// uses i itself, not i+1. The bound is inclusive, so 20 pages from firstPage 0 give
			// 0000, 0002, ..., 0020, which is 11 files.
			for (int i = firstPage+0; i <= firstPage+catalogPages; i+=2) {
				String formatedi="";
				// When firstPage is odd, i stays odd, and the name is taken from i-1 so that it is
				// always even.
				if(i%2 ==1){
					formatedi=String.format(Locale.US,"%04d",i-1);
				}else{
					formatedi=String.format(Locale.US,"%04d",i);
				}
					
				f=new File(folderPath, formatedi+target.getCatalogInfo().getHotspotsAndMapsExtension());
				if(f.isFile() && f.length()>0){

					LogUtils.LOGD("FileManager", "already exists hotspots file "+f.getName());
				}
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
		if(target.getCatalogInfo().isShowTextInSearchResults()){
			int catalogPages=target.getPages().size();
			
			// There is one text file per index from firstPage to firstPage+pageCount inclusive,
			// named from i without +1. For example, 20 pages from 0 give 0000..0020, which is 21
			// files.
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
		
		
		if(actions!=null){
			for(AbstractAction action:actions){
				mainQue.addItemToQueue(action);
			}
		}
		
		LogUtils.LOGD("FileManager", "start queue");
		// The queue is published to CatalogFragment before it starts, so the fragment can reach it
		// while it runs.
		CatalogFragment.queueDwndAll = mainQue;
		// The static state is cleared so that the next call builds a queue without the "end"
		// callback unless thisAction is set again.
		actions=null;
		thisAction=null;
		mainQue.startQueue();
	}
	
}

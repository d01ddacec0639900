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
 * All state is static and shared by every call. f, fDiapo, fPrices and fPage0 are overwritten for
 * each view, and mainQue is replaced on every call, so overlapping calls would interfere with each
 * other.
 */
public class FileManager extends AbstractAction {
	/**
	 * This is replaced by every call to createAndStartQueueInLandscapeDwndAll and also stored in
	 * CatalogFragment.queueDwndAll.
	 */
	public static QueueHandler mainQue = null;
	static List<AbstractAction> actions = null;
	static AbstractAction thisAction = null;
	static Catalog target = null;
	static int firstPage = 0;

	static File f = null;
	static File fDiapo = null;
	static File fPrices = null;
	static File fPage0 = null;
	static String folderPath = null;

	/**
	 * Builds and starts the download queue for a whole catalog, in view indices offset by
	 * firstPage. The visible range startPos..finishPos (inclusive) is requested first as one
	 * combined action. After it come the following views, then the preceding views, then hotspot
	 * files and text files, each file as its own action. Only files missing or empty in folderPath
	 * are requested. target, folderPath and firstPage must be set beforehand; target is
	 * dereferenced without a null check. Only the string "true" for setBitmap sets bitmaps for
	 * files already present. If startPos is greater than finishPos, nothing is batched, but the
	 * other loops still run.
	 */
	static void createAndStartQueueInLandscapeDwndAll(final int startPos, final int finishPos, String setBitmap) {

		// When thisAction is set, addQueue receives the no-argument method "end" and thisAction.
		// getDeclaredMethod finds only methods declared in FileManager itself, not inherited ones.
		// If the lookup fails, the stack trace is printed and a null method is passed on.
		if (thisAction != null) {
			Method method = null;
			try {
				method = FileManager.class.getDeclaredMethod("end", new Class[]{});
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// Without thisAction, the queue is created with neither a method nor a target.
			mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
		} else mainQue = QueueHandler.addQueue(null, false, null, null, false);

		// the visible range is collected into one multi-file download, entries separated by "##"
		Map<String, String> paramsObject = new HashMap<String, String>();
		// Each list key starts as an empty string, so the first append does not produce a leading
		// "null". Every missing file appends one "##"-terminated segment to from, fileName,
		// isPageJpg, isPageDiapo, isPricesXML, setBitmap and pageNr together. The k-th segment of
		// each key describes the same file, so any new entry must append to all seven keys.
		paramsObject.put("from", "");
		paramsObject.put("fileName", "");
		paramsObject.put("isPageJpg", "");
		paramsObject.put("isPageDiapo", "");
		paramsObject.put("isPricesXML", "");
		paramsObject.put("pageNr", "");
		paramsObject.put("setBitmap", "");

		boolean noFile = false;
		for (int i = startPos; i <= finishPos; i++) {
			// A view shows a single page in three cases: the last view of a standard catalog with
			// an even page count, the last view of a "doublePageWithDoublePageStart" catalog with
			// an odd count, and the first view of a standard catalog with no separate page0. For
			// example, a standard catalog with firstPage 0 and 8 pages has views 0 to 4. View 0 is
			// single, views 1 to 3 are pairs, and view 4 is single. The first-view case needs i ==
			// firstPage and both last-view cases need i != firstPage, so a one-view catalog can
			// only match the first-view case.
			if ((i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
					&& target.getCatalogInfo().getPagesNr() % 2 == 0)
					||
					(i == target.getPages().size() + firstPage - 1 && i != 0 + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
							&& target.getCatalogInfo().getPagesNr() % 2 == 1)
					||
					(i == 0 + firstPage && target.getCatalogInfo().getPage0() == null
							&& !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) //page1 is page0 when there isn't a really separate page0
					) { // download single page(or page1)
				// The file number is derived from the view index. The first view maps to i + 1, so
				// firstPage 0 gives "0001". The last view maps to (i - firstPage) * 2 + firstPage,
				// so view 4 with firstPage 0 gives "0008", or "0009" in a
				// "doublePageWithDoublePageStart" catalog. formatedi is always set here, because
				// the branch condition already requires the first or the last view.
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

				// A file counts as present only if it is a regular file longer than zero bytes, so
				// an empty file left on disk is downloaded again. This block only logs; the
				// download decision below re-tests the files on its own.
				if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					LogUtils.LOGD("FileManager", "already exists file " + f.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fDiapo.getName());
					LogUtils.LOGD("FileManager", "already exists file " + fPrices.getName());
				}
				//also if already exist, set bitmap
				if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0
						&& ((fPrices.isFile() && fPrices.length() > 0) || !"true".equals(target.getCatalogInfo().getShowPrices()))) {
					// Files already on disk get their bitmaps set here directly. No download will
					// be queued for them, so no queued entry would carry the setBitmap flag. This
					// only happens when the caller passed "true".
					setBitmap(i);
					setBitmapDiapo(i);
				}
				// This is the exact negation of the check above. If any file of the view is
				// missing or empty, every file of the view is requested again, including those
				// already on disk. The prices file is required only when getShowPrices() equals
				// "true"; null or any other value leaves it out.
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || ((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {

					// noFile becomes true as soon as any view in the visible range needs a file.
					// Only then is the combined request built and queued.
					noFile = true;
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {


						// URLs are plain concatenations of getKtaUrl(), getDataUrl() and the file
						// name, with no separator added between them. Prices files are named by
						// appending "prix.xml" directly to the number, for example "0001prix.xml".
						paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + "prix.xml" + "##");
						paramsObject.put("fileName", paramsObject.get("fileName") + fPrices.getName() + "##");
						paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
						paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
						paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "1##");
						// Prices entries always carry setBitmap "false"; only page and diapo
						// entries use the caller's setBitmap value.
						paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
						paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

					}
					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
					// folderPath is one value shared by every entry, so it is replaced rather than
					// appended with "##".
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

					// page0 is fetched from getPage0() exactly as given, without the
					// getKtaUrl()/getDataUrl() prefix, and is saved under getPage0Name().
					paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getPage0() + "##");
					paramsObject.put("fileName", paramsObject.get("fileName") + fPage0.getName() + "##");
					paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
					paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
					paramsObject.put("isPricesXML", paramsObject.get("isPricesXML") + "0##");
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
				}
			} else { //download combo page
				// A paired view covers two consecutive file numbers starting at (i - firstPage) *
				// 2 + firstPage. With firstPage 0, view 1 gives "0002" and "0003". A
				// "doublePageWithDoublePageStart" catalog shifts both up by one, so view 0 gives
				// "0001" and "0002" and view 1 gives "0003" and "0004".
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
				// If any file of the pair is missing or empty, all files of both halves are
				// requested again, not just the missing one.
				if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 ||
						f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0 ||
						((!f1Prices.isFile() || f1Prices.length() == 0 || !f2Prices.isFile() || f2Prices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {


					noFile = true;
					if ("true".equals(target.getCatalogInfo().getShowPrices())) {



						// pageNr is the view index i, not the file number, so both halves of a
						// pair carry the same value. Order for a pair is: left and right prices,
						// then left and right images, then left and right diapos.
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
					// Within a pair, the left half carries setBitmap "false" and the right half
					// "true", whatever the setBitmap argument is. The right image is queued after
					// the left one.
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
					// The same split as the page images: left diapo "false", right diapo "true",
					// regardless of the argument.
					paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
					paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

				}
			}
		}
		// If nothing in the visible range is missing, no multi-file action is queued. Otherwise
		// the whole range goes out as one "downloadOneFile" action marked multiPage, queued ahead
		// of everything added below.
		if (noFile) {
			paramsObject.put("multiPage", "true");
			List<AbstractAction> act = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
			for (AbstractAction action : act)
				mainQue.addItemToQueue(action);
		}
		//and now the rest
		String noBitmap = "false";
		// This covers the views after the visible range, up to the last view (firstPage + pages
		// size - 1) inclusive. Each file becomes its own action, and all of them use noBitmap
		// ("false"), so files outside the visible range always carry setBitmap "false". If
		// finishPos is already the last view, this loop does not run.
		for (int i = (finishPos + 1); i <= (firstPage + target.getPages().size() - 1); i++) {

			// This is the same single-page test as in the visible-range loop, so the file
			// numbering matches it.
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
				if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 ||
						((!fPrices.isFile() || fPrices.length() == 0) && "true".equals(target.getCatalogInfo().getShowPrices()))) {
					// For each view, prices are queued before the page image and the diapo, which
					// are followed by page0 where there is one.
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
				// Pairs here use the same numbering as the visible-range pairs, but every half is
				// queued with setBitmap "false".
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
		// This covers the views before the visible range, from the first view to startPos - 1.
		// They are queued after the views that follow the range, so the queue goes from the
		// visible range to the end and then wraps to the start. If startPos equals firstPage, this
		// loop is empty.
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

		// getShowHotspotsAndMaps() is compared with the string "true"; null or any other value
		// skips hotspot files.
		if ("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
			// Hotspot files use even numbers only: i steps by two from firstPage, and an odd i is
			// lowered by one. With firstPage 1 and 4 views, i takes 1, 3 and 5, giving files
			// "0000", "0002" and "0004". With firstPage 0 and 4 views, i takes 0, 2 and 4. The
			// bound is inclusive and uses the view count, not getPagesNr(). pageNr carries i, not
			// the file number.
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
		if (target.getCatalogInfo().isShowTextInSearchResults()) {
			// There is one text file per number from firstPage to firstPage + getPagesNr()
			// inclusive. So 8 pages with firstPage 0 gives "0000.txt" through "0008.txt", nine
			// files. Unlike the hotspot loop, this one uses the page count and is gated by a
			// boolean, not the string "true".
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

		if (actions != null) {
			for (final AbstractAction action : actions)
				mainQue.addItemToQueue(action);
		}


		LogUtils.LOGD("FileManager", "start queue");
		// The queue is published to CatalogFragment.queueDwndAll before it is started.
		CatalogFragment.queueDwndAll = mainQue;
		// Clearing actions and thisAction means the next call starts from an empty list. Unless
		// thisAction is set again, the next queue is built without the "end" method.
		actions = null;
		thisAction = null;
		mainQue.startQueue();
	}
}
